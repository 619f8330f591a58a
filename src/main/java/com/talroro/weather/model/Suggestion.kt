/*
 * Holds the three text fields of a suggestion, each defaulting to empty; unknown JSON fields are
 * skipped when parsing.
 */
package com.talroro.weather.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Suggestion(var title: String = "",
                      var brief: String = "",
                      var details: String = "")
