/*
 * Fetches weather suggestions for a location's name on the IO dispatcher and exposes the outcome
 * as LiveData holding one LiveResult: the suggestion list or a fixed network error message.
 */
package com.talroro.weather.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talroro.weather.api.LiveResult
import com.talroro.weather.api.RetrofitBuilder
import com.talroro.weather.model.Location
import com.talroro.weather.model.Suggestion
import com.talroro.weather.util.StrUtil.MSG_NETWORK_ERROR
import kotlinx.coroutines.Dispatchers

class SuggestionsViewModel : ViewModel() {
    fun reqWeatherSuggestions(location: Location): LiveData<LiveResult<List<Suggestion>>> {
        return liveData(Dispatchers.IO) {
            try {
                val response = RetrofitBuilder.reqUtil.reqWeatherSuggestions(location.name)
                // A null response body makes the !! throw, so that case is also reported through
                // the catch below as the network error.
                emit(LiveResult.Success(response.body()!!.result))
            } catch (e: Exception) {
                // Every exception maps to the same message, so callers cannot tell the causes
                // apart.
                emit(LiveResult.Error(MSG_NETWORK_ERROR))
            }
        }
    }
}
