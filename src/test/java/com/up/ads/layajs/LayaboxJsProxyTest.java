/*
 * Checks the bridge by what it leaves in the logs rather than by its state. The JS lines are read
 * under the tag ConchJNI, the calls into the SDK under BaseProxy, and the customer id under
 * UPAdsSdk. Each test starts from the statics that @Before clears. It calls the proxy as script
 * would, then uses waitForWork to run pending worker tasks and main-looper posts before comparing.
 * The lists read from the log hold every line since the test began, so later assertions repeat
 * earlier lines.
 */
package com.up.ads.layajs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.up.ads.tool.Helper;
import com.up.ads.unity.BaseProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LayaboxJsProxyTest {

    /**
     * Statics survive from one test to the next, so without this reset a test would inherit the
     * previous activity, init flag and script callback. Each named field must exist on
     * LayaboxJsProxy, or setStaticField throws.
     */
    @Before
    public void startFromNoActivityAndNoJsCallback() {
        BaseProxy.setActivity(null);
        ReflectionHelpers.setStaticField(LayaboxJsProxy.class, "hasInited", false);
        ReflectionHelpers.setStaticField(LayaboxJsProxy.class, "isJsCallbackValid", false);
        ReflectionHelpers.setStaticField(LayaboxJsProxy.class, "jsCallback", null);
    }

    @Test
    public void sdkEventsReachTheJsCallbackOnceItIsSet() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        LayaboxJsProxy.initSDKByZone(5, "onInit");
        // No delegate is set yet, so this show is expected to reach no script: the next assertion
        // holds only the init line.
        LayaboxJsProxy.showInterstitialForJs("ad1");
        waitForWork();
        assertEquals(Arrays.asList("onInit('true');"), lines("ConchJNI"));

        LayaboxJsProxy.setInvokeDelegate("onEvent");
        // A null delegate is expected to leave "onEvent" in place, since every later event still
        // goes to onEvent.
        LayaboxJsProxy.setInvokeDelegate(null);
        LayaboxJsProxy.showInterstitialForJs("ad1");
        // A null cpadsid is expected to come out empty, as "cpadsid:,".
        LayaboxJsProxy.showInterstitialForJs(null);
        // This case tests escaping inside the single-quoted JS string. it's, newline, ad,
        // backslash, 1 must become it\'s\nad\\1, with each of the quote, newline and backslash
        // escaped. Each show yields two lines, did_show then did_close, because showInterstitial
        // sends both events.
        LayaboxJsProxy.showInterstitialForJs("it's\nad\\1");
        waitForWork();
        assertEquals(Arrays.asList("onInit('true');",
                "onEvent('callname:interstitial_did_show,cpadsid:ad1,message:placeholder');",
                "onEvent('callname:interstitial_did_close,cpadsid:ad1,message:placeholder');",
                "onEvent('callname:interstitial_did_show,cpadsid:,message:placeholder');",
                "onEvent('callname:interstitial_did_close,cpadsid:,message:placeholder');",
                "onEvent('callname:interstitial_did_show,cpadsid:it\\'s\\nad\\\\1,message:placeholder');",
                "onEvent('callname:interstitial_did_close,cpadsid:it\\'s\\nad\\\\1,message:placeholder');"), lines("ConchJNI"));
    }

    @Test
    public void initSdkByZoneBindsOnceAndTheDebugScreensShowWhatItSet() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        LayaboxJsProxy.initSDKByZone(5, "onInit");
        // A second init still answers its own callback with 'true'. BaseProxy, however, logs only
        // one bind, and it keeps zone 5.
        LayaboxJsProxy.initSDKByZone(6, "onInitAgain");
        assertEquals(Arrays.asList("onInit('true');", "onInitAgain('true');"), lines("ConchJNI"));
        assertEquals(Arrays.asList("SDK bound, zone 5"), lines("BaseProxy"));

        LayaboxJsProxy.showRewardDebugActivity();
        LayaboxJsProxy.showInterstitialDebugActivityForJs();
        waitForWork();
        List<String> screens = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            screens.add(shadowOf((android.app.AlertDialog) dialog).getTitle() + ": " + message.getText());
        }
        // Both screens are expected to show zone 5, engine type 31 and focus true, which the
        // bridge is expected to have set by the time it binds.
        assertEquals(Arrays.asList("Video debug: zone 5, engine type 31, focus true",
                "Interstitial debug: zone 5, engine type 31, focus true"), screens);
    }

    @Test
    public void focusFollowsPauseAndResumeOfTheGameActivityOnly() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        LayaboxJsProxy.initSDKByZone(5, "onInit");
        // A second activity's pause and resume must log no focus change; only the game activity's
        // cycle may.
        Robolectric.buildActivity(Activity.class).setup().pause().resume();
        game.pause().resume();
        assertEquals(Arrays.asList("SDK bound, zone 5", "onApplicationFocus false", "onApplicationFocus true"),
                lines("BaseProxy"));
    }

    @Test
    public void abtConfigReachesTheSdkFromTheWorkerPool() throws Exception {
        // No activity exists here, yet the config is still expected to reach BaseProxy. It arrives
        // on the worker thread, so the log is read only after waitForWork.
        LayaboxJsProxy.initAbtConfigJsonForJs("player", true, 1, "store", "m", 20, "tag");
        waitForWork();
        assertEquals(Arrays.asList("initAbtConfigJson player,true,1,store,m,20,tag"), lines("BaseProxy"));
    }

    @Test
    public void privacyConsentIsSetQueriedAndAnswered() {
        Robolectric.buildActivity(Activity.class).setup();
        LayaboxJsProxy.updateAccessPrivacyInfoStatus(2);
        assertEquals(2, LayaboxJsProxy.getAccessPrivacyInfoStatus());
        LayaboxJsProxy.notifyAccessPrivacyInfoStatus("onConsent", 3);
        LayaboxJsProxy.updateAccessPrivacyInfoStatus(1);
        assertEquals(1, LayaboxJsProxy.getAccessPrivacyInfoStatus());
        LayaboxJsProxy.notifyAccessPrivacyInfoStatus("onConsent", 4);
        // A value of 7 is expected to read back as 0. Each notify answers with its own echoed
        // first argument and the status stored at that moment.
        LayaboxJsProxy.updateAccessPrivacyInfoStatus(7);
        assertEquals(0, LayaboxJsProxy.getAccessPrivacyInfoStatus());
        assertEquals(Arrays.asList("onConsent('3', '2');", "onConsent('4', '1');"), lines("ConchJNI"));
    }

    @Test
    public void euCheckCustomerIdAndInterstitialReadinessAnswer() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        LayaboxJsProxy.initSDKByZone(5, "onInit");
        LayaboxJsProxy.isEuropeanUnionUser("onEu", 8);
        LayaboxJsProxy.setCustomerIdForJs("customer-1");
        LayaboxJsProxy.isInterstitialReadyForJs("ad1", "onReady");
        // A null callback is expected to produce no line at all, while the 'ad2' query still runs.
        LayaboxJsProxy.isInterstitialReadyForJs("ad2", null);
        // The cpadsid is escaped inside the reply too: it's becomes it\'s.
        LayaboxJsProxy.isInterstitialReadyForJs("it's", "onReady");
        waitForWork();
        assertEquals(Arrays.asList("onInit('true');", "onEu('8', 'false');", "onReady('ad1', 'true');",
                "onReady('it\\'s', 'true');"),
                lines("ConchJNI"));
        assertEquals(Arrays.asList("customer id: customer-1"), lines("UPAdsSdk"));
    }

    @Test
    public void withoutAnActivityOnlyInitAndConsentAnswer() {
        LayaboxJsProxy.initSDKByZone(5, "onInit");
        LayaboxJsProxy.notifyAccessPrivacyInfoStatus("onConsent", 3);
        LayaboxJsProxy.isEuropeanUnionUser("onEu", 8);
        LayaboxJsProxy.setCustomerIdForJs("customer-1");
        assertEquals(0, LayaboxJsProxy.getAccessPrivacyInfoStatus());
        // With no activity, init answers 'false' and consent answers status 0. The EU check and
        // the customer id leave no trace.
        assertEquals(Arrays.asList("onInit('false');", "onConsent('3', '0');"), lines("ConchJNI"));
        assertEquals(Collections.emptyList(), lines("UPAdsSdk"));
    }

    /**
     * Returns the message of each log entry under the tag, in the order logged.
     */
    private static List<String> lines(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Helper's pool is a single-thread executor, so the latch task runs only after every task
     * queued before it. The looper is idled afterwards, because those tasks may have posted to the
     * main thread; idling first could miss such posts. await has no timeout, so a worker task that
     * never ends hangs the test.
     */
    static void waitForWork() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
