/*
 * Converts app models to JSON text and back with one shared Jackson ObjectMapper. Writing lets
 * Jackson's exceptions through. Every read goes through readOrNull, which turns any exception,
 * including malformed or mistyped JSON, into null.
 */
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
        return readOrNull(json, object : TypeReference<Location>() {})
    }

    fun transformToLocationList(json: String): List<Location>? {
        // The anonymous TypeReference subclass keeps the element type, so Jackson builds Location
        // objects instead of plain maps.
        return readOrNull(json, object : TypeReference<List<Location>>() {})
    }

    fun transformToWeatherList(json: String): List<Weather>? {
        return readOrNull(json, object : TypeReference<List<Weather>>() {})
    }

    private fun <T> readOrNull(json: String, type: TypeReference<T>): T? {
        return try {
            mapper.readValue(json, type)
        } catch (e: Exception) {
            null
        }
    }
}
