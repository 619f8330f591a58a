/*
 * Binds WeatherHourly items to row_hourly views, recycling rows through a tagged ViewHolder. Each
 * row shows time, condition text and temperature, with an icon found from the hourly weather code.
 */
package com.talroro.weather.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.talroro.weather.R
import com.talroro.weather.model.WeatherHourly
import com.talroro.weather.util.MisUtil

class HourlyListAdapter(context: Context, values: Array<WeatherHourly>): ArrayAdapter<WeatherHourly>(context, R.layout.row_hourly, values) {

    private class ViewHolder(val time: TextView, val icon: ImageView, val text: TextView, val temperature: TextView)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val holder: ViewHolder
        val result: View

        when {
            convertView == null -> {
                // The row is inflated without attaching to parent, since the list view attaches
                // it. The four child lookups happen only here.
                result = layoutInflater.inflate(R.layout.row_hourly, parent, false)
                holder = ViewHolder(result.findViewById(R.id.time), result.findViewById(R.id.icon), result.findViewById(R.id.text), result.findViewById(R.id.temperature))
                result.tag = holder
            }
            else -> {
                result = convertView
                // Reuse depends on every recycled view having been tagged by the branch above.
                holder = convertView.tag as ViewHolder
            }
        }

        /**
         * The !! assumes the item at position is non-null.
         */
        val model = getItem(position)!!
        holder.time.text = model.time
        holder.text.text = model.text
        holder.temperature.text = model.temperature

        val code = model.code
        /**
         * Shares the "weather_" naming scheme with the daily rows, so both lists resolve the same
         * code to the same drawable.
         */
        val imageName = "weather_$code"
        holder.icon.setImageDrawable(MisUtil.getDrawable(imageName))

        return result
    }
}
