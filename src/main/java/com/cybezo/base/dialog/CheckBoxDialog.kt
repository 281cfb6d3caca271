/*
 * Shows a dialog with an optional title, optional content text, one checkbox and two optional
 * buttons, all configured through a serializable Builder. Builder.build stores the Builder itself
 * in the fragment's argument Bundle. onCreate reads it back, from saved state if there is any and
 * otherwise from the arguments, and onCreateView applies each setting to the inflated views.
 * onSaveInstanceState writes the same Builder again, so a recreated fragment restores the same
 * settings. Button clicks and checkbox changes go to listener objects held by the Builder, which
 * is why those listener interfaces extend Serializable.
 */
package com.cybezo.base.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.cybezo.base.R

/**
 * One key serves both the arguments set by build and the saved instance state, so onCreate reads
 * either source the same way.
 */
private const val ARGUMENTS_KEY = "ARGUMENTS"

class CheckBoxDialog : DialogFragment() {

    /**
     * 初始化时候，builder不能为空
     */
    private lateinit var builder: Builder

    /**
     * Saved state wins over arguments. On a fresh start the arguments must have come from
     * Builder.build, or the !! throws. The cast expects the stored value to be a Builder.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        builder = when {
            savedInstanceState != null -> savedInstanceState.getSerializable(ARGUMENTS_KEY) as Builder
            else -> arguments!!.getSerializable(ARGUMENTS_KEY) as Builder
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_check_box, container) as ViewGroup
        // The !! makes a layout that lacks one of these ids fail here, while the view is being
        // built, rather than later.
        val titleView = view.findViewById<TextView>(R.id.tv_title)!!
        val contentView = view.findViewById<TextView>(R.id.tv_content)!!
        val checkBox = view.findViewById<CheckBox>(R.id.cb)!!
        val leftButton = view.findViewById<TextView>(R.id.tv_left)!!
        val rightButton = view.findViewById<TextView>(R.id.tv_right)!!

        titleView.visibility = if (builder.showTitle) View.VISIBLE else View.GONE
        titleView.text = builder.title
        // Sizes are whole numbers applied as sp units, so the default titleSize of 16 becomes
        // 16sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleSize.toFloat())
        titleView.setTextColor(builder.titleColor)

        contentView.visibility = if (builder.showContent) View.VISIBLE else View.GONE
        contentView.text = builder.content
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.contentSize.toFloat())
        contentView.setTextColor(builder.contentColor)

        // The initial state is set before any listener is attached, so applying builder.checked
        // never fires checkedChangeListener.
        checkBox.isChecked = builder.checked
        if (builder.checkedChangeListener != null) {
            // The listener is registered only when one was configured. The callback receives the
            // fragment's Dialog, so it can dismiss it.
            checkBox.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                builder.checkedChangeListener?.onCheckedChanged(buttonView, dialog, isChecked)
            })
        }

        leftButton.visibility = if (builder.showLeftButton) View.VISIBLE else View.GONE
        leftButton.text = builder.leftButtonText
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.leftButtonSize.toFloat())
        leftButton.setTextColor(builder.leftButtonColor)
        leftButton.isClickable = true
        leftButton.setOnClickListener(View.OnClickListener {
            // The listener reads checkBox.isChecked at click time, so it gets the box's current
            // state rather than builder.checked, which toggling never updates.
            builder.leftButtonListener.onClick(it, dialog, checkBox.isChecked)
        })

        rightButton.visibility = if (builder.showRightButton) View.VISIBLE else View.GONE
        rightButton.text = builder.rightButtonText
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.rightButtonSize.toFloat())
        rightButton.setTextColor(builder.rightButtonColor)
        rightButton.isClickable = true
        rightButton.setOnClickListener(View.OnClickListener {
            builder.rightButtonListener.onClick(it, dialog, checkBox.isChecked)
        })

        // This uses the fragment's own Dialog, the same object handed to the listeners.
        dialog.setCanceledOnTouchOutside(builder.cancelOnTouchOutside)
        return view
    }

    /**
     * Writing the Builder back makes onCreate take the savedInstanceState branch after recreation.
     * Every listener stored in it must serialize for this to succeed.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(ARGUMENTS_KEY, builder)
    }

    /**
     * It is Serializable so it can travel inside the Builder through the Bundle. It receives the
     * checkbox view, the fragment's Dialog and the new checked state.
     */
    interface CheckedChangeListener : java.io.Serializable {
        fun onCheckedChanged(view: View, dialog: DialogInterface, isChecked: Boolean)
    }

    /**
     * It receives the clicked view, the dialog and the checkbox state at the moment of the click.
     */
    interface ButtonClickListener : java.io.Serializable {
        fun onClick(view: View, dialog: DialogInterface, checked: Boolean)
    }


