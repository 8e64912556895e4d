/*
 * Drives every bridge entry point once, in the order a game's script would, against a freshly
 * resumed game activity. Nothing is asserted: output is read by eye. ShadowLog echoes the JS lines
 * and the SDK-side logs. After the calls it drains the worker thread and the main looper, then
 * cycles the activity so focus changes are logged. Finally it prints the shown dialogs.
 */
package com.up.ads.layajs;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the Laya engine's part. It holds a plain Activity as the game's, calls the bridge
 * as the game's JavaScript would, and prints every line that reaches RunJS and each screen that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LayaHostExample {

    @Test
    public void runGame() throws Exception {
        // Without this, Robolectric only keeps Log output in memory for ShadowLog queries, and
        // nothing would reach the console.
        ShadowLog.stream = System.out;
        // setup() runs create, start and resume, so the bridge finds a resumed activity; the test
        // class shows that without one only init and consent answer.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();

        LayaboxJsProxy.setInvokeDelegate("onSdkEvent");
        LayaboxJsProxy.initSDKByZone(1, "onInit");
        LayaboxJsProxy.initAbtConfigJsonForJs("player1", true, 0, "store", "f", 30, "new");
        LayaboxJsProxy.notifyAccessPrivacyInfoStatus("onConsent", 1);
        LayaboxJsProxy.updateAccessPrivacyInfoStatus(2);
        System.out.println("getAccessPrivacyInfoStatus() = " + LayaboxJsProxy.getAccessPrivacyInfoStatus());
        LayaboxJsProxy.isEuropeanUnionUser("onEuCheck", 2);
        LayaboxJsProxy.setCustomerIdForJs("customer-42");
        LayaboxJsProxy.isInterstitialReadyForJs("inter1", "onReady");
        LayaboxJsProxy.showInterstitialForJs("inter1");
        LayaboxJsProxy.showRewardDebugActivity();
        LayaboxJsProxy.showInterstitialDebugActivityForJs();
        // Queued worker tasks and the dialogs they post are only complete after this, so the loop
        // below sees both debug screens.
        LayaboxJsProxyTest.waitForWork();
        // A pause then a resume of this same activity is expected to log focus false, then true.
        game.pause().resume();

        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // The cast lets shadowOf return the AlertDialog shadow, whose getTitle reads the title
            // set through AlertDialog.Builder.
            System.out.println("screen: " + shadowOf((AlertDialog) dialog).getTitle() + " / " + message.getText());
        }
    }
}
