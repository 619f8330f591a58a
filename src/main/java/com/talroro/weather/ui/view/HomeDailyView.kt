/*
 * A compound LinearLayout for one day of the home forecast: it inflates view_home_daily into
 * itself and exposes setters that write text or drawables straight into the inflated children.
 */
package com.talroro.weather.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.talroro.weather.R
import com.talroro.weather.util.MisUtil
import kotlinx.android.synthetic.main.view_home_daily.view.*

class HomeDailyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null):
    LinearLayout(context, attrs) {
    init {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_home_daily, this, true)
    }

    fun setWeekDate(text: String) {
        weekDateView.text = text
    }

    fun setDate(text: String) {
        dateView.text = text
    }

    // The name goes to MisUtil.getDrawable and the result becomes the image; setAirViewBackground
    // resolves its name the same way.
    fun setIcon(name: String) {
        val drawable = MisUtil.getDrawable(name)
        iconView.setImageDrawable(drawable)
    }

    fun setDesc(text: String) {
        descView.text = text
    }

    fun setAirViewBackground(name: String) {
        airView.background = MisUtil.getDrawable(name)
    }

    fun setAir(text: String) {
        airTextView.text = text
    }
}
