/*
 * Loads one review by id and shows a detail fragment chosen by the current user's relation to it:
 * owner, receiver or visitor. onCreate registers the activity with ReviewInfoPresenter under its
 * page name and requests the review. The presenter answers through showReviewProcess, which
 * resolves the role, puts the matching fragment into R.id.root and hides the loading view.
 * Fragments reach the presenters through IGetPresenter, and the view is unregistered in onDestroy.
 * Deleted, forbidden or access-denied reviews end the activity once their exception is handled.
 */
package com.cybezo.process.review

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.cybezo.R
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.framework.BaseActionBarActivity
import com.cybezo.base.framework.exception.ExpectedExceptionHandler
import com.cybezo.model.AppDataCache
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.net.NetworkException
import com.cybezo.process.review.common.ReviewUtils
import com.cybezo.process.review.fragment.OwnerReviewInfoFragment
import com.cybezo.process.review.fragment.ReceiverReviewInfoFragment
import com.cybezo.process.review.fragment.VisitorReviewInfoFragment
import com.cybezo.process.review.presenter.IGetPresenter
import com.cybezo.process.review.presenter.ReviewInfoPresenter
import com.cybezo.process.review.presenter.ReviewOperatorPresenter
import com.cybezo.process.review.view.IReviewInfoView

@Route(path = "/review/activity/ReviewInfoActivity")
class ReviewInfoActivity : BaseActionBarActivity(),IGetPresenter, IReviewInfoView {

    private lateinit var infoPresenter: ReviewInfoPresenter
    private var ownerFragment: OwnerReviewInfoFragment? = null
    private var receiverFragment: ReceiverReviewInfoFragment? = null
    private var visitorFragment: VisitorReviewInfoFragment? = null
    private lateinit var loadingView: View
    /**
     * Read from the "review_id" extra or from saved state; -1 when absent.
     */
    private var reviewId: Long = -1

    /**
     * Builds a new ReviewOperatorPresenter on every call, while the info presenter is one shared
     * instance.
     */
    override fun getReviewOperatorPresenter(): ReviewOperatorPresenter = ReviewOperatorPresenter(this)

    override fun getReviewInfoPresenter(): ReviewInfoPresenter = infoPresenter


    override fun onCreate(savedInstanceState: Bundle?) {
        // Created before super.onCreate, which can restore fragments that may ask for it through
        // getReviewInfoPresenter while the lateinit field would otherwise still be unset.
        infoPresenter = ReviewInfoPresenter(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_info)

        if (savedInstanceState == null) {
            reviewId = intent.getLongExtra("review_id", -1)
        } else {
            reviewId = savedInstanceState.getLong("review_id", -1)
        }
        loadingView = findViewById(R.id.loading)
        // Registration is keyed by pageName and undone with the same key in onDestroy.
        infoPresenter.registerView(pageName, this)
        loadingView.visibility = View.VISIBLE
        infoPresenter.getReviewInfo(reviewId)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("review_id", reviewId)
    }

    override fun onDestroy() {
        super.onDestroy()
        infoPresenter.unregisterView(pageName)
    }

    override fun handleException(exception: Throwable): Boolean {
        // These three types mean the review can't be shown, so they are handled with finish as the
        // follow-up and reported as consumed. Any other exception first dismisses this page's
        // loading, then goes to the base handler.
        val netExcep = ExpectedExceptionHandler.getExceptionType(exception)
        if (NetworkException.NetExcep.item_is_deleted == netExcep || NetworkException.NetExcep.resource_access_denied == netExcep
                || NetworkException.NetExcep.process_review_access_deny == netExcep) {
            this.handleException(exception, Runnable { finish() })
            return true
        }
        ReviewUtils.dismissLoading(this, pageName)
        return super.handleException(exception)
    }

    override fun showReviewProcess(reviewProcess: ReviewProcess) {
        val role = resolveRole(reviewProcess)
        if (role == ROLE_OWNER) {
            // A fragment already under this tag, as after recreation, is reused instead of adding
            // a second one. The review travels in its arguments under "review", commitNow applies
            // the replace at once, and the action bar container is hidden. The receiver and
            // visitor branches repeat these steps with their own tags.
            ownerFragment = supportFragmentManager.findFragmentByTag("ownerFragment") as OwnerReviewInfoFragment? ?: OwnerReviewInfoFragment()
            val arg = Bundle()
            arg.putSerializable("review", reviewProcess)
            ownerFragment!!.arguments = arg
            supportFragmentManager.beginTransaction().replace(R.id.root, ownerFragment!!, "ownerFragment")
                    .commitNow()
            actionLayoutManager.actionContainer.visibility = View.GONE
        } else if (role == ROLE_RECEIVER) {
            receiverFragment = supportFragmentManager.findFragmentByTag("receiverFragment") as ReceiverReviewInfoFragment? ?: ReceiverReviewInfoFragment()
            val arg = Bundle()
            arg.putSerializable("review", reviewProcess)
            receiverFragment!!.arguments = arg
            supportFragmentManager.beginTransaction().replace(R.id.root, receiverFragment!!, "receiverFragment")
                    .commitNow()
            actionLayoutManager.actionContainer.visibility = View.GONE
        } else if (role == ROLE_VISITOR) {
            visitorFragment = supportFragmentManager.findFragmentByTag("visitorFragment") as VisitorReviewInfoFragment? ?: VisitorReviewInfoFragment()
            val arg = Bundle()
            arg.putSerializable("review", reviewProcess)
            visitorFragment!!.arguments = arg
            supportFragmentManager.beginTransaction().replace(R.id.root, visitorFragment!!, "visitorFragment")
                    .commitNow()
            actionLayoutManager.actionContainer.visibility = View.GONE
        }
        // Reached after whichever branch ran; resolveRole always returns one of the three tags.
        loadingView.visibility = View.GONE
    }


    // Picks which detail page the current user sees for this review
    private fun resolveRole(reviewProcess: ReviewProcess): String {
        val selfUser = AppDataCache.getUserInfo()
        // Owner only if the creator's id matches the signed-in user and ReviewUtils doesn't
        // exclude the owner. An excluded creator falls through, for example to RECEIVER when
        // ReviewUtils.isUserInvolved holds.
        if (reviewProcess.user.id == selfUser.id && !ReviewUtils.isOwnerExcluded(reviewProcess)) {
            return ROLE_OWNER
        } else if (ReviewUtils.isUserInvolved(reviewProcess)) {
            return ROLE_RECEIVER
        } else {
            return ROLE_VISITOR
        }
    }

    override fun initActionContent(): Boolean {
        val params = ActionLayoutManager.Params.builder().title(getString(R.string.review_detail)).showBack(true)
        if (actionLayoutManager != null) {
            actionLayoutManager!!.setParams(params.build())
        }
        return true
    }


    companion object {
        /**
         * Role tags are compared with ==, which in Kotlin compares string contents.
         */
        private val ROLE_OWNER = "OWNER"
        private val ROLE_RECEIVER = "RECEIVER"
        private val ROLE_VISITOR = "VISITOR"
    }

    override fun getPageName(): String {
        // The class's simple name doubles as the key for presenter registration and for
        // ReviewUtils.dismissLoading.
        return ReviewInfoActivity::class.java.simpleName
    }

}
