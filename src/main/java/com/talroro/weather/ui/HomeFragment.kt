/*
 * Shows a four-day weather summary for one location inside a pull-to-refresh layout, and can
 * insert a native express ad above the detail rows. A location arrives through
 * autoRefreshWithLocation or an EventBus LocationSwitchEvent and triggers a refresh. The refresh
 * listener asks HomeViewModel for weather and observes the returned LiveData; the observer fills
 * the columns and line chart, then may request an ad. The ad SDK calls back into this fragment as
 * its listener: onADLoaded inserts a banner and renders the ad, and onADClosed removes the banner
 * and asks how long to hide ads. onCreateView must run before any refresh, because root and
 * refreshLayout are set there.
 */
package com.talroro.weather.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.talroro.weather.DailyActivity
import com.talroro.weather.HourlyActivity
import com.talroro.weather.R
import com.talroro.weather.SuggestionsActivity
import com.talroro.weather.api.LiveResult
import com.talroro.weather.event.LocationSwitchEvent
import com.talroro.weather.model.ChartDataEntry
import com.talroro.weather.model.Location
import com.talroro.weather.model.Weather
import com.talroro.weather.util.DataUtil
import com.talroro.weather.util.DateTimeUtil
import com.talroro.weather.util.JsonUtil
import com.talroro.weather.util.MisUtil
import com.talroro.weather.util.ShareInfoUtil
import com.talroro.weather.viewmodel.HomeViewModel
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : Fragment(), NativeExpressAD.NativeExpressADListener {
    private lateinit var root: View
    /**
     * Null until a location arrives; while it is null, onStart skips refreshing and a
     * pull-to-refresh just ends the spinner.
     */
    private var location: Location? = null
    /**
     * Latest successful weather list, which the daily row passes on as JSON.
     */
    private var list: List<Weather>? = null
    private lateinit var viewModel: HomeViewModel
    /**
     * Start time of the last request, used by onStart to decide whether the data is stale.
     */
    private var lastReqDate: Date? = null
    /**
     * Set on the first onADLoaded after the banner is inflated, then reused for later ads.
     */
    private var adContainer: ViewGroup? = null
    private var expressAd: NativeExpressAD? = null
    /**
     * The ad currently on screen; it is destroyed before being replaced and again in onDestroy.
     */
    private var adView: NativeExpressADView? = null
    private var refreshLayout: RefreshLayout? = null

    /**
     * Runs on every onStart.
     */
    private fun setupBgColor() {
        root.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_weather)
    }

    /**
     * Builds a new ad loader on each call, with this fragment as listener, and asks for one ad;
     * the result comes back through onADLoaded or onNoAD.
     */
    private fun refreshAd(posId: String) {
        val adSize = ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT)
        expressAd = NativeExpressAD(requireActivity(), adSize, posId, this)
        expressAd!!.loadAD(1)
    }

    /**
     * Needs at least four entries, which the observer checks before calling; entry 0 gives the
     * current reading as well as the first column. The non-null assertion relies on onRefresh
     * requesting only when a location is set.
     */
    private fun configWithData(weathers: List<Weather>) {
        val current = weathers[0]
        val location = this.location!!
        root.findViewById<TextView>(R.id.text_location).text = location.shortName
        root.findViewById<TextView>(R.id.text_current).text =
            "当前 ${current.current} ${current.currentDesc}"

        val highEntries = ArrayList<ChartDataEntry>()
        val lowEntries = ArrayList<ChartDataEntry>()

        // Day i fills column i+1 and adds chart points at x = i, plotted from the raw values and
        // labelled with the formatted high and low; for example, i = 2 fills the "weather_3_"
        // views at x = 2.0.
        for (i in 0..3) {
            val weather = weathers[i]
            configColumn(i, weather)
            highEntries.add(ChartDataEntry(i.toFloat(), weather.highRaw.toFloat(), weather.high))
            lowEntries.add(ChartDataEntry(i.toFloat(), weather.lowRaw.toFloat(), weather.low))
        }

        root.findViewById<LineChartView>(R.id.line_chart).show(highEntries, lowEntries)

        // Reveals the sections hidden in onCreateView.
        showSubviews()
    }

    /**
     * Resolves view ids by name with a 1-based index, so index 0 maps to "weather_1_..." ids. Icon
     * and air-quality drawables are also chosen by name, from weather.code and the level code of
     * weather.quality. Returns without changes when the fragment has no activity.
     */
    private fun configColumn(index: Int, weather: Weather) {
        val i = index + 1
        val activity = activity ?: return

        val dateWdRid = MisUtil.getRid(activity, "weather_${i}_week_date")
        val dateWdTv = root.findViewById<TextView>(dateWdRid)
        dateWdTv.text = weather.weekDate

        val dateRid = MisUtil.getRid(activity, "weather_${i}_date")
        val dateTv = root.findViewById<TextView>(dateRid)
        dateTv.text = weather.date

        val imageRid = MisUtil.getRid(activity, "weather_${i}_icon")
        val imageV = root.findViewById<ImageView>(imageRid)
        imageV.setImageDrawable(MisUtil.getDrawable(activity, "weather_${weather.code}"))

        val descRid = MisUtil.getRid(activity, "weather_${i}_desc")
        val descTv = root.findViewById<TextView>(descRid)
        descTv.text = weather.desc

        val airQViewRid = MisUtil.getRid(activity, "weather_${i}_air_view")
        val airQView = root.findViewById<View>(airQViewRid)
        airQView.background =
            MisUtil.getDrawable(activity, "air_quality_level_${MisUtil.getAirLevelCode(weather.quality)}")

        val airQTvRid = MisUtil.getRid(activity, "weather_${i}_air_text")
        val airQTextView = root.findViewById<TextView>(airQTvRid)
        airQTextView.text = weather.quality
    }

    /**
     * INVISIBLE keeps the sections' space in the layout while there is no data.
     */
    private fun hideSubviews() {
        root.findViewById<View>(R.id.home_primary).visibility = View.INVISIBLE
        root.findViewById<View>(R.id.line_chart).visibility = View.INVISIBLE
        root.findViewById<View>(R.id.home_rows).visibility = View.INVISIBLE
    }

    private fun showSubviews() {
        root.findViewById<View>(R.id.home_primary).visibility = View.VISIBLE
        root.findViewById<View>(R.id.line_chart).visibility = View.VISIBLE
        root.findViewById<View>(R.id.home_rows).visibility = View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_home, container, false)
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)

        // Registered here and unregistered in onDestroy, so onLocationSwitch receives events for
        // the fragment's whole life.
        EventBus.getDefault().register(this)

        refreshLayout = root.findViewById<View>(R.id.refresh_layout) as RefreshLayout
        refreshLayout?.let {
            it.setOnRefreshListener(refreshListener)

            MisUtil.configRefreshLayout(it)
            MisUtil.configRefreshHeader(it, requireActivity())
        }

        root.findViewById<View>(R.id.row_hourly).setOnClickListener(hourlyClickListener)
        root.findViewById<View>(R.id.row_daily).setOnClickListener(dailyClickListener)
        root.findViewById<View>(R.id.row_suggestions).setOnClickListener(suggestionsClickListener)

        // Sections stay hidden until the first successful load.
        hideSubviews()

        return root
    }

    override fun onStart() {
        super.onStart()
        setupBgColor()

        // With a location known, refreshes on the first start, or when secondsOffset reports more
        // than 3600 seconds since the last request; for example, 5400 seconds refreshes and 1800
        // does not.
        location?.let { location ->
            if (lastReqDate == null) {
                refreshLayout?.autoRefresh()
            } else {
                // Refresh again once the last request is more than an hour old
                val now = Date()
                if (DateTimeUtil.secondsOffset(now, lastReqDate!!) > 3600) {
                    refreshLayout?.autoRefresh()
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregisters before the fragment is torn down, so no later event reaches it.
        EventBus.getDefault().unregister(this)
        super.onDestroy()

        adView?.destroy()
    }

    /**
     * Stores the location before autoRefresh so the refresh listener reads it. If the view is not
     * yet created, only the location is stored, and onStart refreshes later because lastReqDate is
     * still null.
     */
    fun autoRefreshWithLocation(location: Location) {
        this.location = location
        refreshLayout?.autoRefresh()
    }

    /**
     * MAIN thread mode keeps the view updates on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationSwitch(event: LocationSwitchEvent) {
        autoRefreshWithLocation(event.location)
    }

    private val refreshListener = object : OnRefreshListener {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            // Logs an analytics event for each refresh, even one with no location.
            MobclickAgent.onEvent(requireContext(), "load_weather_home")

            location?.let { location ->
                viewModel.reqWeatherHome(location)
                    .observe(viewLifecycleOwner, liveDataObserver)
                // Records when the request starts, not when it finishes.
                lastReqDate = Date()

                // Persists off the main thread: saves the last location, adds it to the stored
                // locations, and records the first launch date only when none exists.
                lifecycleScope.launch(Dispatchers.Default) {
                    DataUtil.saveLastReqLocation(requireContext(), location)

                    DataUtil.addLocation(requireContext(), location)

                    if (DataUtil.fetchFirstLaunchDate(requireContext()) == null) {
                        DataUtil.saveFirstLaunchDate(requireContext(), Date())
                    }
                }
            } ?: refreshLayout.finishRefresh()
        }
    }

    private val liveDataObserver = Observer<LiveResult<List<Weather>>> { result ->
        refreshLayout?.finishRefresh()
        when (result) {
            is LiveResult.Success -> {
                list = result.data
                val weathers = list
                // The size check protects the fixed indices 0..3 in configWithData; a three-day
                // list shows a toast and leaves the previous views as they were.
                if (weathers != null && weathers.size >= 4) {
                    configWithData(weathers)
                    if (shouldShowPr()) {
                        // An ad is requested only when shouldShowPr allows it and promotion info
                        // is present; its gdtHomePr value is the position id.
                        ShareInfoUtil.promotionInfo?.let { promotionInfo ->
                            refreshAd(promotionInfo.gdtHomePr)
                        }
                    }
                } else {
                    MisUtil.showToast(requireActivity(), "数据异常，请稍后重试")
                }
            }
            else -> {
                // Any other result shows its message in a toast.
                MisUtil.showToast(requireActivity(), (result as LiveResult.Error).message)
            }
        }
    }

    private val hourlyClickListener = View.OnClickListener {
        // Hourly and suggestions pass the location's JSON, while daily serializes the whole
        // weather list; all three use the same extra key.
        location?.let { location ->
            val intent = Intent(activity, HourlyActivity::class.java)
            intent.putExtra("EXTRA_JSON_STRING", location.jsonString)
            startActivity(intent)
        }
    }
    private val dailyClickListener = View.OnClickListener {
        list?.let {
            val intent = Intent(activity, DailyActivity::class.java)
            val listString = JsonUtil.transformToJsonString(it)
            intent.putExtra("EXTRA_JSON_STRING", listString)
            startActivity(intent)
        }
    }
    private val suggestionsClickListener = View.OnClickListener {
        location?.let { location ->
            val intent = Intent(activity, SuggestionsActivity::class.java)
            intent.putExtra("EXTRA_JSON_STRING", location.jsonString)
            startActivity(intent)
        }
    }

    /**
     * In-memory flag that shouldShowPr checks first, so it hides ads only while it stays set.
     */
    private val closeOnceListener = DialogInterface.OnClickListener { _, _ ->
        ShareInfoUtil.homePrClosed = true
    }
    private val closeOneMonthListener = DialogInterface.OnClickListener { _, _ ->
        val now = Date()
        // Stores a date 31 days ahead; shouldShowPr blocks ads until the current time is after it.
        val oneMonthLater = DateTimeUtil.plusDays(now, 31)
        DataUtil.saveHomePrCloseDate(requireContext(), oneMonthLater)
    }

    override fun onNoAD(error: AdError?) {
        println("sxlh onNoAD: $error")
    }

    override fun onADClosed(nativeExpressADView: NativeExpressADView) {
        // Removes the banner first, then asks whether to hide ads once or for a month.
        closeAdBanner()
        showPrCloseDialog()
    }

    private fun showPrCloseDialog() {
        val dialogBuilder = AlertDialog.Builder(requireContext())
        dialogBuilder.setTitle("请选择广告关闭选项")
        dialogBuilder.setPositiveButton(R.string.close_once, closeOnceListener)
        dialogBuilder.setNegativeButton(R.string.close_one_month, closeOneMonthListener)
        // Not cancelable, so the user must pick one of the two buttons.
        dialogBuilder.setCancelable(false)
        val dialog = dialogBuilder.create()
        dialog.show()
    }

    /**
     * Returns true only when the flag is not set, MisUtil.isOneMonthLater is true, and either no
     * close date is saved or the current time is after it. For example, choosing the month option
     * today blocks ads for the next 31 days.
     */
    private fun shouldShowPr(): Boolean {
        if (ShareInfoUtil.homePrClosed) return false

        val promotionEnabled = MisUtil.isOneMonthLater(requireContext())

        val closeDate = DataUtil.fetchHomePrCloseDate(requireContext())
        val closeTimeAgo = closeDate?.let {
            val now = Date()
            now.after(it)
        } ?: true

        return promotionEnabled && closeTimeAgo
    }

    /**
     * Inflates the banner into home_rows, pins it to the top, and moves top_separator below it by
     * the default margin.
     */
    private fun addAdBanner() {
        val bannerView = LayoutInflater.from(requireActivity())
            .inflate(R.layout.ad_banner_home, null)

        val homeRows = root.findViewById<ConstraintLayout>(R.id.home_rows)

        homeRows.addView(
            bannerView,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        )

        val adRows = ConstraintSet()
        // Cloning after addView makes the set include the new banner.
        adRows.clone(homeRows)
        adRows.connect(bannerView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        adRows.connect(
            R.id.top_separator,
            ConstraintSet.TOP,
            bannerView.id,
            ConstraintSet.BOTTOM,
            resources.getDimension(R.dimen.margin_default).toInt()
        )
        adRows.applyTo(homeRows)
    }

    /**
     * Undoes addAdBanner: removes the banner by its id and pins top_separator back to the parent
     * top with zero margin.
     */
    private fun closeAdBanner() {
        val homeRows = root.findViewById<ConstraintLayout>(R.id.home_rows)
        val adBanner = root.findViewById<ConstraintLayout>(R.id.ad_banner_home)

        homeRows.removeView(adBanner)

        val adRows = ConstraintSet()
        adRows.clone(homeRows)
        adRows.connect(R.id.top_separator, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
        adRows.applyTo(homeRows)
    }

    override fun onADLoaded(ads: MutableList<NativeExpressADView>?) {
        // Releases the previous ad before a new one replaces it.
        adView?.destroy()

        // The banner is inflated only once; later ads reuse its container.
        if (adContainer == null) {
            addAdBanner()
            adContainer = root.findViewById(R.id.ad_container)
        }

        // Empties the container, or stops if no container was found.
        adContainer?.let {
            if (it.childCount > 0) {
                it.removeAllViews()
            }
        } ?: return

        // Uses the first ad of the batch; refreshAd requests only one.
        adView = ads?.get(0)

        adContainer!!.addView(adView)

        adView?.render()
    }

    /**
     * These remaining listener callbacks are required by the interface and do nothing here.
     */
    override fun onADExposure(p0: NativeExpressADView?) {

    }

    override fun onADClicked(p0: NativeExpressADView?) {
    }

    override fun onADLeftApplication(p0: NativeExpressADView?) {
    }

    override fun onADOpenOverlay(p0: NativeExpressADView?) {
    }

    override fun onADCloseOverlay(p0: NativeExpressADView?) {
    }

    /**
     * Render failures and successes are only logged.
     */
    override fun onRenderFail(nativeExpressADView: NativeExpressADView) {
        println("sxlh onRenderFail")
    }

    override fun onRenderSuccess(nativeExpressADView: NativeExpressADView) {
        println("sxlh onRenderSuccess")
    }
}
