/*
 * Wraps the PromotionInfo found under the android key; it stays null when that key is absent.
 */
package com.talroro.weather.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class PromotionInfoWrapper @JvmOverloads constructor(var android: PromotionInfo? = null)
