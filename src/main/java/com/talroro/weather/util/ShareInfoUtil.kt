/*
 * Fetches promotion settings once on an IO coroutine in GlobalScope and returns its Job. The
 * android part is stored in promotionInfo, which only this object can write, and it then
 * initializes the GDT ad manager with its app id. Readers see null, or the previous value, until a
 * request succeeds. A null result or android field throws inside the try and ends in the catch.
 */
package com.talroro.weather.util

import android.content.Context
import com.talroro.weather.api.RetrofitBuilder
import com.talroro.weather.model.PromotionInfo
import com.qq.e.comm.managers.GDTADManager
import com.qq.e.comm.managers.setting.GlobalSetting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ShareInfoUtil {
    var promotionInfo: PromotionInfo? = null
        private set

    fun reqPromotion(context: Context) = GlobalScope.launch(Dispatchers.IO) {
        try {
            val promotionInfoResponse = RetrofitBuilder.reqUtil.reqPromotion().body()

            if (promotionInfoResponse != null && promotionInfoResponse.isSuccessful) {
                promotionInfo = promotionInfoResponse.result?.android!!
                promotionInfo?.let {
                    GDTADManager.getInstance().initWith(context, it.gdtAppId)
                    GlobalSetting.setChannel(8)
                }
            }
        } catch (e: Exception) {
            println("sxlh exception: $e")
        }
    }

}
