/*
 * Shows the stored alarms in a list, lets the user switch each one on or off, delete it, or open
 * it for editing, and shows a banner ad under the list. Each resume, and each OK result from the
 * add or edit screen, runs setAlarmsData. It reloads alarms from DataSource, removes one-time
 * alarms whose time has passed through AlarmHelper, and builds a new adapter.
 * RecyclerTouchListener turns a row tap into a position. The tap handler binds that row's switch,
 * delete button and body to the position, and those handlers index into mAlarmList, so that list
 * must match the adapter's list. The banner comes from Unity Ads for one country code and from
 * AdMob otherwise, and the container is hidden for subscribers.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.AlarmListAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.database.DataSource;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.alarmData.AlarmModel;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.AlarmHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.CommonHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.Constants;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.RegularMethod;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;


/**
 * Stops the background service in onPause and starts it again in onResume, so it runs only while
 * this screen is visible.
 */
public class AlarmsListActivity extends MediaPlayerActivity {
    /**
     * Both the add screen (AlarmActivity) and the edit screen (AlarmUpdateActivity) are started
     * with this one code, so onActivityResult reloads the list after either.
     */
    public static int UPDATE_ALARM_REQUEST_CODE = 312;
     /**
      * Intent extra key under which the tapped AlarmModel is passed to AlarmUpdateActivity.
      */
     public static String KEY_ALARM_DATA = "alarm_data";
    private RecyclerView mAlarmList_rv;
    /**
     * Positions reported by the touch listener index into this list. setAlarmsData and
     * setRefreshedData replace it whole.
     */
    private List<AlarmModel> mAlarmList;
    private TextView mAlarmDesc_tv;
    private AlarmListAdapter mAdapter;
    /**
     * Written as a side effect of getAlarmTime ("AM" or "PM") and read right after it in setAlarm.
     */
    private String mAlarmTimeType = "";
    private DataSource mDataSource;
    private AlarmHelper mAlarmHelper;
    /**
     * Non-null only after the AdMob branch of loadBannerAd has run, so the lifecycle methods check
     * for null.
     */
    private AdView mAdView;
    private FrameLayout mAdViewContainer_fl;

