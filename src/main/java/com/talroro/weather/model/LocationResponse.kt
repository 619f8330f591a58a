/*
 * A location list response; as a data class, its equals ignores the inherited status and message.
 */
package com.talroro.weather.model

data class LocationResponse @JvmOverloads constructor(var result: List<Location> = emptyList())
    : BaseResponse()
