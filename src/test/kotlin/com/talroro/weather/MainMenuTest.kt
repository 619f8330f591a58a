/*
 * Checks the toolbar's switch popup and the About tab of MainActivity. Locations are saved through
 * DataUtil before launch, the popup is read with AppTest.popup, and tab clicks are followed by
 * idling the main looper so their fragment changes run. The last part recreates the activity
 * through its controller and checks the tabs still work.
 */
package com.talroro.weather

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talroro.weather.model.Location
import com.talroro.weather.util.DataUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The switch popup on home's toolbar and the About screen. */
class MainMenuTest : AppTest() {
    @Test
    fun switchPopupListsEightSavedAndPickRefreshesHome() {
        val names = listOf("杭州市", "北京市", "上海市", "广州市", "南京市", "齐齐哈尔市", "拉萨市", "深圳市", "天津市")
        // Nine cities are saved in this order before MainActivity starts.
        names.forEach { DataUtil.addLocation(Location(it)) }
        DataUtil.saveLastReqLocation(Location("杭州市"))
        val a = launchMain()
        waitUntil("home weather") { a.findViewById<TextView>(R.id.locationView).text == "杭州" }
        shadowOf(a).clickMenuItem(R.id.switch_location)
        shadowOf(Looper.getMainLooper()).idle()
        // The popup lists the first eight in saved order without 市, so the ninth, 天津市, is left
        // out.
        assertEquals(names.take(8).map { it.removeSuffix("市") }, popup())
        popup(click = "北京")
        waitUntil("北京 on home") { a.findViewById<TextView>(R.id.locationView).text == "北京" }
        // Picking from the popup also stores the full name as the last requested location.
        waitUntil("北京 saved") { DataUtil.fetchLastReqLocation() == Location("北京市") }
    }

    @Test
    fun aboutShowsVersionOpensPagesHidesLocationItemsAndTabsSwitchAfterRecreation() {
        DataUtil.saveLastReqLocation(Location("杭州市"))
        val a = launchMain()
        fun tab(id: Int) = a.findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        fun items() = listOf(R.id.add_location, R.id.switch_location).map { a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(it).isVisible }
        // tab idles the main looper after each click so the tab change has run before the checks.
        tab(R.id.navigation_about)
        assertEquals(listOf(false, false), items())
        val version = a.findViewById<View>(R.id.versionRow)
        assertEquals("1.2.5", version.findViewById<TextView>(R.id.detailView).text.toString())
        // Each row opens an ACTION_VIEW intent for the domain plus a path, and the domain here is
        // the test server's.
        listOf(R.id.privacyRow to "/privacy-policy.html", R.id.termsRow to "/terms-of-service.html").forEach { (row, page) ->
            a.findViewById<View>(row).performClick()
            val intent = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(server.domain + page, intent.dataString)
        }
        tab(R.id.navigation_home)
        assertEquals(listOf(true, true), items())
        assertTrue(a.findViewById<View>(R.id.refreshLayout).isShown)
        assertFalse(a.findViewById<View>(R.id.versionRow).isShown)

        // recreate builds a new MainActivity instance, and home must load again and the tabs must
        // work on it.
        val b = controllers.last().recreate().get() as MainActivity
        waitUntil("home refreshed after recreation") { b.findViewById<TextView>(R.id.locationView).text == "杭州" }
        b.findViewById<View>(R.id.navigation_about).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(b.findViewById<View>(R.id.versionRow).isShown)
    }
}
