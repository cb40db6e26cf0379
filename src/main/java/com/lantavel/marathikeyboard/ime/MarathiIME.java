/*
 * Runs a soft keyboard that types Latin letters straight into the editor and, on space, can
 * replace the word just typed with a Marathi result from Transliterator. onKey drives everything:
 * letters are committed and collected in inputBuffer, and space hands the word to commitChar,
 * which either commits a plain space or calls transliterate. The listener in transliterate deletes
 * the Latin word and commits the result. outputBuffer mirrors the editor's text so a result can be
 * spliced in when the cursor sits mid-text, with cursorPosition, outputLength and extractedText
 * shared between onKey and that listener.
 */
package com.lantavel.marathikeyboard.ime;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.MarathiKeyboard.typing.inputmethod.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lantavel.marathikeyboard.ads.AdSizeHelper;
import com.lantavel.marathikeyboard.transliteration.Transliterator;

import java.util.List;

public class MarathiIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

    private Keyboard alphabetKeyboard;
    private Keyboard symbolsKeyboard;
    private Keyboard symbolsShiftKeyboard;
    /**
     * Latin letters typed since the last space, enter, done or field start.
     */
    private StringBuilder inputBuffer;
    public static KeyboardView keyboardView;
    public InputConnection inputConnection;
    public LinearLayout inputView;
    /**
     * Set true whenever the input view is created and flipped by toggleMarathi; commitChar
     * transliterates only while it is true.
     */
    private boolean marathiEnabled;
    private AdView adView;
    private AdSizeHelper adSizeHelper;
    private FrameLayout adContainer;
    private boolean capsOn;
    private FrameLayout mainFrame;
    private String lastWord;
    private ExtractedText extractedText;
    /**
     * Mirror of the editor's text, reloaded from extracted text after each result and each delete.
     */
    private StringBuilder outputBuffer;
    /**
     * Absolute cursor offset, startOffset plus selectionStart, refreshed on each key when
     * extracted text exists.
     */
    private int cursorPosition;
    /**
     * Mirror length after space removes the pending word; compared with the word's start offset to
     * tell whether the cursor is inside the text.
     */
    private int outputLength ;
    /**
     * Set by a space and cleared by a letter or delete, so a second space in a row is ignored.
     */
    private static boolean spaceCommitted;
    private String committedText ;

    private void loadBannerAd(){
        mainFrame.setVisibility(View.VISIBLE);
        // Each field start replaces the previous banner.
        if (adView != null) {
            adView.destroy();
        }
        adContainer.removeAllViews();
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_id));
        adContainer.addView(adView);
        AdRequest adRequest =  new AdRequest.Builder()
                .build();
        // The size is set before loadAd, since the ads library needs it before a request.
        adView.setAdSize(adSizeHelper.getAdSize());
        adView.loadAd(adRequest);
    }

    private void updateAdVisibility() {

        String packageName = getCurrentInputEditorInfo().packageName;
        Log.d("PackageName",packageName);
        // Matching is exact on the current editor's package name; listed packages hide the ad
        // frame, and any other gets a fresh banner.
        switch (packageName){
            case "com.google.android.talk":
            case "com.google.android.apps.messaging":
            case "com.fasthindikeyboard.typing.hinditext.inputmethod":
            case "com.sh.smart.caller":
            case "com.android.chrome":
            case "com.chrome.dev":
            case "com.chrome.beta":
            case "com.google.android.googlequicksearchbox":
            case "com.android.vending":
            case "com.google.android.gm":
            case "com.google.android.apps.docs":
            case "com.google.android.apps.maps":
            case "com.google.android.youtube":
            case "com.google.android.apps.youtube.music":
            case "com.google.android.apps.subscriptions.red":
            case "com.google.android.apps.navlite":
            case "com.google.android.apps.youtube.kids":
                mainFrame.setVisibility(View.GONE);
                break;

            default:
                loadBannerAd();
        }
    }

    private void createKeyboards() {
        symbolsKeyboard = new Keyboard(this, R.xml.symbols);
        symbolsShiftKeyboard = new Keyboard(this, R.xml.symbols_shift);
        alphabetKeyboard = new Keyboard(this, R.xml.smallalphabets);
    }

    private void sendKeyCode(int keyCode) {
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private void commitChar(char character) {

     // Only a space does anything here; each path other than the transliteration call commits a
     // plain space at once.
     if(character==32){
         try {

            if (lastWord!=null && lastWord.length()>0) {

                if (keyboardView.getKeyboard() == alphabetKeyboard) {
                    lastWord = lastWord.trim();
                    if (marathiEnabled) {
                            if (isNetworkAvailable()) {
                                lastWord = lastWord.trim();
                                // The space is not committed here: the listener adds it after the
                                // result, or alone when the result is empty.
                                transliterate(lastWord, "en-GB", "mr",false);
                            } else {
                                Toast.makeText(this, "no internet connection", Toast.LENGTH_SHORT).show();
                                if (Character.isLetter(character) && capsOn) {
                                    character = Character.toUpperCase(character);
                                }
                                inputConnection.commitText(String.valueOf(character), 1);
                            }
                    } else {
                        if (Character.isLetter(character) && capsOn) {
                            character = Character.toUpperCase(character);
                        }
                        inputConnection.commitText(String.valueOf(character), 1);
                    }
                } else {
                    if (Character.isLetter(character) && capsOn) {
                        character = Character.toUpperCase(character);
                    }
                    inputConnection.commitText(String.valueOf(character), 1);
                }
            }else{
                if (Character.isLetter(character) && capsOn) {
                    character = Character.toUpperCase(character);
                }
                inputConnection.commitText(String.valueOf(character), 1);
            }


         }catch (Exception e)
         {
             // The exception is printed and logged, and onKey still clears the word and sets
             // spaceCommitted.
             e.printStackTrace();
             Log.d("SPACEE@@",e.getMessage());
         }


        }
    }

    /**
     * setQuery takes the target code before the source code. With spaceOn the result is committed
     * as is; without it, the listener replaces lastWord in the editor and adds the space.
     * commitChar passes false.
     */
    private void transliterate(String sourceText, String inputLanguage, String language, boolean spaceOn) {

        inputConnection = getCurrentInputConnection();
        // The pending word is consumed here, so the listener takes the word's length from
        // lastWord.
        inputBuffer.delete(0, inputBuffer.length());
        Transliterator marathiTransliterator;
        Transliterator.ResultListener resultListener;
        if (spaceOn) {
            marathiTransliterator = new Transliterator(this);
            marathiTransliterator.setQuery(sourceText, language, inputLanguage);
            resultListener = new Transliterator.ResultListener() {
                @Override
                public void onResult(String result, String originalWord) {
                    inputConnection.commitText(result, 1);
                }
            };
        } else {
            marathiTransliterator = new Transliterator(this);
            marathiTransliterator.setQuery(sourceText, language, inputLanguage);
            resultListener = new Transliterator.ResultListener() {
                @Override
                public void onResult(String result, String originalWord) {
                    // An empty result is treated as a failed request, and the Latin word is left
                    // in place with the space after it.
                    if (!result.equals("")) {
                        // Read before the word is deleted, so it covers the word and up to
                        // cursorPosition characters of text before the cursor.
                        String textBefore = inputConnection.getTextBeforeCursor(cursorPosition,0).toString();
                        // Removes the Latin letters that onKey's default case committed, one per
                        // character of lastWord.
                        inputConnection.deleteSurroundingText(lastWord.length(), 0);
                        int wordLength = lastWord.length();

                        inputConnection = getCurrentInputConnection();
                        // outputLength and cursorPosition come from the space. A text longer than
                        // the offset where the word began means the cursor is inside the text.
                        if (extractedText == null) {
                            // Without extracted text there is no mirror: the result simply takes
                            // the word's place.
                            inputConnection.commitText(result + " ", 1);
                        } else if(outputLength>cursorPosition-wordLength){ // User cursor in between

                            // Cursor inside: the result is spliced into the mirror, text after the
                            // cursor is removed too, the whole mirror is committed, and the cursor
                            // goes back to just after the result.
                            inputConnection.deleteSurroundingText(textBefore.length(),0);

                            Log.i("Committed","Before insertion "+outputBuffer.toString());
                            outputBuffer.insert((cursorPosition-wordLength),result+" ");
                            Log.i("Committed","After Committed text "+outputBuffer.toString());

                            committedText = outputBuffer.toString();
                            // The tail after the cursor is deleted too, bounded by the full text
                            // length, because the committed mirror already holds it.
                            CharSequence textAfter = inputConnection.getExtractedText(new ExtractedTextRequest(), 0).text.toString();
                            textAfter = inputConnection.getTextAfterCursor(textAfter.length(),0);
                            inputConnection.deleteSurroundingText(0,textAfter.length());
                            inputConnection.commitText(committedText,1);
                            // Cursor lands right after the result and its space: a word starting
                            // at offset 6 with a 4-character result puts it at 6 + 4 + 1 = 11.
                            int resultEnd = cursorPosition - wordLength + result.length() + 1;
                            inputConnection.setSelection(resultEnd, resultEnd);
                            outputBuffer.delete(0, outputBuffer.length());


                        }else {
                            // Cursor at the end: text before the cursor is cleared and replaced by
                            // the mirror plus the result. With 'abc ram' and the cursor at 7, the
                            // mirror is 'abc ' of length 4, not more than 7 - 3, so 'abc ', the
                            // result and a space are committed.
                            inputConnection.deleteSurroundingText(textBefore.length(),0);

                            outputBuffer.append(result + " ");
                            inputConnection.commitText(outputBuffer.toString(),1);
                            outputBuffer.delete(0, outputBuffer.length());
                        }
                        // Reloads the mirror and cursor from the editor, so the next space starts
                        // from what was actually committed.
                        extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);

                        if (extractedText != null) {
                            String extractedString = extractedText.text.toString();
                            outputBuffer.append(extractedString);
                            cursorPosition = extractedText.startOffset + extractedText.selectionStart;
                            outputLength = outputBuffer.length();

                        }
                    } else {
                        Toast.makeText(MarathiIME.this, "internet connection error", Toast.LENGTH_SHORT).show();
                        inputConnection.commitText(" ", 1);


                    }
                }

            };
        }
        // onResult reads lastWord, cursorPosition, outputLength and extractedText as they are when
        // it runs, not as they were at this call.
        marathiTransliterator.execute(resultListener);
    }

    @Override
    public boolean isFullscreenMode() {
        return super.isFullscreenMode();
    }

    @SuppressWarnings("deprecation")
    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports both connected and available;
        // otherwise commitChar shows a toast and commits a plain space.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();

    }

    @Override
    public View onCreateInputView() {

        // The keyboards and both buffers are created here, before onStartInputView and onKey use
        // them.
        createKeyboards();
        inputBuffer = new StringBuilder();
        outputBuffer = new StringBuilder();


        inputView = (LinearLayout) getLayoutInflater().inflate(R.layout.keyboard, null);
        keyboardView = inputView.findViewById(R.id.keyboard);
        keyboardView.setKeyboard(alphabetKeyboard);
        keyboardView.setOnKeyboardActionListener(this);

        mainFrame = inputView.findViewById(R.id.mainFrame);

        adSizeHelper = new AdSizeHelper(this);
        adContainer = inputView.findViewById(R.id.adContainerView);

        // Each new input view starts with transliteration on, whatever the toggle was before.
        marathiEnabled = true;
        return inputView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        char code = (char) primaryCode;
        inputConnection = getCurrentInputConnection();

        Log.i("positionsxx","Old Cursor position "+cursorPosition);
        Log.i("positionsxx","New Cursor position "+cursorPosition);

        // Read once per key before the switch; the space and delete cases work from this snapshot.
        extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);

        // An empty editor drops the mirror, so text from an earlier field is not spliced in. An
        // editor without extracted text leaves the mirror and the cursor offset as they were.
        if (extractedText != null) {
            if (extractedText.text.toString().length()==0) {
                outputBuffer.delete(0, outputBuffer.length());
            }
            cursorPosition = extractedText.startOffset + extractedText.selectionStart;
        }
        Log.i("postionupdated",String.valueOf(cursorPosition));


        // Snapshot of the pending word before this key changes inputBuffer; space and the listener
        // treat it as the word to replace.
        lastWord = inputBuffer.toString();

        switch (primaryCode) {

            case -99:
                keyboardView.setKeyboard(alphabetKeyboard);
                break;
            // Toggle Marathi transliteration
            case -84:
                toggleMarathi(keyboardView);
                break;

            case -10: // Change keypad.
                keyboardView.setBackgroundResource(R.color.gray);
                keyboardView.setKeyboard(alphabetKeyboard);
                break;
            case Keyboard.KEYCODE_MODE_CHANGE:
                keyboardView.setBackgroundResource(R.color.gray);
                keyboardView.setKeyboard(symbolsKeyboard);
                break;
            // Switches between the two symbol keyboards; from any other keyboard it goes to the
            // shifted one.
            case -97:
                if (!keyboardView.getKeyboard().equals(symbolsShiftKeyboard)) {
                    keyboardView.setKeyboard(symbolsShiftKeyboard);
                } else {
                    keyboardView.setKeyboard(symbolsKeyboard);
                }
                break;
            case 32: // space
                if(!spaceCommitted){
                    if (extractedText != null) {
                        // The listener rebuilds the text from the mirror, so it takes the editor's
                        // text as it is now, less the pending word that the result replaces.
                        outputBuffer.replace(0, outputBuffer.length(), extractedText.text.toString());
                        // Example: text 'abc ram', cursor 7 and word 'ram' leave 'abc ' with
                        // outputLength 4; Math.max keeps the start at 0 when the word is longer
                        // than the offset.
                        outputBuffer.delete(Math.max(cursorPosition - lastWord.length(), 0), cursorPosition);
                        outputLength = outputBuffer.length();
                    }
                    commitChar(code);
                    // The word ends here on every path, so the next one starts empty.
                    inputBuffer.delete(0, inputBuffer.length());
                    spaceCommitted = true;
                }

                break;
            case Keyboard.KEYCODE_SHIFT:
                capsOn = !capsOn;
                keyboardView.setShifted(capsOn);
                keyboardView.invalidateAllKeys();
                break;
            // Ends the pending word and sends enter, but unlike done it leaves the mirror
            // unchanged.
            case 10:
                inputBuffer.delete(0, inputBuffer.length());
                sendKeyCode(KeyEvent.KEYCODE_ENTER);
                break;
            case Keyboard.KEYCODE_DELETE:
                spaceCommitted = false;

                // Drops the last pending letter, and an empty word stays empty.
                if (inputBuffer.length() > 0) {

                    String inputTruncated = inputBuffer.toString().substring(0, inputBuffer.length() - 1);
                    inputBuffer.delete(0, inputBuffer.length());
                    inputBuffer.append(inputTruncated);
                } else {
                    inputBuffer.delete(0, inputBuffer.length());
                }

                if (outputBuffer.length() > 0) {

                    String outputTruncated = outputBuffer.toString().substring(0,outputBuffer.length()-1);
                    outputBuffer.delete(0, outputBuffer.length());
                    outputBuffer.append(outputTruncated);

                    if (outputBuffer.length() != 0) {
                        // A second character comes off here, so a mirror 'abcd' becomes 'ab'
                        // unless it is reloaded below.
                        outputBuffer.setLength(outputBuffer.length() - 1);

                    }

                } else {
                    outputBuffer.delete(0, outputBuffer.length());
                }
                if (extractedText != null) {

                    // The reload happens before the delete key is sent, so the mirror and
                    // cursorPosition hold the text as it was before this deletion.
                    extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
                    String extractedString = extractedText.text.toString();
                    outputBuffer.delete(0,outputBuffer.length());
                    outputBuffer.append(extractedString);
                    cursorPosition = extractedText.startOffset + extractedText.selectionStart;
                    outputLength = outputBuffer.length();
                    Log.i("++++","Input "+inputBuffer.toString());
                    Log.i("++++","Output "+outputBuffer.toString());

                }
                sendKeyCode(KeyEvent.KEYCODE_DEL);
                break;
            case Keyboard.KEYCODE_DONE:
                // Done adds the platform line separator to the mirror before sending enter.
                outputBuffer.append(System.getProperty("line.separator"));
                inputBuffer.delete(0, inputBuffer.length());
                sendKeyCode(KeyEvent.KEYCODE_ENTER);
                break;
            default:
                spaceCommitted = false;
                if (Character.isLetter(code) && capsOn) {
                    code = Character.toUpperCase(code);
                }
                // The letter goes into the editor at once as Latin text and is also recorded in
                // inputBuffer, so a later space can replace it.
                inputConnection.commitText(String.valueOf(code), 1);
                inputBuffer.append(String.valueOf(code));
                break;
        }

    }

    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {

        super.onStartInputView(info, restarting);
        // A new field or restart drops any pending word and returns to the alphabet keyboard with
        // previews off, before the banner is decided.
        inputBuffer.delete(0, inputBuffer.length());
        keyboardView.setBackgroundResource(R.color.gray);

        keyboardView.setPreviewEnabled(false);
        keyboardView.setKeyboard(alphabetKeyboard);
        updateAdVisibility();

        LinearLayout.LayoutParams keyboardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f);
        keyboardParams.gravity = Gravity.CENTER;

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    /**
     * Flips marathiEnabled and swaps the icon of the key at index 30 of the keyboard currently
     * shown, then redraws only that key. The icon is stored on that Keyboard object, so the other
     * keyboards keep theirs.
     */
    public void toggleMarathi(KeyboardView view) {

        List<Keyboard.Key> keys = view.getKeyboard().getKeys();
        Keyboard.Key key = keys.get(30);
        Resources res = getResources();
        if (marathiEnabled) {
            key.icon = res.getDrawable(R.drawable.ic_marathi_off);
            marathiEnabled = false;
        } else {
            key.icon = res.getDrawable(R.drawable.ic_marathi_on);
            marathiEnabled = true;
        }
        view.invalidateKey(30);
    }

}
