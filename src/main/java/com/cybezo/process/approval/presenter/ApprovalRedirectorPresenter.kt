/*
 * Launches the screens of the approval flow from either an activity or a fragment. The mention and
 * comment entry points start ApprovalAtInputActivity for a result under request code 43. The pass
 * and reject entry points start it under request code 8. Each of these five calls then plays a
 * bottom-in transition on the hosting activity. The last two methods open the process detail and
 * the contact list with a Serializable extra, and the class keeps no state between calls.
 */
package com.cybezo.process.approval.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.base.framework.BaseFragment
import com.cybezo.base.framework.mvp.Presenter
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.model.user.Contact
import com.cybezo.process.approval.ApprovalAtInputActivity
import com.cybezo.process.approval.ApprovalProcessActivity
import com.cybezo.process.approval.UserListActivity
import java.io.Serializable
import java.util.ArrayList

class ApprovalRedirectorPresenter : Presenter() {
    fun startAtInputFromActivity(activity: Activity, id: Long, contact: Contact) {
        // The result comes back to this activity's onActivityResult under 43; the transition runs
        // after the start call so it applies to the screen just launched.
        activity.startActivityForResult(ApprovalAtInputActivity.createIntentWithContact(activity, id, contact), 43)
        CybezoAnimationUtils.transitionBottomIn(activity)
    }

    fun startAtInputFromFragment(fragment: BaseFragment, id: Long, contact: Contact) {
        // Starting through the fragment routes the result to the fragment; the fragment must be
        // attached, since activity!! throws otherwise.
        fragment.startActivityForResult(ApprovalAtInputActivity.createIntentWithContact(fragment.activity!!, id, contact), 43)
        CybezoAnimationUtils.transitionBottomIn(fragment.activity!!)
    }

    fun startAtInputDefault(fragment: BaseFragment, id: Long) {
        // Opens the comment action with no preset contact, under the same request code 43 as the
        // mention entries.
        fragment.startActivityForResult(ApprovalAtInputActivity.createIntent(fragment.activity!!, ApprovalAtInputActivity.actionComment, id), 43)
        CybezoAnimationUtils.transitionBottomIn(fragment.activity!!)
    }

    fun startAtInputForResult8(fragment: BaseFragment, id: Long) {
        // Pass and reject both return under request code 8, so a result handler cannot tell them
        // apart by request code alone.
        fragment.startActivityForResult(ApprovalAtInputActivity.createIntent(fragment.activity!!, ApprovalAtInputActivity.actionPass, id), 8)
        CybezoAnimationUtils.transitionBottomIn(fragment.activity)
    }

    fun startAtInputForResult8Alt(fragment: BaseFragment, id: Long) {
        fragment.startActivityForResult(ApprovalAtInputActivity.createIntent(fragment.activity!!, ApprovalAtInputActivity.actionReject, id), 8)
        CybezoAnimationUtils.transitionBottomIn(fragment.activity!!)
    }


    fun openProcessDetail(context: Context, process: ApprovalProcess) {
        val intent = Intent(context, ApprovalProcessActivity::class.java)
        // The cast selects the Serializable overload of putExtra; the detail screen reads it back
        // under the key "process".
        intent.putExtra("process", process as Serializable)
        context.startActivity(intent)
    }

    fun openUserList(context: Context, contacts: List<Contact>) {
        // Copying into a java.util.ArrayList gives putExtra a Serializable value, which a plain
        // Kotlin List parameter does not offer.
        val list = ArrayList<Contact>()
        list.addAll(contacts)
        val intent = Intent(context, UserListActivity::class.java)
        intent.putExtra("ContactsList", list)
        context.startActivity(intent)
    }

}
