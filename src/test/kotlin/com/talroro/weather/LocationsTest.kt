/*
 * Covers LocationsActivity and LocationSearchableActivity. It reads list rows straight from the
 * adapter, taps list items, and reads the popup of the row tapped last. Hot cities show after the
 * saved ones, and each section's title appears only on its first row. Saved state is checked
 * through DataUtil, so what one screen stores must show up in a new screen or after a refresh.
 */
package com.talroro.weather

import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.talroro.weather.model.Location
import com.talroro.weather.ui.activity.LocationsActivity
import com.talroro.weather.util.DataUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The Locations screen and the location search. */
class LocationsTest : AppTest() {
    /**
     * Screens name their list with either id, and whichever one exists is used.
     */
    private fun list(a: Activity) = a.findViewById<ListView>(R.id.listView) ?: a.findViewById(R.id.list_view)

    /** Each row as "section|name", the section blank where no header shows. */
    private fun rows(a: Activity): List<String> {
        val list = list(a)
        return (0 until list.adapter.count).map {
            // With a null convertView the adapter builds a new row for every position, so the
            // result covers the whole adapter and not only the rows on screen.
            val row = list.adapter.getView(it, null, list)
            val title = row.findViewById<TextView>(R.id.section_title)
            val section = if (title.visibility == View.VISIBLE) title.text else ""
            "$section|${row.findViewById<TextView>(R.id.name).text}"
        }
    }

    private fun tap(a: Activity, position: Int) {
        val list = list(a)
        // performItemClick needs the child view at that position, so the test waits until the list
        // has laid it out.
        waitUntil("row $position") { list.childCount > position }
        list.performItemClick(list.getChildAt(position), position, 0)
    }

    private fun saved() = DataUtil.fetchAddedLocations().map { it.name }

    @Test
    fun hotCityIsAddedAndSwitchRefreshesHome() {
        DataUtil.saveLastReqLocation(Location("杭州市"))
        val main = launchMain()
        val home = main.findViewById<TextView>(R.id.locationView)
        waitUntil("home 杭州") { home.text.toString() == "杭州" }
        shadowOf(main).clickMenuItem(R.id.add_location)
        val locations = startedActivity(main, LocationsActivity::class.java)
        // The saved 杭州市 shows first without 市, then the hot cities starting at 北京.
        assertEquals(listOf("已添加城市|杭州", "热门城市|北京", "|上海"), rows(locations).take(3))

        // Position 1 is the hot city 北京.
        tap(locations, 1)
        waitForToast("添加成功")
        // The hot city is saved under its own name 北京, while 杭州市 keeps the full name saved by
        // home.
        assertEquals(listOf("杭州市", "北京"), saved())
        // The new row joins the saved section, and 北京 still heads the hot section, so it appears
        // twice.
        assertEquals(listOf("已添加城市|杭州", "|北京", "热门城市|北京"), rows(locations).take(3))

        // Position 1 is now the saved 北京, which isn't the current city. Its popup offers 删除 and
        // 切换, and picking 切换 closes the screen and reloads home.
        tap(locations, 1)
        assertEquals(listOf("删除", "切换"), popup(click = "切换"))
        assertTrue(locations.isFinishing)
        waitUntil("home 北京") { home.text.toString() == "北京" }
    }

    @Test
    fun savedLocationsKeptOnceUsedOneKeptDeletedAndKeptAcrossLaunches() {
        DataUtil.saveLastReqLocation(Location("上海"))
        val locations = launch(LocationsActivity::class.java)
        val hot = rows(locations)
        // With nothing saved, the list holds only the 18 hot cities.
        assertEquals(18, hot.size)
        assertEquals("热门城市|北京", hot[0])

        tap(locations, 1)
        tap(locations, 2)
        tap(locations, 3)
        // The list changes after each add. After the three taps, the saved list holds 上海 and 广州,
        // each once.
        waitForToast("添加成功")
        assertEquals(listOf("上海", "广州"), saved())
        assertEquals(listOf("已添加城市|上海", "|广州", "热门城市|北京"), rows(locations).take(3))

        // Row 0 is 上海, the last requested city. Tapping it only shows a toast, and the latest
        // popup has no items.
        tap(locations, 0)
        waitForToast("无法操作当前使用城市")
        assertEquals(emptyList<String>(), popup())
        tap(locations, 1)
        popup(click = "删除")
        waitForToast("删除成功")
        assertEquals(listOf("上海"), saved())

        // A new screen reads the list back from preferences, so the deletion persisted.
        val again = launch(LocationsActivity::class.java)
        assertEquals(listOf("已添加城市|上海", "热门城市|北京"), rows(again).take(2))
    }

    @Test
    fun searchListsFullNamesAndTapAddsPlace() {
        val locations = launch(LocationsActivity::class.java)
        // The test sends the SEARCH intent directly, as the SearchView would.
        locations.startActivity(search("州"))
        val search = startedActivity(locations, LocationSearchableActivity::class.java)
        waitUntil("results") { list(search).adapter != null }
        // Search results show full names with 市 and no section title.
        assertEquals(listOf("|杭州市", "|广州市"), rows(search))

        // Tapping row 1 adds 广州市, closes the search, and saves the full name. The locations screen
        // then shows it without 市.
        tap(search, 1)
        assertTrue(search.isFinishing)
        waitForToast("添加成功")
        assertEquals(listOf("广州市"), saved())
        assertEquals("已添加城市|广州", rows(locations)[0])
    }

    @Test
    fun searchIsWiredAndNoMatchSaysSoAndClearsEarlierRows() {
        val locations = launch(LocationsActivity::class.java)
        val pm = App.instance.packageManager
        val info = pm.getActivityInfo(locations.componentName, PackageManager.GET_META_DATA)
        val name = LocationSearchableActivity::class.java.name
        // The metadata value is the class name without the package, so joining the two must give
        // the full class name.
        assertEquals(name, info.packageName + info.metaData.getString("android.app.default_searchable"))
        // An ACTION_SEARCH intent limited to the app's package must resolve to the same activity.
        val target = pm.resolveActivity(Intent(Intent.ACTION_SEARCH).setPackage(info.packageName), 0)
        assertEquals(name, target!!.activityInfo.name)

        locations.startActivity(search("州"))
        // The controller is kept so that a second query can be delivered to the same instance
        // through newIntent.
        val controller = Robolectric.buildActivity(LocationSearchableActivity::class.java, shadowOf(locations).nextStartedActivity)
        val found = launch(LocationSearchableActivity::class.java) { controller }
        waitUntil("results") { list(found).count == 2 }
        // A query with no match shows a toast and also clears the two rows left by the earlier
        // search.
        controller.newIntent(search("纽约"))
        waitForToast("抱歉，没有找到匹配的结果")
        assertEquals(0, list(found).count)
    }

    /** The SEARCH intent that the SearchView sends for a query. */
    private fun search(query: String) = Intent(Intent.ACTION_SEARCH)
        .setClassName(App.instance, LocationSearchableActivity::class.java.name)
        .putExtra(SearchManager.QUERY, query)
}
