/*
 * Shows a review process's nodes in a list that never scrolls, in one of two modes. View mode
 * lists every node in the history plus a grid of visitors. Edit mode lists only the nodes before
 * the most recent review entry and lets one be picked as the node to send the review back to. The
 * process and mode come from the launching intent or from saved state, and onCreate must run
 * initView, initDelegate and initNodes before it hands selectedElements to the adapter. Picking a
 * node stores its definition_sort in selectedIndex and rebuilds the action bar, whose Select
 * button passes that value to the redirector presenter.
 */
package com.cybezo.process.review

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.cybezo.R
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.base.dialog.toast.ToastType
import com.cybezo.base.framework.BaseActionBarActivity
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.adapter.ListDelegationAdapter
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.model.process.review.BaseReviewNode
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.process.review.common.ReviewUtils
import com.cybezo.process.review.delegate.ReviewProcessNodeDelegate
import com.cybezo.process.review.delegate.ReviewVisitorDelegate
import com.cybezo.process.review.presenter.ReviewRedirectorPresenter
import com.cybezo.widget.ScreenParams
import com.cybezo.widget.view.GridSpacingItemDecoration

import java.io.Serializable

class ReviewProcessActivity : BaseActionBarActivity() {

    /**
     * createIntent sets only the "action" extra, but onCreate also casts a "process" extra to
     * ReviewProcess, so callers must add it before starting the activity.
     */
    companion object {
        private const val ACTION_VIEW = "view"
        private const val ACTION_EDIT = "edit"

        fun getEditAction() = ACTION_EDIT

        fun getViewAction() = ACTION_VIEW

        fun createIntent(context: Activity, action: String) = Intent(context, ReviewProcessActivity::class.java).apply {
            putExtra("action", action)
        }
    }

    private lateinit var reviewProcess: ReviewProcess
    private lateinit var nodes: List<BaseReviewNode>

    private lateinit var processView: RecyclerView
    private lateinit var visitorView: RecyclerView
    private lateinit var processAdapter: ListDelegationAdapter<ReviewProcessNodeDelegate.Element>
    private lateinit var visitorAdapter: ListDelegationAdapter<Serializable>
    private lateinit var redirectorPresenter: ReviewRedirectorPresenter

    private val visitors = ArrayList<Serializable>()
    private val selectedElements = ArrayList<ReviewProcessNodeDelegate.Element>()