    class Builder : java.io.Serializable {

        //checkbox
        internal var checked = false
        internal var checkedChangeListener: CheckedChangeListener? = null

        //弹窗
        @Transient internal var dialog: CheckBoxDialog? = null
        internal var showTitle = true
        internal var title = ""
        internal var titleSize = 16
        /**
         * Title, content and left button default to black text at size 16. The right button
         * defaults to a different color.
         */
        internal var titleColor = Color.parseColor("#000000")

        internal var showContent = true
        internal var content = ""
        internal var contentSize = 16
        internal var contentColor = Color.parseColor("#000000")

        internal var showLeftButton = true
        internal var leftButtonText = ""
        internal var leftButtonSize = 16
        internal var leftButtonColor = Color.parseColor("#000000")
        /**
         * The default listener only dismisses the dialog and ignores the checkbox state.
         */
        internal var leftButtonListener: ButtonClickListener = object : ButtonClickListener {
            override fun onClick(view: View, dialog: DialogInterface, checked: Boolean) {
                dialog.dismiss()
            }
        }

        internal var showRightButton = true
        internal var rightButtonText = ""
        internal var rightButtonSize = 16
        internal var rightButtonColor = Color.parseColor("#6ca2ff")
        internal var rightButtonListener: ButtonClickListener = object : ButtonClickListener {
            override fun onClick(view: View, dialog: DialogInterface, checked: Boolean) {
                dialog.dismiss()
            }
        }

        /**
         * This value is applied with setCanceledOnTouchOutside in onCreateView.
         */
        internal var cancelOnTouchOutside = true

        fun showTitle(show: Boolean): Builder {
            this.showTitle = show
            return this
        }

        fun title(title: String): Builder {
            this.title = title
            return this
        }

        fun titleSize(size: Int): Builder {
            this.titleSize = size
            return this
        }

        fun titleColor(color: Int): Builder {
            this.titleColor = color
            return this
        }

        fun showContent(show: Boolean): Builder {
            this.showContent = show
            return this
        }

        fun content(content: String): Builder {
            this.content = content
            return this
        }

        fun contentSize(size: Int): Builder {
            this.contentSize = size
            return this
        }

        fun contentColor(color: Int): Builder {
            this.contentColor = color
            return this
        }

        fun checked(checked: Boolean): Builder {
            this.checked = checked
            return this
        }

        fun checkedChangeListener(listener: CheckedChangeListener): Builder {
            this.checkedChangeListener = listener
            return this
        }

        fun showLeftButton(show: Boolean): Builder {
            this.showLeftButton = show
            return this
        }

        fun leftButtonText(text: String): Builder {
            this.leftButtonText = text
            return this
        }

        fun leftButtonSize(size: Int): Builder {
            this.leftButtonSize = size
            return this
        }

        fun leftButtonColor(color: Int): Builder {
            this.leftButtonColor = color
            return this
        }

        fun leftButtonListener(listener: ButtonClickListener): Builder {
            this.leftButtonListener = listener
            return this
        }

        fun showRightButton(show: Boolean): Builder {
            this.showRightButton = show
            return this
        }

        fun rightButtonText(text: String): Builder {
            this.rightButtonText = text
            return this
        }

        fun rightButtonSize(size: Int): Builder {
            this.rightButtonSize = size
            return this
        }

        fun rightButtonColor(color: Int): Builder {
            this.rightButtonColor = color
            return this
        }

        fun rightButtonListener(listener: ButtonClickListener): Builder {
            this.rightButtonListener = listener
            return this
        }

        fun cancelOnTouchOutside(cancel: Boolean): Builder {
            this.cancelOnTouchOutside = cancel
            return this
        }

        /**
         * build() does not set the dialog field. Only show() remembers the fragment for dismiss().
         */
        fun build(): CheckBoxDialog {
            val dialog = CheckBoxDialog()
            val bundle = Bundle()
            bundle.putSerializable(ARGUMENTS_KEY, this)
            dialog.arguments = bundle
            return dialog
        }

        /**
         * Each call replaces the stored fragment, so a later dismiss() reaches only the most
         * recently shown dialog. The return value is non-null after build, even though the type
         * allows null.
         */
        fun show(manager: FragmentManager, tag: String): CheckBoxDialog? {
            // Builds a new dialog from the current settings, holds it and shows it.
            dialog = build()
            dialog?.show(manager, tag)
            return dialog
        }

        /**
         * dismissAllowingStateLoss still dismisses after the host has saved its state. Nothing
         * happens if show was never called on this instance.
         */
        fun dismiss() {
            dialog?.dismissAllowingStateLoss()
        }
    }


}
