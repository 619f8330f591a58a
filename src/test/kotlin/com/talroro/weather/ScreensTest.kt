/*
 * Opens the hourly, daily and suggestions screens from home's rows for 杭州市, after home has loaded.
 * It checks the first data row of each, and the analytics event each screen logs once. Each list
 * carries the ad as its header, so data rows start at adapter position 1. The last test stops the
 * server and expects a network toast from two of the screens.
 */
package com.talroro.weather

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.talroro.weather.model.Location
import com.talroro.weather.ui.activity.DailyActivity
import com.talroro.weather.ui.activity.SuggestionsActivity
import com.talroro.weather.util.DataUtil
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import weatherapi.WeatherApiServer

/** The hourly, daily and suggestions screens as home's rows open them. */
class ScreensTest : AppTest() {
    private fun home(): MainActivity {
        DataUtil.saveLastReqLocation(Location("杭州市"))
        val main = launchMain()
        waitUntil("home weather") { main.findViewById<View>(R.id.primaryView).visibility == View.VISIBLE }
        return main
    }

    private fun <T : Activity> open(main: Activity, row: Int, type: Class<T>): T {
        main.findViewById<View>(row).performClick()
        return startedActivity(main, type)
    }

    private fun events(name: String) = MobclickAgent.getEvents().count { it == name }

    /** The list's first row after the ad header, once the list holds the header and [count] rows. */
    private fun firstRow(list: ListView, count: Int): View {
        // Adapter count is the rows plus one for the ad header. For example, 6 hourly rows give a
        // count of 7.
        waitUntil("$count rows") { list.adapter?.count == count + 1 }
        return list.adapter.getView(1, null, list)
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun hourlyScreenShowsHours() {
        val main = home()
        val before = events("load_weather_24hours")
        val row = firstRow(open(main, R.id.hourlyRow, HourlyActivity::class.java).findViewById(R.id.list_view), 6)
        assertEquals(listOf("14:00", "小雨", "15°"), listOf(R.id.time, R.id.text, R.id.temperature).map { text(row, it) })
        assertNotNull(row.findViewById<ImageView>(R.id.icon).drawable)
        assertEquals(before + 1, events("load_weather_24hours"))
    }

    @Test
    fun dailyScreenShowsLoadedDays() {
        val main = home()
        val before = events("load_weather_15days")
        val row = firstRow(open(main, R.id.dailyRow, DailyActivity::class.java).findViewById(R.id.listView), 7)
        // The first daily row shows the same date as home's first column.
        val date = main.findViewById<View>(R.id.day1).findViewById<TextView>(R.id.dateView).text.toString()
        assertEquals(listOf(date, "小雨", "16°", "9°"), listOf(R.id.date, R.id.desc, R.id.high, R.id.low).map { text(row, it) })
        assertNotNull(row.findViewById<ImageView>(R.id.icon).drawable)
        assertEquals(before + 1, events("load_weather_15days"))
    }

    @Test
    fun suggestionsScreenShowsSuggestions() {
        val main = home()
        val before = events("load_suggestions")
        val row = firstRow(open(main, R.id.suggestionsRow, SuggestionsActivity::class.java).findViewById(R.id.listView), 3)
        assertEquals(listOf("穿衣", "建议穿薄羽绒服或厚外套，早晚注意保暖。"), listOf(R.id.title, R.id.detail).map { text(row, it) })
        assertEquals(before + 1, events("load_suggestions"))
    }

    @Test
    fun hourlyAndSuggestionsShowNetworkError() {
        val main = home()
        val port = server.port
        // The port is kept so the server restarts where the weather.domain property already
        // points.
        server.stop()
        try {
            open(main, R.id.hourlyRow, HourlyActivity::class.java)
            waitForToast("网络异常，请稍后重试")
            // Clearing the toasts means the second wait can't pass on the first toast, which has
            // the same text.
            ShadowToast.reset()
            open(main, R.id.suggestionsRow, SuggestionsActivity::class.java)
            waitForToast("网络异常，请稍后重试")
        } finally {
            server = WeatherApiServer.start(port)
        }
    }
}
