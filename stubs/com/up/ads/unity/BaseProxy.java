// Stand-in for the ad SDK's proxy base class: it holds the game's activity, the zone, the event
// callback and the settings it is given, and logs them. Its placeholder interstitial is always
// loaded once the SDK is bound; its debug screens are plain dialogs. Nothing is reported online.
package com.up.ads.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

public class BaseProxy {

    private static final String TAG = "BaseProxy";

    private static Activity activity;
    private static PolyProxyCallback polyProxyCallback;
    private static int zone;
    private static int gameEngineType;
    private static boolean applicationFocus;
    private static String abtConfig;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity gameActivity) {
        activity = gameActivity;
    }

    /**
     * The app's resumed activity, read from ActivityThread's activity records, or null.
     */
    public static Activity getCurrentActivity() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activities = activityThreadClass.getDeclaredField("mActivities");
            activities.setAccessible(true);
            for (Object record : ((Map<?, ?>) activities.get(activityThread)).values()) {
                Field paused = record.getClass().getDeclaredField("paused");
                paused.setAccessible(true);
                if (!paused.getBoolean(record)) {
                    Field recordActivity = record.getClass().getDeclaredField("activity");
                    recordActivity.setAccessible(true);
                    return (Activity) recordActivity.get(record);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "getCurrentActivity: " + e);
        }
        return null;
    }

    public static void bindSDKWithPolyProxyCallback(Activity gameActivity, int zoneId, PolyProxyCallback callback) {
        activity = gameActivity;
        zone = zoneId;
        polyProxyCallback = callback;
        Log.i(TAG, "SDK bound, zone " + zone);
    }

    public static void setGameEngineType(int type) {
        gameEngineType = type;
    }

    public static void setApplicationDefaultFoucus(boolean focus) {
        applicationFocus = focus;
    }

    public static void onApplicationFocus(boolean focus) {
        applicationFocus = focus;
        Log.i(TAG, "onApplicationFocus " + applicationFocus);
    }

    public static void initAbtConfigJson(String gameAccountId, boolean completeTask, int isPaid, String promotionChannelName,
                                         String gender, int age, String tags) {
        abtConfig = gameAccountId + "," + completeTask + "," + isPaid + "," + promotionChannelName + "," + gender + ","
                + age + "," + tags;
        Log.i(TAG, "initAbtConfigJson " + abtConfig);
    }

    public static boolean isInterstitialReady(String cpadsid) {
        return polyProxyCallback != null;
    }

    public static void showInterstitial(String cpadsid) {
        if (polyProxyCallback == null) {
            Log.i(TAG, "showInterstitial(" + cpadsid + "): the SDK is not bound");
            return;
        }
        polyProxyCallback.invokeUnitySendMessage("interstitial_did_show", "placeholder", cpadsid);
        polyProxyCallback.invokeUnitySendMessage("interstitial_did_close", "placeholder", cpadsid);
    }

    public static void showVideoDebugActivity() {
        showDebugScreen("Video debug");
    }

    public static void showInterstitialDebugActivity() {
        showDebugScreen("Interstitial debug");
    }

    private static void showDebugScreen(final String title) {
        final Activity gameActivity = activity;
        if (gameActivity == null) {
            Log.i(TAG, title + ": no activity");
            return;
        }
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(gameActivity).setTitle(title)
                        .setMessage("zone " + zone + ", engine type " + gameEngineType + ", focus " + applicationFocus)
                        .show();
            }
        });
    }

    public static void unityLogi(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void reportIvokePluginMethodSend(String msg) {
        Log.i(TAG, msg);
    }

    public static boolean isReportOnlineEnable() {
        return false;
    }
}
