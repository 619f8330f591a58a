/*
 * Creates one shared ReqUtil, using Jackson JSON conversion, when this object is first accessed.
 */
package com.talroro.weather.api

import com.talroro.weather.util.EnvUtil
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

object RetrofitBuilder {

    /**
     * This must stay above reqUtil, because initializers run in order.
     */
    private val BASE_URL = EnvUtil.getDomain() + "/api/"

    val reqUtil = getRetrofit().create(ReqUtil::class.java)

    private fun getRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(JacksonConverterFactory.create())
            .build()
    }
}
