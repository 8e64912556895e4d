/*
 * Connects a LayaAir JavaScript game to the UPAdsSdk ad and privacy calls: JS calls these static
 * methods, and answers go back as JS source text run through ConchJNI.RunJS. The init, privacy and
 * customer-id entry points first call tryToGetGameActivity and then stop early if getActivity()
 * still returns null. Ad events reach JS through the shared polyProxyCallback, which forwards them
 * only after setInvokeDelegate has stored a callback name. One-off queries instead name their own
 * callback on each call. initSDKByZone binds polyProxyCallback and records hasInited, while the ad
 * and debug calls are passed as Runnables to Helper.runInWorkThreadPool.
 */
package com.up.ads.layajs;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.up.ads.UPAdsSdk;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.unity.BaseProxy;
import com.up.ads.unity.PolyProxyCallback;

import layaair.game.browser.ConchJNI;

public class LayaboxJsProxy extends BaseProxy {

    /**
     * Set only after a successful initSDKByZone and never cleared in this class, so later init
     * calls answer 'true' at once while an Activity is available.
     */
    private static boolean hasInited = false;

    /**
     * Stays false until setInvokeDelegate receives a non-null name, and until then
     * polyProxyCallback drops every message; nothing in this class sets it back to false.
     */
    private static boolean isJsCallbackValid = false;
    /**
     * Name of the JS function that receives ad event strings; it is spliced into JS source as is,
     * so it must be a callable JS expression.
     */
    private static String jsCallback;

