/*
 * Carries a list of Suggestion items on top of BaseResponse; result starts empty, never null.
 */
package com.talroro.weather.model

data class SuggestionResponse(
    var result: List<Suggestion> = emptyList()
) : BaseResponse()
