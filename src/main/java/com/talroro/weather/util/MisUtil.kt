/*
 * Stateless helpers for the weather screens. They detect an emulator from Build fields, open the
 * browser or this app's settings page, tune a SmartRefreshLayout, convert between dp and pixels,
 * show Toasty toasts, look up resources, map air-quality labels to levels 1–6, and decide whether
 * ads may show based on the stored first-launch date. Resource and conversion helpers read
 * App.context, while toasts and dimension lookups read ALListener.currentActivity, so those must
 * be set before these methods are called.
 */
package com.talroro.weather.util

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.view.Gravity
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.talroro.weather.App
import com.talroro.weather.util.StrUtil.AIR_QUALITY_LEVEL_1
import com.talroro.weather.util.StrUtil.AIR_QUALITY_LEVEL_2
import com.talroro.weather.util.StrUtil.AIR_QUALITY_LEVEL_3
import com.talroro.weather.util.StrUtil.AIR_QUALITY_LEVEL_4
import com.talroro.weather.util.StrUtil.AIR_QUALITY_LEVEL_5
import com.talroro.weather.util.StrUtil.AIR_QUALITY_LEVEL_6
import com.talroro.weather.util.StrUtil.TYPE_DRAWABLE
import com.talroro.weather.util.StrUtil.TYPE_ID
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.BallPulseFooter
import es.dmoral.toasty.Toasty
import java.util.Date

