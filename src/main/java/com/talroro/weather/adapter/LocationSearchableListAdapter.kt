/*
 * Shows Location items by full name in row_location views, reusing each row through a ViewHolder
 * stored in its tag.
 */
package com.talroro.weather.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.talroro.weather.R
import com.talroro.weather.model.Location

class LocationSearchableListAdapter(context: Context, values: Array<Location>): ArrayAdapter<Location>(context, R.layout.row_location, values) {

    private class ViewHolder(val name: TextView)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val holder: ViewHolder
        val result: View

        when {
            convertView == null -> {
                // Only a new row needs the name lookup. Later reuse reads the cached holder from
                // the tag.
                result = layoutInflater.inflate(R.layout.row_location, parent, false)
                holder = ViewHolder(result.findViewById(R.id.name))
                result.tag = holder
            }
            else -> {
                result = convertView
                // This cast is safe only because every view this adapter hands out carries a
                // ViewHolder tag.
                holder = convertView.tag as ViewHolder
            }
        }
        val model = getItem(position)!!
        /**
         * Uses name, while LocationsListAdapter binds shortName on the same layout.
         */
        holder.name.text = model.name

        return result
    }
}
