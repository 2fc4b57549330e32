/*
 * Checks the plans screen, how an owned subscription changes the home and player screens, and
 * where the plans screen's and player options' links lead. Ownership is arranged before any screen
 * is built: payYearly writes a purchase list into shared preferences. The tests then follow
 * PreferenceHelper's purchased and callback flags and the visibility of the ad, icon and banner
 * views. Screens are built afresh with Robolectric each time, so a second HomeActivity shows the
 * flags the first one left.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fenmelio.radio.app.fmradio.fm.am.worldfm.Host.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.HomeActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PlayerActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.SubscribeActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.WebPagesActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J29 subscription, the premium flag and what it hides, and J30 web pages and FAQ. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        // Set after Host.boot so it is the application the booted host runs.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Play holds a paid yearly subscription: what the billing stand-in reads as owned. */
    private void payYearly() throws Exception {
        // Each owned entry wraps the purchase as a JSON string under originalJson, with an empty
        // signature. The product id and token are the only purchase fields written.
        JSONObject purchase = new JSONObject().put("productId", "yearly_subscription_new").put("purchaseToken", "token-yearly");
        JSONArray owned = new JSONArray().put(new JSONObject().put("originalJson", purchase.toString()).put("signature", ""));
        // commit writes synchronously, unlike apply, so the list is stored before the next screen
        // is built.
        app.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE).edit().putString("purchases", owned.toString()).commit();
    }

    /**
     * Builds a new HomeActivity on each call. The condition needs the show_ad view only to exist,
     * not to be visible, so a home screen that hides the icon still passes.
     */
    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.until(() -> home.findViewById(R.id.show_ad) != null);
        return home;
    }

    @Test
    public void noAdsIconShowsPlansAndContinueAsksTheStore() {
        home().findViewById(R.id.show_ad).performClick();
        Intent plans = Host.nextStartedActivity();
        // The no-ads icon must open SubscribeActivity.
        assertEquals(SubscribeActivity.class.getName(), plans.getComponent().getClassName());

        SubscribeActivity screen = Robolectric.buildActivity(SubscribeActivity.class, plans).setup().get();
        // The three plans show the store's prices.
        Host.until(() -> !text(screen, R.id.price3).equals(app.getString(R.string.lbl_price_placeholder)));
        screen.findViewById(R.id.ll_yearly).performClick();
        screen.findViewById(R.id.continue_btn_ll).performClick();
        // A fixed ten steps is used instead of a condition, because the test expects nothing to
        // change.
        for (int i = 0; i < 10; i++) Host.step();
        // No store here: the flow can't start, the plans stay and nothing is paid.
        assertFalse(screen.isFinishing());
        assertFalse(PreferenceHelper.getInstance().getSubscriptionPurchased());
        // A freshly built home still shows the banner, because the purchased flag stayed false.
        assertEquals(View.VISIBLE, home().findViewById(R.id.home_banner_ad_view).getVisibility());
    }

    @Test
    public void aPaidSubscriptionTakesTheAdsAway() throws Exception {
        payYearly();
        // The first home screen reads the owned purchase and sets the flag. The second one, built
        // after the flag is true, is the one whose views are checked.
        home();
        Host.until(() -> PreferenceHelper.getInstance().getSubscriptionPurchased());

        HomeActivity home = home();
        assertEquals(View.GONE, home.findViewById(R.id.home_banner_ad_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.show_ad).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.crown_icon).getVisibility());
        // PlayerActivity needs a default station; station() supplies one.
        LocalDataHelper.getInstance().setDefaultStation(station());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertEquals(View.GONE, player.findViewById(R.id.player_banner_ad_view).getVisibility());

        home.findViewById(R.id.crown_icon).performClick();
        SubscribeActivity plans = Robolectric.buildActivity(SubscribeActivity.class, Host.nextStartedActivity()).setup().get();
        // On the plans screen an owned plan shows the VIP text on the continue button.
        Host.until(() -> text(plans, R.id.continue_btn_txt).equals("You are now a VIP user"));
    }

    @Test
    public void buyingThePlanAlreadyOwnedClosesThePlansAndRefreshesHome() throws Exception {
        payYearly();
        // Home is kept as a controller so it can be stopped while the plans screen acts and then
        // brought back.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        SubscribeActivity plans = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        Host.until(() -> text(plans, R.id.continue_btn_txt).equals("You are now a VIP user"));
        // Home is stopped before continue is pressed, so the callback flag that the plans screen
        // sets is still true when checked. The restart and resume below must clear it.
        home.pause().stop();

        plans.findViewById(R.id.continue_btn_ll).performClick();
        Host.until(plans::isFinishing);
        assertTrue(PreferenceHelper.getInstance().getCallBackFromSubscribe());
        home.restart().resume();
        assertFalse(PreferenceHelper.getInstance().getCallBackFromSubscribe());
    }

    /**
     * Only the id and name are set; every other field keeps its default.
     */
    private Datum station() {
        Datum station = new Datum();
        station.setStId("1027");
        station.setName("Marine Drive Beats");
        return station;
    }

    @Test
    public void termsPrivacyAndFaqOpenTheirPages() {
        SubscribeActivity plans = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        plans.findViewById(R.id.terms_txt).performClick();
        WebPagesActivity terms = Robolectric.buildActivity(WebPagesActivity.class, Host.nextStartedActivity()).setup().get();
        // The terms link must open WebPagesActivity, and its WebView's last loaded URL must be the
        // terms page.
        assertEquals("https://station-app.example/terms", shadowOf((WebView) terms.findViewById(R.id.web_page_view)).getLastLoadedUrl());
        plans.findViewById(R.id.privacy_txt).performClick();
        WebPagesActivity privacy = Robolectric.buildActivity(WebPagesActivity.class, Host.nextStartedActivity()).setup().get();
        assertEquals("https://station-app.example/privacy-policy", shadowOf((WebView) privacy.findViewById(R.id.web_page_view)).getLastLoadedUrl());

        LocalDataHelper.getInstance().setDefaultStation(station());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        player.findViewById(R.id.more_ib).performClick();
        // The options dialog from the more button is found under the tag "Dialog". Its view is
        // waited for separately, since the fragment can be found before its view exists.
        Host.until(() -> player.getSupportFragmentManager().findFragmentByTag("Dialog") != null);
        DialogFragment options = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("Dialog");
        Host.until(() -> options.getView() != null);
        options.getView().findViewById(R.id.faq_dialog_ll).performClick();
        Intent faq = Host.nextStartedActivity();
        // FAQ leaves the app as an ACTION_VIEW intent carrying the page URL, unlike terms and
        // privacy, which open in WebPagesActivity.
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("https://app-help.example/faqs", faq.getDataString());
    }
}
