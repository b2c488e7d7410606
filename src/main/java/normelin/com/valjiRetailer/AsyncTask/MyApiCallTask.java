/*
 * A one-shot task: the caller passes an ApiCallback to the constructor, then calls execute with
 * the URL. doInBackground's result travels through onPostExecute to onApiCallComplete on the main
 * thread, with no other shared state.
 */
package normelin.com.valjiRetailer.AsyncTask;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/** GETs a URL off the main thread and hands the body, or null on failure, to the callback. */
public class MyApiCallTask extends AsyncTask<String, Void, String> {
    public interface ApiCallback {
        void onApiCallComplete(String response);
    }

    private final ApiCallback callback;

    public MyApiCallTask(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only the first argument is used. Calling execute with no URL throws inside the try,
            // so the callback simply receives null.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so a multi-line body arrives joined, e.g.
                // "a\nb" becomes "ab".
                body.append(line);
            }
            return body.toString();
        } catch (Exception e) {
            // An HTTP error status also lands here, because getInputStream throws on it.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // The callback is invoked even when the response is null.
        callback.onApiCallComplete(response);
    }
}
