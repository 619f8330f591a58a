/*
 * The result of an API call, either carried data or an error message.
 */
package com.talroro.weather.api

sealed class LiveResult<out R> {
    data class Success<out T>(val data: T) : LiveResult<T>()
    data class Error(val message: String) : LiveResult<Nothing>()
}
