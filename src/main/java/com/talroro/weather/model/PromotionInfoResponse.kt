/*
 * A response whose result holds the promotion wrapper; the result is null until it is set.
 */
package com.talroro.weather.model

data class PromotionInfoResponse @JvmOverloads constructor(var result: PromotionInfoWrapper? = null)
    : BaseResponse()
