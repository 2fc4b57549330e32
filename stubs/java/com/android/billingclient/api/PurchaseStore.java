// Part of the Google Play Billing Library stand-in (no counterpart in the real library): the
// owned purchases, read from this stand-in's preferences file "billing_stand_in", key "purchases":
// a JSON array of {"originalJson": "<purchase JSON>", "signature": "<signature>"}. Nothing in the
// stand-in writes it; it is empty (unpaid) unless a test fills it.
package com.android.billingclient.api;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class PurchaseStore {
    static final String PREFS_NAME = "billing_stand_in";
    static final String KEY_PURCHASES = "purchases";

    private PurchaseStore() {
    }

    static List<Purchase> read(Context context) {
        List<Purchase> purchases = new ArrayList<>();
        String stored = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_PURCHASES, "[]");
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                purchases.add(new Purchase(entry.getString("originalJson"), entry.optString("signature")));
            }
        } catch (JSONException e) {
            purchases.clear();
        }
        return purchases;
    }
}
