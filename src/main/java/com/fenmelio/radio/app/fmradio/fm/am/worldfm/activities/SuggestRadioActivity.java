/*
 * Collects a suggestion for a new radio station and sends it to the server, with a banner ad at
 * the bottom of the screen. onCreate binds the form and starts an asynchronous fetch of country
 * names that fills the spinner. It also wires the submit button so that checkFieldsData must pass
 * before suggestRadioData posts the fields, and suggestRadioData reads the country that the
 * spinner callback stored in mStationCountry. Both server calls run on the io scheduler and
 * deliver results on the main thread, and a missing network shows the same settings dialog for
 * either. The lifecycle callbacks pause, resume and destroy the AdMob view and start or stop a
 * background service through RegularMethod.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.StationAddSuccessDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.countryListData.CountryListDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.suggestStationResponse.SuggestStationResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.AppKillBroadcastReceiver;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.CommonHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.RegularMethod;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

/**
 * Registers itself as the spinner's selection listener, so onItemSelected can record the chosen
 * country name.
 */
public class SuggestRadioActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    private ImageButton mBack_ib;
    private EditText mStationName_et;
    private EditText mStationStreamLink_et;
    private EditText mStationGenre_et;
    private EditText mWebsite_et;
    private EditText mState_et;
    private EditText mEmail_et;
    private AppCompatButton mSubmit_btn;
    private Spinner mCountryList_spn;
    /**
     * Rebuilt from each successful country response; its order matches the positions the spinner
     * passes to onItemSelected.
     */
    private String[] mCountries_array;
    /**
     * Holds the country name last reported by the spinner and stays null until onItemSelected
     * runs; suggestRadioData sends whatever it holds.
     */
    private String mStationCountry;
    private TextView mStationNameErrorMessage_tv;
    private TextView mStationEmailErrorMessage_tv;
    private ImageView mStationNameError_iv;
    private View mStationName_view;
    private ImageView mStationEmailError_iv;
    private View mStationEmail_view;
    private FrameLayout mAdViewContainer_fl;
    /**
     * Set only on the non-RU branch of loadBannerAd, so the lifecycle methods null-check it before
     * pausing, resuming or destroying it; the Unity banner is not kept in a field.
     */
    private AdView mAdView;

    /**
     * Callbacks for the Unity banner created in loadBannerAd. All of them log except the failure
     * callback, which also hides the container so no empty space stays at the bottom.
     */
    BannerView.IListener bannerListener = new BannerView.IListener() {

        @Override
        public void onBannerLoaded(BannerView bannerView) {
            Log.v("onBannerLoaded", "onBannerLoaded: "+bannerView.getPlacementId());
        }

        @Override
        public void onBannerShown(BannerView bannerView) {
            Log.v("onBannerShown", "onBannerShown : "+bannerView.getPlacementId());

        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {

            Log.e("Unity Ads failed to load banner for ", "Unity Ads failed to load banner for "
                    + bannerView.getPlacementId() + " with error: [" + errorInfo
                    .errorCode + "] " + errorInfo.errorMessage);
            mAdViewContainer_fl.setVisibility(View.GONE);

        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            Log.v("onBannerClick", "onBannerClick: "+bannerView.getPlacementId());

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            Log.v("onBannerLeftApplication", "onBannerLeftApplication: "+bannerView.getPlacementId());

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_radio);
        mAdViewContainer_fl = findViewById(R.id.suggest_banner_ad_view);
        // Only the container's visibility depends on the subscription; loadBannerAd is still
        // posted below and fills the container in both cases.
        if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
            mAdViewContainer_fl.setVisibility(View.GONE);
        } else {
            mAdViewContainer_fl.setVisibility(View.VISIBLE);
        }

       // Posting defers the ad load until the container has been laid out, so getAdSize can read a
       // real width from mAdViewContainer_fl; before layout, getWidth returns 0.
       mAdViewContainer_fl.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
        mBack_ib = findViewById(R.id.back_arrow_iv);
        mStationName_et = findViewById(R.id.station_name_et);
        mStationStreamLink_et = findViewById(R.id.station_stream_link_et);
        mStationGenre_et = findViewById(R.id.station_genre_et);
        mWebsite_et = findViewById(R.id.station_website_et);
        mState_et = findViewById(R.id.station_state_et);
        mEmail_et = findViewById(R.id.station_email_et);
        mSubmit_btn = findViewById(R.id.submit_btn);
        mCountryList_spn = findViewById(R.id.country_spinner);
        mStationNameErrorMessage_tv = findViewById(R.id.station_name_error_msg_tv);
        mStationEmailErrorMessage_tv = findViewById(R.id.station_email_error_msg_tv);

        mCountryList_spn.setOnItemSelectedListener(this);
        mStationNameError_iv = findViewById(R.id.station_name_error_iv);
        mStationName_view = findViewById(R.id.station_name_view);
        mStationEmailError_iv = findViewById(R.id.station_email_error_iv);
        mStationEmail_view = findViewById(R.id.station_email_view);

        // The spinner stays empty until this asynchronous request succeeds; when offline, the
        // network dialog appears instead, and nothing here retries the request.
        getCountriesData();


        mBack_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        mSubmit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation stops at the first failing field and marks it; only a fully valid
                // form sends the network request.
                if (checkFieldsData()) {
                    suggestRadioData();
                }

            }
        });
        // Any edit to the name or email field clears the error marks on both fields, not only on
        // the one being edited.
        mStationName_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setClearErrorFromFields();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mEmail_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setClearErrorFromFields();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mStationEmailError_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon serves two failures, so the toast is chosen by whether the trimmed
                // field is empty. For example, "abc" gives the valid-email message and "   " gives
                // the required-email message.
                if (mEmail_et.getText().toString().trim().length() != 0)
                    Toast.makeText(getApplicationContext(), getString(R.string.station_valid_email_error_text), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.station_email_error_text), Toast.LENGTH_SHORT).show();

            }
        });
        mStationNameError_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), getString(R.string.station_name_error_text), Toast.LENGTH_SHORT).show();

            }
        });


    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Stores the display string of the chosen item, which is a country name because
        // mCountries_array backs the adapter.
        mStationCountry = adapterView.getItemAtPosition(i).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onResume() {
        // The ad view is resumed before super.onResume and paused before super.onPause, so it is
        // active only while the activity is in the foreground.
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
        // Each resume starts the service and each pause stops it, so the two calls bracket the
        // time this screen is in the foreground.
        RegularMethod.startBackgroundService(SuggestRadioActivity.this, getSupportFragmentManager());
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        RegularMethod.stopBackgroundService(SuggestRadioActivity.this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }

        // On every destroy, including the finish after a successful suggestion, a one-time
        // WorkManager job for AppKillBroadcastReceiver is queued.
        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(
                AppKillBroadcastReceiver.class).build();
        WorkManager.getInstance(this).enqueue(myWorkRequest);

        Log.d("background", "....................triggerNotification.");

        super.onDestroy();
    }


    /**
     * Accepts a response only when its success flag is 1 and its list is non-empty, then copies
     * each getCName into mCountries_array and installs an adapter. Any other flag, a null or empty
     * list, or an error leaves the spinner unchanged; errors are only printed.
     */
    private void getCountriesData() {
        if (ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {
            ServerAPI.getInstance().getCountriesList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<CountryListDataResponse>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(CountryListDataResponse countryListDataResponse) {
                    if (countryListDataResponse.getSuccess() == 1) {
                        if (countryListDataResponse.getData() != null && countryListDataResponse.getData().size() > 0) {
                            mCountries_array = new String[countryListDataResponse.getData().size()];
                            for (int i = 0; i < countryListDataResponse.getData().size(); i++) {
                                mCountries_array[i] = countryListDataResponse.getData().get(i).getCName();
                            }

                            if (mCountries_array.length > 0) {
                                // The two layouts set the look of the closed spinner item and of
                                // the drop-down rows separately.
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.layout_country_spinner_item, mCountries_array);
                                adapter.setDropDownViewResource(R.layout.layout_country_spinner_item_view);
                                mCountryList_spn.setAdapter(adapter);
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }
            });
        } else {
            networkErrorDialog();
        }

    }

    /**
     * Sends the country and the six text fields as typed, untrimmed, although validation trimmed
     * them; optional fields may go as empty strings. Only a response with success 1 opens the
     * success dialog, while other flags and errors give no feedback beyond the printed stack
     * trace.
     */
    private void suggestRadioData() {
        if (ServerAPI.getInstance().isNetworkConnected(SuggestRadioActivity.this)) {
            ServerAPI.getInstance().suggestStationData(mStationCountry,
                    mStationName_et.getText().toString(), mStationStreamLink_et.getText().toString(),
                    mWebsite_et.getText().toString(),
                    mEmail_et.getText().toString(), mStationGenre_et.getText().toString(),
                    mState_et.getText().toString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<SuggestStationResponse>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(SuggestStationResponse suggestStationResponse) {
                    if (suggestStationResponse.getSuccess() == 1) {
                        successDialog();

                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }
            });
        } else {
            networkErrorDialog();
        }
    }

    /**
     * Serves as the offline handler for both requests. Confirming opens the system settings screen
     * with request code 10, and declining only dismisses the dialog. commitAllowingStateLoss lets
     * the dialog be added even after the activity state has been saved.
     */
    private void networkErrorDialog() {
        NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog();
        networkErrorDialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment dialog, boolean confirmed) {
                if (confirmed) {
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 10);
                } else {
                    dialog.dismissAllowingStateLoss();
                }
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(networkErrorDialog, "Dialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Pressing OK dismisses the dialog and finishes the activity, whatever the confirmed flag
     * holds, which returns the user to the previous screen.
     */
    private void successDialog() {
        StationAddSuccessDialog successDialog = new StationAddSuccessDialog();
        successDialog.setDialogResultListener(new StationAddSuccessDialog.SuccessDialogListener() {
            @Override
            public void onOkButtonClicked(DialogFragment dialogFragment, boolean confirmed) {
                dialogFragment.dismissAllowingStateLoss();
                finish();
            }


        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(successDialog, "Dialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Checks the name, then whether the email is present, then the email format, and marks only
     * the first failure and focuses that field. For example, an empty name with an invalid email
     * returns false with only the name marked; the email error appears on the next tap, once the
     * name is filled.
     */
    private boolean checkFieldsData() {
        if (mStationName_et.getText().toString().trim().length() == 0) {
            mStationName_view.setBackgroundColor(Color.parseColor("#ED4C5C"));
            mStationName_et.setHintTextColor(Color.parseColor("#ED4C5C"));
            mStationNameError_iv.setVisibility(View.VISIBLE);
            mStationNameErrorMessage_tv.setVisibility(View.VISIBLE);
            mStationName_et.requestFocus();

            return false;
        }
        else if (mEmail_et.getText().toString().trim().length() == 0) {
            mStationEmail_view.setBackgroundColor(Color.parseColor("#ED4C5C"));
            mEmail_et.setHintTextColor(Color.parseColor("#ED4C5C"));
            mStationEmailError_iv.setVisibility(View.VISIBLE);
            mEmail_et.requestFocus();
            // The text is set in this branch because the same TextView also carries the format
            // message from the next branch.
            mStationEmailErrorMessage_tv.setText(getString(R.string.station_email_error_text));
            mStationEmailErrorMessage_tv.setVisibility(View.VISIBLE);

            return false;
        }
        else if (!isValidEmail(mEmail_et.getText().toString().trim())) {
            mStationEmail_view.setBackgroundColor(Color.parseColor("#ED4C5C"));
            mStationEmailError_iv.setVisibility(View.VISIBLE);
            mStationEmailErrorMessage_tv.setVisibility(View.VISIBLE);
            mStationEmailErrorMessage_tv.setText(getString(R.string.station_valid_email_error_text));
            mEmail_et.setHintTextColor(Color.parseColor("#ED4C5C"));
            mEmail_et.requestFocus();

            return false;
        }

        return true;

    }

    /**
     * Returns false for null or empty input before running the platform email pattern, and the
     * pattern must match the whole trimmed string.
     */
    public static boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Restores the neutral colours and hides all four error views for both fields at once; either
     * TextWatcher calls it on each change.
     */
    private void setClearErrorFromFields() {
        mStationName_view.setBackgroundColor(Color.parseColor("#555555"));
        mStationName_et.setHintTextColor(Color.parseColor("#888888"));
        mStationNameError_iv.setVisibility(View.GONE);
        mStationNameErrorMessage_tv.setVisibility(View.GONE);
        mStationEmail_view.setBackgroundColor(Color.parseColor("#555555"));
        mEmail_et.setHintTextColor(Color.parseColor("#888888"));
        mStationEmailError_iv.setVisibility(View.GONE);
        mStationEmailErrorMessage_tv.setVisibility(View.GONE);

    }


    private void loadBannerAd() {
        // Picks the ad network by the country code from CommonHelper. When the code equals RU,
        // ignoring case, a 360 by 50 Unity banner is placed; any other code loads an adaptive
        // AdMob banner. Both branches empty the container first, so repeated calls do not stack
        // views.
        if ( CommonHelper.getCountryCode(this).equalsIgnoreCase("RU")){
            mAdViewContainer_fl.removeAllViews();
            BannerView bottomBanner = new BannerView(this, "Banner_Android", new UnityBannerSize(360, 50));
            // Set the listener for banner lifecycle events:
            bottomBanner.setListener(bannerListener);
            // Load a banner ad:
            bottomBanner.load();
            mAdViewContainer_fl.addView(bottomBanner);

        }else {
            // Sets the listed id as a test device for all AdMob requests made after this call,
            // through the global MobileAds configuration.
            final List<String> testDeviceIds = Arrays.asList("D6FCDE594A909E2292C8B260C499F3BE");
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.home_banner_ad_id));
            mAdViewContainer_fl.removeAllViews();
            // The view is added before sizing, and getAdSize reads the container width, which the
            // post in onCreate has allowed to be measured.
            mAdViewContainer_fl.addView(mAdView);
            // Get the adaptive ad size for the container width.
            AdSize adSize = getAdSize();
            // Set the adaptive ad size on the ad view.
            mAdView.setAdSize(adSize);
            AdRequest adRequest =
                    new AdRequest.Builder()
                            .build();
            // Start loading the ad in the background.

            mAdView.loadAd(adRequest);
        }

    }

    /**
     * Converts the width from pixels to dp. Example: a 1080 px container at density 2.625 gives 411
     * dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = mAdViewContainer_fl.getWidth();
        // Falls back to the full screen width when the container has not been measured yet, so the
        // size is never computed from a width of 0 px.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        // The int cast truncates the dp width, and the ad library chooses the banner height for
        // that width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
