/*
 * Calls the rules behind ads and home columns directly, with no screen launched: ad picking in
 * PromotionInfo, MisUtil's air levels and suffix removal, and MisUtil's ad timing. The ad-timing
 * test sets the weather.testEnv property and the first launch date, and puts the property back
 * afterward.
 */
package com.talroro.weather

import com.talroro.weather.model.PromotionInfo
import com.talroro.weather.util.DataUtil
import com.talroro.weather.util.MisUtil
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the ads and the home columns rest on: ad policies, air levels, suffixes, the ad time. */
class RulesTest : AppTest() {
    @Test
    fun adPoliciesAndRoundRobin() {
        // Makes three calls on one PromotionInfo: policy 1 always gives GDT and 2 always gives TT,
        // while 3 alternates starting with GDT and 4 alternates starting with TT.
        fun picks(policy: Int) = PromotionInfo("app", "g1", "t1", policy).let { p ->
            List(3) { p.getAdInfo().let { "${it.adType}:${it.positionId}" } }
        }
        assertEquals(listOf("GDT:g1", "GDT:g1", "GDT:g1"), picks(1))
        assertEquals(listOf("TT:t1", "TT:t1", "TT:t1"), picks(2))
        assertEquals(listOf("GDT:g1", "TT:t1", "GDT:g1"), picks(3))
        assertEquals(listOf("TT:t1", "GDT:g1", "TT:t1"), picks(4))
    }

    @Test
    fun airLevelsAndSuffix() {
        val levels = listOf("优", "良", "轻度污染", "中度污染", "重度污染", "严重污染", "未知", "")
        // Unknown or empty text maps to 1, the same level as 优.
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 1, 1), levels.map { MisUtil.getAirLevelCode(it) })
        assertEquals("杭州", MisUtil.removeSuffix("杭州市", "市"))
        // 市 is removed only from the end, so 市中区 stays unchanged.
        assertEquals("市中区", MisUtil.removeSuffix("市中区", "市"))
    }

    @Test
    fun adTimeAfterThreeDaysOrInTestEnv() {
        val env = System.getProperty("weather.testEnv")
        // 259200000 ms is 3 × 86400000, which is three days.
        val threeDays = 259200000L
        fun firstLaunchedAgo(ms: Long) = DataUtil.saveFirstLaunchDate(Date(System.currentTimeMillis() - ms))
        try {
            System.setProperty("weather.testEnv", "true")
            // In the test environment the ad is off until a first launch date is saved. Once it is
            // saved, the ad is on at once.
            assertFalse(MisUtil.isTheRightTimeForAd())
            firstLaunchedAgo(0)
            assertTrue(MisUtil.isTheRightTimeForAd())
            System.clearProperty("weather.testEnv")
            assertFalse(MisUtil.isTheRightTimeForAd())
            // Outside the test environment the ad turns on one minute after three days, and stays
            // off one minute before.
            firstLaunchedAgo(threeDays - 60000)
            assertFalse(MisUtil.isTheRightTimeForAd())
            firstLaunchedAgo(threeDays + 60000)
            assertTrue(MisUtil.isTheRightTimeForAd())
        } finally {
            // The property is restored so other tests see their own setting.
            if (env == null) System.clearProperty("weather.testEnv") else System.setProperty("weather.testEnv", env)
        }
    }
}
