/*
 * Sets up analytics at process start for non-debug builds only, with automatic page collection,
 * and then requests promotion info, which SuggestionsActivity later reads to decide whether to
 * load an ad.
 */
package com.talroro.weather

import android.app.Application
import com.talroro.weather.util.ShareInfoUtil
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class WeatherApplication : Application() {

    companion object {
        private val DEBUG_MODE: Boolean = BuildConfig.DEBUG_MODE

        private const val UMENG_APP_KEY: String = "YOUR_UMENG_APP_KEY"

        private const val CHANNEL: String = "YingYongBao"
    }

    override fun onCreate() {
        super.onCreate()

        // Debug builds skip the analytics setup but still request promotion info.
        when (DEBUG_MODE) {
            false -> {
                UMConfigure.init(this, UMENG_APP_KEY, CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, null)
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
            }
            else -> {
            }
        }

        // 获取推广信息
        ShareInfoUtil.reqPromotion(applicationContext)
    }
}
