/*
 * Shows hourly weather for a Location passed as JSON in the starting Intent, loaded through
 * HourlyViewModel, with an ad in a list header. onCreate parses the location and triggers
 * autoRefresh. Each pull to refresh asks the view model for data and observes the returned
 * LiveData with liveDataObserver. On success the observer rebuilds the list adapter and, if
 * promotion info exists, requests one native express ad. On error it shows a toast. Once the user
 * closes an ad, adClosed blocks further ad requests for this activity instance.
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.talroro.weather.adapter.HourlyListAdapter
import com.talroro.weather.api.LiveResult
import com.talroro.weather.model.Location
import com.talroro.weather.model.WeatherHourly
import com.talroro.weather.util.JsonUtil
import com.talroro.weather.util.MisUtil
import com.talroro.weather.util.ShareInfoUtil
import com.talroro.weather.util.StrUtil.EVENT_LOAD_24HOURS
import com.talroro.weather.util.StrUtil.EXTRA_JSON_STRING
import com.talroro.weather.viewmodel.HourlyViewModel
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent

class HourlyActivity: AppCompatActivity(), NativeExpressAD.NativeExpressADListener {
    /**
     * Obtained from ViewModelProvider in onCreate, so it is scoped to this activity.
     */
    private lateinit var viewModel: HourlyViewModel
    private var refreshLayout: RefreshLayout? = null
    /**
     * Read by every refresh; while it is null, a refresh ends without making a request.
     */
    private var location: Location? = null
    private lateinit var adContainer: ViewGroup
    private var adView: NativeExpressADView? = null
    /**
     * Set by onADClosed and checked by refreshAd, so a closed ad is not loaded again while this
     * activity lives.
     */
    private var adClosed = false

    private val refreshListener = object : OnRefreshListener {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            MobclickAgent.onEvent(this@HourlyActivity, EVENT_LOAD_24HOURS)
            // Each refresh observes the LiveData returned by reqWeatherHourly, bound to this
            // activity's lifecycle; a null location just finishes the refresh.
            location?.let {
                viewModel.reqWeatherHourly(it).observe(this@HourlyActivity, liveDataObserver)
            } ?: refreshLayout.finishRefresh()
        }
    }

    /**
     * Finishes the refresh indicator first, so it stops for both success and error.
     */
    private val liveDataObserver = Observer<LiveResult<List<WeatherHourly>>> {
        refreshLayout?.finishRefresh()

        // Any result that is not Success is cast to LiveResult.Error, and its message is shown as
        // a toast.
        when (it) {
            is LiveResult.Success<List<WeatherHourly>> -> {
                configWithData(it.data)

                // An ad is requested only after configWithData has run, which guarantees that
                // adContainer is initialized before onADLoaded reads it.
                ShareInfoUtil.promotionInfo?.let {
                    refreshAd(it.gdtPositionId)
                }
            }
            else -> MisUtil.showToastNormal((it as LiveResult.Error).message)
        }
    }

    private fun setupBgColor() {
        val drawable = ContextCompat.getDrawable(this, R.drawable.bg_weather)
        findViewById<View>(R.id.container).background = drawable
    }

    private lateinit var expressAd: NativeExpressAD

    private fun refreshAd(posId: String) {
        // No ad is requested unless MisUtil.isTheRightTimeForAd returns true and the ad was not closed.
        if (!MisUtil.isTheRightTimeForAd() || adClosed) {
            return
        }
        val adSize = ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT)
        // A new NativeExpressAD is created per request and asks for a single ad.
        expressAd = NativeExpressAD(this, adSize, posId, this)
        expressAd.loadAD(1)
    }

    /**
     * Builds a fresh adapter from the list; the first load adds the ad header and assigns the
     * lateinit adContainer that onADLoaded depends on.
     */
    private fun configWithData(list: List<WeatherHourly>) {
        val adapter = HourlyListAdapter(this, list.toTypedArray())
        val listView = findViewById<ListView>(R.id.list_view)
        // For example, after three successful refreshes the list has one header and the adapter
        // from the third result.
        if (!::adContainer.isInitialized) {
            listView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.ad_banner, null))
            adContainer = findViewById(R.id.ad_container)
        }
        listView.adapter = adapter
    }

    private fun autoRefreshWithLocation(location: Location) {
        // Stored first because the refresh listener reads this field, not the parameter.
        this.location = location

        refreshLayout?.autoRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hourly)

        viewModel = ViewModelProvider(this).get(HourlyViewModel::class.java)

        refreshLayout = findViewById<View>(R.id.refresh_layout) as RefreshLayout
        refreshLayout?.apply {
            setOnRefreshListener(refreshListener)
            MisUtil.configRefreshLayout(this)
            MisUtil.configRefreshHeader(this, this@HourlyActivity)
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.title_hourly)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Throws if the extra is missing or does not parse to a Location.
        location = JsonUtil.transformToLocation(intent.getStringExtra(EXTRA_JSON_STRING)!!)!!
        autoRefreshWithLocation(location!!)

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
        // Destroys the previous ad before the new one is shown.
        adView?.destroy()

        if (adContainer.visibility != View.VISIBLE) {
            adContainer.visibility = View.VISIBLE
        }
        if (adContainer.childCount > 0) {
            adContainer.removeAllViews()
        }

        // Only the first view is used, which matches loadAD(1).
        adView = list?.get(0)
        adContainer.addView(adView)
        adView?.render()
    }

    override fun onADCloseOverlay(adView: NativeExpressADView?) {
    }

    override fun onADClosed(adView: NativeExpressADView?) {
        // Empties the container and sets adClosed, so refreshAd skips later requests. The closed
        // adView stays referenced until onDestroy releases it.
        adContainer.removeAllViews()
        adClosed = true
    }

    override fun onADOpenOverlay(adView: NativeExpressADView?) {
    }

    override fun onADLeftApplication(adView: NativeExpressADView?) {
    }
}
