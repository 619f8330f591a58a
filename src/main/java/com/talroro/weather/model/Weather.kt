package com.talroro.weather.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON keys are skipped instead of failing, and every absent key reads as an empty string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Weather(
    var date: String = "", // 日期
    var weekDate: String = "", // 星期
    var high: String = "", //最高气温
    var highRaw: String = "", //最高气温 取整
    var low: String = "", //最低气温
    var lowRaw: String = "", //最低气温 取整
    var current: String = "",
    var currentDesc: String = "",// 今日气温描述
    var desc: String = "", //气象描述1
    var code: String = "", //气象代码1
    var quality: String = "" //空气质量
) {

}