    /**
     * Shared callback passed to bindSDKWithPolyProxyCallback in initSDKByZone; it flattens each
     * event into one "callname:...,cpadsid:...,message:..." string for JS.
     */
    private static PolyProxyCallback polyProxyCallback = new PolyProxyCallback() {
        // send message to cocos js
        @Override
        public void invokeUnitySendMessage(String callname, String message, String cpadsid) {

            if (isJsCallbackValid) {
                try {
                    // A null ad id becomes empty, so the text reads "cpadsid:," rather than
                    // "cpadsid:null,".
                    if (cpadsid == null) {
                        cpadsid = "";
                    }

                    StringBuilder builder = new StringBuilder();
                    builder.append("callname:" + callname + ",");
                    builder.append("cpadsid:" + cpadsid + ",");
                    builder.append("message:" + message);
                    String polyMessage = builder.toString();

                    try {
                        // Reporting and logging happen only when isReportOnlineEnable() is true,
                        // but the JS call below runs either way.
                        if (isReportOnlineEnable()) {
                            reportIvokePluginMethodSend("CocosJs Send Message :" + polyMessage);
                            unityLogi("PolyProxy ===>", "invokeCocosJsSendMessage :" + polyMessage);
                        }
                        // The message is escaped into a single-quoted JS string literal, so the
                        // call becomes, for example, cb('callname:X,cpadsid:,message:Y'); where cb
                        // is whatever name setInvokeDelegate stored.
                        ConchJNI.RunJS(jsCallback + "('" + escapeJsString(polyMessage) + "');");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * 初始化JS层回调函数
     *
     * @param callback
     */
    public static void setInvokeDelegate(String callback) {
        // A null name is ignored and leaves any earlier name in place; an identical name is also a
        // no-op.
        if (null != callback) {
            if (null == jsCallback || !jsCallback.equals(callback)) {
                jsCallback = callback;
                isJsCallbackValid = true;

            }

        }

    }

    public static void initAbtConfigJsonForJs(final String gameAccountId, final boolean completeTask, final int isPaid, final String promotionChannelName, final String gender, final int age,
                                              final String tags) {

        // The arguments are final so the Runnable can capture them; this method returns after
        // handing off the Runnable, not after the config is applied.
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                unityLogi("PolyProxy ===>", "call initAbtConfigJson()");
                initAbtConfigJson(gameAccountId, completeTask, isPaid, promotionChannelName, gender, age, tags);
            }
        });
    }

    /**
     * app 初始化
     */
    public static void initSDKByZone(int jsDelegate, String callback) {

        // A repeat call answers 'true' without binding again, but only while an Activity is still
        // available; otherwise the whole init is tried again.
        if (hasInited && getActivity() != null) {
            unityLogi("PolyProxy ===>", "initSDKByZone has be called, need not to be called again!");
            try {
                // The callback name is used as JS source unchanged, so "onInit" gives
                // onInit('true');.
                ConchJNI.RunJS(callback + "('true');");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }

        unityLogi("PolyProxy ===>", "iniSDK, sGameObjectName :" + jsDelegate + "，callback " + callback);

        // This must run before getActivity() so that a current Activity can be picked up on first
        // use.
        tryToGetGameActivity();

        Activity activity = getActivity();
        if (null != activity) {
            // Binding happens before 'true' is sent and before hasInited is set, so if the bind
            // throws, hasInited stays false and JS gets no answer.
            bindSDKWithPolyProxyCallback(activity, jsDelegate, polyProxyCallback);
            setGameEngineType(31);
            setApplicationDefaultFoucus(true);
            ConchJNI.RunJS(callback + "('true');");
            hasInited = true;
        } else {
            // With no Activity, JS gets 'false' and hasInited stays false, so the next call
            // retries.
            ConchJNI.RunJS(callback + "('false');");
        }
    }

    /**
     * callback return 0, means the activity object is not got
     * callback return 1, means accepted
     * callback return 2, means denied
     *
     * @param callback
     */
    public static void notifyAccessPrivacyInfoStatus(final String callback, final int callid) {

        tryToGetGameActivity();

        Activity activity = getActivity();
        if (null == activity) {
            Log.i("PolyProxy ===>", "Fail to Call notifyAccessPrivacyInfoStatus, because of the activity object is not got.");
            // Code 0 here means no Activity was found, which keeps it apart from the 1 and 2
            // answers that come from the SDK callback.
            callJsFunctionWithString(callback, "0", callid);
            return;
        }

        Log.i("PolyProxy ===>", "goto notifyAccessPrivacyInfoStatus().");

        try {
            // The JS answer arrives later through the callback below; if this call throws, the
            // exception is logged and JS receives nothing.
            UPAdsSdk.notifyAccessPrivacyInfoStatus(activity.getApplicationContext(), new UPAdsSdk.UPAccessPrivacyInfoStatusCallBack() {
                @Override
                public void onAccessPrivacyInfoAccepted() {
                    // Accepted use's privacy info access.
                    callJsFunctionWithString(callback, "1", callid);
                }

                @Override
                public void onAccessPrivacyInfoDefined() {
                    // Denied use's privacy info access.
                    callJsFunctionWithString(callback, "2", callid);
                }
            });
        } catch (Exception e) {
            Log.i("PolyProxy ===>", "goto notifyAccessPrivacyInfoStatus(), Exception: " + e);
            e.printStackTrace();
        }

    }

    /**
     * Set the access status of the user's privacy info, Call with caution.
     * status: value 1 means Accepted
     * status: value 2 means denied
     * status: other numbers means reset to the original state
     */
    public static void updateAccessPrivacyInfoStatus(int status) {
        tryToGetGameActivity();
        Activity activity = getActivity();
        if (null == activity) {
            unityLogi("PolyProxy ===>", "Fail to Call updateAccessPrivacyInfoStatus, because of the activity object is not got.");
            return;
        }

        // For example, status 1 maps to Accepted, 2 to Defined (denied), and 0 or 5 to Unkown.
        if (status == 1) {
            UPAdsSdk.updateAccessPrivacyInfoStatus(activity.getApplicationContext(), AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
        } else if (status == 2) {
            UPAdsSdk.updateAccessPrivacyInfoStatus(activity.getApplicationContext(), AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
        } else {
            UPAdsSdk.updateAccessPrivacyInfoStatus(activity.getApplicationContext(), AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown);
        }

    }

    /**
     * Query the access status of the user's privacy information.
     * return 0, not defined (or the activity object is not got);
     * return value 1 means Authorized;
     * return value 2 means denied.
     */
    public static int getAccessPrivacyInfoStatus() {
        // Starts at 0, so both a missing Activity and any state other than Accepted or Defined
        // return 0.
        int retState = 0;

        tryToGetGameActivity();
        Activity activity = getActivity();
        if (null == activity) {
            unityLogi("PolyProxy ===>", "Fail to Call getAccessPrivacyInfoStatus, because of the activity object is not got.");
            return retState;
        }

        AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum state = UPAdsSdk.getAccessPrivacyInfoStatus(activity);

        if (state == AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted) {
            retState = 1;
        } else if (state == AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined) {
            retState = 2;
        }

        return retState;
    }

    /**
     * 判断用户是否为欧盟地区用户，结果回调给 JS
     */
    public static void isEuropeanUnionUser(final String callback, final int callid) {

        tryToGetGameActivity();

        Activity activity = getActivity();
        // Unlike notifyAccessPrivacyInfoStatus, this path sends no JS callback when the Activity
        // is missing.
        if (null == activity) {
            unityLogi("PolyProxy ===>", "Fail to Call isEuropeanUnionUser, because of the activity object is not got.");
            return;
        }

        UPAdsSdk.isEuropeanUnionUser(activity.getApplicationContext(), new UPAdsSdk.UPEuropeanUnionUserCheckCallBack() {

            @Override
            public void isEuropeanUnionUser(final boolean bIsEuropeanUnionUser) {
                try {
                    // Concatenating the boolean yields "true" or "false", so callid 4 gives
                    // cb('4', 'true');.
                    callJsFunctionWithString(callback, bIsEuropeanUnionUser + "", callid);
                    Log.i("===>", "isEuropeanUnionUser finish:" + bIsEuropeanUnionUser);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        });

    }

    public static void setCustomerIdForJs(String customerId){
        tryToGetGameActivity();

        // Without an Activity the customer id is not passed to the SDK at all.
        if (getActivity() == null) {
            unityLogi("PolyProxy ===>", "Fail to Call setCustomerIdForJs, because of the activity object is not got.");
            return;
        }

        UPAdsSdk.setCustomerId(customerId);
    }

    /////////////////////////////// video ///////////////////////////////

    public static void showRewardDebugActivity() {
        // The debug screen is opened from the Runnable given to runInWorkThreadPool, not directly
        // on the caller's thread.
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                unityLogi("PolyProxy ===>", "call showVideoDebugActivity()");
                showVideoDebugActivity();
            }
        });

    }

    /////////////////////////////// video //////////////////////////////

    /**
     * CallBack NativeJs
     */
    private static void callJsFunctionWithString(String nativeJsMethodName, String param, int callid) {

        try {
            // Builds name('callid', 'param'); for example, name "onStatus", callid 7 and param "1"
            // give onStatus('7', '1');. The callid is quoted, so JS receives it as a string.
            String stringFormat = nativeJsMethodName + "('" + callid + "', '" + param + "');";
            try {
                ConchJNI.RunJS(stringFormat);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Escapes text (null gives "null") for a single-quoted JS string literal.
     */
    private static String escapeJsString(String text) {
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again; for example it's\ becomes it\'s\\.
        return String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
                .replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    private static void tryToGetGameActivity() {

        // Everything below runs only when getActivity() returns null on entry; if
        // getCurrentActivity() also finds nothing, no lifecycle listener is registered.
        if (null == getActivity()) {
            Activity activity = getActivity();
            if (null == activity) {
                activity = getCurrentActivity();
                if (null != activity) {
                    setActivity(activity);
                }
            }

            // registerActivityLifecycleCallbacks exists from API 14 (ICE_CREAM_SANDWICH), and this
            // test admits only levels above it.
            if (activity != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        // Focus is reported only for the Activity the proxy holds; resumes and
                        // pauses of other Activities are ignored.
                        if (activity == getActivity()) {
                            onApplicationFocus(true);
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        if (activity == getActivity()) {
                            onApplicationFocus(false);
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                    }
                });
            }
        }

    }

    /**
     * 查询interstitial广告是否就绪，结果回调给 JS
     */
    public static void isInterstitialReadyForJs(final String cpadsid, final String jsCallback) {
        // The jsCallback parameter shadows the static field, so this answer goes to the name given
        // on this call, not to the event delegate.
        Helper.runInWorkThreadPool(new Runnable() {

            @Override
            public void run() {
                unityLogi("PolyProxy ===>", "call isInterstitialReadyForJs(" + cpadsid + ")");
                boolean isInterstitialReady = isInterstitialReady(cpadsid);
                try {
                    // With a null callback name the readiness check still runs, but nothing is
                    // sent to JS.
                    if (jsCallback != null) {
                        // For example, id "p1" that is ready gives cb('p1', 'true');, with the id
                        // escaped by escapeJsString.
                        ConchJNI.RunJS(jsCallback + "('" + escapeJsString(cpadsid) + "', '" + isInterstitialReady + "');");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * 显示interstitial广告
     */
    public static void showInterstitialForJs(final String cpadsid) {
        // Only queues the show request, so no result or error is returned to JS from here.
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                unityLogi("PolyProxy ===>", "call showInterstitialForJs()");
                showInterstitial(cpadsid);
            }
        });

    }

    public static void showInterstitialDebugActivityForJs() {
        // Like the other debug and ad entry points, this only hands the work to the pool and
        // returns.
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                unityLogi("PolyProxy ===>", "call showInterstitialDebugActivity()");
                showInterstitialDebugActivity();
            }
        });
    }

}
