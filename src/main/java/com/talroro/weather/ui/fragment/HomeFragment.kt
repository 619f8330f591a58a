/*
 * Shows the home weather screen for one location. A pull-to-refresh asks HomeViewModel for a list
 * of Weather entries and fills a summary line, four day columns and a high/low line chart from the
 * first four. The location comes in through autoRefreshWithLocation, called directly or through a
 * LocationSwitchEvent on the EventBus. It is kept in a field that onResume, onRefresh and the
 * click listeners read. After a successful load, one express ad is loaded into
 * adLayout/adContainer by the GDT or TT path, unless closeAd has run. lastReqDate lets onResume
 * refresh again once an hour has passed.
 */
package com.talroro.weather.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.talroro.weather.App
import com.talroro.weather.R
import com.talroro.weather.ad.GDTAdUtil
import com.talroro.weather.ad.TTAdManagerHolder
import com.talroro.weather.ad.TTAdUtil
import com.talroro.weather.api.LiveResult
import com.talroro.weather.event.LocationSwitchEvent
import com.talroro.weather.model.AD_TYPE_GDT
import com.talroro.weather.model.ChartDataEntry
import com.talroro.weather.model.Location
import com.talroro.weather.model.Weather
import com.talroro.weather.ui.activity.DailyActivity
import com.talroro.weather.HourlyActivity
import com.talroro.weather.ui.activity.SuggestionsActivity
import com.talroro.weather.ui.view.HomeDailyView
import com.talroro.weather.ui.view.LineChartView
import com.talroro.weather.ui.view.RowView
import com.talroro.weather.util.DataUtil
import com.talroro.weather.util.DateTimeUtil
import com.talroro.weather.util.JsonUtil
import com.talroro.weather.util.MisUtil
import com.talroro.weather.util.ShareInfoUtil
import com.talroro.weather.util.StrUtil.EVENT_LOAD_HOME
import com.talroro.weather.util.StrUtil.EXTRA_JSON_STRING
import com.talroro.weather.util.StrUtil.MSG_DATA_ERROR
import com.talroro.weather.viewmodel.HomeViewModel
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent

