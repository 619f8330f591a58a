/*
 * Wraps an AMap location client that requests high-accuracy fixes and reports one outcome per
 * start. The constructor registers this object as listener and applies the options, so
 * startMapLocation can be called right away. A successful fix goes to the callback; a failure is
 * logged, with a toast for a permission error. The client is stopped either way. getCity turns a
 * fix into a city name.
 */
package com.talroro.weather.location

import android.content.Context
import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.talroro.weather.util.MisUtil

class LocationHelper(
    val context: Context,
    private val callback: LocationCallback
) : AMapLocationListener {

    /**
     * 定位服务客户端
     */
    private val client: AMapLocationClient = AMapLocationClient(context)

    init {
        client.setLocationListener(this)
        val option = AMapLocationClientOption().apply {
            // 设置定位模式为高精度模式
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // 设置定位间隔为2秒
            interval = 2000
        }
        client.setLocationOption(option)
    }

    /**
     * 启动定位
     */
    fun startMapLocation() {

        // Skips starting a client that is already running.
        if (!client.isStarted) {
            client.startLocation()
        }
    }

    /**
     * 结束定位
     */
    private fun stopMapLocation() {
        client.stopLocation()
    }

    /**
     * 定位结果回调函数
     */
    override fun onLocationChanged(location: AMapLocation) {
        if (location.errorCode == AMapLocation.LOCATION_SUCCESS) {
            callback.onLocationSuccess(location)
            // Stopping here turns the repeating interval into a single fix per start.
            stopMapLocation()
        } else {
            //定位失败
            Log.e(
                "AmapError", "location Error, " +
                        "ErrCode:" + location.errorCode + ", errInfo:" + location.errorInfo
            )

            // Only the location permission error shows a toast; other errors are just logged.
            if (location.errorCode == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
                MisUtil.showToastNormal("定位服务没有开启，请打开手机的定位服务开关")
            }

            stopMapLocation()
        }
    }



    companion object {

        /**
         * Falls back to the province when city is null or blank; for example, city "" with
         * province X returns X. It returns null if the province is also null.
         */
        fun getCity(location: AMapLocation): String? {
            val city = location.city.let {
                if (it.isNullOrBlank()) {
                    location.province
                } else {
                    it
                }
            }
            // Shortens the full Hong Kong region name, and other names pass through unchanged.
            return if (city == "香港特别行政区") {
                "香港"
            } else {
                city
            }
        }

    }
}
