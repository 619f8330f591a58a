/*
 * Binds Weather items to row_daily views for a list. Inflated rows are reused through a ViewHolder
 * kept in each view's tag. Each row shows date, description, high and low text, plus an icon
 * chosen by name from the item's weather code.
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
import com.talroro.weather.model.Weather
import com.talroro.weather.util.MisUtil

class DailyListAdapter (context: Context, values: Array<Weather>): ArrayAdapter<Weather>(context, R.layout.row_daily, values) {

    private class ViewHolder(val date: TextView, val icon: ImageView, val desc: TextView, val high: TextView, val low: TextView)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val holder: ViewHolder
        val result: View

        when {
            // A new row is inflated with attachToRoot false because the list view adds the row
            // itself. The holder caches the five child views so recycled rows skip findViewById.
            convertView == null -> {
                result = layoutInflater.inflate(R.layout.row_daily, parent, false)
                holder = ViewHolder(result.findViewById(R.id.date), result.findViewById(R.id.icon), result.findViewById(R.id.desc), result.findViewById(R.id.high), result.findViewById(R.id.low))
                result.tag = holder
            }
            else -> {
                result = convertView
                // Recycled views come only from this adapter's first branch, so their tag is
                // always a ViewHolder.
                holder = convertView.tag as ViewHolder
            }
        }
        /**
         * Uses !!, so position must fall within the array given to the constructor.
         */
        val model = getItem(position)!!
        holder.date.text = model.date
        holder.desc.text = model.desc
        holder.high.text = model.high
        holder.low.text = model.low

        val code = model.code
        /**
         * For example, code 4 builds the name "weather_4", which MisUtil.getDrawable resolves to
         * the icon.
         */
        val imageName = "weather_$code"
        holder.icon.setImageDrawable(MisUtil.getDrawable(imageName))

        return result
    }
}
