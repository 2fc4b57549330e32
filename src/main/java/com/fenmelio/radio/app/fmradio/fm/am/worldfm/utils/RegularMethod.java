/*
 * Runs a ten-minute usage timer across app sessions and adds a dialog once the running total
 * reaches it. startBackgroundService stores the context and fragment manager in static fields,
 * reads the time already used and posts a runnable for the time that is left.
 * stopBackgroundService cancels the runnable and saves the new total. The save reads the context
 * stored by the start call, so start must run first.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.CustomDialog;

public class RegularMethod {


    private static final String PREFS_NAME = "AppSessionPrefs";
    private static final String KEY_SESSION_START_TIME = "sessionStartTime";
    private static Handler handler;
    private static Runnable stopProgramRunnable;
    private static Context context;
    private static FragmentManager frag;
    /**
     * Stays set after the first dialog is added, so later runs of the timer skip creating another
     * one.
     */
    private static CustomDialog dialog;
    private static long sessionStartTime;

    public static void startBackgroundService(Context context, FragmentManager frag) {
        RegularMethod.context = context;
        RegularMethod.frag = frag;
        handler = new Handler();

        // Created before the timer starts so the posted callback is this runnable
        stopProgramRunnable = new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = new CustomDialog(RegularMethod.context, RegularMethod.frag);
                    FragmentTransaction ft = RegularMethod.frag.beginTransaction();
                    ft.add(dialog, "customDialog");
                    ft.commitAllowingStateLoss();
                    RadioApplication.getInstance().setRatingOneTimeVisible(true);
                }
                Log.d(".........................", "...................calling");

            }
        };

        // The stored value is the time already spent in earlier sessions
        long savedSessionStartTime = retrieveSessionStartTime();
        // Example: a saved total of 240000 ms leaves 360000, so the dialog appears six minutes
        // into this session. A saved total above 600000 makes remainingTime negative, and no timer
        // is posted.
        if (savedSessionStartTime != 0) {
            long remainingTime = 600000 - (savedSessionStartTime);
            // Counting from now minus the saved time makes the next stop save the running total.
            sessionStartTime = System.currentTimeMillis() - savedSessionStartTime;
            if (remainingTime >= 0) {
                startTimer(remainingTime);
            }
        } else {
            // A saved value of 0 means a first session, so the full 600000 ms, ten minutes, is
            // scheduled.
            sessionStartTime = System.currentTimeMillis();
            startTimer(600000);
        }

    }

    private static void startTimer(long remainingTime) {
        handler.postDelayed(stopProgramRunnable, remainingTime);
    }

    /**
     * Removes the pending runnable so the dialog can't appear after the session stops; this has no
     * effect if the runnable has already run.
     */
    private static void stopTimer() {
        handler.removeCallbacks(stopProgramRunnable);
    }

    public static void stopBackgroundService(Context context) {

        stopTimer();


        long currentTime = System.currentTimeMillis();
        // Example: if start set sessionStartTime to now minus 240000 and stop comes 100000 ms
        // later, 340000 is saved.
        long sessionDuration = currentTime - sessionStartTime;
        // sessionStartTime counts earlier sessions in, so this is the running total.
        saveSessionStartTime(sessionDuration);

    }

    private static void saveSessionStartTime(long startTime) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_SESSION_START_TIME, startTime);
        editor.apply();
    }

    /**
     * Returns 0 when nothing was saved, and startBackgroundService treats 0 as a first session.
     */
    private static long retrieveSessionStartTime() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(KEY_SESSION_START_TIME, 0);
    }

}
