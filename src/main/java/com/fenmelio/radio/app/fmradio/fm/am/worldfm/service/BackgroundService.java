/*
 * Keeps a running total of how long this service has been alive across its restarts, and on
 * creation posts a logging callback on a Handler for whatever is left of a one-minute budget.
 * onCreate reads the saved total and onDestroy cancels the pending callback and writes the new
 * total back to the same preference, so each create and destroy cycle adds its own running time.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class BackgroundService extends Service {

    /**
     * The long stored under this key is elapsed milliseconds written by onDestroy, not a clock
     * time; 0 or absent means there was no earlier run.
     */
    private static final String PREFS_NAME = "AppSessionPrefs";
    private static final String KEY_SESSION_START_TIME = "sessionStartTime";
    long time = 0;

    private Handler handler = new Handler();

    private long sessionStartTime;
    private long totalTime;

    // Runnable to execute when timer finishes
    private Runnable stopProgramRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(".........................", "...................calling");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        long savedSessionStartTime = retrieveSessionStartTime();
        if (savedSessionStartTime != 0) {
            // With 20000 ms saved, 60000 - 20000 leaves 40000 ms, so the callback runs 40 s later;
            // with 70000 saved the result is negative and no callback is posted.
            long timeRemaining = 1 * 60 * 1000 - savedSessionStartTime;
            // Counting from now minus the saved length makes onDestroy save the running total.
            sessionStartTime = System.currentTimeMillis() - savedSessionStartTime;
            if (timeRemaining >= 0) {
                startTimer(timeRemaining);
            }
        } else {
            sessionStartTime = System.currentTimeMillis();
            startTimer(1 * 60 * 1000);
        }
    }

    private void startTimer(long timeRemaining) {
        handler.postDelayed(stopProgramRunnable, timeRemaining);
    }

    private void stopTimer() {
        handler.removeCallbacks(stopProgramRunnable);
    }

    @Override
    public void onDestroy() {
        stopTimer();
        saveSessionStartTime(System.currentTimeMillis() - sessionStartTime);
        super.onDestroy();
    }

    private void saveSessionStartTime(long startTime) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_SESSION_START_TIME, startTime);
        editor.apply();
    }

    private long retrieveSessionStartTime() {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getLong(KEY_SESSION_START_TIME, 0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the system recreates the service, onCreate runs again and resumes from the last
        // saved total.
        return START_STICKY; // Restart service if killed
    }
}