    /**
     * Only a load failure changes the UI. The other callbacks just log the placement id.
     */
    BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerView) {
            Log.v("onBannerLoaded", "onBannerLoaded: " + bannerView.getPlacementId());
        }

        @Override
        public void onBannerShown(BannerView bannerView) {
            Log.v("onBannerShown", "onBannerShown : " + bannerView.getPlacementId());
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
            Log.e("Unity Ads failed to load banner for ", "Unity Ads failed to load banner for " + bannerView.getPlacementId()
                    + " with error: [" + errorInfo.errorCode + "] " + errorInfo.errorMessage);
            // Hides the container so a failed banner leaves no empty space under the list.
            mAdViewContainer_fl.setVisibility(View.GONE);
        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            Log.v("onBannerClick", "onBannerClick: " + bannerView.getPlacementId());
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            Log.v("onBannerLeftApplication", "onBannerLeftApplication: " + bannerView.getPlacementId());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_list);

        //Initialize DataSource
        if (mDataSource == null) {
            mDataSource = new DataSource(this);
        }
        // Uses the application context, so the helper does not hold this activity.
        mAlarmHelper = new AlarmHelper(getApplicationContext());
        mAdViewContainer_fl = findViewById(R.id.alarm_banner_ad_view);
        // Subscribers get a hidden container. loadBannerAd is still posted below, but it fills a
        // view that is not shown.
        if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
            mAdViewContainer_fl.setVisibility(View.GONE);
        } else {
            mAdViewContainer_fl.setVisibility(View.VISIBLE);
        }

        // Posted so it runs after the first layout pass, when getAdSize can read the container's
        // real width instead of 0.
        mAdViewContainer_fl.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
        mAlarmDesc_tv = findViewById(R.id.alarm_description_tv);
        mAlarmList_rv = findViewById(R.id.alarm_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mAlarmList_rv.setLayoutManager(linearLayoutManager);

        findViewById(R.id.back_arrow_iv).setOnClickListener(v -> {
            finish();
        });

        // Taps are caught at the RecyclerView level rather than in the adapter. The handler below
        // wires up the tapped row's controls.
        mAlarmList_rv.addOnItemTouchListener(new RecyclerTouchListener(this, mAlarmList_rv, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // NO_POSITION (-1) is returned while the row has no settled adapter position.
                // Going on would call mAlarmList.get(-1) and throw.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                ((Switch) view.findViewById(R.id.alarm_activate_swt)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Turning the switch on goes through setAlarmActive, which can refuse when
                        // an active alarm already has the same day and time.
                        if (isChecked) {
                            setAlarmActive(position);
                        } else {
                            setAlarmDeActive(position);
                        }
                    }
                });
                view.findViewById(R.id.alarm_delete_ib).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the alarm and then reloads the whole list, so later positions
                        // shift.
                        deleteAlarm(position);
                    }
                });
                // Opens the edit screen with this row's model. The reload happens in
                // onActivityResult and onResume on return.
                view.findViewById(R.id.alarm_item_parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), AlarmUpdateActivity.class);
                        // The cast picks the Serializable overload of putExtra, so AlarmModel has
                        // to be Serializable or this line throws.
                        intent.putExtra(KEY_ALARM_DATA, (Serializable) mAlarmList.get(position));
                        startActivityForResult(intent, UPDATE_ALARM_REQUEST_CODE);
                    }
                });
            }

            // Long presses are reported but ignored on this screen.
            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        findViewById(R.id.set_alarm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AlarmActivity.class);
                startActivityForResult(intent, UPDATE_ALARM_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit skips this reload, but onResume runs after onActivityResult and reloads
        // anyway.
        if (resultCode == RESULT_OK) {
            if (requestCode == UPDATE_ALARM_REQUEST_CODE) {
                setAlarmsData();
            }
        }
    }

    @Override
    public void onResume() {
        // The AdView is resumed before super and paused before super below, matching the order in
        // onDestroy.
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
        // Reloading on every resume removes one-time alarms that have expired while the screen was
        // away.
        setAlarmsData();
        RegularMethod.startBackgroundService(this, getSupportFragmentManager());
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        RegularMethod.stopBackgroundService(this);
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Opens the database, reads every alarm and closes it again. Then it keeps repeating alarms
     * and drops one-time alarms whose time has passed. For example, a one-time alarm for 07:00
     * today, checked at 08:00, is removed through AlarmHelper and left out of the list, while a
     * repeating 07:00 alarm stays.
     */
    private void setAlarmsData() {
        if (mDataSource == null) {
            mDataSource = new DataSource(getApplicationContext());
        }
        mDataSource.open();
        mAlarmList = new ArrayList<>();
        // The empty list above is replaced at once. A null or empty result takes the else branch,
        // which shows the description text.
        mAlarmList = mDataSource.getAlarmsList();
        mDataSource.close();
        if (mAlarmList != null && mAlarmList.size() > 0) {
            List<AlarmModel> alarmList = new ArrayList<>();
            for (int i = 0; i < mAlarmList.size(); i++) {
                AlarmModel alarmModel = mAlarmList.get(i);
                if (!alarmModel.isRepeat()) {
                    boolean shouldDelete = updatePreviousAlarmDate(alarmModel);
                    if (shouldDelete) {
                        // The model overload catches and prints any exception, so one failed
                        // removal does not stop the loop.
                        deleteAlarm(alarmModel);
                    } else {
                        alarmList.add(alarmModel);
                    }
                } else {
                    alarmList.add(alarmModel);
                }
            }
            // Keep item positions in step with the adapter's list
            mAlarmList = alarmList;
            // A new adapter is built on each reload instead of notifying the old one, so old
            // positions never outlive the data.
            mAdapter = new AlarmListAdapter(alarmList, getApplicationContext());
            mAlarmList_rv.setAdapter(mAdapter);
            mAlarmDesc_tv.setVisibility(View.GONE);
            mAlarmList_rv.setVisibility(View.VISIBLE);

        } else {
            mAlarmDesc_tv.setVisibility(View.VISIBLE);
            mAlarmList_rv.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the stored alarm time is strictly before now, so an alarm at exactly
     * the current millisecond is kept. For example, a stored time of 06:30 today checked at 06:31
     * gives true.
     */
    private boolean updatePreviousAlarmDate(AlarmModel alarmModel) {
        Calendar calCurrent = Calendar.getInstance();
        calCurrent.setTimeInMillis(System.currentTimeMillis());

        Date currentDate = calCurrent.getTime();

        Calendar calAlarm = Calendar.getInstance();
        calAlarm.setTimeInMillis(alarmModel.getAlarmTime());

        Date previousSetDate = calAlarm.getTime();
        boolean shouldDelete = false;
        // Compare dates
        if (previousSetDate.before(currentDate)) {
            shouldDelete = true;
        }
        return shouldDelete;
    }


    /**
     * Used while pruning expired alarms. It builds its own AlarmHelper with this activity as the
     * context.
     */
    private void deleteAlarm(AlarmModel alarmModel) {
        try {
            AlarmHelper alarmHelper = new AlarmHelper(this);
            alarmHelper.removeAlarm(alarmModel);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the in-memory model active before setAlarm checks for duplicates and schedules it.
     */
    private void setAlarmActive(int pos) {
        AlarmModel alarmModel = mAlarmList.get(pos);
        alarmModel.setActive(true);
        setAlarm(alarmModel);
    }

    private void setAlarmDeActive(int pos) {
        AlarmModel alarmModel = mAlarmList.get(pos);
        alarmModel.setActive(false);
        // The database row is updated only when AlarmHelper reports the alarm stopped. The adapter
        // is notified either way so the row shows the model's state.
        if (mAlarmHelper.stopAlarm(alarmModel)) {
            // Replaces the shared field with a fresh DataSource. The other methods open and close
            // it around each query, so no open handle is carried over.
            mDataSource = new DataSource(getApplicationContext());
            mDataSource.open();
            mDataSource.updateAlarm(alarmModel, String.valueOf(alarmModel.getAlarmId()));
            mDataSource.close();
        }
        mAdapter.notifyDataSetChanged();
    }

    private void setAlarm(AlarmModel alarmModel) {
        // Scheduling goes ahead only when no stored active alarm has the same day label and
        // minute. On success the new state is saved, a toast shows the time, and the list is
        // rebuilt.
        boolean isAlarmExist = checkIfAlarmExist(alarmModel);
        if (!isAlarmExist) {
            if (mAlarmHelper.setAlarm(alarmModel)) {
                mDataSource = new DataSource(getApplicationContext());
                mDataSource.open();
                mDataSource.updateAlarm(alarmModel, String.valueOf(alarmModel.getAlarmId()));
                mDataSource.close();
                // Java evaluates the concatenation left to right, so getAlarmTime sets
                // mAlarmTimeType before it is appended.
                String alarmInfo = getString(R.string.alarm_today_txt) + " " + getAlarmTime(alarmModel.getAlarmTime()) + " " + mAlarmTimeType;
                Toast.makeText(getApplicationContext(), alarmInfo, Toast.LENGTH_SHORT).show();
                // Reloads without pruning expired one-time alarms, unlike setAlarmsData.
                setRefreshedData();
            }
        } else {
            Toast.makeText(this, getString(R.string.alarm_error_on_same_time), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same load and visibility switch as setAlarmsData, but it shows every stored alarm as
     * returned.
     */
    private void setRefreshedData() {
        if (mDataSource == null) {
            mDataSource = new DataSource(getApplicationContext());
        }
        mDataSource.open();
        mAlarmList = new ArrayList<>();
        mAlarmList = mDataSource.getAlarmsList();
        mDataSource.close();
        if (mAlarmList != null && mAlarmList.size() > 0) {
            mAdapter = new AlarmListAdapter(mAlarmList, getApplicationContext());
            mAlarmList_rv.setAdapter(mAdapter);
            mAlarmDesc_tv.setVisibility(View.GONE);
            mAlarmList_rv.setVisibility(View.VISIBLE);

        }else{
            mAlarmDesc_tv.setVisibility(View.VISIBLE);
            mAlarmList_rv.setVisibility(View.GONE);
        }

    }

    /**
     * Two alarms match when their "EEE, dd MMM" day labels and their hour:minute strings are equal
     * and the stored one is active. For example, a stored active alarm at Mon, 05 Feb 07:05
     * matches a new one at 07:05:40 on that day, because seconds are not compared. Inactive stored
     * alarms never match.
     */
    private boolean checkIfAlarmExist(AlarmModel alarmModel) {
        if (mDataSource == null) {
            mDataSource = new DataSource(getApplicationContext());
        }
        mDataSource.open();
        List<AlarmModel> alarmList = mDataSource.getAlarmsList();
        mDataSource.close();
        if (alarmList != null && alarmList.size() > 0) {
            for (int i = 0; i < alarmList.size(); i++) {
                AlarmModel storedAlarm = alarmList.get(i);
                String alarmDateStringToCompare_1 = getDate(storedAlarm.getAlarmTime());
                String alarmDateStringToCompare_2 = getDate(alarmModel.getAlarmTime());

                String alarmTimeStringToCompare_1 = getTime(storedAlarm.getAlarmTime());
                String alarmTimeStringToCompare_2 = getTime(alarmModel.getAlarmTime());
                if (alarmDateStringToCompare_1.equalsIgnoreCase(alarmDateStringToCompare_2) && alarmTimeStringToCompare_1.equalsIgnoreCase(alarmTimeStringToCompare_2) && storedAlarm.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Builds a 12-hour "hh:mm" string. Setting HOUR to the 24-hour value moves the time so that
     * getHours returns the 12-hour value. For example, 14:30 has AM_PM PM, so HOUR becomes 14 + 12
     * = 26, which is 02:30 the next day, and the result is "02:30" with mAlarmTimeType "PM".
     * Midnight and noon both read 0 and show as "12".
     */
    private String getAlarmTime(long alarmTime) {
        String time = "";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(alarmTime);
        if (cal.get(Calendar.AM_PM) == Calendar.AM) {
            mAlarmTimeType = "AM";
        } else {
            mAlarmTimeType = "PM";
        }
        cal.set(Calendar.HOUR, cal.getTime().getHours());
        time = (cal.getTime().getHours() == 0) ? "12" : (cal.getTime().getHours() < 10) ? "0" + cal.getTime().getHours() : "" + cal.getTime().getHours();
        time = time + ":" + ((cal.getTime().getMinutes() < 10) ? "0" + cal.getTime().getMinutes() : "" + cal.getTime().getMinutes());
        return time;
    }

    private String getDate(long millis) {
        Date date = new Date(millis);
        // The pattern has weekday, day and month but no year. Only equality is used, in
        // checkIfAlarmExist.
        return DateFormat.format("EEE, dd MMM", date).toString();

    }

    private String getTime(long alarmTime) {
        String time = "";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(alarmTime);
        // Neither part is padded, so 07:05 gives "7:5". Both sides of the comparison use this same
        // format, so equality still works.
        time = cal.getTime().getHours() + ":" + cal.getTime().getMinutes();
        return time;
    }


    /**
     * The size check guards only against an empty list, not against a position past the end. The
     * list is always reloaded afterwards.
     */
    private void deleteAlarm(int pos) {
        AlarmHelper alarmHelper = new AlarmHelper(this);
        if (mAlarmList.size() > 0) {
            AlarmModel alarmModel = mAlarmList.get(pos);
            alarmHelper.removeAlarm(alarmModel);
        }
        setAlarmsData();
    }

    /**
     * Rows report their adapter position, which can be RecyclerView.NO_POSITION while a layout is
     * pending.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Specify the size AdView object based on the current orientation
     * of the device. This allows AdMob to display an ad that's close
     * to the full size of the device's screen.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = mAdViewContainer_fl.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp as the adaptive size needs. For example, 1080 px at density 2.75
        // gives 392 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        // Devices reporting this country code get a Unity Ads banner, and all other devices get
        // AdMob.
        if (CommonHelper.getCountryCode(this).equalsIgnoreCase("RU")) { // check country code

            // Clears the container first so a repeated call does not stack banners.
            mAdViewContainer_fl.removeAllViews();

            // Uses a fixed 360 by 50 banner for the "Banner_Android" placement. Failures are
            // handled by bannerListener.
            BannerView bottomBanner = new BannerView(this, "Banner_Android", new UnityBannerSize(360, 50));
            bottomBanner.setListener(bannerListener);
            bottomBanner.load();
            mAdViewContainer_fl.addView(bottomBanner);
        } else {

            // With the AdMob flag off, nothing is loaded, and the container keeps the visibility
            // set in onCreate.
            if (!Constants.AD_BANNER_ENABLED) {
                return;
            }
            List<String> testDeviceIds = new ArrayList<>();
            // A device listed here receives test ads from AdMob instead of live ones.
            testDeviceIds.add("D6FCDE594A909E2292C8B260C499F3BE");
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder()
                            .setTestDeviceIds(testDeviceIds)
                            .build();
            MobileAds.setRequestConfiguration(configuration);

            // Kept in the field so onResume, onPause and onDestroy can resume, pause and destroy
            // it.
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.home_banner_ad_id));
            mAdViewContainer_fl.removeAllViews();
            mAdViewContainer_fl.addView(mAdView);

            // The size is set before loadAd. getAdSize reads the container width, which is known
            // because this method runs from a posted Runnable.
            mAdView.setAdSize(getAdSize());

            // Start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Turns raw touches on the list into tap and long-press callbacks carrying the adapter
     * position of the child under the finger. It never consumes events itself.
     */
    class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ClickListener clicklistener;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, final ClickListener clicklistener) {
            this.clicklistener = clicklistener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report true on the
                    // finger-up of a single tap, which is when onClick fires.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Looks up the row under the press point, since the gesture callback has no
                    // view of its own.
                    View child = recycleView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clicklistener != null) {
                        clicklistener.onLongClick(child, recycleView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clicklistener != null && gestureDetector.onTouchEvent(e)) {
                clicklistener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Never intercepts, so rows and their switches and buttons still get every touch
            // event.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }


}