    private var actionMode = ACTION_VIEW
    /**
     * This holds a node's definition_sort, not its list position, and is passed to the presenter
     * as a Long.
     */
    private var selectedIndex = -1 //选中作为驳回节点的definition_sort，-1表示未选中

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_process)

        // A fresh launch reads the intent; a recreated activity reads the same two keys that
        // onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            reviewProcess = intent.getSerializableExtra("process") as ReviewProcess
            actionMode = intent.getStringExtra("action").toString()
        } else {
            reviewProcess = savedInstanceState.getSerializable("process") as ReviewProcess
            actionMode = savedInstanceState.getString("action") ?: ""
        }
        // The visitors are copied into the activity's own list, which is the list the visitor grid
        // adapter shows.
        reviewProcess.visitors?.let { visitors.addAll(reviewProcess.visitors) }
        nodes = reviewProcess.review.process_definition_history

        processView = findViewById(R.id.recycler_view_process)
        visitorView = findViewById(R.id.recycler_view_visitor)
        val visitorLabel = findViewById<View>(R.id.tv_visitor)
        // The label shows only in view mode when there is at least one visitor.
        visitorLabel.visibility = if (visitors.isEmpty() || actionMode != ACTION_VIEW) {
            View.GONE
        } else {
            View.VISIBLE
        }

        processAdapter = ListDelegationAdapter()
        visitorAdapter = ListDelegationAdapter()
        redirectorPresenter = ReviewRedirectorPresenter()

        // Order matters here: adapters get attached, then delegates are registered, then
        // selectedElements is filled, and only after that are items set.
        initView()
        initDelegate()
        initNodes()

        processAdapter.setItems(selectedElements)
        if (actionMode == ACTION_VIEW) {
            visitorAdapter.setItems(visitors)
        }
    }

    /**
     * The action bar is built here and built again from the first node pick. This lets the Select
     * button's enabled state follow selectedIndex; while it is disabled, a tap shows a hint toast
     * instead.
     */
    override fun initActionContent(): Boolean {
        if (actionMode == ACTION_EDIT) {
            getActionLayoutManager()!!.setParams(ActionLayoutManager.Params.builder()
                    .title(getString(R.string.select_back_node))
                    .leftText(getString(R.string.cancel))
                    .leftClickListener(View.OnClickListener { onBackPressed() })
                    .rightText(getString(R.string.select))
                    .rightClickListener(View.OnClickListener {
                        redirectorPresenter.openAtInputFromActivity(this, selectedIndex.toLong(), reviewProcess.review.id)
                    })
                    .rightEnabled(!(selectedIndex < 0))
                    .rightDisabledClickListener(View.OnClickListener { //选择按钮不可用时点击，提示先选择驳回节点
                        showToast(getString(R.string.please_select_back_node), ToastType.info)
                    })
                    .build())
        } else {
            getActionLayoutManager()!!.setParams(ActionLayoutManager.Params.builder()
                    .title(getString(R.string.review_process))
                    .showBack(true)
                    .leftClickListener(View.OnClickListener { onBackPressed() })
                    .build())
        }
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("process", reviewProcess)
        outState.putString("action", actionMode)
    }

    /**
     * An OK result only closes this screen, with OK, when the request code is 8. Any other result
     * sets CANCELED but leaves the screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 8) {
                setResult(RESULT_OK)
                finish()
            }
        } else {
            setResult(RESULT_CANCELED)
        }
    }

    /**
     * The exit transition depends on the mode: view mode uses a left-in transition, and edit mode
     * uses a bottom-out one.
     */
    override fun onBackPressed() {
        finish()
        if (actionMode == ACTION_VIEW) {
            CybezoAnimationUtils.transitionLeftIn(this)
        } else {
            CybezoAnimationUtils.transitionBottomOut(this)
        }
    }

    /**
     * Both lists turn off scrolling in their layout managers, so they lay out all their rows
     * inside the page.
     */
    private fun initView() {
        processView.setLayoutManager(object : LinearLayoutManager(context) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }

            override fun canScrollVertically(): Boolean {
                return false
            }
        })
        processView.adapter = processAdapter

        if (actionMode == ACTION_VIEW) {
            val spacingVertical = resources.getDimensionPixelOffset(R.dimen.add_member_item_height_spacing)
            val spacingHorizontal = SystemHelper.dpToPx(context, 20f)
            val itemWidth = SystemHelper.dpToPx(context, 36f)
            val itemMarginLeft = resources.getDimensionPixelOffset(R.dimen.item_default_left_margin)
            val containerWidth = ScreenParams(this).getScreenWidth() - itemMarginLeft * 2
            // The column count is as many 36dp items plus 20dp gaps as fit in the width. For
            // example, with a 984px container, 60px gaps and 108px items, (984+60)/168 = 6
            // columns. The gap is then widened to (984-648)/5 = 67px, which spreads the leftover
            // width evenly.
            val spanSize = (containerWidth + spacingHorizontal) / (spacingHorizontal + itemWidth)
            val newSpacingHorizontal = (containerWidth - itemWidth * spanSize) / (spanSize - 1)

            visitorView.layoutManager = object : GridLayoutManager(context, spanSize) {
                override fun canScrollHorizontally(): Boolean {
                    return false
                }

                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            visitorView.addItemDecoration(GridSpacingItemDecoration(spanSize, newSpacingHorizontal, spacingVertical, false))
            visitorView.adapter = visitorAdapter
        }
    }

    /**
     * A click listener is attached only in edit mode, so in view mode the node rows do nothing
     * when tapped.
     */
    private fun initDelegate() {
        if (actionMode == ACTION_VIEW) {
            val delegate = ReviewProcessNodeDelegate(context, reviewProcess, ACTION_VIEW)
            processAdapter.addDelegate(delegate)
            visitorAdapter.addDelegate(ReviewVisitorDelegate(context))

        } else {
            val delegate = ReviewProcessNodeDelegate(context, reviewProcess, ACTION_EDIT)
            processAdapter.addDelegate(delegate)
            delegate.setOnItemClickListener(object : ItemClickListener<ReviewProcessNodeDelegate.Element> {
                override fun onItemClick(view: View?, element: ReviewProcessNodeDelegate.Element?, position: Int) {
                    // The first pick sets selectedIndex before initActionContent runs, so the
                    // rebuilt bar enables the right button. Later picks only move the check mark.
                    if (selectedIndex < 0) {
                        selectedIndex = element!!.getNode().definition_sort
                        initActionContent()
                    }
                    selectedIndex = element!!.getNode().definition_sort

                    // Exactly the elements whose definition_sort matches the tapped node get
                    // checked, and all others get cleared. The whole list is then redrawn.
                    selectedElements.forEach {
                        it.setChecked(it.getNode().definition_sort == element.getNode().definition_sort)
                    }
                    processAdapter.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * In view mode the list holds every history node. In edit mode it holds only the nodes before
     * the most recent review entry.
     */
    private fun initNodes() {
        if (actionMode == ACTION_VIEW) {
            selectedElements.addAll(ReviewProcessNodeDelegate.Element.fromNodes(nodes))
        } else {
            val reviewInfo = ReviewUtils.getRecentReviewInfo(reviewProcess)
            val processNodes = reviewProcess.review.process_definition_history
            // The end index of subList is exclusive, so the recent entry itself is left out. That
            // entry must be in this list, because otherwise indexOf returns -1 and subList throws.
            val subNodes = processNodes.subList(0, processNodes.indexOf(reviewInfo))
            selectedElements.addAll(ReviewProcessNodeDelegate.Element.fromNodes(subNodes))
        }
    }

    /**
     * The page name is the class's simple name.
     */
    override fun getPageName(): String {
        return ReviewProcessActivity::class.java.simpleName
    }

}
