/*
 * Shows the user's added locations followed by the hot locations in one list and edits that list.
 * Tapping a hot entry adds it. Tapping an added entry opens a popup to delete it or switch to it,
 * unless it is the last requested location. The activity is subscribed to EventBus from onCreate
 * until onDestroy, so a LocationAddEvent posted elsewhere also adds a location. Every add or
 * delete is saved through DataUtil and then configList rebuilds the list, so list positions always
 * match `merged`.
 */
package com.talroro.weather.ui.activity

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import com.talroro.weather.R
import com.talroro.weather.adapter.LocationsListAdapter
import com.talroro.weather.event.LocationAddEvent
import com.talroro.weather.event.LocationSwitchEvent
import com.talroro.weather.model.Location
import com.talroro.weather.util.DataUtil
import com.talroro.weather.util.MisUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LocationsActivity : BaseActivity() {
    private lateinit var searchView: SearchView
    /**
     * Its indexes match the adapter's positions, and the click listener reads merged[position], so
     * it must only be replaced together with the adapter.
     */
    private lateinit var merged: MutableList<Location>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locations)
        EventBus.getDefault().register(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        configList()
    }

    public override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun configList() {
        val locations = DataUtil.fetchAddedLocations()
        if (locations.isNotEmpty()) {
            // Only the first added entry gets the section title, so the header appears once. With
            // no added locations, no entry gets it.
            locations[0].sectionTitle = Location.SECTION_TITLE_ADDED
        }
        val hotLocations = Location.hotLocations()
        // Added locations first, followed by the hot locations
        merged = locations.toMutableList()
        merged.addAll(hotLocations)
        // toTypedArray hands the adapter a new array, so later changes to `merged` only show after
        // configList runs again.
        val adapter = LocationsListAdapter(this, merged.toTypedArray())
        findViewById<ListView>(R.id.listView).adapter = adapter

        findViewById<ListView>(R.id.listView)
            .onItemClickListener = itemClickListener

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.locations_tool_menu, menu)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = menu.findItem(R.id.search).actionView as SearchView
        searchView.setSearchableInfo(
            searchManager.getSearchableInfo(componentName)
        )
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false)
        searchView.queryHint = resources.getString(R.string.hint_search_location)
        searchView.imeOptions = EditorInfo.IME_ACTION_SEARCH

        return true
    }

    private val itemClickListener = AdapterView.OnItemClickListener { _, view, position, _ ->
        val location = merged[position]
        if (location.isHot) {
            addLocation(location)
        } else {
            val menu = PopupMenu(this, view)
            menu.gravity = Gravity.END
            val lastReqLocation = DataUtil.fetchLastReqLocation()
            val menuItems = menu.menu
            // This compares by Location equality. For the last requested location no items are
            // added and a toast is shown instead.
            if (location != lastReqLocation) {
                menuItems.add(Menu.NONE, ID_DELETE_LOCATION, 0, resources.getString(R.string.delete_location))
                menuItems.add(Menu.NONE, ID_SWITCH_LOCATION, 1, resources.getString(R.string.switch_location))
            } else {
                MisUtil.showToastNormal("无法操作当前使用城市")
            }
            menu.setOnMenuItemClickListener {
                when (it.itemId) {
                    ID_DELETE_LOCATION -> {
                        deleteLocation(location)
                    }
                    ID_SWITCH_LOCATION -> {
                        val event = LocationSwitchEvent(location)
                        EventBus.getDefault().post(event)
                        // Closes this screen right after posting the switch event.
                        finish()
                    }
                }
                // Returning false reports the menu click as not consumed.
                false
            }
            menu.show()
        }
    }

    /**
     * MAIN thread mode runs the handler on the UI thread, because addLocation rebuilds views and
     * shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationAdd(event: LocationAddEvent) {
        addLocation(event.location)
    }

    internal fun addLocation(location: Location) {
        DataUtil.addLocation(location)
        configList()
        // searchView is only set in onCreateOptionsMenu. Calling this before the menu exists
        // throws UninitializedPropertyAccessException.
        searchView.clearFocus()
        MisUtil.showToastSuccess("添加成功")
    }

    internal fun deleteLocation(location: Location) {
        DataUtil.deleteLocation(location)
        configList()
        searchView.clearFocus()
        MisUtil.showToastSuccess("删除成功")
    }

    companion object {
        private val TAG = LocationsActivity::class.java.name
        /**
         * These IDs let the popup click handler tell the delete item from the switch item.
         */
        private const val ID_DELETE_LOCATION = 18
        private const val ID_SWITCH_LOCATION = 19
    }
}
