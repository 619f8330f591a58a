/*
 * Binds an array of Suggestion items into list rows inflated from row_suggestions, and shows each
 * item's title and details. getView reuses recycled rows by keeping a ViewHolder in the row's tag,
 * so the two TextViews are looked up only when a row is first inflated.
 */
package com.talroro.weather.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.talroro.weather.R
import com.talroro.weather.model.Suggestion

class SuggestionsListAdapter(context: Context, values: Array<Suggestion>)
    : ArrayAdapter<Suggestion>(context, R.layout.row_suggestions, values) {

    private class ViewHolder(val title: TextView,
                             val detail: TextView)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater =
            context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater
        val result: View
        val holder: ViewHolder

        /**
         * A null convertView means there is no row to recycle, so a fresh row is inflated
         * unattached and given its holder.
         */
        if (convertView == null) {
            result = inflater.inflate(R.layout.row_suggestions, parent, false)
            holder = ViewHolder(
                title = result.findViewById(R.id.title),
                detail = result.findViewById(R.id.detail)
            )
            result.tag = holder
        } else {
            result = convertView
            holder = convertView.tag as ViewHolder
        }

        val item = getItem(position)

        holder.title.text = item!!.title
        holder.detail.text = item.details

        return result
    }
}
