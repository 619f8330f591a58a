/*
 * Searches for locations matching a keyword. One LiveResult is emitted from a LiveData whose
 * request runs on the IO dispatcher once it is observed.
 */
package com.talroro.weather.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talroro.weather.api.LiveResult
import com.talroro.weather.api.RetrofitBuilder
import com.talroro.weather.model.Location
import com.talroro.weather.util.StrUtil.MSG_NETWORK_ERROR
import kotlinx.coroutines.Dispatchers

class LocationSearchableViewModel: ViewModel() {

    fun reqLocations(keyword: String): LiveData<LiveResult<List<Location>>> = liveData(Dispatchers.IO) {
        try {
            val resp = RetrofitBuilder.reqUtil.reqLocations(keyword)
            // A missing body throws here and, like any failed call, ends in the shared network
            // error message.
            emit(LiveResult.Success(resp.body()!!.result))
        } catch (e: Exception) {
            emit(LiveResult.Error(MSG_NETWORK_ERROR))
        }
    }
}
