/*
 * Dialog fragment showing a privacy-consent message in which two bracketed titles are tappable
 * links to the service terms and the privacy policy. Its two buttons dismiss the dialog and then
 * run optional listeners set by the caller. onStart sizes the window to 80% of the screen width. A
 * lazily created map from id to view is cleared when the view is destroyed.
 */
package com.cybezo.privacy

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cybezo.R

class PrivacyProtocolDialog : DialogFragment() {
    /**
     * Created on the first findCachedView call, and it stores only lookups that found a view.
     */
    private var viewCache: HashMap<Int, View?>? = null
    var leftClickListener: View.OnClickListener? = null
    var rightClickListener: View.OnClickListener?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_privacy_protocol, container) as ViewGroup
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        val tvLeft = view.findViewById<TextView>(R.id.tv_left)
        val tvRight = view.findViewById<TextView>(R.id.tv_right)

        val content = "    欢迎使用我们的App！我们非常重视你的隐私保护和个人信息保护。在你使用我们的服务前，请认真阅读《服务条款》、《隐私政策》的全部条款，你同意并接受全部条款后再开始使用我们的服务。"
        val spannable = SpannableString(content)
        val clickableSpanService = object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyProtocolActivity.openServiceTerms(context)
            }
        }
        // The first 《 and first 》 bound the service-terms title. The end index gets +1 because
        // setSpan's end is exclusive, so the closing bracket is included.
        val clickIndex = content.indexOfFirst { it=='《' }
        val clickEndIndex = content.indexOfFirst { it=='》' }
        spannable.setSpan(clickableSpanService,clickIndex,clickEndIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val clickableSpanPrivacy = object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyProtocolActivity.openPrivacyPolicy(context)
            }
        }
        // The last 《 and last 》 bound the privacy title. With exactly two bracketed titles in
        // content, the two spans do not overlap.
        val privateClickIndex = content.indexOfLast { it=='《' }
        val privateClickEndIndex = content.indexOfLast { it=='》' }
        spannable.setSpan(clickableSpanPrivacy,privateClickIndex,privateClickEndIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod routes taps on the text to the ClickableSpan handlers, and without it
        // the titles would not respond.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        // 设置TextView的点击高亮色为透明，否则点击时会有背景色出现。
        tvContent.highlightColor = ContextCompat.getColor(context!!,R.color.transparent)
        // 设置TextView要显示的文本内容
        tvContent.text = spannable
        // Dismisses first and then calls the listener if one is set, so the dialog closes even
        // when no listener was given.
        tvLeft.setOnClickListener {
            dismiss()
            leftClickListener?.onClick(it)
        }
        tvRight.setOnClickListener {
            dismiss()
            rightClickListener?.onClick(it)
        }

        // Taps outside the dialog no longer close it, so the buttons are the intended way out.
        dialog.setCanceledOnTouchOutside(false)
        return view
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (null != dialog) {
            val displayMetrics = DisplayMetrics()
            val windowManager = activity!!.windowManager
            windowManager!!.defaultDisplay!!.getMetrics(displayMetrics)
            val window = dialog.window!!
            // For example, a 1080-pixel-wide display gives an 864-pixel-wide window, and the
            // height wraps the content.
            val width = (displayMetrics.widthPixels * 0.8).toInt()
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.setLayout(width, height)
        }
    }

    /**
     * Returns the cached view for id, or else looks it up in the fragment's view and caches it. A
     * miss, or a missing view, returns null without caching, so a later call tries again.
     */
    fun findCachedView(id:Int):View?{
        if(viewCache == null){
            viewCache = HashMap()
        }
        var result:View? = viewCache!![id]
        if(result == null){
            result = view?.findViewById<View>(id)
            if(result == null){
                return result
            }
            viewCache!![id] = result
        }
        return result
    }

    fun clearViewCache(){
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so emptying the cache stops them being
        // returned after the view is recreated.
        clearViewCache()
    }
}
