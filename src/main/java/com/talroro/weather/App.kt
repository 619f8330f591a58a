/*
 * Sets up app-wide services once, when the process starts. It stores itself and its application
 * context in companion properties, registers an activity lifecycle listener, and pre-initializes
 * Umeng analytics. Full Umeng initialization runs only if the stored terms agreement is true;
 * otherwise `umengInit` must be called later. Push setup, the ad SDK and promotion data requests
 * follow, whatever the agreement.
 */
package com.talroro.weather

import android.app.Application
import android.content.Context
import android.util.Log
import com.talroro.weather.ad.TTAdManagerHolder
import com.talroro.weather.util.ALListener
import com.talroro.weather.util.DataUtil
import com.talroro.weather.util.EnvUtil
import com.talroro.weather.util.ShareInfoUtil
import com.talroro.weather.util.StrUtil.CHANNEL_HUAWEI
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent

class App : Application() {

    private val channel = CHANNEL_HUAWEI
    private lateinit var pushAgent: PushAgent

    companion object {
        /**
         * Reading `instance` or `context` before `onCreate` runs throws
         * `UninitializedPropertyAccessException`.
         */
        lateinit var instance: App
            private set

        lateinit var context: Context
            private set

        val TAG = App::class.java.name
    }

    fun umengInit(){
        UMConfigure.init(this, EnvUtil.getUmengAppKey(), channel, UMConfigure.DEVICE_TYPE_PHONE, EnvUtil.getUmengPushSecret())
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = applicationContext

        //Activity的生命周期监听
        registerActivityLifecycleCallbacks(ALListener)

        // Pre-init runs on every start, before the agreement check. It uses the same app key and
        // channel that `umengInit` passes later.
        UMConfigure.preInit(
            this, EnvUtil.getUmengAppKey(),
            channel
        )

        //是否同意隐私策略
        if (DataUtil.fetchTermsAgreed()) {
            //友盟初始化
            umengInit()
        }

        pushAgent = PushAgent.getInstance(this)
        //设置角标数
        pushAgent.setDisplayNotificationNumber(3)
        // Start and end times are both 0:00.
        pushAgent.setNoDisturbMode(0, 0, 0, 0)
        //注册推送服务，每次调用register方法都会回调该接口
        pushAgent.register(object: IUmengRegisterCallback {
            // Runs on each `register` call, so a token is logged every start.
            override fun onSuccess(deviceToken: String) {
                Log.i(TAG, "友盟推送注册成功：deviceToken：-------->  "  + deviceToken)
            }
            override fun onFailure(s: String, s1: String) {
                Log.e(TAG, "友盟推送注册失败：-------->  " + "s:" + s +  ",s1:" + s1)
            }
        })


        //穿山甲广告初始化
        TTAdManagerHolder.init(this)

        //分享数据初始化
        ShareInfoUtil.reqPromotion(applicationContext)

    }

}
