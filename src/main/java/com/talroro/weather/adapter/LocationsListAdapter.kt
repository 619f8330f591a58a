/*
 * Shows Location items by short name in row_location views. A header above the row is shown only
 * when the item has a non-blank section title. Rows are recycled through a tagged ViewHolder
 * holding the name and section-title views.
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

class LocationsListAdapter (context: Context, values: Array<Location>): ArrayAdapter<Location>(context, R.layout.row_location, values) {

    private class ViewHolder(val name: TextView, val sectionTitle: TextView)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val holder: ViewHolder
        val result: View

        when {
            convertView == null -> {
                result = layoutInflater.inflate(R.layout.row_location, parent, false)
                holder = ViewHolder(result.findViewById(R.id.name), result.findViewById(R.id.section_title))
                // On Android, setOnClickListener also marks the view clickable, even with null, so
                // taps on the header are taken by it instead of selecting the row.
                holder.sectionTitle.setOnClickListener(null)
                result.tag = holder
            }
            else -> {
                result = convertView
                holder = convertView.tag as ViewHolder
            }
        }
        val model = getItem(position)!!
        holder.name.text = model.shortName

        val title = model.sectionTitle
        /**
         * Both branches set visibility because a recycled row may still show the previous item's
         * header. An empty or all-space title becomes GONE and takes no space.
         */
        when (title.isBlank()) {
            false -> {
                holder.sectionTitle.text = title
                holder.sectionTitle.visibility =View.VISIBLE
            }
            else -> {
                holder.sectionTitle.visibility =View.GONE
            }
        }

        return result
    }
}
