/*
 * Robolectric tests of MainActivity's start: the terms dialog, the answer to its permission
 * request, and which city the home screen settles on. Each test seeds stored state through
 * DataUtil or the shadow build, then launches. It then drives one dialog button, one permission
 * answer or one AMap fix, and polls the location view; cities are expected there without their
 * trailing 市. MainActivity's lazy LocationHelper is read by reflection, both to feed it fixes and
 * to see whether a launch created it.
 */
package com.talroro.weather

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.Settings
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.talroro.weather.location.LocationHelper
import com.talroro.weather.model.Location
import com.talroro.weather.util.DataUtil
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

/** MainActivity's start: terms dialog, permission result and where the weather is for. */
class StartFlowTest : AppTest() {
    private fun waitForHome(activity: MainActivity, city: String) =
        waitUntil("home $city") { activity.findViewById<TextView>(R.id.locationView).text.toString() == city }

    /** MainActivity's private lazy LocationHelper, where the host delivers AMap's fixes. */
    private fun helper(activity: MainActivity): Lazy<*> =
        MainActivity::class.java.getDeclaredField("locationHelper\$delegate").apply { isAccessible = true }.get(activity) as Lazy<*>

    /**
     * The 江苏省 default is what cityRules expects back when the city is blank.
     */
    private fun fix(city: String, province: String = "江苏省", error: Int = 0) =
        AMapLocation("").apply { setCity(city); setProvince(province); setErrorCode(error) }

    /** The system's answer to the app's last permission request: all granted, or the first denied. */
    private fun answer(activity: MainActivity, granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        // Grants in the shadow application first, so the activity's own permission checks agree
        // with the results passed below.
        if (granted) shadowOf(App.instance).grantPermissions(*PERMISSIONS)
        // Denied means only index 0 is denied: for three requested permissions the results are
        // [DENIED, GRANTED, GRANTED].
        val results = IntArray(request.requestedPermissions.size) { if (granted || it > 0) PERMISSION_GRANTED else PERMISSION_DENIED }
        // Answers with the request code and permission list the activity last sent, as the system
        // would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
    }

    @Test
    fun termsAgreedSavesAsksForLocationAndInitsUmeng() {
        val activity = launchMain(agreed = false, granted = false)
        // Before the terms are agreed, no permission has been requested.
        assertNull(shadowOf(activity).lastRequestedPermission)
        // Clears the stub's static init flag so the final check cannot pass on an init left by an
        // earlier test.
        UMConfigure::class.java.getDeclaredField("initDone").apply { isAccessible = true }.set(null, false)
        latestDialog().getButton(BUTTON_POSITIVE).performClick()
        waitUntil("terms agreed") { DataUtil.fetchTermsAgreed() }
        assertEquals(PERMISSIONS.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // The stub sets this only when preInit ran before init, so both must have run after
        // agreeing.
        assertTrue(UMConfigure.isInitialized())
    }

    @Test
    fun termsCancelShowsDefaultCity() {
        val activity = launchMain(agreed = false, granted = false)
        latestDialog().getButton(BUTTON_NEGATIVE).performClick()
        waitForHome(activity, "杭州")
        assertFalse(DataUtil.fetchTermsAgreed())
    }

    @Test
    fun permissionsGrantedLocates() {
        // The stored last location is what the home is expected to show once permissions are
        // granted.
        DataUtil.saveLastReqLocation(Location("上海市"))
        val activity = launchMain(granted = false)
        answer(activity, granted = true)
        waitForHome(activity, "上海")
    }

    @Test
    fun permissionDeniedCancelShowsDefaultCity() {
        val activity = launchMain(granted = false)
        answer(activity, granted = false)
        latestDialog().getButton(BUTTON_NEGATIVE).performClick()
        waitForHome(activity, "杭州")
    }

    @Test
    fun permissionDeniedSettingsOpensAppDetailsAndChecksAgainOnReturn() {
        // Two rounds, with permissions still denied on return from Settings and then granted
        // there; each round seeds storage and launches a fresh activity.
        for (grantedThere in listOf(false, true)) {
            DataUtil.saveLastReqLocation(Location("上海市"))
            DataUtil.saveTermsAgreed(true)
            lateinit var controller: ActivityController<MainActivity>
            val activity = launch(MainActivity::class.java) { it.also { controller = it } }
            answer(activity, granted = false)
            latestDialog().getButton(BUTTON_POSITIVE).performClick()
            waitUntil("settings opened") { shadowOf(activity).peekNextStartedActivity() != null }
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
            assertEquals("package:com.talroro.weather", intent.dataString)
            if (grantedThere) shadowOf(App.instance).grantPermissions(*PERMISSIONS)
            // Resuming makes the activity check the permissions again: granted gives the stored
            // 上海, denied the default 杭州.
            controller.pause().resume()
            waitForHome(activity, if (grantedThere) "上海" else "杭州")
        }
    }

    @Test
    fun locatesWithAMap() {
        val activity = launchMain()
        // The lazy value exists only if this launch created the LocationHelper.
        assertTrue("AMap asked", helper(activity).isInitialized())
        (helper(activity).value as LocationHelper).onLocationChanged(fix("南京市"))
        waitForHome(activity, "南京")
    }

    @Test
    fun emulatorDefaultThenSavedLocationFirst() {
        // A fingerprint starting with generic marks an emulator build, where 齐齐哈尔 is expected.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11")
        val emulator = launchMain()
        waitForHome(emulator, "齐齐哈尔")
        waitUntil("saved") { DataUtil.fetchLastReqLocation()?.name == "齐齐哈尔" }
        DataUtil.saveLastReqLocation(Location("上海市"))
        val saved = launchMain()
        waitForHome(saved, "上海")
        // Neither the emulator launch nor the launch with a stored location created the
        // LocationHelper.
        assertFalse(helper(emulator).isInitialized() || helper(saved).isInitialized())
    }

    @Test
    fun cityRules() {
        assertEquals("江苏省", LocationHelper.getCity(fix(" ")))
        // When city and province both hold the full region name, the short 香港 is returned.
        assertEquals("香港", LocationHelper.getCity(fix("香港特别行政区", "香港特别行政区")))
    }

    @Test
    fun amapErrorsLogAndError12Toasts() {
        val activity = launchMain()
        val helper = helper(activity).value as LocationHelper
        helper.onLocationChanged(fix("南京市", error = 13))
        // Error 13 is only logged: no toast appears.
        assertNull(ShadowToast.getLatestToast())
        helper.onLocationChanged(fix("南京市", error = 12))
        waitForToast("定位服务没有开启，请打开手机的定位服务开关")
        assertEquals("", activity.findViewById<TextView>(R.id.locationView).text.toString())
    }
}
