/*
 * Runs the weather app's main screen: a toolbar, a bottom bar that swaps a home and an about
 * fragment, and the flow that picks a location for the home fragment. onCreate finds the missing
 * permissions and, when none are missing, refreshes home from the last requested location, an
 * emulator default or a live fix that arrives in onLocationSuccess. onResume shows the terms
 * dialog until it is agreed, then asks for the missing permissions. The permission result either
 * re-runs the lookup or offers the settings screen, and settingVisited carries that detour across
 * onResume.
 */
package com.talroro.weather

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.amap.api.location.AMapLocation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talroro.weather.event.LocationSwitchEvent
import com.talroro.weather.location.LocationCallback
import com.talroro.weather.location.LocationHelper
import com.talroro.weather.model.Location
import com.talroro.weather.ui.activity.BaseActivity
import com.talroro.weather.ui.activity.LocationsActivity
import com.talroro.weather.ui.fragment.AboutFragment
import com.talroro.weather.ui.fragment.HomeFragment
import com.talroro.weather.util.DataUtil
import com.talroro.weather.util.MisUtil
import com.talroro.weather.util.ObjectUtil
import org.greenrobot.eventbus.EventBus

class MainActivity : BaseActivity(), LocationCallback,
    ActivityCompat.OnRequestPermissionsResultCallback {

    companion object {
        private val TAG = MainActivity::class.java.name
        /**
         * Checked in onRequestPermissionsResult so that only the result of the request made by
         * requestPermissions is handled.
         */
        private const val PERMISSION_REQUEST_CODE = 11
    }

    /**
     * Set by reqLocationInfo, which onCreate calls, so it holds a value before onResume reaches
     * requestPermissions; each lookup recomputes it.
     */
    private lateinit var deniedPermissions: List<String>
    /**
     * The fragment now shown in frame_container; switchFragment compares against it by identity to
     * skip a switch to the same fragment.
     */
    private var frontFragment: Fragment? = null
    /**
     * Set only when a permission result arrives, and until then each onResume repeats the terms or
     * permission step. When nothing is denied no request is sent, so it stays false.
     */
    private var permissionRequestFinished: Boolean = false
    // On recreation these are the fragments that the fragment manager restored under their tags.
    private val homeFragment: HomeFragment by lazy {
        supportFragmentManager.findFragmentByTag(HomeFragment::class.java.name) as HomeFragment? ?: HomeFragment()
    }
    private val aboutFragment: AboutFragment by lazy {
        supportFragmentManager.findFragmentByTag(AboutFragment::class.java.name) as AboutFragment? ?: AboutFragment()
    }
    /**
     * Assigned in onCreateOptionsMenu and read by showMenuItems, so the options menu must exist
     * before a navigation item is selected.
     */
    private lateinit var menu: Menu
    /**
     * Set when the user leaves for system settings. The next onResume re-runs reqLocationInfo once
     * and clears it, and reqLocationInfo uses it to fall back to the default location if
     * permissions are still missing.
     */
    private var settingVisited: Boolean = false
    /**
     * Keeps showTermsDialog from opening a second dialog on repeated onResume calls; both buttons
     * clear it.
     */
    private var isTermsDialogShowing: Boolean = false

    /**
     * Lazy, so the helper is only built the first time doReqLocationInfo runs.
     */
    private val locationHelper: LocationHelper by lazy { LocationHelper(this, this) }

    /**
     * findDeniedPermissions checks all of these, and a live location lookup starts only when none
     * is denied.
     */
    private val permissionsNeeded = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    )

    /**
     * Declining the settings offer leaves home on the default location.
     */
    private val missingPermissionDialogCancelListener =
        DialogInterface.OnClickListener { dialog, which ->
            homeFragment.autoRefreshWithLocation(ObjectUtil.getDefaultLocation())
        }

    private val missingPermissionDialogSettingListener =
        DialogInterface.OnClickListener { dialog, which ->
            MisUtil.openSettings(this@MainActivity)
            // Marks the detour so that onResume re-runs the location lookup when the user comes
            // back.
            settingVisited = true
        }

    private val termsDialogCancelListener = DialogInterface.OnClickListener { dialog, which ->
        homeFragment.autoRefreshWithLocation(ObjectUtil.getDefaultLocation())
        isTermsDialogShowing = false
    }

    /**
     * Agreement is saved first so that later onResume calls skip the dialog and go straight to
     * requestPermissions. The app-level init on App.instance runs only after agreement.
     */
    private val termsDialogAgreeListener = DialogInterface.OnClickListener { dialog, which ->
        DataUtil.saveTermsAgreed(true)
        requestPermissions()
        App.instance.umengInit()
        isTermsDialogShowing = false
    }


    /**
     * Returning true lets the bottom bar mark the item as selected, and unknown ids return false.
     * The toolbar title and the two location menu items follow whichever fragment is visible.
     */
    private val navItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    switchFragment(frontFragment, homeFragment)
                    findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.title_home)
                    showMenuItems(true)
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_about -> {
                    switchFragment(frontFragment, aboutFragment)
                    findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.title_about)
                    showMenuItems(false)
                    return@OnNavigationItemSelectedListener true
                }
            }
            false
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.title_home)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Sets frontFragment, which switchFragment needs to be non-null before it switches
        // anything.
        setupFirstFragment(savedInstanceState)

        findViewById<BottomNavigationView>(R.id.bottomNavView)
            .setOnNavigationItemSelectedListener(navItemSelectedListener)

        // Starts the lookup at once and also fills deniedPermissions for the onResume that
        // follows.
        reqLocationInfo()

    }

    /**
     * Keeps a permission if it is not granted or if a rationale should be shown. For example, a
     * granted permission with no rationale is dropped, and an ungranted one is kept.
     */
    private fun findDeniedPermissions(target: Array<String>): List<String> {
        return target.filter {
            val deniedFlag =
                ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
            val rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, it)
            return@filter deniedFlag || rationale
        }
    }

    override fun onResume() {
        super.onResume()

        // Terms come before permissions: without a saved agreement only the dialog is shown, and
        // its agree button makes the request.
        if (!permissionRequestFinished) {
            if (DataUtil.fetchTermsAgreed()) {
                requestPermissions()
            } else {
                showTermsDialog()
            }
        }

        if (settingVisited) {
            reqLocationInfo()
            settingVisited = false
        }
    }


    /**
     * Returning true makes the menu appear.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        menuInflater.inflate(R.menu.home_tool_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d(TAG, "onOptionsItemSelected: " + item.itemId)
        return when (item.itemId) {
            R.id.add_location -> {
                this@MainActivity.startActivity(
                    Intent(
                        this,
                        LocationsActivity::class.java
                    )
                )
                true
            }

            R.id.switch_location -> {
                showSwitchLocationPopup()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Returns false at the first non-granted entry. An empty array has nothing to reject and
     * yields true; for example, [GRANTED, DENIED] gives false.
     */
    private fun verifyPermissionCheckResults(grantResults: IntArray): Boolean {
        grantResults.filterNot { it == PackageManager.PERMISSION_GRANTED }.forEach { return false }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Marked finished whatever the outcome, so onResume stops asking again.
            permissionRequestFinished = true

            if (!verifyPermissionCheckResults(grantResults)) {
                showMissingPermissionDialog()
            } else {
                reqLocationInfo()
            }
        }
    }

    /**
     * Callback for the live lookup started by doReqLocationInfo; the fix's city name becomes the
     * Location that the home fragment refreshes with.
     */
    override fun onLocationSuccess(location: AMapLocation) {
        val cityName = LocationHelper.getCity(location)
        homeFragment.autoRefreshWithLocation(Location(cityName!!))
    }

    /**
     * Asks only for the permissions that reqLocationInfo last found denied and does nothing when
     * that list is empty.
     */
    private fun requestPermissions() {
        if (deniedPermissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this@MainActivity,
                deniedPermissions.toTypedArray(),
                PERMISSION_REQUEST_CODE
            )
        }
    }

    private fun setupFirstFragment(savedInstanceState: Bundle?) {
        // On recreation the fragment manager restores the fragments itself, so no transaction is
        // made and frontFragment is the restored one that is not hidden.
        if (savedInstanceState == null) {
            val trans = supportFragmentManager.beginTransaction()
            frontFragment = homeFragment
            // This tag matches the lookup in the homeFragment delegate, so a recreated activity
            // reuses the restored instance.
            trans.replace(R.id.frame_container, homeFragment, HomeFragment::class.java.name).commit()
        } else {
            // If every restored fragment is hidden, this is null, and switchFragment then makes no
            // switch.
            frontFragment = supportFragmentManager.fragments.firstOrNull { !it.isHidden }
        }
    }

    private fun switchFragment(from: Fragment?, to: Fragment) {
        if (frontFragment !== to && from != null) {
            frontFragment = to

            val transaction = supportFragmentManager.beginTransaction()
            if (!to.isAdded) {
                // A fragment is added the first time it is shown, under its class name, which is
                // the same tag the lazy lookups use. Later switches only hide and show, so each
                // fragment keeps its view state.
                transaction.hide(from).add(R.id.frame_container, to, to.javaClass.name).commit()
            } else {
                transaction.hide(from).show(to).commit()
            }
        }
    }

    private fun showMenuItems(visible: Boolean) {
        val addItem = menu.findItem(R.id.add_location)
        val switchItem = menu.findItem(R.id.switch_location)

        addItem.isVisible = visible
        switchItem.isVisible = visible
    }

    private fun showMissingPermissionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.permission_alert_title)
        builder.setMessage(R.string.permission_alert_msg)
        builder.setNegativeButton(R.string.cancel, missingPermissionDialogCancelListener)
        builder.setPositiveButton(R.string.setting, missingPermissionDialogSettingListener)
        // Not cancelable, so the choice of fallback is always made by one of the two buttons.
        builder.setCancelable(false)
        builder.show()
    }

    private fun showTermsDialog() {
        // onResume can run several times while the dialog is open; this guard keeps it to one
        // dialog.
        if (isTermsDialogShowing) {
            return
        }

        isTermsDialogShowing = true

        val builder = AlertDialog.Builder(this)
        builder.setTitle("服务协议和隐私政策")
        builder.setMessage(
            HtmlCompat.fromHtml(
                "请您务必审慎阅读、充分理解\u201d服务协议\u201d和\u201d隐私政策\u201d，包括但不限于为了向您提供天气信息，我们需要收集您的设备信息、位置信息等个人信息。您可以在\u201d应用信息\u201d中查看、变更并管理您的授权。您可以阅读<a href=\"https://www.weather-app.example/terms-of-service.html\">《服务协议》</a>和<a href=\"https://www.weather-app.example/privacy-policy.html\">《隐私政策》</a>了解详细信息。如您同意，请点击\u201d同意\u201d，开始接受我们的服务。",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        )
        builder.setNegativeButton(R.string.cancel, termsDialogCancelListener)
        builder.setPositiveButton(R.string.agree, termsDialogAgreeListener)
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()
        // Make the links in the message clickable
        val textView = dialog.findViewById<TextView>(android.R.id.message)
        if (textView != null) {
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Kept as a field so the click listener indexes the same list the popup was built from.
     */
    private lateinit var addedLocations: List<Location>
    private fun showSwitchLocationPopup() {
        addedLocations = DataUtil.fetchAddedLocations()

        // Caps the popup at eight entries; for example, ten saved locations give items for indexes
        // 0 to 7.
        val size = if (addedLocations.size >= 8) 8 else addedLocations.size

        val popupMenu = PopupMenu(this, findViewById<Toolbar>(R.id.toolbar))
        popupMenu.gravity = Gravity.END
        val menu: Menu = popupMenu.menu
        for (i in 0 until size) {
            val location = addedLocations[i]
            // The item id is the list index, which onMenuItemClick reads back.
            menu.add(Menu.NONE, i, i, location.shortName)
        }

        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val location = addedLocations[item.itemId]

                // The chosen location is posted as a LocationSwitchEvent rather than passed to
                // homeFragment directly.
                EventBus.getDefault().post(LocationSwitchEvent(location))

                // Returning false leaves the click marked as not consumed.
                return false
            }

        })

        popupMenu.show()
    }

    /**
     * Rechecks permissions on every call, because the user may have changed them in settings. With
     * all granted, a saved last location takes priority over a live lookup; otherwise the default
     * location is used only after a settings visit.
     */
    private fun reqLocationInfo() {
        deniedPermissions = findDeniedPermissions(permissionsNeeded)
        if (deniedPermissions.isEmpty()) {
            val lastReqLocation = DataUtil.fetchLastReqLocation()
            if (lastReqLocation != null) {
                homeFragment.autoRefreshWithLocation(lastReqLocation)
            } else {
                // Emulators get a fixed default location instead of a live lookup.
                if (MisUtil.isEmulator()) {
                    homeFragment.autoRefreshWithLocation(ObjectUtil.getDefaultLocationEmulator())
                } else {
                    doReqLocationInfo()
                }
            }
        } else {
            if (settingVisited) {
                homeFragment.autoRefreshWithLocation(ObjectUtil.getDefaultLocation())
            }
        }
    }

    private fun doReqLocationInfo() {
        locationHelper.startMapLocation()
    }
}
