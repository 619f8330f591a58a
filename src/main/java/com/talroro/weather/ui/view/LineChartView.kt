/*
 * Draws two series, a high line and a low line, as white polylines with a filled circle and a text
 * label at each point. show() stores both lists, computes x and y bounds across both of them and
 * invalidates. onDraw then maps every entry through drawPointXForValue and drawPointYForValue, so
 * both series share one scale. One Paint, Path and Rect are reused on every draw, and each drawing
 * helper resets the paint first.
 */
package com.talroro.weather.ui.view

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

class LineChartView(context: Context, attrs: AttributeSet?): View(context, attrs) {
    private val paint = Paint()
    private val path = Path()
    private val bounds = Rect()
    /**
     * Null until show() is called; onDraw draws nothing while either list is null.
     */
    private var highValues: List<ChartDataEntry>? = null
    private var lowValues: List<ChartDataEntry>? = null
    /**
     * Bounds over both lists together, set in show() and read by both mapping functions.
     */
    private var minX: Float = 0.0F
    private var maxX: Float = 0.0F
    private var minY: Float = 0.0F
    private var maxY: Float = 0.0F

    private fun getActivity(): Activity {
        return context as Activity
    }

    private fun checkMinAndMax(entry: ChartDataEntry) {
        if (entry.x < minX) minX = entry.x
        if (entry.y < minY) minY = entry.y
        if (entry.x > maxX) maxX = entry.x
        if (entry.y > maxY) maxY = entry.y
    }

    /**
     * Maps x linearly into the middle six eighths of the screen width, leaving one eighth on each
     * side. Example: width 1080 gives margin 135; with minX 0 and maxX 6, x 3 maps to 3 * 810 / 6
     * + 135 = 540.
     */
    private fun drawPointXForValue(valueX: Float): Float {
        val margin = MisUtil.screenWidthPixel() / 8
        return (valueX - minX) * (margin * 6) / (maxX - minX) + margin
    }

    /**
     * Maps y into the chart height minus both vertical margins, flipped because canvas y grows
     * downward. Example: height 200 and margin 20 leave 160; with minY 10 and maxY 30, y 30 maps
     * to 20 and y 10 maps to 180.
     */
    private fun drawPointYForValue(valueY: Float): Float {
        val parentHeight = resources.getDimension(R.dimen.line_chart_height)
        val marginVertical = resources.getDimension(R.dimen.line_chart_margin_vertical)
        val height = parentHeight - (marginVertical * 2)
        return height - (valueY - minY) * height / (maxY - minY) + marginVertical
    }

    private fun drawCircle(canvas: Canvas, entry: ChartDataEntry) {
        // Reset so stroke settings left over from earlier drawing don't carry into the fill.
        paint.reset()

        val pointX = drawPointXForValue(entry.x)
        val pointY = drawPointYForValue(entry.y)
        val radius = resources.getDimension(R.dimen.line_chart_circle_radius)

        paint.color = ContextCompat.getColor(context, R.color.colorPrimary)
        paint.style = Paint.Style.FILL
        canvas.drawCircle(pointX, pointY, radius, paint)

        // A second pass outlines the same circle in white over the fill.
        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.getDimension(R.dimen.line_chart_stroke_width)
        canvas.drawCircle(pointX, pointY, radius, paint)
    }

    private fun drawDisplayValue(canvas: Canvas, entry: ChartDataEntry, belowCircle: Boolean) {
        paint.reset()
        paint.color = Color.WHITE
        paint.textSize = resources.getDimension(R.dimen.line_chart_text_size)

        val text = entry.displayValue
        paint.getTextBounds(text, 0, text.length, bounds)
        val width = bounds.width().toFloat()
        val height = bounds.height().toFloat()

        val pointX = drawPointXForValue(entry.x)
        val pointY = drawPointYForValue(entry.y)
        val margin = resources.getDimension(R.dimen.line_chart_text_margin)

        val drawX = pointX - width / 2
        // drawText takes the baseline, so below the point the text moves down by one and a half
        // text heights plus the margin; above, the baseline sits half a height and a margin over
        // the point. Example: pointY 100, height 20 and margin 4 give 134 below or 86 above.
        val drawY = if (belowCircle) pointY + height / 2 + height + margin else pointY - height / 2 - margin
        canvas.drawText(text, drawX, drawY, paint)
    }

    /**
     * highValues must be non-empty, since its first entry seeds the bounds; every entry of both
     * lists then widens them.
     */
    fun show(highValues: List<ChartDataEntry>, lowValues: List<ChartDataEntry>) {
        minX = highValues[0].x
        maxX = highValues[0].x
        minY = highValues[0].y
        maxY = highValues[0].y

        highValues.forEach {
            checkMinAndMax(it)
        }

        lowValues.forEach {
            checkMinAndMax(it)
        }

        this.highValues = highValues
        this.lowValues = lowValues

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val highValues = highValues ?: return
        val lowValues = lowValues ?: return

        path.reset()
        paint.reset()

        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.getDimension(R.dimen.line_chart_stroke_width)
        paint.isAntiAlias = true

        // Both series go into one path; moveTo starts the low series without a joining segment, so
        // a single drawPath strokes both lines. A one-entry list gives the empty range 1..0 and
        // only moves.
        var pointX = drawPointXForValue(highValues[0].x)
        var pointY = drawPointYForValue(highValues[0].y)
        path.moveTo(pointX, pointY)
        IntRange(1, highValues.size - 1).forEach {
            pointX = drawPointXForValue(highValues[it].x)
            pointY = drawPointYForValue(highValues[it].y)
            path.lineTo(pointX, pointY)
        }

        pointX = drawPointXForValue(lowValues[0].x)
        pointY = drawPointYForValue(lowValues[0].y)
        path.moveTo(pointX, pointY)
        IntRange(1, lowValues.size - 1).forEach {
            pointX = drawPointXForValue(lowValues[it].x)
            pointY = drawPointYForValue(lowValues[it].y)
            path.lineTo(pointX, pointY)
        }

        canvas.drawPath(path, paint)

        // Circles and labels come after the path so they sit on top of the lines; high labels go
        // above their points and low labels below.
        highValues.forEach {
            drawCircle(canvas, it)
            drawDisplayValue(canvas, it, false)
        }

        lowValues.forEach {
            drawCircle(canvas, it)
            drawDisplayValue(canvas, it, true)
        }
    }


}
