/*
 * A callback interface that receives a successful AMap location fix.
 */
package com.talroro.weather.location

import com.amap.api.location.AMapLocation

/**
 * 定位回调
 */
interface LocationCallback {
    fun onLocationSuccess(location: AMapLocation)
}
