/*
 * Carries WeatherHourly entries on top of BaseResponse; result starts empty, never null.
 */
package com.talroro.weather.model

data class WeatherHourlyResponse(
    var result : List<WeatherHourly> = emptyList()
) : BaseResponse(){

}
