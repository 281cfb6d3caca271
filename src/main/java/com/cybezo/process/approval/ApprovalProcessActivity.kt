/*
 * Lists the steps of an approval process in a RecyclerView that does not scroll itself. The
 * process arrives as a Serializable intent extra and is saved to and restored from the instance
 * state under the same key. Its definition history is flattened into one list, and two delegates
 * on a ListDelegationAdapter draw the step rows and the reviewer rows.
 */
package com.cybezo.process.approval

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.cybezo.R
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.framework.BaseActionBarActivity
import com.cybezo.difflist.adapter.ListDelegationAdapter
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.process.approval.delegate.ApprovalProcessActorDelegate
import com.cybezo.process.approval.delegate.ApprovalProcessSortDelegate
import java.io.Serializable

/**
 * 审核流程页面
 */

class ApprovalProcessActivity : BaseActionBarActivity() {
    private lateinit var processView: RecyclerView
    private lateinit var process: ApprovalProcess
    private lateinit var processAdapter: ListDelegationAdapter<Serializable>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_process)
        if (savedInstanceState == null)
            // The non-null cast throws if the extra is missing.
            process = intent.getSerializableExtra("process") as ApprovalProcess
        else
            process = savedInstanceState.getSerializable("process") as ApprovalProcess

        //---------------分隔线 initView start------------------
        processView = findViewById<RecyclerView>(R.id.recycler_view_process)
        // Process list
        val linearLayoutManager = object : LinearLayoutManager(context) {
            // Both scroll directions are turned off, so the list has no scrolling of its own.
            override fun canScrollHorizontally(): Boolean = false
            override fun canScrollVertically(): Boolean = false
        }
        processView.layoutManager = linearLayoutManager
        processAdapter = ListDelegationAdapter()
        processView.adapter = processAdapter
        processAdapter.addDelegate(ApprovalProcessSortDelegate(this))
        // The actor delegate also receives the whole process, along with each row item.
        processAdapter.addDelegate(ApprovalProcessActorDelegate(this, process))
        //---------------分隔线 initView end------------------

        //---------------分隔线 构造数据 start------------------
        val data = ArrayList<Serializable>()
        // Example: a history of step A with users u1 and u2, then step B with u3, becomes [A, u1,
        // u2, B, u3]. Each step is followed directly by its reviewers.
        val processHistory = process.review.process_definition_history
        processHistory.forEach {
            data.add(it)
            data.addAll(it.review_users)
        }

        processAdapter.setItems(data)
        //---------------分隔线 构造数据 end------------------
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate when the activity is recreated.
        outState.putSerializable("process", process)
    }

    override fun initActionContent(): Boolean {
        val builder = ActionLayoutManager.Params.builder()
        builder.title(getString(R.string.behavior_review_process)).showBack(true).leftClickListener(View.OnClickListener { finish() })
        // Throws if the action layout manager is null.
        val manager = actionLayoutManager!!
        manager.setParams(builder.build())
        return true
    }

    override fun getPageName(): String {
        return ApprovalProcessActivity::class.java.simpleName
    }
}
