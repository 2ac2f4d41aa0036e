/*
 * Each instance reads the stored referrer once, in its constructor, and parses it as a URI query,
 * so the getters answer from that snapshot. When nothing is stored yet, the constructor starts an
 * asynchronous fetch and parses a query with no parameters. That instance reports empty strings,
 * and only a helper built after the fetch has saved the referrer sees the values.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

/**
 * The campaign the app was installed from, read from the Play install referrer
 * ("utm_source=...&utm_campaign=...&utm_term=..."). The referrer is fetched once and kept in
 * the preferences; until it has arrived the values are empty.
 */
public class CampaignHelper {

    private static final String REFERRER_KEY = "INSTALL_REFERRER";

    private final Uri referrer;

    public CampaignHelper(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String stored = preferences.getString(REFERRER_KEY, null);
        if (stored == null) {
            fetchReferrer(context.getApplicationContext(), preferences);
            stored = "";
        }
        // Prefixing "?" lets Uri read the raw referrer as a query. For example,
        // "utm_source=a&utm_campaign=b" gives getSource "a" and getCampaign "b".
        referrer = Uri.parse("?" + stored);
    }

    private static void fetchReferrer(Context context, final SharedPreferences preferences) {
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        try {
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    try {
                        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                            // Saving the referrer here is what stops later constructors from
                            // fetching it again.
                            preferences.edit().putString(REFERRER_KEY, client.getInstallReferrer().getInstallReferrer()).apply();
                        } else if (responseCode == InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
                            // An unsupported feature also marks the referrer as fetched. Other
                            // response codes store nothing, so the next instance tries again.
                            preferences.edit().putString(REFERRER_KEY, "").apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The connection is closed after every setup response, whether it
                        // succeeded or failed.
                        client.endConnection();
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String value(String key) {
        String value = referrer.getQueryParameter(key);
        // A missing parameter reads as an empty string, never null.
        return value != null ? value : "";
    }

    public String getCampaign() {
        return value("utm_campaign");
    }

    public String getSource() {
        return value("utm_source");
    }

    public String getTerm() {
        return value("utm_term");
    }
}
