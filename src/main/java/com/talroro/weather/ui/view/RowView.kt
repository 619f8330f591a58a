/*
 * A configurable row: it inflates view_row into itself, then reads RowView XML attributes to set
 * the background, an optional left icon, the title, the detail text, colors, a right arrow and top
 * and bottom divider lines. setDetail stays public so callers such as AboutFragment can change the
 * detail later.
 */
package com.talroro.weather.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.talroro.weather.R
import com.talroro.weather.util.MisUtil
import kotlinx.android.synthetic.main.view_row.view.*

class RowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): LinearLayout(context, attrs) {

    // initView must come first, since the synthetic child references used in initAttrs only
    // resolve once view_row is inflated into this layout.
    init {
        initView(context)
        initAttrs(context, attrs)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.RowView)
        val backgroundDrawable = ta.getDrawable(R.styleable.RowView_rowBackground)
        rowLayout.background = backgroundDrawable

        // 0 means the attribute is unset, and then the icon leaves the layout with GONE.
        val iconResId = ta.getResourceId(R.styleable.RowView_leftIcon, 0)
        if (iconResId != 0) {
            val iconDrawable = MisUtil.getDrawable(iconResId)
            iconView.setImageDrawable(iconDrawable)
            iconView.visibility = View.VISIBLE
        } else {
            iconView.visibility = View.GONE
        }

        val title = ta.getString(R.styleable.RowView_titleText)
        // A blank or missing title keeps whatever text the layout defines.
        if (!title.isNullOrBlank()) {
            titleView.text = title
        }
        val titleTextColor = ta.getColor(R.styleable.RowView_titleColor,
            MisUtil.getColor(R.color.colorBlack1))
        titleView.setTextColor(titleTextColor)

        val detail = ta.getString(R.styleable.RowView_detailText)
        setDetail(detail)
        val detailTextColor = ta.getColor(R.styleable.RowView_detailColor,
            MisUtil.getColor(R.color.colorTextGray))
        detailView.setTextColor(detailTextColor)

        val rightArrowIconResId = ta.getResourceId(R.styleable.RowView_rightArrowIcon, 0)
        if (rightArrowIconResId != 0) {
            val rightArrowIconDrawable = MisUtil.getDrawable(rightArrowIconResId)
            rightArrowView.setImageDrawable(rightArrowIconDrawable)
        }

        val topLineDrawable = ta.getDrawable(R.styleable.RowView_topLineBackground)
        topLine.background = topLineDrawable
        val bottomLineDrawable = ta.getDrawable(R.styleable.RowView_bottomLineBackground)
        bottomLine.background = bottomLineDrawable

        // These flags can only make views visible; when false, the visibility set in view_row is
        // kept.
        if (ta.getBoolean(R.styleable.RowView_showRightArrow, false)) {
            rightArrowView.visibility = View.VISIBLE
        }
        if (ta.getBoolean(R.styleable.RowView_showTopLine, false)) {
            topLine.visibility = View.VISIBLE
        }
        if (ta.getBoolean(R.styleable.RowView_showBottomLine, false)) {
            bottomLine.visibility = View.VISIBLE
        }

        // Recycled after the last read, so the TypedArray is not touched after this.
        ta.recycle()
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_row, this, true)
    }

    fun setDetail(text: String?) {
        // A blank detail uses INVISIBLE rather than GONE, so the row keeps its space; the XML
        // detailText also passes through here.
        if (text.isNullOrBlank()) {
            detailView.visibility = View.INVISIBLE
        } else {
            detailView.text = text
            detailView.visibility = View.VISIBLE
        }
    }
}
