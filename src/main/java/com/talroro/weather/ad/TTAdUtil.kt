/*
 * Builds the request slot and callback objects for TTAdSdk native express ads, turning SDK
 * interfaces into lambdas. Callers use adSlot to describe a load and adListener to receive the
 * loaded ads. For each ad, bindInteractionListener hands back the rendered View and
 * bindDislikeCallback reports a dismissal. In the test environment, load and render failures also
 * show a toast with the SDK's code and message.
 */
package com.talroro.weather.ad

import android.app.Activity
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.talroro.weather.util.EnvUtil
import com.talroro.weather.util.MisUtil

/**
 * 穿山甲广告工具类
 */
object TTAdUtil {

    /**
     * AdSlot
     */
    fun adSlot(codeId: String): AdSlot {
        // Each load asks for one ad as wide as the screen in dp. A height of 0 lets the SDK size
        // the height to the content.
        return AdSlot.Builder()
            .setCodeId(codeId) //广告位id
            .setSupportDeepLink(true)
            .setAdCount(1) //请求广告数量
            .setExpressViewAcceptedSize(
                MisUtil.screenWidthDp().toFloat(),
                0F
            ) //期望模板广告view的size,单位dp，高度为0时，代表高度自适应
            .build()
    }

    /**
     * NativeExpressAdListener
     *
     * @param onError 广告加载失败
     * @param onAdLoad 广告加载成功回调
     */
    fun adListener(onError: () -> Unit, onAdLoad: (List<TTNativeExpressAd>) -> Unit): TTAdNative.NativeExpressAdListener {
        return object : TTAdNative.NativeExpressAdListener {
            //广告加载回调
            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                // A null or empty result is dropped without calling either lambda, so onAdLoad
                // only sees non-empty lists.
                if (ads == null || ads.size == 0) return
                onAdLoad(ads)
            }

            //当广告加载失败时的回调
            override fun onError(code: Int, message: String?) {
                // The caller's onError runs in every environment. The toast is added only in the
                // test environment.
                onError()
                if (EnvUtil.isTestEnv()) {
                    MisUtil.showToastNormal("onError: $code, $message")
                }
            }

        }
    }

    /**
     * ExpressAdInteractionListener
     */
    fun bindInteractionListener(ad: TTNativeExpressAd, onRenderSuccess: (view: View) -> Unit) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdShow(view: View, type: Int) {

            }

            override fun onAdClicked(view: View, type: Int) {

            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                // Only the rendered View is passed on. The width and height reported by the SDK
                // are discarded.
                onRenderSuccess(view)
            }

            // A render failure calls no caller lambda, so the caller never receives a View for
            // that ad.
            override fun onRenderFail(view: View, msg: String, code: Int) {
                if (EnvUtil.isTestEnv()) {
                    MisUtil.showToastNormal("onRenderFail: $code, $msg")
                }
            }

        })
    }

    /**
     * DislikeCallback
     */
    fun bindDislikeCallback(ad: TTNativeExpressAd, activity: Activity, onClose: () -> Unit) {
        ad.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
            override fun onCancel() {

            }

            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                // Any dislike choice closes the ad, whatever position, value or enforce say.
                // Cancelling leaves it shown.
                onClose()
            }

            override fun onShow() {

            }
        })
    }

}
