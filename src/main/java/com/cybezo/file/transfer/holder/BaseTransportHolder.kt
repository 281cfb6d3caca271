/*
 * Base row holder for transfer lists. At construction it looks up the state ring, state icon, name
 * text, state text and close icon from the row layout, and resolves the colours and caution
 * drawable that subclass bind code applies for each state. List code attaches the row, close and
 * state click listeners afterwards. It also supplies dividers to ListDividerItemDecoration,
 * returning one drawable for every position. setDividerDrawable must run before the decoration
 * asks for a divider, because the lateinit field throws if it is read unset.
 */
package com.cybezo.file.transfer.holder

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.file.R
import com.cybezo.widget.view.DonutProgress

abstract class BaseTransportHolder(protected val context: Context, protected var view: View) : RecyclerView.ViewHolder(view), ListDividerItemDecoration.DividerOperateInterface {

    /**
     * Each lookup runs once per holder, and the properties are non-null, so construction throws if
     * the row layout lacks any of these ids.
     */
    protected var stateLayout: View = view.findViewById(R.id.fl_state)
    protected var progressView: DonutProgress = view.findViewById(R.id.pb_progress)
    protected var stateIcon: ImageView = view.findViewById(R.id.iv_state)
    protected var nameText: TextView = view.findViewById(R.id.tv_name)
    protected var stateText: TextView = view.findViewById(R.id.tv_state)
    protected var closeIcon: ImageView = view.findViewById(R.id.iv_close)
    protected val normalColor: Int = ContextCompat.getColor(context, R.color.color_4)
    protected val failedColor: Int = ContextCompat.getColor(context, R.color.color_10)
    protected val pausedColor: Int = ContextCompat.getColor(context, R.color.color_9)
    protected val grayColor: Int = Color.parseColor("#b2b7ca")
    /**
     * The two-argument getDrawable exists only from API 21 and takes a theme, here none; older
     * versions fall back to the single-argument call.
     */
    protected val cautionDrawable: Drawable = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        context.resources.getDrawable(R.drawable.ic_vector_caution, null)
    } else {
        context.resources.getDrawable(R.drawable.ic_vector_caution)
    })!!
    private lateinit var dividerDrawable: Drawable
    fun setDividerDrawable(dividerDrawable: Drawable) {
        this.dividerDrawable = dividerDrawable
    }

    /**
     * Taps on the whole row (the row takes them only while setViewClickable allows).
     */
    fun setOnItemClickListener(listener: View.OnClickListener) {
        // setOnClickListener makes the row clickable, so the state set by bind is restored.
        val clickable = view.isClickable
        view.setOnClickListener(listener)
        view.isClickable = clickable
    }

    fun setOnCloseClickListener(listener: View.OnClickListener) {
        closeIcon.setOnClickListener(listener)
    }

    fun setOnStateClickListener(listener: View.OnClickListener) {
        stateLayout.setOnClickListener(listener)
    }

    /**
     * Position is ignored, so every row bound to this holder gets the same divider.
     */
    override fun getDividerDrawable(position: Int): Drawable {
        return dividerDrawable
    }

    protected fun setViewClickable(enable: Boolean) {
        view.isClickable = enable
    }

}
