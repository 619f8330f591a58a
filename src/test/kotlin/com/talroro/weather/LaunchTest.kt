/*
 * Starts MainActivity for 杭州市 and prints the visible, non-blank texts of the window, in view-tree
 * order joined by " | ". It then checks the title, the two toolbar items and the two bottom tabs,
 * and waits for promotion info to load.
 */
package com.talroro.weather

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talroro.weather.model.Location
import com.talroro.weather.util.DataUtil
import com.talroro.weather.util.ShareInfoUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

/** Starts the app as its host does and prints the texts of the first screen (the README's start command). */
class LaunchTest : AppTest() {
    private fun texts(view: View): List<String> = when {
        // A view that isn't VISIBLE hides its whole subtree, because the recursion stops there.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    @Test
    fun launchShowsHomeWithWeather() {
        DataUtil.saveLastReqLocation(Location("杭州市"))
        val activity = launchMain()
        waitUntil("home weather") { activity.findViewById<View>(R.id.primaryView).visibility == View.VISIBLE }
        // The printed line is for reading only; nothing asserts it.
        println(texts(activity.window.decorView).joinToString(" | "))
        assertEquals("杭州", activity.findViewById<TextView>(R.id.locationView).text.toString())
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        assertNotNull(menu.findItem(R.id.add_location))
        assertNotNull(menu.findItem(R.id.switch_location))
        assertEquals(2, activity.findViewById<BottomNavigationView>(R.id.bottomNavView).menu.size())
        waitUntil("promotion info") { ShareInfoUtil.promotionInfo != null }
    }
}
