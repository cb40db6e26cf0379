/*
 * Fetches one word's transliteration off the main thread and passes it back on the main thread.
 * The caller calls setQuery first and then execute with the listener. doInBackground builds the
 * request URL from the word and language, reads the whole reply and picks the first candidate. Any
 * non-200 status, non-SUCCESS answer or exception becomes "". onPostExecute then hands that result
 * and the queried word to the listener.
 */
package com.lantavel.marathikeyboard.transliteration;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.MarathiKeyboard.typing.inputmethod.R;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the online transliteration service for one word in the background and hands the first
 * candidate to the listener on the main thread. Any failure gives "". The service address is the
 * string transliteration_url, which a default SharedPreferences string of the same key overrides.
 */
@SuppressWarnings("deprecation")
public class Transliterator extends AsyncTask<Transliterator.ResultListener, Void, String> {

    public interface ResultListener {
        void onResult(String result, String originalWord);
    }

    private final String serviceUrl;
    private String word;
    private String language;
    private ResultListener listener;

    public Transliterator(Context context) {
        // Read once here, so a preference change reaches only Transliterators made after it.
        serviceUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("transliteration_url", context.getString(R.string.transliteration_url));
    }

    /** inputLanguage names the keyboard's language; the service takes only the target language. */
    public void setQuery(String word, String language, String inputLanguage) {
        this.word = word;
        this.language = language;
    }

    @Override
    protected String doInBackground(ResultListener... listeners) {
        // Kept in a field because onPostExecute, which runs later on the main thread, has no other
        // way to reach it; only the first listener passed is used.
        listener = listeners[0];
        try {
            // For word "kasa" and language "mr" this asks
            // <serviceUrl>?text=kasa&itc=mr-t-i0-und&num=1&ie=utf-8&oe=utf-8; only the word is
            // URL-encoded, and a null word throws inside the try and gives "".
            URL url = new URL(serviceUrl + "?text=" + URLEncoder.encode(word, "UTF-8") + "&itc=" + language
                    + "-t-i0-und&num=1&ie=utf-8&oe=utf-8");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                // The body is not read when the status is anything but 200.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "";
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
                // ["SUCCESS",[["<word>",["<candidate>", ...], ...]]]
                JSONArray answer = new JSONArray(body.toString("UTF-8"));
                // Any other first element, such as FAILED_TO_PARSE_REQUEST_BODY, means no
                // candidate.
                if (!"SUCCESS".equals(answer.getString(0))) {
                    return "";
                }
                // For ["SUCCESS",[["kasa",["कस"]]]] this walks element 1, its first entry, that
                // entry's candidate list and its first item, giving "कस"; a missing level throws
                // JSONException, which the catch turns into "".
                return answer.getJSONArray(1).getJSONArray(0).getJSONArray(1).getString(0);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Bad URLs, I/O errors and malformed JSON all end here, so the listener always gets a
            // string and never an exception.
            Log.w("Transliterator", "transliteration failed", e);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The word is passed along with the result so the listener knows which word was asked
        // about.
        listener.onResult(result, word);
    }
}
