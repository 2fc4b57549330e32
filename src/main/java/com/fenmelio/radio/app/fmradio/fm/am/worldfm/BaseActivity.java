package com.fenmelio.radio.app.fmradio.fm.am.worldfm;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The custom action is prefixed with the application id so that it stays unique to this package.
 */
public class BaseActivity extends AppCompatActivity {

    // create a custom intent action constant
    public static final String ACTION_MY_CUSTOM_BROADCAST = BuildConfig.APPLICATION_ID + ".ACTION_MY_CUSTOM_BROADCAST";

}
