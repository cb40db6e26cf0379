/*
 * Drives MarathiIME under Robolectric the way the system would: an EditText in a resumed activity
 * supplies the input connection, each key goes through onKey with the main looper idled after it,
 * and transliteration requests go to a local HTTP server whose address is set as the
 * transliteration_url preference. The tests cover the keyboard pages, the banner, plain typing and
 * the swap of a word for its Devanagari form when space is pressed.
 */
package com.lantavel.marathikeyboard.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.MarathiKeyboard.typing.inputmethod.R;
import com.google.android.gms.ads.AdView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import transliterationservice.TransliterationServer;

/** Types into a real EditText through MarathiIME, with the transliteration stand-in answering. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class MarathiIMETest {
    /**
     * Shared by all tests: started once before the class and stopped after it.
     */
    private static TransliterationServer server;
    private MarathiIME ime;
    private EditText editText;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url() reports the one chosen.
        server = new TransliterationServer(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Must come before the IME is built, because Transliterator reads the preference in its
        // constructor.
        setServiceUrl(server.url());
        // doInBackground then runs inline, while onPostExecute is still posted to the main looper,
        // which press idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        editText = new EditText(controller.get());
        controller.get().setContentView(editText);
        controller.start().resume().visible().windowFocusChanged(true);
        editText.requestFocus();
        ime = Robolectric.buildService(MarathiIME.class).create().get();
        // This package is not one for which the banner is hidden, unlike com.android.chrome below.
        startInput("com.example.notes");
    }

    private void setServiceUrl(String url) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("transliteration_url", url).commit();
    }

    private void startInput(String packageName) {
        EditorInfo info = new EditorInfo();
        info.packageName = packageName;
        startInput(info, editText.onCreateInputConnection(info));
    }

    private void startInput(EditorInfo info, InputConnection connection) {
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(connection, info);
        ime.onCreateInputView();
        ime.onStartInputView(info, false);
    }

    private void press(int... codes) {
        for (int code : codes) {
            ime.onKey(code, new int[]{code});
            // Idling after every key lets a posted transliteration result reach the editor before
            // the next key.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void type(String text) {
        for (char c : text.toCharArray()) {
            press(c);
        }
    }

    private String text() {
        return editText.getText().toString();
    }

    private Keyboard page() {
        return MarathiIME.keyboardView.getKeyboard();
    }

    @Test
    public void keyboardStartsOnTheAlphabetPage() {
        // The alphabet page has 34 keys, q comes first, and key 30 carries code -84, the Marathi
        // toggle used below.
        assertEquals(34, page().getKeys().size());
        assertEquals("q", page().getKeys().get(0).label.toString());
        assertEquals(-84, page().getKeys().get(30).codes[0]);
        assertFalse(MarathiIME.keyboardView.isPreviewEnabled());
        assertEquals(ime.getColor(R.color.gray), ((ColorDrawable) MarathiIME.keyboardView.getBackground()).getColor());
    }

    @Test
    public void bannerIsHiddenForListedEditorsAndSizedToTheScreenForOthers() {
        FrameLayout container = ime.inputView.findViewById(R.id.adContainerView);
        assertEquals(View.VISIBLE, ime.inputView.findViewById(R.id.mainFrame).getVisibility());
        assertEquals(1, container.getChildCount());
        AdView adView = (AdView) container.getChildAt(0);
        assertEquals(ime.getString(R.string.admob_id), adView.getAdUnitId());
        DisplayMetrics metrics = ime.getResources().getDisplayMetrics();
        // The banner width is the screen width in dp, truncated: 1080 px at density 2.625 gives
        // 411.
        assertEquals((int) (metrics.widthPixels / metrics.density), adView.getAdSize().getWidth());
        // Starting the input view again must not add a second banner.
        ime.onStartInputView(new EditorInfo(), false);
        assertEquals(1, container.getChildCount());

        startInput("com.android.chrome");
        assertEquals(View.GONE, ime.inputView.findViewById(R.id.mainFrame).getVisibility());
        assertEquals(0, ((FrameLayout) ime.inputView.findViewById(R.id.adContainerView)).getChildCount());
    }

    @Test
    public void lettersCapsBackspaceEnterAndRepeatedSpacesReachTheEditor() {
        // -1 works as caps lock: h and i come out upper case until -1 is pressed again.
        press(-1, 'h', 'i', -1, 'j');
        assertEquals("HIj", text());
        press(-5);
        assertEquals("HI", text());
        // Both 10 and -4 insert a newline.
        press(10, -4);
        assertEquals("HI\n\n", text());
        // -2 switches to the digit page; of the two spaces typed, only one reaches the text.
        press(-2, '1', ' ', ' ', '2');
        assertEquals("HI\n\n1 2", text());
    }

    @Test
    public void pageKeysSwitchPages() {
        // -97 flips between the digit page and the symbol page (first key ~), and both -10 and -99
        // return to the alphabet.
        press(-2);
        assertEquals("1", page().getKeys().get(0).label.toString());
        press(-97);
        assertEquals("~", page().getKeys().get(0).label.toString());
        press(-97);
        assertEquals("1", page().getKeys().get(0).label.toString());
        press(-10);
        assertEquals("q", page().getKeys().get(0).label.toString());
        press(-2, -97, -99);
        assertEquals("q", page().getKeys().get(0).label.toString());
    }

    @Test
    public void spaceReplacesEachWordWithItsTransliteration() {
        type("kasa ");
        assertEquals("कस ", text());
        type("ha ");
        assertEquals("कस ह ", text());
        assertEquals(text().length(), editText.getSelectionStart());
        // Enter does not transliterate, so "ok" stays Latin; only space triggers the swap.
        type("ok");
        press(10);
        type("mi ");
        assertEquals("कस ह ok\nमि ", text());
    }

    @Test
    public void backspaceShortensThePendingWordByOneLetter() {
        // Backspace drops the x from the pending word, so "kas" is sent and comes back as कस्.
        type("kasx");
        press(-5);
        type(" hax");
        press(-5);
        type(" ");
        assertEquals("कस् ह ", text());
    }

    @Test
    public void textAlreadyInTheFieldStaysWhenAWordIsReplaced() {
        // The replacement must leave text that was already in the field untouched, even when that
        // text runs to over a thousand characters.
        String before = "a".repeat(1100) + "\n";
        editText.setText(before);
        editText.setSelection(before.length());
        type("kasa ");
        assertEquals(before + "कस ", text());
    }

    @Test
    public void editorWithoutExtractedTextGetsTheWordReplaced() {
        EditorInfo info = new EditorInfo();
        info.packageName = "com.example.notes";
        // With getExtractedText giving null, the word must still be replaced through the
        // connection alone.
        startInput(info, new InputConnectionWrapper(editText.onCreateInputConnection(info), false) {
            @Override
            public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
                return null;
            }
        });
        type("kasa ");
        assertEquals("कस ", text());
    }

    @Test
    public void wordTypedInsideTheTextLandsThere() {
        type("kasa ha ");
        // With the cursor at 0, each new word is replaced where it was typed, not at the end of
        // the text.
        editText.setSelection(0);
        type("mira ");
        assertEquals("मिर कस ह ", text());
        type("mi ");
        assertEquals("मिर मि कस ह ", text());
    }

    @Test
    public void marathiKeySwapsItsIconAndTurnsTransliterationOff() {
        press(-84);
        assertEquals(R.drawable.ic_marathi_off, shadowOf(page().getKeys().get(30).icon).getCreatedFromResId());
        type("ok ");
        assertEquals("ok ", text());
        press(-84);
        assertEquals(R.drawable.ic_marathi_on, shadowOf(page().getKeys().get(30).icon).getCreatedFromResId());
        type("ha ");
        assertEquals("ok ह ", text());
    }

    @Test
    public void offlineSpaceKeepsTheLatinWord() {
        ConnectivityManager connectivity = (ConnectivityManager) ime.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: the word stays Latin, and a toast is shown instead of a request being
        // sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type("kasa ");
        assertEquals("kasa ", text());
        assertEquals("no internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedServiceAnswerKeepsTheLatinWord() {
        // The server answers only /request, so this path gets an HTTP error; the empty result
        // leaves the word Latin and shows a different toast.
        setServiceUrl(server.url().replace("/request", "/unknown"));
        type("kasa ");
        assertEquals("kasa ", text());
        assertEquals("internet connection error", ShadowToast.getTextOfLatestToast());
    }
}
