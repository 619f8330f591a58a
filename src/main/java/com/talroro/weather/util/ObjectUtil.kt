/*
 * Builds fallback Location objects from fixed StrUtil city names, with a second variant named for
 * emulator use.
 */
package com.talroro.weather.util

import com.talroro.weather.model.Location
import com.talroro.weather.util.StrUtil.DEFAULT_CITY
import com.talroro.weather.util.StrUtil.DEFAULT_CITY_EMULATOR

object ObjectUtil {
    fun getDefaultLocation() : Location {
        return Location(DEFAULT_CITY)
    }

    fun getDefaultLocationEmulator() : Location {
        return Location(DEFAULT_CITY_EMULATOR)
    }
}
