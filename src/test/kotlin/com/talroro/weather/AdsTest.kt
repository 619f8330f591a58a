/*
 * Checks that an ad shows on home and on the hourly, daily and suggestions screens, and that once
 * tapped it stays closed through a refresh. An ad is any shown view whose text contains 广告. A
 * refresh counts as finished when a new analytics event has been logged and the layout is idle
 * again. closesForGood runs the same sequence on each screen: wait for the ad, refresh, see it
 * again, tap it, refresh, and expect no ad.
 */
package com.talroro.weather

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.talroro.weather.model.Location
import com.talroro.weather.ui.activity.DailyActivity
import com.talroro.weather.ui.activity.SuggestionsActivity
import com.talroro.weather.util.DataUtil
import com.talroro.weather.util.ShareInfoUtil
import com.umeng.analytics.MobclickAgent
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** An ad on home, hourly, daily and suggestions; a tap on it closes it for that screen. */
class AdsTest : AppTest() {
    private fun shownAd(a: Activity): View? {
        val found = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string. The isShown filter
        // then drops those inside hidden parents.
        a.window.decorView.findViewsWithText(found, "广告", View.FIND_VIEWS_WITH_TEXT)
        return found.firstOrNull { it.isShown }
    }

    /** Pulls to refresh and waits until the screen has loaded and the refresh has ended. */
    private fun refresh(a: Activity) {
        // Screens name their refresh layout with either id, and whichever one exists is used.
        val layout = a.findViewById<SmartRefreshLayout>(R.id.refreshLayout) ?: a.findViewById(R.id.refresh_layout)
        // Waits for any refresh already running to end, so autoRefresh starts from the idle state.
        waitUntil("refresh ended") { layout.state == RefreshState.None }
        val before = MobclickAgent.getEvents().size
        layout.autoRefresh()
        // Both conditions are needed. The idle state alone could hold before the new load began,
        // and the event alone could arrive while the layout is still animating.
        waitUntil("refresh of $a") { MobclickAgent.getEvents().size > before && layout.state == RefreshState.None }
    }

    private fun closesForGood(a: Activity) {
        waitUntil("ad on $a") { shownAd(a) != null }
        refresh(a)
        waitUntil("ad again on $a") { shownAd(a) != null }
        (a.findViewById<ListView>(R.id.listView) ?: a.findViewById<ListView>(R.id.list_view))?.let {
            // On list screens the ad is the list's only header view.
            assertEquals(1, it.headerViewsCount)
        }
        val ad = shownAd(a)!!
        // The parent is kept so the container can still be inspected after the ad is gone.
        val box = ad.parent as ViewGroup
        ad.performClick()
        waitUntil("ad closed on $a") { shownAd(a) == null }
        refresh(a)
        assertNull(shownAd(a))
        // After the close and the refresh, the container holds nothing but the old ad view, so no
        // new ad was put back in it.
        assertTrue((0 until box.childCount).all { box.getChildAt(it) === ad })
    }

    @Test
    fun adsShowAndCloseOnEachScreen() {
        // 4 × 86400000 ms is four days ago, past the three-day mark that isTheRightTimeForAd
        // checks in RulesTest.
        DataUtil.saveFirstLaunchDate(Date(System.currentTimeMillis() - 4 * 86400000L))
        // Ads depend on promotion info, so the test waits until it has loaded.
        waitUntil("promotion info") { ShareInfoUtil.promotionInfo != null }
        DataUtil.saveLastReqLocation(Location("杭州市"))
        val main = launchMain()
        closesForGood(main)
        for ((row, type) in listOf(R.id.hourlyRow to HourlyActivity::class.java,
                R.id.dailyRow to DailyActivity::class.java, R.id.suggestionsRow to SuggestionsActivity::class.java)) {
            main.findViewById<View>(row).performClick()
            // The row click records a start intent on main, and startedActivity builds and resumes
            // that screen.
            closesForGood(startedActivity(main, type))
        }
    }
}
