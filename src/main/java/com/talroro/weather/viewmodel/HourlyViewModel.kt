/*
 * Loads the hourly forecasts for a location by its name into a LiveData. The request runs on the
 * IO dispatcher once the LiveData is observed, and one LiveResult is emitted.
 */
package com.talroro.weather.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talroro.weather.api.LiveResult
import com.talroro.weather.api.RetrofitBuilder
import com.talroro.weather.model.Location
import com.talroro.weather.model.WeatherHourly
import com.talroro.weather.util.StrUtil.MSG_NETWORK_ERROR
import kotlinx.coroutines.Dispatchers

class HourlyViewModel: ViewModel() {

    fun reqWeatherHourly(location: Location): LiveData<LiveResult<List<WeatherHourly>>> = liveData(Dispatchers.IO) {
        try {
            val resp = RetrofitBuilder.reqUtil.reqWeatherHourly(location.name)
            // The result list is emitted as received. Only an exception, including one from a
            // missing body, yields the network error.
            emit(LiveResult.Success(resp.body()!!.result))
        } catch (e: Exception) {
            emit(LiveResult.Error(MSG_NETWORK_ERROR))
        }
    }
}
