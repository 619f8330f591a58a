/*
 * Shows the about screen: it inflates fragment_about, puts a version string in the version row's
 * detail, and makes the privacy and terms rows open pages built from EnvUtil.getDomain() in a
 * browser. The gray background is applied in onStart, after the view exists.
 */
package com.talroro.weather.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.talroro.weather.App
import com.talroro.weather.R
import com.talroro.weather.ui.view.RowView
import com.talroro.weather.util.EnvUtil
import com.talroro.weather.util.MisUtil

class AboutFragment : Fragment() {

    companion object {
        private val TAG = AboutFragment::class.java.name
    }

    /**
     * Runs from onStart, after onCreateView has built the view; the ?. call skips the color when
     * there is no view.
     */
    private fun setupBgColor() {
        val backgroundColor = ContextCompat.getColor(App.context, R.color.colorGray)
        view?.setBackgroundColor(backgroundColor)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // RowView.setDetail shows the text and makes the detail visible; the privacy and terms
        // rows get the listener properties declared below.
        val versionRow: RowView = getView()!!.findViewById(R.id.versionRow)
        versionRow.setDetail("1.2.5")
        val privacyRow: RowView = getView()!!.findViewById(R.id.privacyRow)
        privacyRow.setOnClickListener(privacyClickListener)
        val termsRow: RowView = getView()!!.findViewById(R.id.termsRow)
        termsRow.setOnClickListener(termsClickListener)
    }

    /**
     * Property initializers run when the fragment is constructed, so both listeners exist before
     * onViewCreated attaches them; the browser opens with the clicked row's context.
     */
    private val privacyClickListener = View.OnClickListener {
        val url = EnvUtil.getDomain() + "/privacy-policy.html"
        MisUtil.openBrowser(url, it.context)
        Log.d(TAG, "onClick: $url")
    }

    private val termsClickListener = View.OnClickListener {
        val url = EnvUtil.getDomain() + "/terms-of-service.html"
        MisUtil.openBrowser(url, it.context)
        Log.d(TAG, "onClick: $url")
    }

    override fun onStart() {
        super.onStart()

        setupBgColor()
    }
}