import java.util.Date
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : Fragment(), OnRefreshListener {

    private lateinit var root: View
    private lateinit var viewModel: HomeViewModel
    /**
     * Null until autoRefreshWithLocation runs; while null, onResume skips its work and onRefresh
     * ends at once.
     */
    private var location: Location? = null
    /**
     * Holds the last successful result, even one with fewer than four entries; dailyClickListener
     * sends it to DailyActivity as JSON.
     */
    private var list: List<Weather>? = null
    private var mGDTAdView: NativeExpressADView? = null
    private lateinit var mGDTExpressAd: NativeExpressAD
    /**
     * Set only by closeAd; once true, neither refreshGDTAd nor refreshTTAd loads an ad for this
     * fragment instance.
     */
    private var adClosed = false
    private lateinit var mTTAdNative: TTAdNative
    /**
     * Replaced on each TT load and kept so onDestroy can destroy it.
     */
    var mTTExpressAd: TTNativeExpressAd? = null
    /**
     * Stamped in onRefresh when a request starts, not when its result arrives.
     */
    private var lastReqDate: Date? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_home, container, false)
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        // This registration is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener and header setup only run while an activity is attached, because the header
        // config takes the activity.
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout?.run {
            activity?.let {
                setOnRefreshListener(this@HomeFragment)
                MisUtil.configRefreshLayout(this)
                MisUtil.configRefreshHeader(this, it)
            }
        }
        requireView().run {
            findViewById<RowView>(R.id.hourlyRow).setOnClickListener(hourlyClickListener)
            findViewById<RowView>(R.id.dailyRow).setOnClickListener(dailyClickListener)
            findViewById<RowView>(R.id.suggestionsRow).setOnClickListener(suggestionsClickListener)
        }
        // Content stays invisible until configWithData calls showSubviews after the first good
        // result; later errors do not hide it again.
        hideSubviews()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // refreshTTAd reads this lateinit field, so it must be created before the first weather
        // result arrives.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(activity)
    }

    override fun onResume() {
        super.onResume()
        setupBgColor()
        // With no location yet, neither the refresh check nor the daily track runs.
        location?.run {
            // The first resume after a location is set always refreshes; later resumes refresh
            // only when more than 3600 seconds have passed. For example, 3601 s refreshes but
            // exactly 3600 s does not.
            if (lastReqDate == null) {
                val refreshLayout =
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                refreshLayout?.autoRefresh()
            } else {
                val nowDate = Date()
                val offset = DateTimeUtil.secondsOffset(nowDate, lastReqDate!!)
                if (offset > 3600) {
                    val refreshLayout =
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    refreshLayout?.autoRefresh()
                }
            }

            // daily track
            var uuidString = DataUtil.fetchUUID()
            // The UUID is created and saved once, then reused on every later resume.
            if (uuidString == null) {
                uuidString = UUID.randomUUID().toString()
                DataUtil.saveUUID(uuidString)
            }
            val firstLaunchString = DataUtil.fetchFirstLaunchDateString()
            // The track call is sent only after onRefresh's background job has saved a first
            // launch date. It runs on every qualifying resume, and both result branches are empty.
            if (firstLaunchString != null) {
                viewModel.reqDailyTrack(uuidString, firstLaunchString).observe(
                    viewLifecycleOwner,
                    {
                        when (it) {
                            is LiveResult.Success -> {
                            }
                            is LiveResult.Error -> {
                            }
                        }
                    })
            }
        }
    }

    override fun onDestroyView() {
        // After this, LocationSwitchEvent is not delivered while the fragment has no view.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Ads are destroyed with the fragment itself, not with its view, so they outlive view
        // recreation.
        mGDTAdView?.destroy()
        mTTExpressAd?.destroy()
        super.onDestroy()
    }

    /**
     *
     * Config background
     *
     */

    private fun setupBgColor() {
        // Runs on every resume and replaces the root background each time.
        val drawable = ContextCompat.getDrawable(App.context, R.drawable.bg_weather)
        root.background = drawable
    }

    /**
     * Used by the GDT close callback and the TT dislike callback; it hides the ad and blocks later
     * loads.
     */
    internal fun closeAd() {
        requireView().findViewById<LinearLayout>(R.id.adLayout)?.visibility = View.GONE
        adClosed = true
    }

    /**
     *
     * GDT ad
     *
     */

    private fun refreshGDTAd(posId: String) {
        if (MisUtil.isTheRightTimeForAd() && !adClosed) {
            val bannerSize = ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT)
            // The first lambda handles closing. The second gets the loaded views and uses only the
            // first, matching loadAD(1).
            val listener = GDTAdUtil.adListener({
                closeAd()
            }, {
                // The old ad view is destroyed and the container emptied, so only one ad is shown
                // at a time.
                mGDTAdView?.destroy()
                requireView().findViewById<LinearLayout>(R.id.adLayout)?.visibility = View.VISIBLE
                if (requireView().findViewById<FrameLayout>(R.id.adContainer) != null && requireView().findViewById<FrameLayout>(
                        R.id.adContainer
                    ).childCount > 0
                ) {
                    requireView().findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                }
                mGDTAdView = it[0]
                requireView().findViewById<FrameLayout>(R.id.adContainer)?.addView(mGDTAdView)
                mGDTAdView?.render()
            })
            // A new NativeExpressAD is built on every call and replaces the field.
            mGDTExpressAd = NativeExpressAD(App.context, bannerSize, posId, listener)
            mGDTExpressAd.loadAD(1)
        }
    }

    /**
     *
     * TT ad
     *
     */

    private fun refreshTTAd(positionId: String) {
        if (MisUtil.isTheRightTimeForAd() && !adClosed) {
            val adSlot = TTAdUtil.adSlot(positionId)
            // The first callback only empties adContainer. The second takes the first loaded ad,
            // binds a view callback that swaps the rendered view into adContainer, and links its
            // dislike action to closeAd.
            val listener = TTAdUtil.adListener({
                requireView().findViewById<FrameLayout>(R.id.adContainer)?.removeAllViews()
            }, { ads ->
                mTTExpressAd = ads[0]
                TTAdUtil.bindInteractionListener(mTTExpressAd!!, { view ->
                    requireView().findViewById<LinearLayout>(R.id.adLayout)?.visibility =
                        View.VISIBLE
                    if (requireView().findViewById<FrameLayout>(R.id.adContainer) != null) {
                        if (requireView().findViewById<FrameLayout>(R.id.adContainer).childCount > 0) {
                            requireView().findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                        }
                        requireView().findViewById<FrameLayout>(R.id.adContainer).addView(view)
                    }
                })
                // The dislike callback needs an activity, so it is bound only while one is
                // attached.
                activity?.let { TTAdUtil.bindDislikeCallback(mTTExpressAd!!, it, { closeAd() }) }
                // render is called after both bindings, so the view callback is ready when
                // rendering delivers the view.
                mTTExpressAd?.render()
            })
            mTTAdNative.loadNativeExpressAd(adSlot, listener)
        }
    }

    /**
     *
     * Reload weather on pull refresh
     *
     */

    override fun onRefresh(refreshLayout: RefreshLayout) {
        val context = context
        val location = location
        // Without a location or context, the spinner is stopped so it does not stay open.
        if (location == null || context == null) {
            refreshLayout.finishRefresh()
            return
        }
        MobclickAgent.onEvent(context, EVENT_LOAD_HOME)
        // Each refresh observes a new LiveData from the view model, tied to the view lifecycle.
        viewModel.reqWeatherHome(location).observe(viewLifecycleOwner, weatherListObserver)
        // Stamped here so onResume's one-hour check counts from the start of this request.
        lastReqDate = Date()
        // Storage writes run on Dispatchers.Default. The first launch date is written only when
        // none exists, and onResume's daily track needs it.
        lifecycleScope.launch(Dispatchers.Default) {
            DataUtil.saveLastReqLocation(location)
            DataUtil.addLocation(location)
            val date = DataUtil.fetchFirstLaunchDate()
            if (date == null) {
                DataUtil.saveFirstLaunchDate(Date())
            }
        }
    }

    /**
     *
     * Observers
     *
     */

    private val weatherListObserver = Observer<LiveResult<List<Weather>>> {
        // The refresh indicator is stopped for both success and error.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()

        when (it) {
            is LiveResult.Success -> {
                list = it.data
                // Fewer than four entries is treated as bad data because configWithData reads
                // indices 0 to 3. A three-entry list shows the toast and leaves the views as they
                // were.
                if (list == null || list!!.size < 4) {
                    MisUtil.showToastNormal(MSG_DATA_ERROR)
                    return@Observer
                }
                configWithData(list!!)
                // Ads load only after the views are filled and only when promotion info exists;
                // any adType other than AD_TYPE_GDT takes the TT path.
                ShareInfoUtil.promotionInfo?.run {
                    val adInfo = getAdInfo()
                    if (adInfo.adType == AD_TYPE_GDT) {
                        refreshGDTAd(adInfo.positionId)
                    } else {
                        refreshTTAd(adInfo.positionId)
                    }
                }
            }

            is LiveResult.Error -> {
                val msg = it.message
                MisUtil.showToastNormal(msg)
            }
        }
    }

    /**
     *
     * Configurations
     *
     */

    private fun configWithData(list: List<Weather>) {
        // The first entry drives the summary line. For example, high "30", low "20" and desc
        // "Sunny" give "今天 30 / 20 Sunny".
        val primaryWeather = list[0]

        // location is non-null here because onRefresh returns early without one.
        requireView().findViewById<TextView>(R.id.locationView).text = location!!.shortName

        val currString =
            "今天 " + primaryWeather.high + " / " + primaryWeather.low + " " + primaryWeather.desc
        requireView().findViewById<TextView>(R.id.currentView).text = currString

        val lineEntryHigh = mutableListOf<ChartDataEntry>()
        val lineEntryLow = mutableListOf<ChartDataEntry>()

        // i numbers the columns 1 to 4, while the data index and chart x use i - 1. So column 1
        // shows list[0] at x = 0, and column 4 shows list[3] at x = 3.
        for (i in 1..4) {
            val weather = list[i - 1]
            configColumn(i, weather)

            // The y value is the raw high as a float, and the formatted string is the point's
            // label.
            lineEntryHigh.add(ChartDataEntry(i - 1f, weather.highRaw.toFloat(), weather.high))
            lineEntryLow.add(ChartDataEntry(i - 1f, weather.lowRaw.toFloat(), weather.low))
        }

        requireView().findViewById<LineChartView>(R.id.lineChartView).show(lineEntryHigh, lineEntryLow)
        showSubviews()
    }

    private fun configColumn(index: Int, weather: Weather) {
        // Index 1, or any value other than 2, 3 or 4, falls through to day1.
        var dayColumn: HomeDailyView = requireView().findViewById(R.id.day1)

        if (index == 2) {
            dayColumn = requireView().findViewById(R.id.day2)
        } else if (index == 3) {
            dayColumn = requireView().findViewById(R.id.day3)
        } else if (index == 4) {
            dayColumn = requireView().findViewById(R.id.day4)
        }

        dayColumn.run {
            setWeekDate(weather.weekDate)
            setDate(weather.date)
            setDesc(weather.desc)
            setAir(weather.quality)
            // Drawable names are built from data; for example, code 3 gives "weather_3", and the
            // air level code picks the matching air_quality_level_ background.
            setIcon("weather_${weather.code}")
            setAirViewBackground("air_quality_level_${MisUtil.getAirLevelCode(weather.quality)}")
        }
    }

    /**
     *
     * Subviews control
     *
     */

    private fun hideSubviews() {
        requireView().run {
            findViewById<View>(R.id.primaryView).visibility = View.INVISIBLE
            findViewById<LineChartView>(R.id.lineChartView).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.rowsLayout).visibility = View.INVISIBLE
        }
    }

    private fun showSubviews() {
        requireView().run {
            findViewById<View>(R.id.primaryView).visibility = View.VISIBLE
            findViewById<LineChartView>(R.id.lineChartView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rowsLayout).visibility = View.VISIBLE
        }
    }

    /**
     *
     * Outer call
     *
     */
    fun autoRefreshWithLocation(location: Location) {
        this.location = location
        // Before the view exists, only the location is stored; the next onResume then refreshes
        // because lastReqDate is still null.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
    }

    /**
     *
     * Click listeners
     *
     */

    private val hourlyClickListener = View.OnClickListener {
        // Does nothing until a location is set; the location's jsonString is passed on as the
        // extra.
        location?.run {
            val intent = Intent(activity, HourlyActivity::class.java)
            intent.putExtra(EXTRA_JSON_STRING, jsonString)
            startActivity(intent)
        }
    }

    private val dailyClickListener = View.OnClickListener {
        // Does nothing until a weather result has been stored.
        list?.run {
            val intent = Intent(activity, DailyActivity::class.java)
            intent.putExtra(EXTRA_JSON_STRING, JsonUtil.transformToJsonString(this))
            startActivity(intent)
        }
    }

    private val suggestionsClickListener = View.OnClickListener {
        // Like the hourly row, this passes the location's jsonString and does nothing without a
        // location.
        location?.run {
            val intent = Intent(activity, SuggestionsActivity::class.java)
            intent.putExtra(EXTRA_JSON_STRING, jsonString)
            startActivity(intent)
        }
    }

    /**
     *
     * Event Bus
     *
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationSwitch(event: LocationSwitchEvent) {
        // ThreadMode.MAIN delivers the event on the main thread, so the view calls inside
        // autoRefreshWithLocation run there.
        autoRefreshWithLocation(event.location)
    }
}
