package com.talroro.weather

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talroro.weather.model.Location
import com.talroro.weather.util.DataUtil
import org.junit.Assert.assertEquals
import org.junit.Test

/** Starts the app as its host does and prints the texts of the first screen (the README's start command). */
class LaunchTest : AppTest() {
    @Test
    fun launchShowsHomeWithWeather() {
        DataUtil.saveLastReqLocation(Location("杭州市"))
        val activity = launchMain()
        waitUntil("home weather") { activity.findViewById<View>(R.id.primaryView).visibility == View.VISIBLE }
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        val location = activity.findViewById<TextView>(R.id.locationView).text.toString()
        val current = activity.findViewById<TextView>(R.id.currentView).text.toString()
        println("${toolbar.title} | $location | $current")
        assertEquals("杭州", location)
        assertEquals(2, activity.findViewById<BottomNavigationView>(R.id.bottomNavView).menu.size())
    }
}
