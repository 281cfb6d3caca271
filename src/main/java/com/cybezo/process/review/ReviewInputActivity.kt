/*
 * Hosts an InputFragment for editing a remark, giving it a maximum length, initial content and
 * optional hint taken from the intent that createIntent builds. An existing fragment found by tag
 * is reused; otherwise a new one is created, and its arguments are replaced on every onCreate.
 * Finishing plays the bottom-out transition.
 */
package com.cybezo.process.review

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.cybezo.R
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.base.framework.BaseActionBarActivity
import com.cybezo.process.InputFragment

class ReviewInputActivity : BaseActionBarActivity() {
    companion object {
        /**
         * These extra keys must match the ones read in onCreate.
         */
        fun createIntent(context: Context, max: Int, content: String, hint: String): Intent {
            val intent = Intent(context, ReviewInputActivity::class.java)
            intent.putExtra("max", max)
            intent.putExtra("content", content)
            intent.putExtra("hint", hint)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_input)
        // Falls back to 500 when the caller gave no max.
        val max = intent.getIntExtra("max", 500)
        val content = intent.getStringExtra("content")
        val hint = intent.getStringExtra("hint")

        val fragmentManager = supportFragmentManager
        // Reuses a fragment the manager may still hold, for example after recreation, instead of
        // always creating one.
        var inputFragment = fragmentManager.findFragmentByTag(InputFragment::class.java.simpleName) as InputFragment?
        if (inputFragment == null) {
            inputFragment = InputFragment()
        }
        inputFragment.arguments = Bundle().apply {
            putInt("max", max)
            putString("content", content)
            // The hint key is only set for a non-null, non-empty hint, so the fragment can tell
            // when none was given.
            if (!TextUtils.isEmpty(hint)) {
                putString("hint", hint)
            }
        }

        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.container, inputFragment, inputFragment.getFragmentTag())
        transaction.commit()
    }

    /**
     * Every exit path, including the left action button, plays the bottom-out transition after
     * finishing.
     */
    override fun finish() {
        super.finish()
        CybezoAnimationUtils.transitionBottomOut(this)
    }

    override fun initActionContent(): Boolean {
        val params0 = ActionLayoutManager.Params.builder()
                .title(getString(R.string.remark))
                .showBack(true)
                .leftClickListener(View.OnClickListener { finish() })
        actionLayoutManager!!.setParams(params0.build())
        return true
    }

    override fun getPageName(): String = ReviewInputActivity::class.java.simpleName
}
