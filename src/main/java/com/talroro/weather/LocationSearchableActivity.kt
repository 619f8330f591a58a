/*
 * Runs a location search from a search intent and lists the matches; picking one posts a
 * LocationAddEvent on the default EventBus and closes the screen. Both onCreate and onNewIntent go
 * through handleIntent, which acts only on ACTION_SEARCH and passes the query to the view model.
 * liveDataObserver then hides the progress bar, stores the result in list and builds the adapter
 * through configWithData. The click listener indexes into that same stored list, so list and the
 * adapter's rows must stay in step.
 */
package com.talroro.weather

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.talroro.weather.adapter.LocationSearchableListAdapter
import com.talroro.weather.api.LiveResult
import com.talroro.weather.event.LocationAddEvent
import com.talroro.weather.model.Location
import com.talroro.weather.util.MisUtil
import com.talroro.weather.util.StrUtil.MSG_DATA_ERROR
import com.talroro.weather.viewmodel.LocationSearchableViewModel

import org.greenrobot.eventbus.EventBus

class LocationSearchableActivity : AppCompatActivity() {

    companion object {
        private val TAG = LocationSearchableActivity::class.java.name
    }

    private lateinit var viewModel: LocationSearchableViewModel
    private lateinit var progressBar: ProgressBar
    /**
     * Latest successful result. It is null until the first Success arrives, and clicks do nothing
     * while it is null.
     */
    private var list: List<Location>? = null

    private val itemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            list?.let {
                // position is the row index of the adapter built from this list, so tapping the
                // third row posts it[2].
                val location = it[position]
                EventBus.getDefault().post(LocationAddEvent(location))
                // LocationsActivity subscribes to LocationAddEvent on the main thread and adds the
                // location.
                finish()
            }
        }
    }

    private fun doSearch(queryStr: String) {
        Log.d(TAG, "doSearch: ")
        // The activity is the lifecycle owner, so the observer stops receiving updates once the
        // activity is destroyed.
        viewModel.reqLocations(queryStr).observe(this, liveDataObserver)
    }

    private fun configWithData(list: List<Location>) {
        // An empty result shows a toast and clears the rows of an earlier search, which no longer
        // match the list that clicks index into.
        if (list.isEmpty()) {
            MisUtil.showToastNormal("抱歉，没有找到匹配的结果")
            findViewById<ListView>(R.id.list_view).adapter = null
        } else {
            // The adapter takes an array, so the list is copied into one in the same order the
            // click listener indexes.
            val arr = list.toTypedArray()
            val adapter = LocationSearchableListAdapter(this, arr)
            findViewById<ListView>(R.id.list_view).apply {
                this.adapter = adapter
                onItemClickListener = itemClickListener
            }
        }
    }

    private val liveDataObserver: Observer<LiveResult<List<Location>>> =
        object : Observer<LiveResult<List<Location>>> {
            override fun onChanged(value: LiveResult<List<Location>>?) {
                // The progress bar is hidden on every outcome, success or error.
                hideProgressBar()
                if (value is LiveResult.Success) {
                    // The result is stored before the adapter is built, so clicks read the same
                    // data the rows show.
                    list = value.data
                    if (list != null) {
                        configWithData(list!!)
                    } else {
                        MisUtil.showToastNormal(MSG_DATA_ERROR)
                    }
                } else {
                    // Any result that is not a Success is treated as a LiveResult.Error.
                    val error = value as LiveResult.Error
                    MisUtil.showToastNormal(error.message)
                }
            }
        }

    private fun handleIntent(intent: Intent) {
        // Intents without ACTION_SEARCH are ignored, and the progress bar is left as laid out.
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            doSearch(query!!)
        }
    }

    private fun hideProgressBar() {
        progressBar.visibility = View.INVISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_searchable)
        // The view model is scoped to this activity and survives configuration changes.
        viewModel = ViewModelProvider(this).get(LocationSearchableViewModel::class.java)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "搜索结果"
        setSupportActionBar(toolbar)

        // Assigned before handleIntent so that a search result can hide the progress bar.
        progressBar = findViewById(R.id.progress_bar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        handleIntent(intent)
    }

    /**
     * When an existing instance receives a new intent instead of being recreated, the new query is
     * handled here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
