/*
 * Models a city for searching and listing. Jackson reads name and adcode from JSON, and the
 * @JsonIgnore getters keep UI state and derived values out of serialized output. hotLocations
 * builds a fixed list flagged isHot, and sectionTitle carries a group heading. shortName and
 * jsonString are recomputed from the current fields on every read.
 */
package com.talroro.weather.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.talroro.weather.util.JsonUtil
import com.talroro.weather.util.MisUtil

/**
 * Only name is in the primary constructor, so equals, hashCode, copy and toString ignore adcode,
 * sectionTitle and isHot, and two entries with the same name are equal. Unknown JSON fields are
 * skipped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Location @JvmOverloads constructor(var name: String = "") {
    var adcode: String = ""
    @get: JsonIgnore
    var sectionTitle: String = ""
    @get: JsonIgnore
    var isHot = false

    constructor(name: String, isHot: Boolean) : this(name) {
        this.isHot = isHot
    }

    @get: JsonIgnore
    /**
     * Passes name and the suffix 市 to MisUtil.removeSuffix on each access, so it follows later
     * changes to name.
     */
    val shortName: String
        get() = MisUtil.removeSuffix(name, "市")

    @get: JsonIgnore
    /**
     * The ignore marker keeps this derived string out of Jackson's serialized output.
     */
    val jsonString: String
        get() = JsonUtil.transformToJsonString(this)

    companion object {
        const val SECTION_TITLE_ADDED = "已添加城市"

        // Builds a new list on each call, so a caller can modify it without affecting others.
        fun hotLocations(): List<Location> {
            val locations = ArrayList<Location>()
            val location = Location("北京", true)
            // Only the first of the 18 entries carries the section title; the rest keep an empty
            // title.
            location.sectionTitle = "热门城市"

            locations.add(location)
            locations.add(Location("上海", true))
            locations.add(Location("广州", true))
            locations.add(Location("深圳", true))
            locations.add(Location("天津", true))
            locations.add(Location("南京", true))
            locations.add(Location("杭州", true))
            locations.add(Location("合肥", true))
            locations.add(Location("武汉", true))
            locations.add(Location("重庆", true))
            locations.add(Location("成都", true))
            locations.add(Location("厦门", true))
            locations.add(Location("长沙", true))
            locations.add(Location("郑州", true))
            locations.add(Location("西安", true))
            locations.add(Location("济南", true))
            locations.add(Location("沈阳", true))
            locations.add(Location("长春", true))

            return locations
        }
    }
}
