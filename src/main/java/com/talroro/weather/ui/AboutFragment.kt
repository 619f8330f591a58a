/*
 * Builds the about screen: it inflates the layout, fills the version label and attaches two rows
 * to listeners that open a web page through MisUtil.openBrowser and log the address. The
 * background colour is set in onStart rather than in onCreateView, because setupBgColor reaches
 * the root through the fragment's view property, and that property is still null until
 * onCreateView has returned.
 */
package com.talroro.weather.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.talroro.weather.R
import com.talroro.weather.util.MisUtil

class AboutFragment : Fragment() {

    /**
     * Uses the clicked view's context, so the listener needs no reference to the fragment's own
     * context.
     */
    private val privacyClickListener = View.OnClickListener { view ->
        val url = "https://www.app-vendor.example/privacy-policy.html"
        MisUtil.openBrowser(url, view.context)
        Log.d(TAG, "onClick: $url")
    }

    private val termsClickListener = View.OnClickListener { view ->
        val url = "https://www.app-vendor.example/terms-of-service.html"
        MisUtil.openBrowser(url, view.context)
        Log.d(TAG, "onClick: $url")
    }

    /**
     * requireContext throws if the fragment is not attached, so this should only run from
     * lifecycle callbacks such as onStart; a null view skips the colour.
     */
    private fun setupBgColor() {
        val colorGray = ContextCompat.getColor(requireContext(), R.color.colorGray)
        view?.setBackgroundColor(colorGray)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_about, container, false)
        val detailVersion = view.findViewById<TextView>(R.id.detail_version)
        detailVersion.text = "1.1.4"

        view.findViewById<View>(R.id.row_privacy).setOnClickListener(privacyClickListener)
        view.findViewById<View>(R.id.row_terms).setOnClickListener(termsClickListener)

        return view
    }

    override fun onStart() {
        super.onStart()
        setupBgColor()
    }

    companion object {
        internal val TAG: String = AboutFragment::class.java.name
    }
}
