package com.velvonex.sdk.analysis.network;

import android.os.AsyncTask;

import com.velvonex.sdk.analysis.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one GET request in the background. When it ends, with a reply or an error, it tells its
 * Dispatcher through finished so a waiting task can start.
 */
public class RequestTask extends AsyncTask<Void, Void, String> {

    private final Dispatcher dispatcher;
    private final String url;

    public RequestTask(Dispatcher dispatcher, String url) {
        this.dispatcher = dispatcher;
        this.url = url;
    }

    /** The reply body, or null when the request failed. */
    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each wait is capped at 10 s, so a host that never answers still ends the task and
            // reaches finished.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any failure lands here, including an HTTP error status, since getInputStream throws
            // for those.
            Log.d("请求失败：" + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // Completion and cancellation both report to the Dispatcher; the reply itself is not
        // passed on.
        dispatcher.finished(this);
    }

    @Override
    protected void onCancelled(String response) {
        dispatcher.finished(this);
    }
}
