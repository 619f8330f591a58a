/*
 * Status codes: BaseResponse.isSuccessful treats only STATUS_SUCCESS, which is 0, as success.
 */
package com.talroro.weather.model

const val STATUS_SUCCESS = 0
const val STATUS_FAILURE = 100
