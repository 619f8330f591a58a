/*
 * Draws two data series, high and low, as white lines with a filled circle and a text label at
 * each point. show scans both series for one shared x/y range, stores them and invalidates; onDraw
 * then maps every entry to pixels through drawPointXForValue and drawPointYForValue, so both lines
 * use the same scale. Nothing is drawn until show has been called.
 */
package com.talroro.weather.ui

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.talroro.weather.R
import com.talroro.weather.model.ChartDataEntry
import com.talroro.weather.util.MisUtil

class LineChartView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint()

    private var highValues: List<ChartDataEntry>? = null
    private var lowValues: List<ChartDataEntry>? = null

    /** min/max of x axis */
    private var minX: Float = 0f
    private var maxX: Float = 0f

    /** min/max of y axis */
    private var minY: Float = 0f
    private var maxY: Float = 0f

    private val path = Path()
    private val bounds = Rect()

    /**
     * Requires an Activity context, because the screen width is read through it; any other Context
     * makes the cast throw during drawing.
     */
    private val activity: Activity
        get() = context as Activity

    /**
     * Widens the running range. show seeds it from the first high entry first, so the zero
     * defaults never enter the range.
     */
    private fun checkMinAndMax(entry: ChartDataEntry) {
        if (entry.x < minX) minX = entry.x
        if (entry.y < minY) minY = entry.y
        if (entry.x > maxX) maxX = entry.x
        if (entry.y > maxY) maxY = entry.y
    }

    /**
     * Example: screen width 800 gives left 100; with minX 0 and maxX 6, valueX 3 maps to 3 * 600 /
     * 6 + 100 = 400.
     */
    private fun drawPointXForValue(valueX: Float): Float {
        val screenWidth = MisUtil.screenWidthPixels(activity)
        val left = screenWidth / 8

        // points span six eighths of the screen width, starting one eighth in
        return (valueX - minX) * (6 * left) / (maxX - minX) + left
    }

    /**
     * The y axis is flipped: minY lands at the bottom (length + margin) and maxY at the top
     * margin. Example: height 200 and margin 20 give length 160; with minY 10 and maxY 30, valueY
     * 20 maps to 160 - 80 + 20 = 100.
     */
    private fun drawPointYForValue(valueY: Float): Float {
        val lineChartHeight = resources.getDimension(R.dimen.line_chart_height)
        val lineChartMargin = resources.getDimension(R.dimen.line_chart_margin_vertical)
        val lineChartLength = lineChartHeight - 2 * lineChartMargin

        return lineChartLength - (valueY - minY) * lineChartLength / (maxY - minY) + lineChartMargin
    }

    private fun drawCircle(canvas: Canvas, entry: ChartDataEntry) {
        // Two passes at the same radius: a primary-colour fill, then a white stroke as an outline.
        paint.reset()

        val cx = drawPointXForValue(entry.x)
        val cy = drawPointYForValue(entry.y)
        val radius = resources.getDimension(R.dimen.line_chart_circle_radius)
        paint.color = ContextCompat.getColor(context, R.color.colorPrimary)
        paint.style = Paint.Style.FILL
        canvas.drawCircle(cx, cy, radius, paint)

        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.getDimension(R.dimen.line_chart_stroke_width)
        canvas.drawCircle(cx, cy, radius, paint)
    }

    /**
     * top is the text baseline. Above, it sits half a text height plus the margin above the
     * centre. Below, it sits 1.5 heights plus the margin down, so the glyphs clear the circle.
     * Example: height 20 and margin 4 give cy - 14 or cy + 34.
     */
    private fun drawDisplayValue(canvas: Canvas, entry: ChartDataEntry, belowCircle: Boolean) {
        paint.reset()

        paint.color = Color.WHITE
        paint.textSize = resources.getDimension(R.dimen.line_chart_text_size)

        val text = entry.displayValue
        paint.getTextBounds(text, 0, text.length, bounds)

        val textWidth = bounds.width().toFloat()
        val textHeight = bounds.height().toFloat()

        val cx = drawPointXForValue(entry.x)
        val cy = drawPointYForValue(entry.y)

        val left = cx - textWidth / 2.0f

        val textMargin = resources.getDimension(R.dimen.line_chart_text_margin)
        val top = when {
            belowCircle -> cy + textHeight / 2.0f + textHeight + textMargin // below circle
            else -> cy - textHeight / 2.0f - textMargin // above circle
        }

        canvas.drawText(text, left, top, paint)
    }

    /**
     * highValues must be non-empty, since its first entry seeds the range.
     */
    fun show(highValues: List<ChartDataEntry>, lowValues: List<ChartDataEntry>) {
        minX = highValues[0].x
        maxX = highValues[0].x
        minY = highValues[0].y
        maxY = highValues[0].y

        for (entry in highValues) {
            checkMinAndMax(entry)
        }

        for (entry in lowValues) {
            checkMinAndMax(entry)
        }

        this.highValues = highValues
        this.lowValues = lowValues
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val highValues = this.highValues
        val lowValues = this.lowValues

        if (highValues == null || lowValues == null) {
            return
        }

        // The path and paint are shared fields reused on each draw, so they are reset to keep
        // earlier segments and settings from carrying over.
        path.reset()
        paint.reset()

        // draw lines
        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.getDimension(R.dimen.line_chart_stroke_width)
        paint.isAntiAlias = true

        // high values
        var pointX = drawPointXForValue(highValues[0].x)
        var pointY = drawPointYForValue(highValues[0].y)
        path.moveTo(pointX, pointY)
        for (i in 1 until highValues.size) {
            pointX = drawPointXForValue(highValues[i].x)
            pointY = drawPointYForValue(highValues[i].y)
            path.lineTo(pointX, pointY)
        }

        // low values
        pointX = drawPointXForValue(lowValues[0].x)
        pointY = drawPointYForValue(lowValues[0].y)
        // moveTo starts a separate subpath, so the low line is not joined to the end of the high
        // line.
        path.moveTo(pointX, pointY)
        for (i in 1 until lowValues.size) {
            pointX = drawPointXForValue(lowValues[i].x)
            pointY = drawPointYForValue(lowValues[i].y)
            path.lineTo(pointX, pointY)
        }

        canvas.drawPath(path, paint)

        // draw circles and values
        // high values
        for (entry in highValues) {
            drawCircle(canvas, entry)
            drawDisplayValue(canvas, entry, false)
        }

        // low values
        for (entry in lowValues) {
            drawCircle(canvas, entry)
            drawDisplayValue(canvas, entry, true)
        }
    }
}
