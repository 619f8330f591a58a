package com.talroro.weather.util

import java.util.Date

object DateTimeUtil {
    /**
     * Whole seconds from earlier to later; negative when later is the earlier date.
     */
    fun secondsOffset(later: Date, earlier: Date): Long {
        return (later.time - earlier.time) / 1000
    }
}
