/*
 * Pairs an ad network type with the position id that PromotionInfo.getAdInfo builds for each
 * request.
 */
package com.talroro.weather.model

data class AdInfo(val adType: String, val positionId: String)
