/*
 * Holds shared display strings, resource type names, an extra key, an empty JSON literal and
 * default city names, plus a helper that strips a trailing 市 from city names.
 */
package com.talroro.weather.util

object StringUtil {
    const val AIR_QUALITY_LEVEL_1 = "优"
    const val AIR_QUALITY_LEVEL_2 = "良"
    const val AIR_QUALITY_LEVEL_3 = "轻度污染"
    const val AIR_QUALITY_LEVEL_4 = "中度污染"
    const val AIR_QUALITY_LEVEL_5 = "重度污染"
    const val AIR_QUALITY_LEVEL_6 = "严重污染"

    const val NETWORK_ERROR_MSG = "网络异常，请稍后重试"
    const val DATA_ERROR_MSG = "数据异常，请稍后重试"

    const val DEF_TYPE_DRAWABLE = "drawable"
    const val DEF_TYPE_ID = "id"

    const val EXTRA_JSON_STRING = "EXTRA_JSON_STRING"
    const val EMPTY_JSON = "{}"

    const val DEFAULT_CITY = "杭州"
    const val DEFAULT_CITY_EMULATOR = "齐齐哈尔"

    /**
     * Strips the suffix once, and only when present: shortCityName("杭州市") gives "杭州", while "杭州"
     * comes back unchanged.
     */
    private fun removeSuffix(target: String, suffix: String): String {
        var result = target
        if (target.endsWith(suffix)) {
            result = target.substring(0, target.length - suffix.length)
        }
        return result
    }

    fun shortCityName(city: String) = removeSuffix(city, "市")
}
