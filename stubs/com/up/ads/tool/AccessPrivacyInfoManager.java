// Stand-in for the ad SDK's privacy info manager: only the status enum that the bridge uses.
package com.up.ads.tool;

public class AccessPrivacyInfoManager {

    public enum UPAccessPrivacyInfoStatusEnum {
        UPAccessPrivacyInfoStatusUnkown,
        UPAccessPrivacyInfoStatusAccepted,
        UPAccessPrivacyInfoStatusDefined
    }
}