object MisUtil {
    /**
     * 判断是否运行在模拟器上
     */
    fun isEmulator(): Boolean {
        // The checks run top to bottom and the first matching Build field returns true, so any
        // single match is enough; every comparison is case-sensitive.
        if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
            return true
        } else if (Build.FINGERPRINT.startsWith("generic")) {
            return true
        } else if (Build.FINGERPRINT.startsWith("unknown")) {
            return true
        } else if (Build.HARDWARE.contains("goldfish")) {
            return true
        } else if (Build.HARDWARE.contains("ranchu")) {
            return true
        } else if (Build.MODEL.contains("google_sdk")) {
            return true
        } else if (Build.MODEL.contains("Emulator")) {
            return true
        } else if (Build.MODEL.contains("Android SDK built for x86")) {
            return true
        } else if (Build.MANUFACTURER.contains("Genymotion")) {
            return true
        } else if (Build.PRODUCT.contains("sdk_google")) {
            return true
        } else if (Build.PRODUCT.contains("google_sdk")) {
            return true
        } else if (Build.PRODUCT.contains("sdk")) {
            return true
        } else if (Build.PRODUCT.contains("sdk_x86")) {
            return true
        } else if (Build.PRODUCT.contains("vbox86p")) {
            return true
        } else if (Build.PRODUCT.contains("emulator")) {
            return true
        } else if (Build.PRODUCT.contains("simulator")) {
            return true
        }
        // Reached only when none of the Build checks matched.
        return false
    }

    fun openBrowser(urlString: String, context: Context) {
        // Nothing checks first whether an app can handle the URI, so a failure inside
        // startActivity reaches the caller.
        val uri = Uri.parse(urlString)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        context.startActivity(intent)
    }

    fun openSettings(context: Context) {
        val intent = Intent()
        intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The "package:" scheme plus this app's package name makes the settings screen open on
        // this app's own details page.
        val uri = Uri.parse("package:" + context.packageName)
        intent.data = uri
        context.startActivity(intent)
    }

    fun configRefreshLayout(refreshLayout: RefreshLayout) {
        // These calls only tune the pull-down header; load-more is switched off below, so a footer
        // set by configRefreshFooter won't start a load while this setup is in effect.
        refreshLayout.setHeaderHeight(90f)
        refreshLayout.setHeaderMaxDragRate(1.3f)
        refreshLayout.setDragRate(1f)
        // 禁止上拉
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableHeaderTranslationContent(true)
    }

    fun configRefreshHeader(refreshLayout: RefreshLayout, context: Context) {
        val header = MaterialHeader(context)
            .setShowBezierWave(false)
        header.isHapticFeedbackEnabled = true
        refreshLayout.setRefreshHeader(header)
    }

    fun configRefreshFooter(refreshLayout: RefreshLayout, context: Context) {
        refreshLayout.setRefreshFooter(BallPulseFooter(context).setSpinnerStyle(SpinnerStyle.FixedBehind))
    }

    fun screenWidthPixel(): Int {
        // Resources.getSystem() reports the whole display's width in pixels, independent of any
        // activity.
        return Resources.getSystem().displayMetrics.widthPixels
    }

    fun screenWidthDp(): Int {
        return convertPixelsToDp(screenWidthPixel())
    }

    fun convertDpToPixel(dp: Int): Int {
        // The scale is densityDpi divided by 160 (DENSITY_DEFAULT), and toInt truncates. At 480
        // dpi the factor is 3, so 10 dp gives 30 px.
        return (App.context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * dp).toInt()
    }

    fun convertPixelsToDp(px: Int): Int {
        // This is the inverse of convertDpToPixel: 1080 px at 480 dpi is 1080 / 3 = 360 dp, and
        // fractions are truncated.
        return (px / (App.context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
    }

    fun showToastSuccess(msg: String, gravity: Int = Gravity.CENTER) {
        // The toast is built on the activity held by ALListener.currentActivity, centered by
        // default, with no x or y offset.
        val toast: Toast = Toasty.success(ALListener.currentActivity, msg,Toast.LENGTH_SHORT, true)
        toast.setGravity(gravity, 0, 0)
        toast.show()
    }

    fun showToastNormal(msg: String, gravity: Int = Gravity.CENTER) {
        val toast: Toast = Toasty.normal(ALListener.currentActivity, msg)
        toast.setGravity(gravity, 0, 0)
        toast.show()
    }

    /**
     * getIdentifier returns 0 when no id resource with this name exists in the package.
     */
    fun getRid(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, TYPE_ID, context.packageName)
    }

    fun getDrawable(name: String): Drawable? {
        val context = App.context
        // An unknown name yields identifier 0, which is then passed to ResourcesCompat.getDrawable
        // as it is.
        val identifier = context.resources.getIdentifier(name, TYPE_DRAWABLE, context.packageName)
        return ResourcesCompat.getDrawable(context.resources, identifier, null)
    }

    fun getDrawable(id: Int): Drawable? {
        return ResourcesCompat.getDrawable(App.context.resources, id, null)
    }

    fun getColor(id: Int): Int {
        return ContextCompat.getColor(App.context, id)
    }

    fun getString(id: Int): String {
        return App.context.resources.getString(id)
    }

    fun getDimensionPixelSize(id: Int): Int {
        // Unlike the other lookups, this one resolves against the current activity's resources,
        // not App.context.
        return ALListener.currentActivity.resources.getDimensionPixelSize(id)
    }

    fun getAirLevelCode(quality: String): Int {
        // The six StrUtil labels map to 1–6 in order. Any other string, including an empty one,
        // falls to 1, the same as the first label.
        return when (quality){
            AIR_QUALITY_LEVEL_1 -> 1
            AIR_QUALITY_LEVEL_2 -> 2
            AIR_QUALITY_LEVEL_3 -> 3
            AIR_QUALITY_LEVEL_4 -> 4
            AIR_QUALITY_LEVEL_5 -> 5
            AIR_QUALITY_LEVEL_6 -> 6
            else -> 1
        }
    }


    fun removeSuffix(target: String, suffix: String): String {
        // Only a trailing match is cut: "25℃" with suffix "℃" gives "25". An empty suffix always
        // matches and cuts nothing.
        return if (target.endsWith(suffix)) {
            target.substring(0, target.length - suffix.length)
        } else {
            target
        }
    }

    fun isTheRightTimeForAd() : Boolean {
        // With no stored first-launch date this returns false before EnvUtil.isTestEnv() is
        // consulted, so a test environment does not override a missing date.
        val firstLaunchDate = DataUtil.fetchFirstLaunchDate() ?: return false

        val currentDate = Date()
        // 259200 秒 = 3 天
        return (DateTimeUtil.secondsOffset(currentDate, firstLaunchDate) > 259200) || EnvUtil.isTestEnv()
    }
}
