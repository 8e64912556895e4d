// Stand-in for the ad SDK's entry class: privacy consent kept in the app's SharedPreferences, the
// EU check made on the locale's country, and the customer id kept. No ad network, nothing fetched.
package com.up.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.up.ads.tool.AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum;

import java.util.Arrays;
import java.util.List;

public class UPAdsSdk {

    private static final String PREFS = "up_ads_privacy";
    private static final String STATUS = "access_privacy_info_status";
    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    private static String customerId;

    public interface UPAccessPrivacyInfoStatusCallBack {
        void onAccessPrivacyInfoAccepted();

        void onAccessPrivacyInfoDefined();
    }

    public interface UPEuropeanUnionUserCheckCallBack {
        void isEuropeanUnionUser(boolean isEuropeanUnionUser);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void updateAccessPrivacyInfoStatus(Context context, UPAccessPrivacyInfoStatusEnum status) {
        prefs(context).edit().putString(STATUS, status.name()).apply();
    }

    public static UPAccessPrivacyInfoStatusEnum getAccessPrivacyInfoStatus(Context context) {
        return UPAccessPrivacyInfoStatusEnum.valueOf(prefs(context).getString(STATUS,
                UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown.name()));
    }

    private static boolean isEuropeanUnionUser(Context context) {
        return EU_COUNTRIES.contains(context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    public static void isEuropeanUnionUser(Context context, UPEuropeanUnionUserCheckCallBack callBack) {
        callBack.isEuropeanUnionUser(isEuropeanUnionUser(context));
    }

    public static void notifyAccessPrivacyInfoStatus(Context context, UPAccessPrivacyInfoStatusCallBack callBack) {
        UPAccessPrivacyInfoStatusEnum status = getAccessPrivacyInfoStatus(context);
        if (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown && !isEuropeanUnionUser(context)) {
            status = UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted;
            updateAccessPrivacyInfoStatus(context, status);
        }
        if (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted) {
            callBack.onAccessPrivacyInfoAccepted();
        } else {
            callBack.onAccessPrivacyInfoDefined();
        }
    }

    public static void setCustomerId(String id) {
        customerId = id;
        Log.i("UPAdsSdk", "customer id: " + customerId);
    }
}
