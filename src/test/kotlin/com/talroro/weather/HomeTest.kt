/*
 * Runs MainActivity against the test server and checks home for 杭州市: four day columns, the high
 * and low chart, the saved location, the home analytics event, and a location switch after the
 * fragment's view is rebuilt. Error tests pick cities the server answers differently, or stop the
 * server, and expect a toast with home left hidden. The track tests read the requests the server
 * recorded. They also reach HomeFragment's private lastReqDate by reflection to force a reload
 * after an hour.
 */
package com.talroro.weather

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talroro.weather.event.LocationSwitchEvent
import com.talroro.weather.model.ChartDataEntry
import com.talroro.weather.model.Location
import com.talroro.weather.ui.fragment.HomeFragment
import com.talroro.weather.ui.view.LineChartView
import com.talroro.weather.util.DataUtil
import com.umeng.analytics.MobclickAgent
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import weatherapi.WeatherApiServer

/** Home weather, the daily track and the home refresh event. */
class HomeTest : AppTest() {
    /**
     * primaryView turns visible only after weather has loaded. The error test expects it to stay
     * hidden.
     */
    private fun shown(a: MainActivity) = a.findViewById<View>(R.id.primaryView).visibility == View.VISIBLE
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun homeEvents() = MobclickAgent.getEvents().count { it == "load_weather_home" }

    /**
     * Reads a private list of LineChartView by reflection and flattens each entry to x:y:label.
     * For example, x 0, y 16.0 and label 16° give 0:16:16°.
     */
    @Suppress("UNCHECKED_CAST")
    private fun chart(a: MainActivity, field: String) = (LineChartView::class.java.getDeclaredField(field)
        .apply { isAccessible = true }.get(a.findViewById(R.id.lineChartView)) as List<ChartDataEntry>)
        .joinToString(" ") { "${it.x.toInt()}:${it.y.toInt()}:${it.displayValue}" }

    @Test
    fun homeShowsServerDaysSavesLocationLogsEventAndSwitchesAfterViewRecreated() {
        DataUtil.saveLastReqLocation(Location("杭州市"))
        val events = homeEvents()
        val a = launchMain()
        // The test also waits for the first launch date to be stored, so later checks see the
        // launch steps done.
        waitUntil("home weather") { shown(a) && DataUtil.fetchFirstLaunchDate() != null }
        val icons = listOf(R.drawable.weather_13, R.drawable.weather_14, R.drawable.weather_13, R.drawable.weather_4)
        val l1 = R.drawable.air_quality_level_1
        val l2 = R.drawable.air_quality_level_2
        listOf(R.id.day1, R.id.day2, R.id.day3, R.id.day4).forEachIndexed { i, id ->
            val col = a.findViewById<View>(id)
            // Column i is today plus i days on the test machine's clock, so the expected dates
            // move with the run date.
            val day = LocalDate.now().plusDays(i.toLong())
            assertEquals(day.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.CHINA), text(col, R.id.weekDateView))
            assertEquals(day.format(DateTimeFormatter.ofPattern("MM/dd")), text(col, R.id.dateView))
            assertEquals(listOf("小雨", "中雨", "小雨", "多云")[i], text(col, R.id.descView))
            assertEquals(listOf("良", "优", "优", "良")[i], text(col, R.id.airTextView))
            // createdFromResId ties the shown icon to the drawable resource it was loaded from.
            assertEquals(icons[i], shadowOf(col.findViewById<ImageView>(R.id.iconView).drawable).createdFromResId)
            assertEquals(listOf(l2, l1, l1, l2)[i], shadowOf(col.findViewById<View>(R.id.airView).background).createdFromResId)
        }
        // The server's highs for the four days are 16, 15, 13 and 17. The label is the value
        // followed by °.
        assertEquals("0:16:16° 1:15:15° 2:13:13° 3:17:17°", chart(a, "highValues"))
        assertEquals("0:9:9° 1:8:8° 2:7:7° 3:8:8°", chart(a, "lowValues"))
        // A successful load adds the requested location to the saved list.
        assertEquals(listOf(Location("杭州市")), DataUtil.fetchAddedLocations())
        // One load logs exactly one home event.
        assertEquals(events + 1, homeEvents())

