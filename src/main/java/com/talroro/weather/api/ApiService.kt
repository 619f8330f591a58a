/*
 * Declares Retrofit suspend GET calls for the weather, hourly, suggestion and location-search
 * endpoints; each takes one query string and returns the raw response body for the caller to
 * parse.
 */
package com.talroro.weather.api

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    @GET("weather-v2")
    suspend fun reqWeatherHome(@Query(CITY) city: String): ResponseBody

    @GET("weather-hourly")
    suspend fun reqWeatherHourly(@Query(CITY) city: String): ResponseBody

    @GET("suggestions")
    suspend fun reqWeatherSuggestions(@Query(CITY) city: String): ResponseBody

    @GET("search-location")
    suspend fun reqLocations(@Query(NAME) keyword: String): ResponseBody

}
