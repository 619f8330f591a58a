/*
 * Shows a list of daily Weather entries decoded from a JSON string in the starting Intent, with
 * one optional native express ad placed in a list header. onCreate parses the extra into values
 * and calls autoRefresh. The refresh listener then ends the refresh, builds the list once through
 * configList, and requests an ad when ShareInfoUtil returns promotion info. The ad callbacks place
 * the loaded view into adContainer, which configList assigns, so configList must run before any ad
 * is requested.
 */
package com.talroro.weather

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.talroro.weather.adapter.DailyListAdapter
import com.talroro.weather.model.Weather
import com.talroro.weather.util.JsonUtil
import com.talroro.weather.util.MisUtil
import com.talroro.weather.util.ShareInfoUtil
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent

class DailyActivity : AppCompatActivity(), NativeExpressAD.NativeExpressADListener {
    /**
     * The ad view currently shown; it is destroyed before a newly loaded one replaces it and when
     * the activity is destroyed.
     */
    private var adView: NativeExpressADView? = null
    /**
     * Filled in onCreate before autoRefresh is called, so configList can always read it.
     */
    private lateinit var values: Array<Weather>
    /**
     * Assigned by configList and read by onADLoaded, which is safe only because the refresh
     * listener calls configList before refreshAd.
     */
    private lateinit var adContainer: ViewGroup
    private lateinit var refreshLayout: RefreshLayout

    // The list is built only once, on the first refresh.
    private var listConfigFinished = false

    private val refreshListener = object : OnRefreshListener {
        // The data is already local, so the refresh is finished at once; because configList runs
        // only once, later pulls only request a new ad.
        override fun onRefresh(it: RefreshLayout) {
            MobclickAgent.onEvent(this@DailyActivity, "load_weather_15days")
            refreshLayout.finishRefresh()
            configList()
            val info = ShareInfoUtil.getPromotionInfo()
            // When getPromotionInfo returns null, no ad is requested.
            info?.let {
                refreshAd(it.gdtDaysPr)
            }
        }
    }

    private fun setupBgColor() {
        val drawable = ContextCompat.getDrawable(this, R.drawable.bg_weather)
        findViewById<View>(R.id.container).background = drawable
    }

    private lateinit var expressAd: NativeExpressAD

    /**
     * Requests exactly one ad; the result comes back through this activity's
     * NativeExpressADListener callbacks.
     */
    private fun refreshAd(posId: String) {
        // Returns early unless MisUtil.isOneMonthLater(this) is true.
        if (!MisUtil.isOneMonthLater(this)) {
            return
        }
        val adSize = ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT)
        // A new NativeExpressAD is built on every call and replaces the previous one held in
        // expressAd.
        expressAd = NativeExpressAD(this, adSize, posId, this)
        expressAd.loadAD(1)
    }

    private fun configList() {
        if (listConfigFinished) {
            return
        }
        listConfigFinished = true

        val adapter = DailyListAdapter(this, values)
        val listView = findViewById<ListView>(R.id.list_view)
        // The header is added before the adapter is assigned, since older ListView versions accept
        // headers only before setAdapter.
        listView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.ad_banner, null))

        // Assigned here so that onADLoaded has a container for the ad view.
        adContainer = findViewById(R.id.ad_container)
        listView.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily)

        refreshLayout = findViewById<View>(R.id.refresh_layout) as RefreshLayout
        refreshLayout.setOnRefreshListener(refreshListener)
        MisUtil.configRefreshLayout(refreshLayout)
        MisUtil.configRefreshHeader(refreshLayout, this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.title_daily)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Both non-null assertions throw if the extra is missing or cannot be parsed, so the
        // activity fails during onCreate.
        values = JsonUtil.transformToWeatherList(intent.getStringExtra("EXTRA_JSON_STRING")!!)!!.toTypedArray()

        // Triggers refreshListener, which builds the list from values.
        refreshLayout.autoRefresh()

        setupBgColor()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad view when the activity goes away.
        adView?.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow acts like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNoAD(error: AdError?) {
        println("sxlh onNoAD: $error")
    }

    override fun onADClicked(adView: NativeExpressADView?) {
    }

    override fun onADExposure(adView: NativeExpressADView?) {
    }

    override fun onRenderSuccess(adView: NativeExpressADView?) {
        println("sxlh onRenderSuccess")
    }

    override fun onRenderFail(adView: NativeExpressADView?) {
        println("sxlh onRenderSuccess")
    }

    override fun onADLoaded(list: MutableList<NativeExpressADView>?) {
        // Releases any earlier ad before the new one takes its place.
        adView?.destroy()

        if (adContainer.visibility != View.VISIBLE) {
            adContainer.visibility = View.VISIBLE
        }
        if (adContainer.childCount > 0) {
            adContainer.removeAllViews()
        }

        // Only the first view is used, which matches the count of 1 passed to loadAD.
        adView = list?.get(0)
        adContainer.addView(adView)
        adView?.render()
    }

    override fun onADCloseOverlay(adView: NativeExpressADView?) {
    }

    override fun onADClosed(adView: NativeExpressADView?) {
    }

    override fun onADOpenOverlay(adView: NativeExpressADView?) {
    }

    override fun onADLeftApplication(adView: NativeExpressADView?) {
    }
}