        val home = a.supportFragmentManager.fragments[0]
        // Detaching and then attaching the fragment destroys and rebuilds its view while the same
        // fragment stays. The event below must still reach the new view.
        a.supportFragmentManager.beginTransaction().detach(home).commitNow()
        a.supportFragmentManager.beginTransaction().attach(home).commitNow()
        EventBus.getDefault().post(LocationSwitchEvent(Location("北京市")))
        // The title shows the name without 市, so 北京市 shows as 北京.
        waitUntil("switch after the view came back") { text(a.window.decorView, R.id.locationView) == "北京" }
    }

    @Test
    fun serverMessageDataErrorAndNetworkFailureShowToasts() {
        // Each call launches a new MainActivity for one city and waits for that city's toast.
        fun load(city: String, toast: String) {
            DataUtil.saveLastReqLocation(Location(city))
            val a = launchMain()
            waitUntil("toast $toast") { ShadowToast.getTextOfLatestToast() == toast && DataUtil.fetchFirstLaunchDate() != null }
            assertFalse(shown(a))
        }
        load("深圳市", "暂无该城市的天气数据")
        load("拉萨市", "数据异常，请稍后重试")
        // The port is kept so the server can be restarted where the weather.domain property
        // already points, for the tests that follow.
        val port = server.port
        server.stop()
        try {
            load("杭州市", "网络异常，请稍后重试")
        } finally {
            server = WeatherApiServer.start(port)
        }
    }

    @Test
    fun resumeSendsDailyTrackWithKeptUuid() {
        DataUtil.saveLastReqLocation(Location("杭州市"))
        // The check below compares the stored text, not this Date, so the time zone doesn't
        // matter.
        DataUtil.saveFirstLaunchDate(Date(0))
        DataUtil.saveUUID("kept-uuid")
        launchMain()
        waitUntil("daily track") {
            // The track must carry both the stored uuid and exactly the stored first launch date
            // text.
            server.dailyTracks.any { it["uuid"] == "kept-uuid" && it["firstLaunchDate"] == DataUtil.fetchFirstLaunchDateString() }
        }
    }

    @Test
    fun resumeTracksOnceDatedAndRefreshesAfterAnHour() {
        DataUtil.saveLastReqLocation(Location("杭州市"))
        DataUtil.saveTermsAgreed(true)
        shadowOf(App.instance).grantPermissions(*PERMISSIONS)
        lateinit var c: ActivityController<MainActivity>
        val a = launch(MainActivity::class.java) { c = it; it }
        waitUntil("home weather") { shown(a) && DataUtil.fetchFirstLaunchDate() != null }
        val uuid = DataUtil.fetchUUID()
        // Right after the first load, no track with this run's uuid has reached the server yet.
        // Only the pause and resume below sends one.
        assertFalse(server.dailyTracks.any { it["uuid"] == uuid })
        val home = a.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // HomeFragment keeps the time of its last request in a private field, read and written
        // here by reflection.
        val last = HomeFragment::class.java.getDeclaredField("lastReqDate").apply { isAccessible = true }
        val first = last.get(home)
        c.pause().resume()
        waitUntil("daily track") { server.dailyTracks.any { it["uuid"] == uuid } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Two seconds later the field still holds the same Date object, so a resume within the
        // hour did not reload.
        assertSame(first, last.get(home))
        // 3601000 ms is one hour and one second, just past the one-hour limit.
        val hourAgo = Date(System.currentTimeMillis() - 3601_000)
        last.set(home, hourAgo)
        c.pause().resume()
        // The resume must reload, which replaces lastReqDate with a later Date.
        waitUntil("refresh") { (last.get(home) as Date).after(hourAgo) }
    }
}
