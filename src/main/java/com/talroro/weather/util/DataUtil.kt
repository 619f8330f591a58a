/*
 * Keeps the app's state between launches as entries in one private SharedPreferences file: the
 * terms flag, the saved locations, the last requested location, a uuid and the first launch date.
 * Locations are stored as JSON text through JsonUtil. Stored text that can't be parsed reads back
 * as an empty list or null instead of throwing. The date is stored as DATE_FORMAT text in
 * Locale.US and is parsed back the same way. Every write uses apply, which queues the disk write
 * while later reads in the process already see the new value.
 */
package com.talroro.weather.util

import android.content.Context
import android.content.SharedPreferences
import com.talroro.weather.App
import com.talroro.weather.model.Location
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * What the app keeps between launches, in one SharedPreferences file.
 */
object DataUtil {
    private const val PREFS_NAME = "weather_data"
    private const val KEY_TERMS_AGREED = "terms_agreed"
    private const val KEY_ADDED_LOCATIONS = "added_locations"
    private const val KEY_LAST_REQ_LOCATION = "last_req_location"
    private const val KEY_UUID = "uuid"
    private const val KEY_FIRST_LAUNCH_DATE = "first_launch_date"
    private const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

    /**
     * Each access calls getSharedPreferences again through App.context, so App.context must be set
     * before any DataUtil call.
     */
    private val prefs: SharedPreferences
        get() = App.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun fetchTermsAgreed(): Boolean {
        return prefs.getBoolean(KEY_TERMS_AGREED, false)
    }

    fun saveTermsAgreed(agreed: Boolean) {
        prefs.edit().putBoolean(KEY_TERMS_AGREED, agreed).apply()
    }

    fun fetchAddedLocations(): List<Location> {
        // Both a missing key and stored JSON that JsonUtil can't read give an empty list.
        val json = prefs.getString(KEY_ADDED_LOCATIONS, null) ?: return emptyList()
        return JsonUtil.transformToLocationList(json) ?: emptyList()
    }

    /**
     * A location already saved (same name) is not saved twice. Synchronized, as refreshes add from
     * a background thread.
     */
    @Synchronized
    fun addLocation(location: Location) {
        // This is a read-modify-write of the whole list. @Synchronized on the object keeps
        // addLocation and deleteLocation from overwriting each other's result.
        val locations = fetchAddedLocations()
        if (!locations.contains(location)) {
            // The plus operator returns a new list with the location at the end, so the saved
            // order is the order of adding. For example, [杭州市] plus 北京 gives [杭州市, 北京].
            saveAddedLocations(locations + location)
        }
    }

    @Synchronized
    fun deleteLocation(location: Location) {
        // minus drops only the first element equal to location. When nothing matches, the same
        // list is written back unchanged.
        saveAddedLocations(fetchAddedLocations() - location)
    }

    private fun saveAddedLocations(locations: List<Location>) {
        prefs.edit().putString(KEY_ADDED_LOCATIONS, JsonUtil.transformToJsonString(locations)).apply()
    }

    fun fetchLastReqLocation(): Location? {
        val json = prefs.getString(KEY_LAST_REQ_LOCATION, null) ?: return null
        return JsonUtil.transformToLocation(json)
    }

    fun saveLastReqLocation(location: Location) {
        prefs.edit().putString(KEY_LAST_REQ_LOCATION, JsonUtil.transformToJsonString(location)).apply()
    }

    fun fetchUUID(): String? {
        return prefs.getString(KEY_UUID, null)
    }

    fun saveUUID(uuid: String) {
        prefs.edit().putString(KEY_UUID, uuid).apply()
    }

    /**
     * The first launch date as stored, in DATE_FORMAT.
     */
    fun fetchFirstLaunchDateString(): String? {
        return prefs.getString(KEY_FIRST_LAUNCH_DATE, null)
    }

    fun fetchFirstLaunchDate(): Date? {
        val dateString = fetchFirstLaunchDateString() ?: return null
        return try {
            // A new formatter is built for each call, since SimpleDateFormat instances aren't
            // thread-safe. Locale.US keeps the digits and the pattern independent of the device
            // locale.
            SimpleDateFormat(DATE_FORMAT, Locale.US).parse(dateString)
        } catch (e: ParseException) {
            // Text in any other shape reads as no date, the same as never saved.
            null
        }
    }

    fun saveFirstLaunchDate(date: Date) {
        // The format has no milliseconds, so a date read back can be up to 999 ms earlier than the
        // one saved.
        prefs.edit().putString(KEY_FIRST_LAUNCH_DATE, SimpleDateFormat(DATE_FORMAT, Locale.US).format(date)).apply()
    }
}
