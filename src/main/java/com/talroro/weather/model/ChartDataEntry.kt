/*
 * A mutable chart point: x and y coordinates plus the text to display for it.
 */
package com.talroro.weather.model

class ChartDataEntry(var x: Float, var y: Float, var displayValue: String)
