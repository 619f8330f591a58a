package com.talroro.weather.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 逐小时的天气预报
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class WeatherHourly(
    var time: String = "", // 时间
    var text: String = "", // 天气描述
    var code: String = "",  // 天气代码
    var temperature: String = "", // 温度
    var humidity: String = "", // 湿度
    var windDirection: String = "", // 风向
    var windSpeed: String = "" // 风力
) {

}
