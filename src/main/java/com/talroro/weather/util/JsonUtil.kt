package com.talroro.weather.util

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.talroro.weather.model.Location
import com.talroro.weather.model.Weather

object JsonUtil {
    private val mapper = ObjectMapper()

    fun transformToJsonString(value: Any): String {
        return mapper.writeValueAsString(value)
    }

    /**
     * Each transform returns null when the JSON can't be read.
     */
    fun transformToLocation(json: String): Location? {
        return try {
            mapper.readValue(json, Location::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun transformToLocationList(json: String): List<Location>? {
        return try {
            mapper.readValue(json, object : TypeReference<List<Location>>() {})
        } catch (e: Exception) {
            null
        }
    }

    fun transformToWeatherList(json: String): List<Weather>? {
        return try {
            mapper.readValue(json, object : TypeReference<List<Weather>>() {})
        } catch (e: Exception) {
            null
        }
    }
}
