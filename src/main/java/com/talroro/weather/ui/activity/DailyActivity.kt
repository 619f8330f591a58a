/*
 * Shows a list of daily weather entries, parsed from a JSON string in the launching intent, with
 * one ad banner added as a list header. onCreate parses the data and starts an automatic refresh.
 * onRefresh builds the list once through configList, then asks for one ad from either the GDT or
 * the TT network, based on the shared promotion info. Both ad loaders put their view into
 * adContainer, which configList assigns, so the list must be set up before any ad request. Closing
 * an ad removes the header and stops later loads, and onDestroy releases whichever ad views are
 * still held.
 */
package com.talroro.weather.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.talroro.weather.R
import com.talroro.weather.ad.GDTAdUtil
import com.talroro.weather.ad.TTAdManagerHolder
import com.talroro.weather.ad.TTAdUtil
import com.talroro.weather.adapter.DailyListAdapter
import com.talroro.weather.model.AD_TYPE_GDT
import com.talroro.weather.model.Weather
import com.talroro.weather.util.JsonUtil
import com.talroro.weather.util.MisUtil
import com.talroro.weather.util.ShareInfoUtil
import com.talroro.weather.util.StrUtil.EVENT_LOAD_15DAYS
import com.talroro.weather.util.StrUtil.EXTRA_JSON_STRING
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_daily.*

class DailyActivity : BaseActivity(), OnRefreshListener {
    private lateinit var header: View

    // Lets configList add the adapter and header only once, even though onRefresh runs on every
    // pull.
    private var listConfigFinished = false
    private lateinit var values: Array<Weather>
    private lateinit var mTTAdNative: TTAdNative
    private var mGDTAdView: NativeExpressADView? = null
    private lateinit var adContainer: ViewGroup
    private lateinit var mGDTExpressAd: NativeExpressAD
    var mTTExpressAd: TTNativeExpressAd? = null
    // Set by closeAd. Once it is true, both refresh functions return early, so this activity
    // instance loads no further ads.
    private var adClosed = false

    private fun setupBgColor() {
        val drawable = ContextCompat.getDrawable(this, R.drawable.bg_weather)
        container.background = drawable
    }

    // Both ad networks use this as their close or dislike callback. It removes the whole header
    // from the list rather than only emptying the container.
    fun closeAd() {
        listView?.removeHeaderView(header)
        adClosed = true
    }

    private fun refreshGDTAd(posId: String) {
        if (!MisUtil.isTheRightTimeForAd() || adClosed) {
            return
        }
        val adSize = ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT)

        val adListener = GDTAdUtil.adListener({ closeAd() }, { adList ->
            mGDTAdView?.destroy()
            if (adContainer.visibility != View.VISIBLE) {
                adContainer.visibility = View.VISIBLE
            }
            if (adContainer.childCount > 0) {
                adContainer.removeAllViews()
            }
            // loadAD(1) below asks for a single ad, so only the first entry is used.
            val nativeExpressADView = adList[0]
            mGDTAdView = nativeExpressADView
            adContainer.addView(nativeExpressADView)
            nativeExpressADView.render()
        })
        mGDTExpressAd = NativeExpressAD(this, adSize, posId, adListener)
        mGDTExpressAd.loadAD(1)
    }

    private fun refreshTTAd(positionId: String) {
        if (!MisUtil.isTheRightTimeForAd() || adClosed) {
            return
        }
        val adSlot = TTAdUtil.adSlot(positionId)
        // This first callback only empties the container. Unlike the GDT path, it leaves the
        // header in the list and adClosed unchanged.
        val adListener = TTAdUtil.adListener({
            adContainer.removeAllViews()
        }, { adList ->
            val expressAd = adList[0]
            mTTExpressAd = expressAd
            // The view that gets shown arrives through this callback, not from adList, so the
            // container is filled here.
            TTAdUtil.bindInteractionListener(expressAd, { view ->
                if (adContainer.visibility != View.VISIBLE) {
                    adContainer.visibility = View.VISIBLE
                }
                if (adContainer.childCount > 0) {
                    adContainer.removeAllViews()
                }
                adContainer.addView(view)
            })
            TTAdUtil.bindDislikeCallback(expressAd, this, { closeAd() })
            expressAd.render()
        })
        mTTAdNative.loadNativeExpressAd(adSlot, adListener)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        MobclickAgent.onEvent(this, EVENT_LOAD_15DAYS)
        // The refresh is finished at once, because nothing here reloads the weather data; only the
        // list setup and the ad request follow.
        refreshLayout.finishRefresh()
        // This must run before either ad request, since adContainer is lateinit and is assigned
        // only in configList.
        configList()

        val promotionInfo = ShareInfoUtil.promotionInfo
        if (promotionInfo != null) {
            val adInfo = promotionInfo.getAdInfo()
            // Any ad type other than AD_TYPE_GDT goes to the TT network. With no promotion info,
            // no ad is requested.
            if (adInfo.adType == AD_TYPE_GDT) {
                refreshGDTAd(adInfo.positionId)
            } else {
                refreshTTAd(adInfo.positionId)
            }
        }
    }

    private fun configList() {
        if (!listConfigFinished) {
            listConfigFinished = true

            val adapter = DailyListAdapter(this, values)
            header = LayoutInflater.from(this).inflate(R.layout.ad_banner, null)
            listView.addHeaderView(header)
            adContainer = findViewById(R.id.ad_container)
            listView.adapter = adapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily)
        refreshLayout.setOnRefreshListener(this)

        MisUtil.configRefreshLayout(refreshLayout)
        MisUtil.configRefreshHeader(refreshLayout, this)
        toolbar.setTitle(R.string.title_daily)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Both non-null assertions make the activity crash if the extra is missing or cannot be
        // turned into a list.
        val jsonString = intent.getStringExtra(EXTRA_JSON_STRING)!!
        val weatherList = JsonUtil.transformToWeatherList(jsonString)!!
        values = weatherList.toTypedArray()
        // Triggers onRefresh, which is what first builds the list and requests an ad.
        refreshLayout.autoRefresh()
        setupBgColor()

        mTTAdNative = TTAdManagerHolder.get().createAdNative(this)
    }

    override fun onDestroy() {
        // Either reference may be null if no ad of that network was loaded.
        mGDTAdView?.destroy()
        mTTExpressAd?.destroy()
        super.onDestroy()
    }
}
