// Stand-in for Umeng's push SDK (its served AAR needs Umeng's common SDK and native libraries):
// there is no push service here, so registration always reports failure.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onFailure("unavailable", "no push service here");
    }
}
