// Stand-in for Umeng's common SDK (its served jar fails bytecode verification inside Robolectric):
// analytics services are not rebuilt here, nothing is sent anywhere; it only keeps its state.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean preInitDone;
    private static boolean initDone;

    public static void preInit(Context context, String appKey, String channel) {
        preInitDone = true;
    }

    /** Full initialisation takes effect only after preInit, as with the real SDK. */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initDone = preInitDone;
    }

    public static boolean isInitialized() {
        return initDone;
    }
}
