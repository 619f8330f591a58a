package com.talroro.weather.util

object EnvUtil {
    val ttAdAppId = "YOUR_TT_AD_APP_ID"

    /**
     * The API server; runs and tests point it elsewhere with the system property weather.domain.
     */
    fun getDomain(): String {
        return System.getProperty("weather.domain", "https://www.weather-app.example")
    }

    fun isTestEnv(): Boolean {
        return System.getProperty("weather.testEnv") == "true"
    }

    fun getUmengAppKey(): String {
        return "YOUR_UMENG_APP_KEY"
    }

    fun getUmengPushSecret(): String {
        return "YOUR_UMENG_PUSH_SECRET"
    }
}
