/*
 * Runs the colleague picker for choosing approval members, building on the shared select activity
 * and tying every view it opens to the review id taken from the launching intent. That id is read
 * before the base setup runs, then passed to the selected-list fragment and to the search
 * fragment. Each time the selection changes, updateBottomBar rewrites the summary text, the done
 * label with its total, the enabled state of both actions, and the tap handler that opens the
 * member editor.
 */
package com.cybezo.process.approval

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.cybezo.R
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.fragmentstack.FragmentIntent
import com.cybezo.base.widget.addmember.EditMemberPresenter
import com.cybezo.contacts.addcontact.BaseColleagueSelectActivityV2
import com.cybezo.contacts.addcontact.common.SelectedColleagueTabLayout
import com.cybezo.model.AppDataCache
import com.cybezo.search.common.IColleagueSearchManageView
import com.cybezo.search.contact.ContactSearchParams
import com.cybezo.search.contact.ContactSearchTabFragment
import com.cybezo.search.contact.ContactType

/**
 * Audit @选人 Activity
 */
@Route(path = "/contacts/activity/ApprovalAtSelectActivity")
class ApprovalAtSelectActivity : BaseColleagueSelectActivityV2(), IColleagueSearchManageView {

    /**
     * Stays 0 when the intent has no "review_id" extra.
     */
    private var reviewId: Long = 0L

    override fun getTagName(): String {
        return ApprovalAtSelectActivity::class.java.simpleName
    }

    override fun openSelectedList() {
        // Refreshes the department visibility flag from the cached user info just before the
        // params are bundled, so the selected list sees the current value.
        selectParams.departmentVisible = AppDataCache.getUserInfo().isDepartmentVisible
        val intent = FragmentIntent("/contacts/fragment/SelectedColleagueTabLayout")
                .bundle(SelectedColleagueTabLayout.createReviewArguments(reviewId, false, selectParams))
                .mode(1)
        getFragmentStackManager().openFragment(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that any of this class's overrides called during the base
        // setup already see the review id.
        reviewId = intent.getLongExtra("review_id", 0)
        super.onCreate(savedInstanceState)
    }

    override fun updateBottomBar(memberCount: Int, departmentCount: Int, groupCount: Int) {
        // The selection counts as valid if any one of the three counts is positive, even when only
        // members may be picked.
        val valid = memberCount > 0 || departmentCount > 0 || groupCount > 0
        // Example: 2 members, 1 department and 0 groups, not members-only, gives already_selected
        // + number_of(2) + behavior_review_member1 + "、" + number_of_department(1).
        val sb = StringBuilder(getString(R.string.already_selected))
        if (memberCount > 0) {
            val memberCopy = String.format(getString(R.string.number_of), memberCount)
            sb.append(memberCopy)
            sb.append(getString(R.string.behavior_review_member1))
        }
        // In members-only mode the department and group parts are left out of the text, but they
        // still count toward valid and the done total.
        if (!isSelectUserOnly()) {
            if (departmentCount > 0) {
                if (memberCount > 0) {
                    sb.append("、")
                }
                val departmentCopy = String.format(getString(R.string.number_of_department),
                        departmentCount)
                sb.append(departmentCopy)
            }
            if (groupCount > 0) {
                // A separator is only needed when a member or department part was appended before
                // this one.
                if (memberCount > 0 || departmentCount > 0) {
                    sb.append("、")
                }
                val groupCopy = String.format(getString(R.string.number_of_group), groupCount)
                sb.append(groupCopy)
            }
        }
        // The listener is set again on every update and passes the current selection to the member
        // editor.
        bottomSelectedHolder.setSelectedCountClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EditMemberPresenter.openEditMemberPage(this@ApprovalAtSelectActivity,
                        getSelectManager().getSelectedList(true), null,
                        getString(R.string.empty_behavior_reviewer))
            }
        })
        if (valid) {
            bottomSelectedHolder.setSelectedCountText(sb.toString())
        } else {
            bottomSelectedHolder.setSelectedCountText(getString(R.string.please_select_behavior_reviewer))
        }
        bottomSelectedHolder.setActionEnabled(valid)
        // With the counts 2, 1 and 0 the label reads done + "(3)". With nothing selected it reads
        // done alone.
        bottomSelectedHolder.setDoneText(getString(R.string.done) + if (valid) String.format("(%1\$d)", memberCount + departmentCount + groupCount) else "")
        bottomSelectedHolder.setDoneEnabled(valid)
    }

    /**
     * 显示搜索fragment，可选同事、部门、动态群，指定类型

     * @param type
     */
    override fun showSearchFragment(type: ContactType) {
        // Adds the search screen over the activity content. Because it is on the back stack, Back
        // removes it with the slide-out animation.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_bottom_in, R.anim.anim_activity_no_change, R.anim.anim_activity_no_change, R.anim.slide_bottom_out)
                .add(android.R.id.content, ContactSearchTabFragment.newInstance(ContactSearchParams.buildByType(type).setSelectable(true).setReviewId(reviewId).setSearchHintText(getString(R.string.search_behavior_review_memeber)), selectParams))
                .addToBackStack(null)
                .commit()
    }

    override fun initActionContent(): Boolean {
        // Throws if actionLayoutManager is null.
        val manager = actionLayoutManager!!
        manager.setParams(ActionLayoutManager.Params.builder()
                .leftText(getString(R.string.cancel))
                .leftClickListener(View.OnClickListener { finish() })
                .title(getString(R.string.select) + getString(R.string.behavior_review_member1))
                .build())
        return true
    }
}
