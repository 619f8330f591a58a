/*
 * Shows weather suggestions for a location passed in as JSON, with pull-to-refresh and an optional
 * native express ad in the list header. onCreate parses the location and starts an automatic
 * refresh. The refresh listener asks the view model for suggestions and observes the result. The
 * observer stops the spinner, fills the list and may request an ad. onADLoaded then puts the first
 * ad into the header container made on the first successful load. The location field is shared
 * between onCreate and the refresh listener.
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
import com.talroro.weather.adapter.SuggestionsListAdapter
import com.talroro.weather.api.LiveResult
import com.talroro.weather.model.Location
import com.talroro.weather.model.Suggestion
import com.talroro.weather.util.JsonUtil
import com.talroro.weather.util.MisUtil
import com.talroro.weather.util.ShareInfoUtil
import com.talroro.weather.viewmodel.SuggestionsViewModel
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent

class SuggestionsActivity : AppCompatActivity(), NativeExpressAD.NativeExpressADListener {

    // MARK: - Variables
    private lateinit var expressAd: NativeExpressAD
    /**
     * The ad currently shown; it is destroyed before a replacement is added and again in
     * onDestroy.
     */
    private var adView: NativeExpressADView? = null
    private lateinit var adContainer: ViewGroup
    private lateinit var viewModel: SuggestionsViewModel
    private var refreshLayout: RefreshLayout? = null
    private var location: Location? = null

    // MARK: - Methods
    private fun setupBgColor() {
        /*构建 drawable*/
        val drawable = ContextCompat.getDrawable(this, R.drawable.bg_weather)
        /*设置 drawable*/
        val container = findViewById<View>(R.id.container)
        container.background = drawable
    }

    /**
     * Runs for both a manual pull and autoRefresh. With no location the spinner is just stopped.
     * Otherwise the LiveData returned by the request is observed, once per refresh.
     */
    private val refreshListener = OnRefreshListener {
        MobclickAgent.onEvent(this@SuggestionsActivity, "load_suggestions")
        if (location == null) {
            it.finishRefresh()
        } else {
            viewModel.reqWeatherSuggestions(location!!).observe(this@SuggestionsActivity, liveDataObserver)
        }
    }

    private fun refreshAd(posId: String?) {
        // Ads are requested only when MisUtil.isOneMonthLater returns true; otherwise the header
        // container is left as inflated.
        if (!MisUtil.isOneMonthLater(this)) return
        val adSize = ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT)
        expressAd = NativeExpressAD(this, adSize, posId, this)
        // Asks for one ad, which is why onADLoaded reads only the first entry.
        expressAd.loadAD(1)
    }

    private val liveDataObserver: Observer<LiveResult<List<Suggestion>>> =
        Observer {
            // The spinner is stopped for success and error alike, before the result is handled.
            refreshLayout?.finishRefresh()
            when(it) {
                is LiveResult.Success -> {
                    configWithData(it.data)
                    val promotionInfo = ShareInfoUtil.getPromotionInfo()
                    if (promotionInfo != null) {
                        // No ad is requested when ShareInfoUtil.getPromotionInfo returns null;
                        // WeatherApplication starts that request at process start.
                        refreshAd(promotionInfo.gdtSuggestionsPr)
                    }
                }
                else -> {
                    // Every non-Success result is cast to LiveResult.Error, so only these two
                    // result kinds are expected here.
                    val error = it as LiveResult.Error
                    MisUtil.showToast(this@SuggestionsActivity, error.message)
                }
            }
        }

    private fun configWithData(data: List<Suggestion>) {
        // A fresh adapter is built on each load from an array copy of the list.
        val adapter = SuggestionsListAdapter(this, data.toTypedArray())

        val listView = findViewById<ListView>(R.id.list_view)

        /*广告数据*/
        // The header is added on the first load only; adContainer is assigned with it, before
        // refreshAd runs in the same success branch, so onADLoaded can use it.
        if (!::adContainer.isInitialized) {
            listView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.ad_banner, null))
            adContainer = findViewById<View>(R.id.ad_container) as ViewGroup
        }

        // The adapter is set after addHeaderView, and the header stays in place across later
        // reloads.
        listView.adapter = adapter
    }

    private fun autoRefreshWithLocation(location: Location) {
        // The location must be stored before autoRefresh, because the refresh listener reads this
        // field.
        this.location = location
        refreshLayout?.autoRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggestions)

        /*viewModel*/
        viewModel = ViewModelProvider(this).get(SuggestionsViewModel::class.java)

        /*refreshLayout*/
        refreshLayout = findViewById<View>(R.id.refresh_layout) as RefreshLayout
        refreshLayout?.let {
            it.setOnRefreshListener(refreshListener)
            MisUtil.configRefreshLayout(it)
            MisUtil.configRefreshHeader(it, this)
        }

        /*适配工具栏*/
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.title_suggestions)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        /*location*/
        val json = intent.getStringExtra("EXTRA_JSON_STRING")!!
        val location = JsonUtil.transformToLocation(json)!!
        this.location = location
        /*自动更新*/
        autoRefreshWithLocation(location)

        /*背景色*/
        setupBgColor()
    }

    /*显示广告*/
    override fun onNoAD(error: AdError?) {
        println("sxlh onNoAD: $error")
    }

    override fun onADLoaded(ads: MutableList<NativeExpressADView>?) {
        if (adView != null) {
            adView?.destroy()
        }
        // The container is made visible only once an ad has arrived.
        if (adContainer.visibility != View.VISIBLE) {
            adContainer.visibility = View.VISIBLE
        }
        // Earlier ad views are removed so that only one ad is ever shown.
        if (adContainer.childCount > 0) {
            adContainer.removeAllViews()
        }
        // With a null list adView becomes null; otherwise the first ad is added and then rendered.
        adView = ads?.get(0)
        adContainer.addView(adView)
        adView?.render()
    }

    override fun onADExposure(adView: NativeExpressADView?) {
    }

    override fun onADClicked(adView: NativeExpressADView?) {
    }

    override fun onADClosed(adView: NativeExpressADView?) {
    }

    override fun onADLeftApplication(adView: NativeExpressADView?) {
    }

    override fun onADOpenOverlay(adView: NativeExpressADView?) {
    }

    override fun onADCloseOverlay(adView: NativeExpressADView?) {
    }

    override fun onRenderFail(adView: NativeExpressADView?) {
        println("sxlh onRenderSuccess")
    }

    override fun onRenderSuccess(adView: NativeExpressADView?) {
        println("sxlh onRenderSuccess")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the last ad view when the activity ends.
        adView?.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
