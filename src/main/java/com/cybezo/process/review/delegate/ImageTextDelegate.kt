/*
 * Shows Element items (an image resource plus text with its own color and size) in a list through
 * layout_image_text. The adapter checks isForViewType, then onCreateViewHolder inflates the row,
 * and onBindViewHolder copies the element's fields onto the holder's views. The holder's fields
 * are filled by ViewBinder in init, so they are set before any bind call.
 */
package com.cybezo.process.review.delegate

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.cybezo.R
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder

import java.io.Serializable

class ImageTextDelegate(private val context: Context) : ListAdapterDelegate<ImageTextDelegate.Element>() {

    override fun isForViewType(item: Any): Boolean {
        return item is ImageTextDelegate.Element
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent only
        // supplies the layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_image_text, parent, false)
        return ViewHolder(view)
    }

    /**
     * The cast holds because this delegate's onCreateViewHolder is what builds the holders it is
     * given.
     */
    override fun onBindViewHolder(item: ImageTextDelegate.Element, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as ViewHolder).bind(item)
    }

    /**
     * imageRes is fixed once built; text, color and size can be changed later and show up on the
     * next bind.
     */
    class Element(val imageRes: Int,
                  var text: String,
                  var textColor: Int,
                  var textSize: Float) : Serializable

    inner private class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // fills the @ViewBind fields below from the item view
            ViewBinder.bind(this, view)
        }

        @ViewBind(id = R.id.divider)
        private lateinit var divider: View

        @ViewBind(id = R.id.image)
        private lateinit var image: ImageView

        @ViewBind(id = R.id.text)
        private lateinit var text: TextView

        fun bind(element: ImageTextDelegate.Element) {
            image.setImageResource(element.imageRes)
            // The Kotlin textSize setter calls setTextSize(float), so the value is read as scaled
            // pixels (sp).
            text.textSize =  element.textSize
            text.setTextColor(element.textColor)
            text.text = element.text
        }
    }

}
