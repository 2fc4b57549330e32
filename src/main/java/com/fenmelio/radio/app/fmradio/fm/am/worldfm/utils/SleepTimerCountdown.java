/*
 * Counts down a sleep timer, turning each tick's remaining milliseconds into a zero-padded clock
 * string for an optional listener. When it finishes, it posts a service-pause event on the default
 * EventBus and then tells the listener it is complete. Each tick sets the ticking flag and
 * finishing clears it. The listener can be set or replaced at any time, and null means no
 * callbacks.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.app.Activity;
import android.os.CountDownTimer;

import org.greenrobot.eventbus.EventBus;

public class SleepTimerCountdown extends CountDownTimer{
    public interface OnCountdownListener{
        void onComplete();

        void onTimeChange(String timeString);
    }

    private OnCountdownListener countdownListener;
    private boolean isClockTicking = false;
    private Activity mActivity;

    public SleepTimerCountdown(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The flag turns true only once a tick arrives, not when the timer is started.
        isClockTicking = true;
        long second = 1000;
        long minute = 60000;
        long hour = 3600000;

        // For example, 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05",
        // while 125,000 ms shows "02:05" because a zero hour part is dropped.
        long hours = millisUntilFinished / hour;
        long minutes = (millisUntilFinished % hour) / minute;
        long seconds = ((millisUntilFinished % hour) % minute) / second;

        String hourString = Long.toString(hours);
        if (hourString.length() == 1) hourString = "0" + hourString;

        String minuteString = Long.toString(minutes);
        if (minuteString.length() == 1) minuteString = "0" + minuteString;

        String secondString = Long.toString(seconds);
        if (secondString.length() == 1) secondString = "0" + secondString;

        String timeString;
        if (hours > 0) {
            timeString = hourString + ":" + minuteString + ":" + secondString;
        } else {
            timeString = minuteString + ":" + secondString;
        }
        if (countdownListener != null) countdownListener.onTimeChange(timeString);
    }

    @Override
    public void onFinish() {
        isClockTicking = false;
        // The pause event is posted before the listener's onComplete is called.
        sendStopBroadcast();
        if (countdownListener != null) countdownListener.onComplete();
    }

    public void setCountdownListener(OnCountdownListener listener){
        countdownListener = listener;
    }

    public boolean isClockTicking() {
        return isClockTicking;
    }


    private void sendStopBroadcast() {
        // the sleep timer has finished
        EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_SERVICE_PAUSE));
    }
}
