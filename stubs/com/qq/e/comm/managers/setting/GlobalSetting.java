// Stand-in for the GDT ad SDK: ad services are not rebuilt here, no network.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    public static void setChannel(int channel) {
    }
}
