/*
 * Turns GDT's native express ad listener into two caller lambdas: one gets each non-empty batch of
 * loaded ads and one runs when the user closes an ad. Every other listener event does nothing
 * here, so no-ad, render and click events call neither lambda.
 */
package com.talroro.weather.ad

import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError

/**
 * @description: GDT广告工具类
 */
object GDTAdUtil {

    fun adListener(onADClosed: () -> Unit, onADLoaded: (adList: List<NativeExpressADView>) -> Unit): NativeExpressAD.NativeExpressADListener {
        return object : NativeExpressAD.NativeExpressADListener {
            override fun onADLoaded(adList: MutableList<NativeExpressADView>?) {
                // A null or empty batch returns early, so onADLoaded is only ever called with at
                // least one ad.
                if (adList == null || adList.size == 0) return
                onADLoaded(adList)
            }

            override fun onRenderFail(adView: NativeExpressADView) {

            }

            override fun onNoAD(error: AdError) {

            }

            override fun onADExposure(adView: NativeExpressADView) {

            }

            override fun onADClosed(adView: NativeExpressADView) {
                onADClosed()
            }

            override fun onADLeftApplication(adView: NativeExpressADView) {

            }

            override fun onADClicked(adView: NativeExpressADView) {

            }

            override fun onADOpenOverlay(adView: NativeExpressADView) {

            }

            override fun onRenderSuccess(adView: NativeExpressADView) {
            }

            override fun onADCloseOverlay(adView: NativeExpressADView) {

            }

        }
    }

}
