/*
 * Declares the backend's HTTP GET endpoints for Retrofit, each a suspend call that returns the raw
 * Response, so callers check success and body themselves. The constants are the query parameter
 * names.
 */
package com.talroro.weather.api

import com.talroro.weather.model.BaseResponse
import com.talroro.weather.model.LocationResponse
import com.talroro.weather.model.PromotionInfoResponse
import com.talroro.weather.model.SuggestionResponse
import com.talroro.weather.model.WeatherHourlyResponse
import com.talroro.weather.model.WeatherResponse
import com.talroro.weather.util.StrUtil.PLATFORM_ANDROID
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

const val UUID = "uuid"

const val FIRST_LAUNCH_DATE = "firstLaunchDate"

const val NAME = "name"

const val CITY = "city"

const val PLATFORM = "platform"

interface ReqUtil {
    /**
     * Paths have no leading slash, so they resolve under the base URL's /api/ segment; for
     * example, weather-v2 becomes the domain plus /api/weather-v2.
     */
    @GET("search-location")
    suspend fun reqLocations(@Query(NAME) keyword: String): Response<LocationResponse>

    @GET("weather-v2")
    suspend fun reqWeatherHome(@Query(CITY) city: String): Response<WeatherResponse>

    @GET("suggestions-v2")
    suspend fun reqWeatherSuggestions(@Query(CITY) city: String): Response<SuggestionResponse>

    @GET("weather-hourly")
    suspend fun reqWeatherHourly(@Query(CITY) city: String): Response<WeatherHourlyResponse>

    @GET("pr-info-v4")
    suspend fun reqPromotion(): Response<PromotionInfoResponse>

    /**
     * Callers may omit platform, which then defaults to PLATFORM_ANDROID.
     */
    @GET("daily-track")
    suspend fun reqDailyTrack(
        @Query(UUID) uuid: String,
        @Query(FIRST_LAUNCH_DATE) firstLaunchDate: String,
        @Query(PLATFORM) platform: String = PLATFORM_ANDROID
    ): Response<BaseResponse>

}
