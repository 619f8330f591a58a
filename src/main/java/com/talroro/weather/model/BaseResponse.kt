/*
 * Shared status and message for server responses; a fresh instance has status 0, so it reports
 * success.
 */
package com.talroro.weather.model

open class BaseResponse(
        var status: Int = 0,
        var message: String = ""
) {
    val isSuccessful: Boolean
        get() = status == STATUS_SUCCESS
}
