/*
 * Holds ad settings parsed from JSON and picks which ad network to show next. getAdInfo checks
 * adPolicy on each call: 1 and 2 fix the network, while 3 and any other value alternate using a
 * per-instance flag that each call flips. The flags are not constructor properties, so copy and
 * equality ignore them and a copy restarts its rotation.
 */
package com.talroro.weather.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

const val AD_TYPE_GDT = "GDT"
const val AD_TYPE_TT = "TT"
const val AD_POLICY_GDT = 1
const val AD_POLICY_TT = 2
const val AD_POLICY_ROUND_ROBIN_GDT = 3
const val AD_POLICY_ROUND_ROBIN_TT = 4

@JsonIgnoreProperties(ignoreUnknown = true)
data class PromotionInfo(var gdtAppId: String = "",
                         var gdtPositionId: String = "",
                         var ttPositionId: String = "",
                         var adPolicy: Int = AD_POLICY_ROUND_ROBIN_GDT) {

    private var showGDTAd = true
    private var showTTAd = true

    private val gdtAdInfo: AdInfo
        get() = AdInfo(AD_TYPE_GDT, gdtPositionId)

    private val ttAdInfo: AdInfo
        get() = AdInfo(AD_TYPE_TT, ttPositionId)

    fun getAdInfo(): AdInfo {
        if (adPolicy == AD_POLICY_GDT) {
            return gdtAdInfo
        } else if (adPolicy == AD_POLICY_TT) {
            return ttAdInfo
        } else if (adPolicy == AD_POLICY_ROUND_ROBIN_GDT) {
            // Policy 3, the default, starts with GDT: successive calls return GDT, TT, GDT, TT.
            if (showGDTAd) {
                showGDTAd = false
                return gdtAdInfo
            } else {
                showGDTAd = true
                return ttAdInfo
            }
        } else {
            if (showTTAd) {
                showTTAd = false
                return ttAdInfo
            } else {
                showTTAd = true
                return gdtAdInfo
            }
        }
    }

}
