/*
 * Holds a one-time startup flag for TTAdSdk. init must run before get, because get throws a
 * RuntimeException while the flag is false. init builds the SDK configuration from EnvUtil's app
 * id and the app_name string resource.
 */
package com.talroro.weather.ad

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.talroro.weather.R
import com.talroro.weather.util.EnvUtil
import com.talroro.weather.util.MisUtil

/**
 * @description: 广告管理类
 */
object TTAdManagerHolder {

    /**
     * Set only after TTAdSdk.init returns, so if init throws, the flag stays false and get keeps
     * throwing.
     */
    private var initFinished = false
    fun get(): TTAdManager {
        if (!initFinished) {
            throw RuntimeException("TTAdSdk is not init, please check.")
        }
        return TTAdSdk.getAdManager()
    }

    fun init(context: Context) {
        doInit(context)
    }

    private fun doInit(context: Context) {
        // Once the flag is set, later init calls do nothing and keep the first configuration.
        if (!initFinished) {
            TTAdSdk.init(context, buildConfig())
            initFinished = true
        }
    }

    private fun buildConfig(): TTAdConfig {
        return TTAdConfig.Builder()
            .appId(EnvUtil.ttAdAppId)
            .appName(MisUtil.getString(R.string.app_name))
            .useTextureView(true)
            .allowShowNotify(true)
            .debug(true)
            .directDownloadNetworkType(4)
            .needClearTaskReset()
            .supportMultiProcess(false)
            .build()
    }
}
