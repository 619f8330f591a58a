/*
 * Fetches the home weather for a location and reports daily usage. Each request is wrapped in a
 * fresh LiveData whose block runs on the IO dispatcher once it is observed and emits a single
 * LiveResult. Failures become LiveResult.Error carrying either the server's message or a shared
 * data or network message.
 */
package com.talroro.weather.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talroro.weather.api.LiveResult
import com.talroro.weather.api.RetrofitBuilder
import com.talroro.weather.model.BaseResponse
import com.talroro.weather.model.Location
import com.talroro.weather.model.Weather
import com.talroro.weather.util.StrUtil.MSG_DATA_ERROR
import com.talroro.weather.util.StrUtil.MSG_NETWORK_ERROR
import kotlinx.coroutines.Dispatchers

class HomeViewModel: ViewModel() {

    fun reqWeatherHome(location: Location): LiveData<LiveResult<List<Weather>>> = liveData(Dispatchers.IO) {
        try {
            // Only the location's name is sent.
            val resp = RetrofitBuilder.reqUtil.reqWeatherHome(location.name)
            val body = resp.body()
            // There are three outcomes: no body gives the data error, a body flagged unsuccessful
            // passes on its own message, and a thrown exception gives the network error.
            if (body != null) {
                if (body.isSuccessful) {
                    emit(LiveResult.Success(body.result))
                } else {
                    emit(LiveResult.Error(body.message))
                }
            } else {
                emit(LiveResult.Error(MSG_DATA_ERROR))
            }
        } catch (e: Exception) {
            emit(LiveResult.Error(MSG_NETWORK_ERROR))
        }
    }

    // 上报访问数据
    fun reqDailyTrack(uuid: String, firstLaunchDate: String): LiveData<LiveResult<BaseResponse>> = liveData(Dispatchers.IO) {
        try {
            val response = RetrofitBuilder.reqUtil.reqDailyTrack(uuid, firstLaunchDate)
            // The whole BaseResponse is passed on, so the observer reads its status. A missing
            // body throws here and ends in the network error.
            emit(LiveResult.Success(response.body()!!))
        } catch (e: Exception) {
            emit(LiveResult.Error(MSG_NETWORK_ERROR))
        }
    }
}
