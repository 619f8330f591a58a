/*
 * String constants shared across the app: platform name, default cities for ObjectUtil, the
 * air-quality labels matched by MisUtil.getAirLevelCode, resource type names for getIdentifier,
 * user-facing error messages, event names and distribution channel names. The labels must match
 * the incoming quality text exactly, or getAirLevelCode falls back to level 1.
 */
package com.talroro.weather.util

object StrUtil {
    const val PLATFORM_ANDROID = "android"
    const val DEFAULT_CITY = "杭州"
    const val DEFAULT_CITY_EMULATOR = "齐齐哈尔"

    const val EMPTY_JSON = "{}"

    const val AIR_QUALITY_LEVEL_1 = "优"
    const val AIR_QUALITY_LEVEL_2 = "良"
    const val AIR_QUALITY_LEVEL_3 = "轻度污染"
    const val AIR_QUALITY_LEVEL_4 = "中度污染"
    const val AIR_QUALITY_LEVEL_5 = "重度污染"
    const val AIR_QUALITY_LEVEL_6 = "严重污染"

    const val EXTRA_JSON_STRING = "EXTRA_JSON_STRING"
    const val TYPE_ID = "id"
    const val TYPE_DRAWABLE = "drawable"

    const val MSG_NETWORK_ERROR = "网络异常，请稍后重试"
    const val MSG_DATA_ERROR = "数据异常，请稍后重试"

    const val EVENT_LOAD_HOME = "load_weather_home"
    const val EVENT_LOAD_24HOURS = "load_weather_24hours"
    const val EVENT_LOAD_15DAYS = "load_weather_15days"
    const val EVENT_LOAD_SUGGESTIONS = "load_suggestions"

    const val CHANNEL_XIAOMI = "XiaoMi"
    const val CHANNEL_HUAWEI = "HuaWei"
    const val CHANNEL_VIVO = "VIVO"
    const val CHANNEL_OPPO = "OPPO"
    const val CHANNEL_YINGYONGBAO = "YingYongBao"
}
