/*
 * Manages saved locations: one ListView shows the added locations from DataUtil followed by the
 * fixed hot locations. Tapping a hot entry adds it. Tapping an added entry opens a popup to delete
 * it or switch to it, unless it is the location last requested. Additions also arrive as
 * LocationAddEvent from the search screen over EventBus, which is registered in onCreate and
 * unregistered in onDestroy. Every add or delete rebuilds the list through configList and clears
 * focus on searchView, so onCreateOptionsMenu must have assigned searchView first.
 */
package com.talroro.weather

import android.app.SearchManager
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar

import com.talroro.weather.adapter.LocationsListAdapter
import com.talroro.weather.event.LocationAddEvent
import com.talroro.weather.event.LocationSwitchEvent
import com.talroro.weather.model.Location
import com.talroro.weather.util.DataUtil
import com.talroro.weather.util.MisUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LocationsActivity : AppCompatActivity() {
    companion object {
        private val TAG = LocationsActivity::class.java.name

        /**
         * Item ids for the popup menu, matched in onMenuItemClick.
         */
        private const val ID_DELETE_LOCATION = 18
        private const val ID_SWITCH_LOCATION = 19
    }

    /**
     * The added locations followed by the hot ones, rebuilt by configList; click positions index
     * into this list.
     */
    private lateinit var merged: MutableList<Location>
    private lateinit var searchView: SearchView

    private val itemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val location = merged[position]
            // Hot entries are added directly, with no popup.
            if (location.isHot) {
                addLocation(location)
            } else {
                val popMenu = PopupMenu(this@LocationsActivity, view)
                popMenu.gravity = Gravity.END
                // 当前使用的城市，不能进行任何操作
                val currLoc = DataUtil.fetchLastReqLocation(this@LocationsActivity)
                val menu = popMenu.menu
                // The current location gets no menu items, only a toast, so the popup that follows
                // is shown empty.
                if (location != currLoc) {
                    menu!!.add(0, ID_DELETE_LOCATION, 0, resources.getString(R.string.delete_location))
                    menu.add(0, ID_SWITCH_LOCATION, 1, resources.getString(R.string.switch_location))
                } else {
                    MisUtil.showToast(this@LocationsActivity, "无法操作当前使用城市")
                }
                popMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                        when (menuItem.itemId) {
                            ID_DELETE_LOCATION -> deleteLocation(location)
                            ID_SWITCH_LOCATION -> {
                                EventBus.getDefault().post(LocationSwitchEvent(location))
                                finish()
                            }
                        }
                        return false
                    }
                })
                popMenu.show()
            }
        }
    }

    private fun configList() {
        var added = DataUtil.fetchAddedLocations(this)
        if (added.isNotEmpty()) {
            // Only the first added location gets a section title, which marks where the added
            // group starts.
            added[0].sectionTitle = "已添加城市"
        }
        val hot = Location.hotLocations()
        // A copy, so appending the hot entries leaves DataUtil's list unchanged. With two added
        // locations, positions 0–1 are added entries and position 2 onward are hot ones.
        merged = ArrayList(added)
        merged.addAll(hot)
        val arr = merged.toTypedArray()
        val adapter = LocationsListAdapter(this, arr)
        val listView = findViewById<ListView>(R.id.list_view)
        listView.adapter = adapter
        listView.onItemClickListener = itemClickListener
    }

    /**
     * MAIN thread mode runs configList and the toast on the UI thread, whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationAdd(event: LocationAddEvent) {
        addLocation(event.location)
    }

    internal fun addLocation(location: Location) {
        DataUtil.addLocation(this, location)
        configList()
        // searchView is lateinit and assigned in onCreateOptionsMenu, so it must exist before any
        // add or delete.
        searchView.clearFocus()
        MisUtil.showToast(this, "添加成功")
    }

    internal fun deleteLocation(location: Location) {
        DataUtil.deleteLocation(this, location)
        configList()
        searchView.clearFocus()
        MisUtil.showToast(this, "删除成功")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locations)

        // Stays registered until onDestroy, so events posted while the search screen is in front
        // are still delivered here.
        EventBus.getDefault().register(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        configList()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.locations_tool_menu, menu)

        // Associate searchable configuration with the SearchView
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        val menuItem = menu.findItem(R.id.search)
        searchView = menuItem
                .actionView as SearchView
        // Links the SearchView to this component's searchable configuration, so a submitted query
        // is sent as a search intent.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(componentName))
        // Shows the search field expanded instead of as an icon.
        searchView.isIconifiedByDefault = false
        searchView.queryHint = resources.getString(R.string.hint_search_location)
        searchView.imeOptions = EditorInfo.IME_ACTION_SEARCH
        return true
    }
}
