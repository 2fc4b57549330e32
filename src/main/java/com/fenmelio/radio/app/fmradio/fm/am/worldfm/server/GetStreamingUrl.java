/*
 * Fetches a playlist over HTTP on a background thread and collects, from each line containing
 * "http", the text from that point on as a stream URL. The constructor starts the task at once
 * when a callback is given. onStart then fires on the main thread, the download and parsing run in
 * doInBackground, and onComplete or onCancel reports the outcome.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.server;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;

public class GetStreamingUrl extends AsyncTask<Void, Void, Void> {
    public interface CallBack {

        void onStart();

        void onCancel();

        void onError();

        void onComplete(LinkedList<String> mURLs);
    }

    /**
     * Stays null if the connection fails before reading begins, so onComplete can receive null
     * rather than an empty list.
     */
    private LinkedList<String> mStreamUrls = null;
    private String mURL;
    private CallBack mCallBackListener;

    public GetStreamingUrl(String mURL, CallBack mCallBackListener) {
        this.mURL = mURL;
        this.mCallBackListener = mCallBackListener;
        if (this.mCallBackListener != null) {
            // AsyncTask must be created and executed on the main thread and can run only once per
            // instance.
            execute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mCallBackListener.onStart();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            URL url = new URL(mURL);

            URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String strline;
            mStreamUrls = new LinkedList<String>();
            while (true) {
                try {
                    if ((strline = br.readLine())==null) break;
                    // extract the stream link from the playlist line
                    String tmpURL = parseLine(strline);

                    // parseLine returns "" for lines without http, and this check drops them.
                    if (tmpURL != null && !tmpURL.equals("")) {
                        mStreamUrls.add(tmpURL);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // Closing the reader closes the connection's stream as well.
            br.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (!isCancelled())
            mCallBackListener.onComplete(mStreamUrls);
        else
            mCallBackListener.onCancel();
    }

    private String parseLine(String line) {
        if (line == null)
            return null;

        String trimLine = line.trim();

        // For "File1=http..." the text before the first http is cut off; a line with several
        // occurrences keeps everything from the first one.
        if (trimLine.contains("http"))
            return trimLine.substring(trimLine.indexOf("http"));

        return "";
    }
}
