// Stand-in for Umeng's analytics agent: nothing is sent anywhere; events are kept in memory.
package com.umeng.analytics;

import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL }

    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
