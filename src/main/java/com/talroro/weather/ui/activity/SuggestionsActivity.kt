/*
 * Shows a pull-to-refresh list of weather suggestions for a location passed in as JSON, with an
 * optional ad header above the list. onCreate parses the location and starts an automatic refresh,
 * and onRefresh asks the view model for suggestions and observes the result. A successful result
 * rebuilds the list and requests one ad from one of two ad SDKs, chosen from the promotion info.
 * An error shows a toast. The header and the ad container are created on the first successful
 * load, so ads are only requested after that load, and adClosed stops any later ad loads once the
 * ad is dismissed.
 */
package com.talroro.weather.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.talroro.weather.R
import com.talroro.weather.ad.GDTAdUtil
import com.talroro.weather.ad.TTAdManagerHolder
import com.talroro.weather.ad.TTAdUtil
import com.talroro.weather.adapter.SuggestionsListAdapter
import com.talroro.weather.api.LiveResult
import com.talroro.weather.model.AD_TYPE_GDT
import com.talroro.weather.model.Location
import com.talroro.weather.model.Suggestion
import com.talroro.weather.util.JsonUtil
import com.talroro.weather.util.MisUtil
import com.talroro.weather.util.ShareInfoUtil
import com.talroro.weather.util.StrUtil.EVENT_LOAD_SUGGESTIONS
import com.talroro.weather.util.StrUtil.EXTRA_JSON_STRING
import com.talroro.weather.viewmodel.SuggestionsViewModel
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_suggestions.*

class SuggestionsActivity : BaseActivity(), OnRefreshListener {
    // Set in onCreate from the intent extra; onRefresh requests data only while this is non-null.
    private var location: Location?= null
    private var mGDTExpressAd: NativeExpressAD? = null
    private var mGDTAdView: NativeExpressADView? = null
    var mTTExpressAd: TTNativeExpressAd? = null
    private lateinit var mTTAdNative: TTAdNative
    private lateinit var viewModel: SuggestionsViewModel
    // Once true, both ad refresh methods skip loading for the rest of this activity's life.
    private var adClosed = false
    // Assigned together with header in configWithData, which runs before either ad refresh method,
    // so the ad callbacks can use it.
    private lateinit var adContainer: ViewGroup
    private lateinit var header: View

    private fun setupBgColor() {
        val bgDrawable = ContextCompat.getDrawable(this, R.drawable.bg_weather)
        val containerView = findViewById<ConstraintLayout>(R.id.container)
        containerView.background = bgDrawable
    }

    // Removes the ad banner header and keeps further ads from loading
    fun closeAd() {
        findViewById<ListView>(R.id.listView)?.removeHeaderView(header)
        adClosed = true
    }

    private fun refreshGDTAd(posId: String) {
        // Ads load only when MisUtil allows it at this time and the user has not closed the
        // header.
        if (MisUtil.isTheRightTimeForAd() && !adClosed) {
            val adSize = ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT)
            mGDTExpressAd = NativeExpressAD(this, adSize, posId, GDTAdUtil.adListener({ closeAd() }) { adViewList ->
                mGDTAdView?.destroy()
                if (adContainer.visibility != View.VISIBLE) adContainer.visibility = View.VISIBLE
                if (adContainer.childCount > 0) adContainer.removeAllViews()
                // loadAD(1) requests a single ad, so only the first view in the list is used.
                mGDTAdView = adViewList[0]
                adContainer.addView(mGDTAdView)
                mGDTAdView?.render()
            })
            mGDTExpressAd?.loadAD(1)
        }
    }

    private fun refreshTTAd(positionId: String) {
        if (MisUtil.isTheRightTimeForAd() && !adClosed) {
            val adSlot = TTAdUtil.adSlot(positionId)
            // The first lambda empties the container, and the second receives the loaded ads, of
            // which only the first is shown.
            mTTAdNative.loadNativeExpressAd(adSlot, TTAdUtil.adListener({ adContainer.removeAllViews() }){ ads ->
                val ad = ads[0]
                mTTExpressAd = ad
                TTAdUtil.bindInteractionListener(ad, {  ttAdView ->
                    if (adContainer.visibility != View.VISIBLE) adContainer.visibility = View.VISIBLE
                    if (adContainer.childCount > 0) adContainer.removeAllViews()
                    adContainer.addView(ttAdView)
                })
                // A dislike from the user removes the whole header through closeAd, so no further
                // ads load.
                TTAdUtil.bindDislikeCallback(ad, this, {closeAd()})
                mTTExpressAd?.render()
            })
        }
    }

    private val liveDataObserver = Observer<LiveResult<List<Suggestion>>> {  result ->
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        if (result is LiveResult.Success) {
            configWithData(result.data)
            // Without promotion info no ad is requested; AD_TYPE_GDT selects refreshGDTAd, and any
            // other type selects refreshTTAd.
            ShareInfoUtil.promotionInfo?.getAdInfo()?.let {
                if (it.adType == AD_TYPE_GDT) {
                    refreshGDTAd(it.positionId)
                } else {
                    refreshTTAd(it.positionId)
                }
            }

        } else {
            // Any result that is not Success is treated as an Error.
            val error = result as LiveResult.Error
            MisUtil.showToastNormal(error.message)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        MobclickAgent.onEvent(this, EVENT_LOAD_SUGGESTIONS)
        location?.let {
            // Each refresh starts a new request and observes the returned LiveData with the same
            // observer, bound to this activity's lifecycle.
            viewModel.reqWeatherSuggestions(it).observe(this, liveDataObserver)
        } ?: run {
            // With no location there is nothing to load, so the refresh ends at once.
            refreshLayout.finishRefresh()
        }
    }

    private fun configWithData(data: List<Suggestion>) {
        // A new adapter is built on each load from an array copy of the list.
        val adapter = SuggestionsListAdapter(this, data.toTypedArray())
        // The ad header is added once; closeAd removes that same header.
        if (!::header.isInitialized) {
            header = LayoutInflater.from(this).inflate(R.layout.ad_banner, null)
            findViewById<ListView>(R.id.listView).addHeaderView(header)
            adContainer = findViewById(R.id.ad_container)
        }
        listView.adapter = adapter
    }

    private fun autoRefreshWithLocation(location: Location) {
        this.location = location
        // This triggers onRefresh through the listener that onCreate registers before calling this
        // method.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggestions)
        viewModel = ViewModelProvider(this).get(SuggestionsViewModel::class.java)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.run {
            setOnRefreshListener(this@SuggestionsActivity)
            MisUtil.configRefreshLayout(this)
            MisUtil.configRefreshHeader(this, this@SuggestionsActivity)
        }
        toolbar.setTitle(R.string.title_suggestions)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The activity requires this extra, and !! throws if it is absent.
        val json = intent.getStringExtra(EXTRA_JSON_STRING)!!
        location = JsonUtil.transformToLocation(json)
        autoRefreshWithLocation(location!!)
        setupBgColor()

        // refreshTTAd reads this field, so it must be set before the first successful result
        // arrives.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this)
    }

    override fun onDestroy() {
        // Both ad objects are released here, whichever SDK supplied them.
        mGDTAdView?.destroy()
        mTTExpressAd?.destroy()
        super.onDestroy()
    }
}
