/*
 * Adds left-swipe action buttons beneath RecyclerView rows. While a row is dragged left,
 * onChildDraw builds that position's buttons once, caches them, caps the drag at their combined
 * width and paints them behind the row. onSwiped records the open position. The next touch on the
 * RecyclerView passes its event to that row's buttons, which fire if it lands in the area they
 * last drew, and the row is then redrawn closed through notifyItemChanged.
 */
package com.jaldelia.app.notifications

import android.R.color.holo_blue_light
import android.R.color.white
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.jaldelia.app.TexecomApplication
import kotlin.math.abs
import kotlin.math.max

abstract class SwipeHelper(private val recyclerView: RecyclerView) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * -1 means no row is held open, and the touch listener ignores events while it is negative.
     */
    private var swipedPosition = -1
    /**
     * Buttons are cached per adapter position. Nothing in this class removes entries, so a
     * position keeps its first button list.
     */
    private val buttonsBuffer = mutableMapOf<Int, List<UnderlayButton>>()
    private val recoverQueue = RecoverQueue()
    private val touchListener = View.OnTouchListener { v, event ->
        if (swipedPosition < 0) return@OnTouchListener false
        val buttons = buttonsBuffer[swipedPosition]
        buttons?.forEach { it.handle(event) }
        // Because the position is reset right after, only the first event after a swipe reaches
        // the buttons, normally the down event. Later events of the same gesture return false.
        recoverQueue.add(swipedPosition)
        swipedPosition = -1
        recoverSwipedItem()
        true
    }

    init {
        recyclerView.setOnTouchListener(touchListener)
    }

    private fun recoverSwipedItem() {
        while (!recoverQueue.isEmpty()) {
            val pos = recoverQueue.poll() ?: return
            recyclerView.adapter?.notifyItemChanged(pos)
        }
    }

    private fun drawButtons(
        c: Canvas,
        buttons: List<UnderlayButton>,
        itemView: View,
        dX: Float
    ) {
        // Buttons are laid out leftwards from 50 px inside the row's right edge, each taking a
        // share of |dX| proportional to its intrinsic width. For example, widths 100 and 300 with
        // dX -200 give 50 and 150 px.
        var right = itemView.right - 50
        buttons.forEach { button ->
            val width = button.intrinsicWidth / intrinsicWidth(buttons) * abs(dX)
            val left = right - width
            button.draw(
                c,
                RectF(left, itemView.top.toFloat() + 27, right.toFloat(), itemView.bottom.toFloat())
            )
            right = left.toInt()
        }
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val pos = viewHolder.adapterPosition
        var dXValue = dX
        val itemView = viewHolder.itemView

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (dXValue < 0) {
                if (!buttonsBuffer.containsKey(pos)) {
                    buttonsBuffer[pos] = instantiateUnderlayButton(pos)
                }
                val buttons = buttonsBuffer[pos] ?: return
                if (buttons.isEmpty()) return
                // Stop the swipe once all buttons are fully revealed
                dXValue = max(-intrinsicWidth(buttons), dX)
                drawButtons(c, buttons, itemView, dXValue)
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dXValue, dY, actionState, isCurrentlyActive)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val pos = viewHolder.adapterPosition
        // Swiping a different row queues the previous one so it is redrawn closed.
        if (swipedPosition != pos) recoverQueue.add(swipedPosition)
        swipedPosition = pos
        recoverSwipedItem()
    }

    abstract fun instantiateUnderlayButton(position: Int): List<UnderlayButton>

    interface UnderlayButtonClickListener {
        fun onClick()
    }

    class UnderlayButton(
        private val context: NotificationsFragment,
        private val title: String,
        textSize: Float,
        @param:ColorRes private val colorRes: Int,
        private val clickListener: UnderlayButtonClickListener
    ) {
        private var clickableRegion: RectF? = null
        /**
         * The text size is scaled by display density, so 14 at density 2.0 gives 28 px.
         */
        private val textSizeInPixel: Float = textSize * context.resources.displayMetrics.density
        private val horizontalPadding = 50f
        val intrinsicWidth: Float

        init {
            val paint = Paint().apply {
                this.textSize = textSizeInPixel
                typeface = Typeface.DEFAULT_BOLD
                textAlign = Paint.Align.LEFT
            }
            val titleBounds = Rect()
            paint.getTextBounds(title, 0, title.length, titleBounds)
            // The width is the text width plus 50 px padding on each side, so 120 px of text gives
            // 220.
            intrinsicWidth = titleBounds.width() + 2 * horizontalPadding
        }

        fun draw(canvas: Canvas, rect: RectF) {
            val paint = Paint().apply {
                color = ContextCompat.getColor(TexecomApplication.context, colorRes)
            }
            canvas.drawRect(rect, paint)
            paint.color = ContextCompat.getColor(TexecomApplication.context, white)
            paint.apply {
                textSize = textSizeInPixel
                typeface = Typeface.DEFAULT_BOLD
                textAlign = Paint.Align.LEFT
            }
            val titleBounds = Rect()
            paint.getTextBounds(title, 0, title.length, titleBounds)
            // Centres the text bounds vertically in rect. bottom is subtracted because text bounds
            // are measured from the baseline.
            val y = rect.height() / 2 + titleBounds.height() / 2 - titleBounds.bottom
            canvas.drawText(
                title,
                rect.left + horizontalPadding,
                rect.top + y,
                paint
            )
            // handle tests against the area from the latest draw, so before any draw it does
            // nothing.
            clickableRegion = rect
        }

        fun handle(event: MotionEvent) {
            if (clickableRegion != null && clickableRegion!!.contains(event.x, event.y))
                clickListener.onClick()
        }
    }
}

internal fun intrinsicWidth(buttons: List<SwipeHelper.UnderlayButton>): Float {
    // This guard is needed because reduce throws on an empty list.
    if (buttons.isEmpty()) return 0.0f
    return buttons.map { it.intrinsicWidth }.reduce { acc, fl -> acc + fl }
}
