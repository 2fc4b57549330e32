/*
 * Runs the subscription paywall: it shows three Play Billing subscription plans with live prices,
 * lets the user pick one, and launches the purchase flow for it. onCreate wires everything in a
 * fixed order. It builds a billing client, binds views and preselects a plan, checks for an
 * existing subscription, then replaces the client with one whose listener acknowledges purchases
 * before handing them to purchasesUpdatedListener, and finally loads prices. Shared state lives in
 * PreferenceHelper (purchased flag, product ID, callback flag), which both checkAdSubscription and
 * the purchase listener write. Each billing operation opens its own connection and acts only
 * inside the setup callback.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.common.collect.ImmutableList;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.verifyPurchase.SendPurchaseToken;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.APIReferences;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.RegularMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscribeActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout ll_six_month, ll_yearly, ll_monthly;
    TextView restoreSub, manageSub;
    RecyclerView recyclerView;
    /**
     * Holds the three plan IDs in fixed order (monthly, six-month, yearly); callPurchaseMethod and
     * setPriceDynamically read them by index 0 to 2, so the order and count must stay as initViews
     * builds them.
     */
    List<String> productIds;
    List<ProductDetails> productDetailsList;
    List<ProductDetails> productDetails = new ArrayList<>();
    LinearLayout continue_btn_ll;
    private TextView price1, price2, price3;
    /**
     * Used as the host for launchBillingFlow; it is assigned in onCreate after initViews, so a
     * purchase launched before that assignment would get a null activity.
     */
    Activity activity;
    Handler handler;
    Button btnDismiss;
    /**
     * Becomes true once any plan row is clicked and is never reset; the continue button only
     * starts a purchase while it is true.
     */
    Boolean checkPriceSelected = false;
    /**
     * Product ID of the plan row clicked last; continue_btn_ll passes it to callPurchaseMethod.
     */
    private String product_id;
    /**
     * Reassigned in verifyPurchase, so every method called after onCreate finishes uses the second
     * client, not the one built first in onCreate.
     */
    private BillingClient billingClient;
    private TextView continue_btn_txt;
    /**
     * Final handler for purchase results; the listener built in verifyPurchase calls it after
     * acknowledging each purchased item.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Each flag marks the plan the user already owns, set by checkState; onClick uses them to show
     * the upgrade text on the other two rows, and they are never cleared.
     */
    private Boolean monthlyCheck = false;
    private Boolean sixMonthCheck = false;
    private Boolean yearlyCheck = false;

    private ImageView close;
    /**
     * Read from the target_fragment extra; "splash" makes the close button open HomeActivity
     * before finishing.
     */
    String value = "";
    ExtendedFloatingActionButton btn_restore_fab;

    /**
     * Binds views and click listeners, fills productIds, reads the launch extra, and ends with
     * checkState so a plan row is highlighted before any billing result arrives.
     */
    private void initViews() {

        productIds = new ArrayList<>();
        productDetailsList = new ArrayList<>();

        price1 = findViewById(R.id.price1);
        price2 = findViewById(R.id.price2);
        price3 = findViewById(R.id.price3);
        ll_monthly = findViewById(R.id.ll_monthly);
        ll_yearly = findViewById(R.id.ll_yearly);
        ll_six_month = findViewById(R.id.ll_six_month);
        continue_btn_ll = findViewById(R.id.continue_btn_ll);
        continue_btn_txt = findViewById(R.id.continue_btn_txt);
        close = findViewById(R.id.close);

        // Indexes match the row order used everywhere else: 0 monthly, 1 six-month, 2 yearly.
        productIds.add(0, "1_months_onestop_radio");
        productIds.add(1, "6_months_subscription_new");
        productIds.add(2, "yearly_subscription_new");

        ll_monthly.setOnClickListener(this);
        ll_yearly.setOnClickListener(this);
        ll_six_month.setOnClickListener(this);
        continue_btn_ll.setOnClickListener(this);
        findViewById(R.id.terms_txt).setOnClickListener(this);
        findViewById(R.id.privacy_txt).setOnClickListener(this);

        // getString returns null when the key is absent, and the literal-first equalsIgnoreCase in
        // the close handler still works then.
        if (getIntent() != null && getIntent().getExtras() != null) {
            value = getIntent().getExtras().getString("target_fragment");
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When opened from the splash screen there is nothing underneath to return to, so
                // HomeActivity is started first; otherwise the activity just finishes.
                if ("splash".equalsIgnoreCase(value)) {
                    startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                }
                finish();
            }
        });

        // Runs before checkAdSubscription has queried Play, so it reflects the cached preferences;
        // checkAdSubscription calls it again once an active subscription is found.
        checkState();
    }

    /**
     * Highlights a plan row from the cached subscription state: with no subscription it preselects
     * monthly, and with one it selects the owned plan, shows the VIP text and sets that plan's
     * owned flag. An owned product ID that matches none of the three leaves nothing selected.
     */
    private void checkState() {
        if (!PreferenceHelper.getInstance().getSubscriptionPurchased()) {
            // callOnClick runs onClick directly, so selection, background and product_id are set
            // the same way as a real tap.
            ll_monthly.callOnClick();
        } else if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {

            if (PreferenceHelper.getInstance().getProductID().equalsIgnoreCase("1_months_onestop_radio")) {
                ll_monthly.callOnClick();
                continue_btn_txt.setText(getString(R.string.you_are_now_vip_user));
                continue_btn_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // The flag is set after callOnClick, so the click just made never sees its own
                // plan as owned; only later taps on other rows show the upgrade text.
                monthlyCheck = true;
            } else if (PreferenceHelper.getInstance().getProductID().equalsIgnoreCase("6_months_subscription_new")) {
                ll_six_month.callOnClick();
                continue_btn_txt.setText(getString(R.string.you_are_now_vip_user));
                continue_btn_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                sixMonthCheck = true;
            } else if (PreferenceHelper.getInstance().getProductID().equalsIgnoreCase("yearly_subscription_new")) {
                ll_yearly.callOnClick();
                continue_btn_txt.setText(getString(R.string.you_are_now_vip_user));
                continue_btn_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                yearlyCheck = true;
            }
        }
    }


    /**
     * Plan rows highlight themselves, dim the other two and set product_id, then pick the button
     * text. Example: a six-month owner taps monthly, which has no pref match but sixMonthCheck is
     * true, so the text becomes upgrade. Tapping six-month matches the pref and shows the VIP
     * text, and tapping yearly shows upgrade.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.ll_monthly) {
            checkPriceSelected = true;
            ll_monthly.setBackground(getResources().getDrawable(R.drawable.select_price_bg, null));
            ll_six_month.setBackground(getResources().getDrawable(R.drawable.price_bg, null));
            ll_yearly.setBackground(getResources().getDrawable(R.drawable.price_bg, null));

            product_id = "1_months_onestop_radio";

            // Compares against the stored product ID, so the VIP text appears whenever the row
            // matches the owned plan, even before checkState has set any flag.
            if (PreferenceHelper.getInstance().getProductID().equalsIgnoreCase("1_months_onestop_radio")) {
                continue_btn_txt.setText(getString(R.string.you_are_now_vip_user));
            }

            // Runs after the VIP check, so the upgrade text wins if both apply.
            if (sixMonthCheck || yearlyCheck) {
                continue_btn_txt.setText(getString(R.string.upgrade_plan_txt));
            }


        } else if (view.getId() == R.id.ll_six_month) {
            checkPriceSelected = true;
            ll_monthly.setBackground(getResources().getDrawable(R.drawable.price_bg, null));
            ll_six_month.setBackground(getResources().getDrawable(R.drawable.select_price_bg, null));
            ll_yearly.setBackground(getResources().getDrawable(R.drawable.price_bg, null));

            product_id = "6_months_subscription_new";


            if (PreferenceHelper.getInstance().getProductID().equalsIgnoreCase("6_months_subscription_new")) {
                continue_btn_txt.setText(getString(R.string.you_are_now_vip_user));
            }

            if (monthlyCheck || yearlyCheck) {
                continue_btn_txt.setText(getString(R.string.upgrade_plan_txt));
            }

        } else if (view.getId() == R.id.ll_yearly) {
            checkPriceSelected = true;
            ll_monthly.setBackground(getResources().getDrawable(R.drawable.price_bg, null));
            ll_six_month.setBackground(getResources().getDrawable(R.drawable.price_bg, null));
            ll_yearly.setBackground(getResources().getDrawable(R.drawable.select_price_bg, null));

            product_id = "yearly_subscription_new";


            if (PreferenceHelper.getInstance().getProductID().equalsIgnoreCase("yearly_subscription_new")) {
                continue_btn_txt.setText(getString(R.string.you_are_now_vip_user));
            }


            if (sixMonthCheck || monthlyCheck) {
                continue_btn_txt.setText(getString(R.string.upgrade_plan_txt));
            }


        } else if (view.getId() == R.id.continue_btn_ll) {
            // The button text does not gate this; any selected plan goes to callPurchaseMethod,
            // including the one already owned.
            if (checkPriceSelected) {
                if (product_id.equalsIgnoreCase("1_months_onestop_radio")) {
                    callPurchaseMethod("1_months_onestop_radio");
                } else if (product_id.equalsIgnoreCase("6_months_subscription_new")) {
                    callPurchaseMethod("6_months_subscription_new");
                } else if (product_id.equalsIgnoreCase("yearly_subscription_new")) {
                    callPurchaseMethod("yearly_subscription_new");
                }
            } else {
                // Reached only when no row was ever selected, which checkState avoids except when
                // a purchased product ID matches none of the plans.
                Toast.makeText(this, getString(R.string.please_select_one), Toast.LENGTH_SHORT).show();
            }

        } else if (view.getId() == R.id.privacy_txt) {
            startActivity(new Intent(getApplicationContext(), WebPagesActivity.class).putExtra("privacy", "privacy"));
        } else if (view.getId() == R.id.terms_txt) {
            startActivity(new Intent(getApplicationContext(), WebPagesActivity.class).putExtra("terms", "terms"));
        }
    }

    /**
     * Only defers to the default, so unlike the close button it never starts HomeActivity when
     * opened from the splash screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opens a billing connection, queries details for all three subscriptions, and launches the
     * purchase sheet for the one whose ID equals dynamicProductId. Nothing happens if setup fails,
     * the service disconnects, or no returned product matches. The result comes back through the
     * client's purchase listener set in verifyPurchase.
     */
    private void callPurchaseMethod(String dynamicProductId) {

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {


                        // All three products are queried even though only one is bought; the loop
                        // below picks the match.
                        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productIds.get(0))
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build(),
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productIds.get(1))
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build(),
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productIds.get(2))
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build()
                        );

                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(productList)
                                        .build();

                        billingClient.queryProductDetailsAsync(
                                queryProductDetailsParams,
                                new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(BillingResult billingResult,
                                                                         List<ProductDetails> productDetailsList) {

                                        for (ProductDetails getproduct : productDetailsList) {

                                            // Uses case-sensitive equals, unlike the
                                            // equalsIgnoreCase in onClick; this works because
                                            // product_id is always one of the exact literals.
                                            if (getproduct.getProductId().equals(dynamicProductId)) {
                                                // The first subscription offer's token is used, so
                                                // the base plan or offer listed first in Play is
                                                // what gets purchased.
                                                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                                        ImmutableList.of(
                                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                        .setProductDetails(getproduct)
                                                                        .setOfferToken(getproduct.getSubscriptionOfferDetails().get(0).getOfferToken())
                                                                        .build()
                                                        );

                                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                        .setProductDetailsParamsList(productDetailsParamsList)
                                                        .build();

                                                // Uses the activity field rather than this, because
                                                // inside the listener this is the anonymous class.
                                                billingClient.launchBillingFlow(activity, billingFlowParams);
                                            }
                                        }
                                    }
                                }
                        );


                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

    }

    /**
     * Order matters: the first client is built for checkAdSubscription, initViews needs the views
     * before checkState, verifyPurchase swaps in the acknowledging client, and setPriceDynamically
     * then uses the swapped client.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_activity);
        // Handles the final purchase outcome: OK records the purchase and verifies it with the
        // server, while ITEM_ALREADY_OWNED, FEATURE_NOT_SUPPORTED and ERROR set the preference
        // flags. Every one of these branches closes the screen; any other code, such as a user
        // cancel, leaves it open.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    String productId = "";
                    String purchaseToken = "";
                    // Pending and other non-purchased items are skipped; each purchased one is
                    // consumed via handlePurchase.
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }
                        handlePurchase(purchase);
                        // Overwritten per item, so the last purchased item wins. For example, [A
                        // purchased, B pending] yields A, and [A purchased, C purchased] yields C.
                        productId = purchase.getProducts().get(0);
                        purchaseToken = purchase.getPurchaseToken();
                    }

                    // An empty token means no item in the list was in the PURCHASED state, so
                    // nothing is sent and no flag changes. Only checkAdSubscription writes the
                    // product ID preference.
                    if (!purchaseToken.isEmpty()) {
                        sendDataToVerifyPurchase(productId, purchaseToken);
                        PreferenceHelper.getInstance().setSubscriptionPurchased(true);
                        PreferenceHelper.getInstance().setCallBackFromSubscribe(true);
                        PreferenceHelper.getInstance().setSubscribe(true);
                    }
                    // Closes the screen for any OK result, including one where every item was
                    // pending.
                    finish();
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // Marks the user as subscribed without a server verification call, because the
                    // listener receives no purchase token for this case.
                    PreferenceHelper.getInstance().setSubscriptionPurchased(true);
                    PreferenceHelper.getInstance().setCallBackFromSubscribe(true);
                    finish();


                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                    // Clears the subscribed flags so the app treats the user as not subscribed
                    // after these failures.
                    PreferenceHelper.getInstance().setSubscriptionPurchased(false);
                    PreferenceHelper.getInstance().setCallBackFromSubscribe(false);
                    finish();
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
                    PreferenceHelper.getInstance().setSubscriptionPurchased(false);
                    PreferenceHelper.getInstance().setCallBackFromSubscribe(false);
                    finish();
                }
            }
        };

        // Built with pending purchases enabled so transactions that need later payment can be
        // delivered in the PENDING state instead of failing.
        billingClient =
                BillingClient.newBuilder(this)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build();


        // initViews must run first because checkState inside it touches the bound views.
        initViews();
        // Captures the first client before verifyPurchase replaces the field.
        checkAdSubscription();

        handler = new Handler();

        activity = this;

        // After this line billingClient refers to the new client, which callPurchaseMethod,
        // handlePurchase, verifySubPurchase and setPriceDynamically all use.
        verifyPurchase();
        // Prices stay at their layout defaults until the query callback fills them in.
        setPriceDynamically();
    }




    /**
     * Posts the purchase token and product ID to the app server with a fixed user_id of "1" and
     * the stored FCM ID. It sends only when the device reports a network connection, with no retry
     * when offline.
     */
    private void sendDataToVerifyPurchase(String productId, String purchaseToken) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("purchase_token", purchaseToken);
            jsonObject.put("product_id", productId);
            // A fixed value rather than a per-user ID, so the server can tell users apart only by
            // fcm_id.
            jsonObject.put("user_id", "1");
            jsonObject.put("fcm_id", PreferenceHelper.getInstance().getPrefFcmId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("verify_object", jsonObject.toString());

        if (ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {
            ServerAPI.getInstance().setURLNEW().create(APIReferences.class).getPurchaseTokenNew(jsonObject).enqueue(new Callback<SendPurchaseToken>() {
                // The server response is ignored; success or rejection does not change any local
                // state.
                @Override
                public void onResponse(Call<SendPurchaseToken> call, Response<SendPurchaseToken> response) {

                }

                @Override
                public void onFailure(Call<SendPurchaseToken> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Shows NetworkErrorDialog; confirming opens the system settings screen with request code 10,
     * and cancelling dismisses it.
     */
    private void networkErrorDialog() {
        NetworkErrorDialog dialog = new NetworkErrorDialog();
        dialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment fragment, boolean confirm) {
                if (confirm) {
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 10);
                } else {
                    fragment.dismissAllowingStateLoss();
                }
            }
        });


        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(dialog, "Dialog");
        // Allowing state loss lets the dialog be added even after the activity's state has been
        // saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens a billing connection, queries the three subscriptions and writes each plan's price
     * into its TextView. Products missing from the result leave their price text unchanged.
     */
    private void setPriceDynamically() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productIds.get(0))
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build(),

                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productIds.get(1))
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build(),

                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productIds.get(2))
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build()

                        );
                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(productList)
                                        .build();


                        billingClient.queryProductDetailsAsync(
                                queryProductDetailsParams,
                                new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, List<ProductDetails> list) {
                                        for (ProductDetails productDetails : list) {
                                            if (productDetails.getProductId().equalsIgnoreCase("1_months_onestop_radio")) {
                                                // Shows the currency code, a space, then the
                                                // formatted price of the first pricing phase of the
                                                // first offer; for example, EUR and €2,99 give "EUR
                                                // €2,99". If that first phase is an introductory
                                                // price, that is what the row shows.
                                                price1.setText(productDetails.getSubscriptionOfferDetails().
                                                        get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode() + " " + productDetails.getSubscriptionOfferDetails().
                                                        get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                                            } else if (productDetails.getProductId().equalsIgnoreCase("6_months_subscription_new")) {
                                                price2.setText(productDetails.getSubscriptionOfferDetails().
                                                        get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode() + " " + productDetails.getSubscriptionOfferDetails().
                                                        get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                                            } else if (productDetails.getProductId().equalsIgnoreCase("yearly_subscription_new")) {
                                                price3.setText(productDetails.getSubscriptionOfferDetails().
                                                        get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode() + " " + productDetails.getSubscriptionOfferDetails().
                                                        get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                                            }
                                        }

                                    }
                                }
                        );

                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

    }


    // Rebuilds the billing client with a listener that acknowledges the updated purchases and
    // then hands them to purchasesUpdatedListener
    private void verifyPurchase() {

        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, purchaseList) -> {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchaseList != null) {
                        for (Purchase p : purchaseList) {
                            // Only PURCHASED items are acknowledged here; the same items are then
                            // consumed by handlePurchase through purchasesUpdatedListener.
                            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                verifySubPurchase(p);
                            }
                        }
                    }
                    // Called for every result code, not just OK, so the finish and preference
                    // logic there also applies to failures.
                    purchasesUpdatedListener.onPurchasesUpdated(billingResult, purchaseList);
                }).build();
    }

    /**
     * Asks Play for owned subscriptions and syncs the cached state. The first PURCHASED one sets
     * the purchased flag and product ID and reruns checkState, while no active one clears both. A
     * setup or query failure leaves the preferences unchanged.
     */
    private void checkAdSubscription() {
        // A local copy keeps the callbacks on this client even after verifyPurchase reassigns
        // billingClient.
        BillingClient finalBillingClient = billingClient;
        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    finalBillingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            (billingResult2, list) -> {
                                if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Purchase activePurchase = null;
                                    // Only the first purchased subscription counts; with several,
                                    // later ones are ignored.
                                    for (Purchase purchase : list) {
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            activePurchase = purchase;
                                            break;
                                        }
                                    }
                                    if (activePurchase != null) {

                                        PreferenceHelper.getInstance().setSubscriptionPurchased(true);
                                        PreferenceHelper.getInstance().setProductID(activePurchase.getProducts().get(0));
                                        // Reruns the plan selection now that the product ID
                                        // reflects what Play reports.
                                        checkState();
                                    } else {
                                        // Clearing the product ID makes later equalsIgnoreCase
                                        // checks in onClick and checkState match no plan.
                                        PreferenceHelper.getInstance().setSubscriptionPurchased(false);
                                        PreferenceHelper.getInstance().setProductID("");
                                    }
                                }
                            }
                    );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Consumes the purchase by its token; the consume result is ignored, so a failure goes
     * unnoticed.
     */
    void handlePurchase(Purchase purchase) {


        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Stops the background service while paused; onResume starts it again, so the two calls stay
     * paired over the activity's visible lifetime.
     */
    @Override
    public void onPause() {
        super.onPause();
        RegularMethod.stopBackgroundService(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RegularMethod.startBackgroundService(this, getSupportFragmentManager());
    }

    /**
     * Acknowledges the purchase by its token; on OK it only logs the purchase, token and first
     * product ID, and on any other result it does nothing.
     */
    void verifySubPurchase(Purchase purchases) {


        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchases.getPurchaseToken())
                        .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            // Play refunds purchases left unacknowledged for three days, which is why this runs
            // before the result reaches purchasesUpdatedListener.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                String productId = purchases.getProducts().get(0);
                String purchaseToken = purchases.getPurchaseToken();

                Log.d("Test12345verifySubPurchase", purchases.toString());
                Log.d("Test12345verifySubPurchase", "Purchase token " + purchaseToken);
                Log.d("Test12345verifySubPurchase", "Product Id " + productId);
            }
        });
    }

}
