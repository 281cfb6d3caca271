/*
 * Shows the details of one approval, chosen by a review id from the intent or from saved state.
 * The presenter loads the process through the repository's info model. showProcess then swaps in
 * one of two fragments: the owner fragment when the process user is the current user, otherwise
 * the receiver fragment. The loading view stays visible from the request until that swap, and both
 * branches hide the action bar's extra container.
 */
package com.cybezo.process.approval

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.cybezo.R
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.framework.BaseActionBarActivity
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.process.approval.common.ApprovalUtils
import com.cybezo.process.approval.fragment.OwnerApprovalInfoFragment
import com.cybezo.process.approval.fragment.ReceiverApprovalFragment
import com.cybezo.process.approval.model.ApprovalModelRepository
import com.cybezo.process.approval.presenter.ApprovalInfoPresenter
import com.cybezo.process.approval.view.IApprovalInfoView

/**
 * 审核详情
 */
@Route(path = "/approval/activity/ApprovalInfoActivity")
class ApprovalInfoActivity : BaseActionBarActivity(), IApprovalInfoView {
    lateinit var modelRepository: ApprovalModelRepository
    private var ownerFragment: OwnerApprovalInfoFragment? = null
    private var receiverFragment: ReceiverApprovalFragment? = null
    private lateinit var loadingView: View
    private lateinit var infoPresenter: ApprovalInfoPresenter // 详情接口提供者
    /**
     * -1 is the value used when no id was passed or saved.
     */
    private var reviewId: Long = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        // Created before super.onCreate so this public property is already initialized when
        // fragment re-creation happens during that call.
        modelRepository = ApprovalModelRepository(this, this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_info)
        loadingView = findViewById(R.id.loading)
        if (savedInstanceState == null) {
            reviewId = intent.getLongExtra("review_id", -1)
        } else {
            // After recreation the saved id is used, and the repository restores its own state
            // from the same bundle.
            reviewId = savedInstanceState.getLong("review_id", -1)
            modelRepository.onRestoreState(savedInstanceState)
        }
        infoPresenter = ApprovalInfoPresenter(this, this)
        infoPresenter.model = modelRepository.infoModel
        loadingView.visibility = View.VISIBLE
        // The process is requested again on every creation, restored or not.
        infoPresenter.loadApprovalProcess(reviewId)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("review_id", reviewId)
        modelRepository.onSaveState(outState)
    }

    override fun showProcess(process: ApprovalProcess) {
        if (ApprovalUtils.isCurrentUser(process.user)) {
            // Looks the fragment up by tag so one restored after recreation is reused instead of a
            // new one being made.
            ownerFragment = supportFragmentManager.findFragmentByTag("ownerFragment") as OwnerApprovalInfoFragment?
            if (ownerFragment == null) {
                ownerFragment = OwnerApprovalInfoFragment()
            }
            // commitNow attaches the fragment at once, before the loading view is hidden below.
            supportFragmentManager.beginTransaction().replace(R.id.root, ownerFragment!!, "ownerFragment").commitNow()
            //发起者更多操作栏
            actionLayoutManager.actionContainer.visibility = View.GONE
        } else {
            receiverFragment = supportFragmentManager.findFragmentByTag("receiverFragment") as ReceiverApprovalFragment?
            if (receiverFragment == null) {
                receiverFragment = ReceiverApprovalFragment()
            }
            supportFragmentManager.beginTransaction().replace(R.id.root, receiverFragment!!, "receiverFragment").commitNow()
            //审核者更多操作栏
            actionLayoutManager.actionContainer.visibility = View.GONE
        }
        loadingView.visibility = View.GONE
    }

    /**
     * The process is kept by the repository's info model, which the fragments read.
     */
    override fun updateProcess(process: ApprovalProcess) {
    }

    override fun initActionContent(): Boolean {
        val builder = ActionLayoutManager.Params.builder()
        builder.title(getString(R.string.behavior_review_details)).showBack(true)
        val manager = actionLayoutManager
        // Unlike the picker screen, a missing action layout is just skipped here.
        if (manager != null) manager.setParams(builder.build())
        return true
    }

    override fun getPageName(): String {
        return ApprovalInfoActivity::class.java.simpleName
    }
}
