package com.talroro.weather

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.talroro.weather.util.DataUtil
import java.time.Duration
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import weatherapi.WeatherApiServer

/**
 * Runs the app as its host does: App from the manifest, the weather API stand-in on loopback as
 * the domain, and the activities driven through Robolectric's controllers.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        lateinit var server: WeatherApiServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            if (!::server.isInitialized) {
                server = WeatherApiServer.start(0)
                System.setProperty("weather.domain", server.domain)
            }
        }

        val PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        )
    }

    val controllers = mutableListOf<ActivityController<*>>()

    fun <T : Activity> launch(type: Class<T>, build: (ActivityController<T>) -> ActivityController<T> = { it }): T {
        val controller = build(Robolectric.buildActivity(type)).setup()
        controllers.add(controller)
        return controller.get()
    }

    /** MainActivity with the terms agreed and every permission granted, unless said otherwise. */
    fun launchMain(agreed: Boolean = true, granted: Boolean = true): MainActivity {
        DataUtil.saveTermsAgreed(agreed)
        if (granted) shadowOf(App.instance).grantPermissions(*PERMISSIONS)
        return launch(MainActivity::class.java)
    }

    /** Lets the main looper (its clock moving on) and the background requests run until the condition holds. */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun waitForToast(text: String) = waitUntil("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** The items of the popup menu shown last, and a click on the one titled [click]. */
    fun popup(click: String? = null): List<String> {
        val list = shadowOf(App.instance).latestPopupWindow.contentView as ListView
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        if (click != null) list.performItemClick(null, items.indexOf(click), 0)
        return items
    }

    /** The activity that the given one started last, created and resumed. */
    fun <T : Activity> startedActivity(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        return launch(type) { Robolectric.buildActivity(type, intent) }
    }

    @After
    fun closeActivities() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }
}
