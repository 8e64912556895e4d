// Stand-in for the ad SDK's event callback, through which the SDK's events leave it.
package com.up.ads.unity;

public interface PolyProxyCallback {

    void invokeUnitySendMessage(String callname, String message, String cpadsid);
}
