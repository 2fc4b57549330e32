/*
 * Marks the app-open ad as expired in preferences when it runs; OpenAdSplash enqueues it two hours
 * after each successful load and cancels it by tag.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class OpenAdTimerWorker extends Worker {


    public OpenAdTimerWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

    }

    @Override
    public Result doWork() {

        PreferenceHelper.getInstance().setPrefOpenAdExpired(true);

        return Result.success();
    }
}
