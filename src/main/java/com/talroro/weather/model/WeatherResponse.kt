/*
 * Carries Weather entries on top of BaseResponse; result starts empty until set.
 */
package com.talroro.weather.model

data class WeatherResponse(
    var result: List<Weather> = emptyList()
) : BaseResponse()
