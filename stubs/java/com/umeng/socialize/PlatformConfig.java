// Stand-in for the Umeng share SDK's com.umeng.socialize.PlatformConfig (not served by any registry):
// keeps the platform keys; nothing here needs them.
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinId, weixinSecret, qqZoneId, qqZoneKey;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }
}
