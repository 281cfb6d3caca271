/*
 * Shows a behavior review's approval details as one scrolling mixed list, and drives the bottom
 * action buttons from the review's current state. The host ApprovalInfoActivity supplies a shared
 * ApprovalModelRepository in onAttach, and the info, file and share presenters and every section
 * view read from it. The list holds a header, a section chosen by behavior type, the approval flow
 * and the comments, separated by dividers. buildItems needs the approval process to be loaded
 * already. Each finished refresh calls updateBottom, which sets button text, background and click
 * action. Returned activity results and the onCopied, onMoved and showShareDeleted callbacks mark
 * the behavior executed, then call updateBottom again so the buttons change without a reload.
 */
package com.cybezo.process.approval.fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.cybezo.R
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.common.MenuItemBean
import com.cybezo.base.dialog.LoadingBuilder
import com.cybezo.base.dialog.SimpleDialogBuilder
import com.cybezo.base.dialog.bottomsliding.SlidingMenuFactory
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener
import com.cybezo.base.dialog.toast.MessageToast
import com.cybezo.base.dialog.toast.ToastType
import com.cybezo.base.framework.BaseFragment
import com.cybezo.base.list.DividerElement
import com.cybezo.common.logger.Logger
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.file.preview.exportfile.FileDownloadManager
import com.cybezo.model.Comment
import com.cybezo.model.item.FileItem
import com.cybezo.model.process.ProcessActor
import com.cybezo.model.process.ShareProcess
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.process.approval.ApprovalInfoActivity
import com.cybezo.process.approval.common.ApprovalAction
import com.cybezo.process.approval.common.ApprovalStatus
import com.cybezo.process.approval.common.ApprovalUtils
import com.cybezo.process.approval.common.BehaviorExecuteType
import com.cybezo.process.approval.common.BehaviorType
import com.cybezo.process.approval.model.ApprovalModelRepository
import com.cybezo.process.approval.model.IApprovalFileModel
import com.cybezo.process.approval.presenter.ApprovalFilePresenter
import com.cybezo.process.approval.presenter.ApprovalInfoPresenter
import com.cybezo.process.approval.presenter.ApprovalRedirectorPresenter
import com.cybezo.process.approval.view.ApprovalCommentView
import com.cybezo.process.approval.view.ApprovalInfoHeaderView
import com.cybezo.process.approval.view.ApprovalProcessView
import com.cybezo.process.approval.view.CopyMoveApprovalView
import com.cybezo.process.approval.view.DividerView
import com.cybezo.process.approval.view.DownloadApprovalView
import com.cybezo.process.approval.view.IApprovalFileView
import com.cybezo.process.approval.view.IApprovalInfoView
import com.cybezo.process.approval.view.ShareApprovalView
import com.cybezo.process.share.presenter.ShareOperatorPresenter
import com.cybezo.process.share.view.IShareOperatorView
import com.cybezo.widget.mixedlist.MixedManager
import com.cybezo.widget.mixedlist.MixedRecyclerView
import com.cybezo.widget.mixedlist.MixedRefreshStateListener
import com.cybezo.widget.optiondialog.OptionDialogManagerImpl
import com.cybezo.widget.view.CustomRefreshLayout

/**
 * 用于记录审批详情页的控制逻辑
 */

class OwnerApprovalInfoFragment : BaseFragment(), IApprovalFileView, IApprovalInfoView, IShareOperatorView {

    /**
     * The list that shows every section; its refresh is what triggers onRefreshComplete and so
     * updateBottom.
     */
    private lateinit var mixedRecyclerView: MixedRecyclerView
    /**
     * Holds the section views under string keys, so onActivityResult can find the comment section
     * again by its TAG.
     */
    private lateinit var mixedManager: MixedManager
    private lateinit var refreshLayout: CustomRefreshLayout
    /**
     * Overlay that is visible during the first load and hidden on every completed refresh.
     */
    private lateinit var loading: View
    private lateinit var tvComment: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var btnShare: TextView
    /**
     * Bottom bar holding both buttons; updateBottom hides it entirely when the process is not
     * valid.
     */
    private lateinit var linearBotton: LinearLayout
    /**
     * Kept as a field so onActivityResult can refresh the header after a pass result.
     */
    private lateinit var headerView: ApprovalInfoHeaderView

    //presenter
    private lateinit var infoPresenter: ApprovalInfoPresenter
    /**
     * Its model is not set in onAttach; buildItems assigns it per behavior type.
     */
    private lateinit var filePresenter: ApprovalFilePresenter
    private lateinit var shareOperatorPresenter: ShareOperatorPresenter

    /**
     * Taken from the host activity, so this fragment and its section views all work on the same
     * model objects.
     */
    private lateinit var modelRepository: ApprovalModelRepository
    /**
     * Created with the fragment itself, unlike the other presenters, which need this fragment
     * passed in and so wait for onAttach.
     */
    private var redirectorPresenter = ApprovalRedirectorPresenter()

    /**
     * Wires the presenters before any view exists, so createContentView and buildItems can already
     * read infoPresenter.approvalProcess; the context must be an ApprovalInfoActivity or the cast
     * throws.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        modelRepository = (context as ApprovalInfoActivity).modelRepository

        // This fragment is passed for both constructor arguments of each presenter.
        infoPresenter = ApprovalInfoPresenter(this, this)
        infoPresenter.model = modelRepository.infoModel

        filePresenter = ApprovalFilePresenter(this, this)

        shareOperatorPresenter = ShareOperatorPresenter(this, this)
    }

    /**
     * Order matters here: the refresh listeners are attached and mixedManager is built before
     * setup and the first refresh, so the first completion hides the loading view and draws the
     * bottom bar.
     */
    override fun createContentView(inflater: LayoutInflater?, savedInstanceState: Bundle?): View {
        // Inflated with no parent and returned for the base class to attach.
        val view = inflater!!.inflate(R.layout.layout_owner_approval_info, null)

        mixedRecyclerView = view.findViewById(R.id.recycler_view) as MixedRecyclerView
        refreshLayout = view.findViewById(R.id.refresh_layout) as CustomRefreshLayout
        loading = view.findViewById(R.id.loading)
        tvComment = view.findViewById(R.id.tv_comment) as TextView
        tvConfirm = view.findViewById(R.id.tv_confirm) as TextView
        btnShare = view.findViewById(R.id.btn_share) as TextView
        linearBotton = view.findViewById(R.id.ll_bottom_view) as LinearLayout
        // Lifts the bottom bar above the list using a dimension resource.
        ViewCompat.setElevation(linearBotton, resources.getDimension(R.dimen.bottom_btn_elevation))

        //评论点击事件
        tvComment.setOnClickListener { redirectorPresenter.startAtInputDefault(this, modelRepository.getProcessId()) }
        //添加分隔线
        mixedRecyclerView.addItemDecoration(ListDividerItemDecoration(context!!))

        // Pull-to-refresh while the list is still loading just stops the spinner, so two refreshes
        // never overlap.
        refreshLayout.setOnRefreshListener({
            if (mixedRecyclerView.isLoading()) {
                refreshLayout.setRefreshing(false)
            } else {
                mixedRecyclerView.refresh()
            }
        })
        // Load-more stays off until the list reports through onLoadEnableChanged that it can load
        // more.
        refreshLayout.setLoadEnable(false)
        mixedRecyclerView.setMixedRefreshStateListener(object : MixedRefreshStateListener {
            // hasData is ignored; every finished refresh redraws the bottom bar from the freshly
            // loaded process.
            override fun onRefreshComplete(hasData: Boolean) {
                hideLoading()
                refreshLayout.finishRefresh()
                updateBottom()
            }

            override fun onLoadMoreComplete(hasData: Boolean) {
                refreshLayout.finishLoadMore()
            }

            override fun onLoadEnableChanged(canLoad: Boolean) {
                refreshLayout.setLoadEnable(canLoad)
            }
        })

        // mixedManager is created inside buildItems, so this call must come before setup.
        buildItems()
        mixedRecyclerView.setup(mixedManager)

        //显示加载动画&加载列表数据
        showLoading()
        // First load; onRefreshComplete later hides the loading view shown just above.
        mixedRecyclerView.refresh()
        return view
    }

    /**
     * Only RESULT_OK results are handled, and only request codes 43, 49 and 8; any other code or a
     * cancelled screen changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Appends the returned comment to the comment section without reloading the list; a
            // missing extra gives null and nothing is added.
            if (requestCode == 43) {
                //添加评论
                var comment = data?.getSerializableExtra("comment") as Comment?
                var mlii = mixedManager.getItem(ApprovalCommentView.TAG)

                if (comment != null) {
                    (mlii as ApprovalCommentView).addComment(comment)
                }

            } else if (requestCode == 49){
                // Marks the behavior as executed locally and redraws the buttons, with no server
                // reload.
                infoPresenter.setBehaviorExecuted(true)
                updateBottom()
            }else if(requestCode == 8){
                // Applies the Pass status to both the presenter and the repository, so the header,
                // built from the repository, and updateBottom, which reads the presenter's
                // process, agree without a reload.
                infoPresenter.executeApprovalStatus(ApprovalAction.Pass.value)
                modelRepository.executeApprovalStatus(ApprovalAction.Pass.value)
                headerView.refresh()
                updateBottom()
            }
        }
    }

    /**
     * Closes the loading dialog that ApprovalUtils.showLoading opened under pageTitle, for example
     * while closing the review, before the base class handles the error.
     */
    override fun handleException(throwable: Throwable): Boolean {
        ApprovalUtils.dismissLoading(baseActivity!!, pageTitle)
        return super.handleException(throwable)
    }

    /**
     * Items appear in the order they are added; creating a view does not place it. The four
     * dividers get the suffixes _1 to _4, so each one has its own key.
     */
    private fun buildItems(){
        mixedManager = MixedManager()
        //依次添加各个部分

        val process = infoPresenter.approvalProcess
        //1.header信息
        headerView = ApprovalInfoHeaderView(context!!, modelRepository)
        // The header is also kept in headerView for later refreshes.
        mixedManager.addItem(headerView, ApprovalInfoHeaderView.TAG)
        //2.分隔线
        var margin = SystemHelper.dpToPx(context, 10f)
        var dividerElement = DividerElement(margin,false)
        mixedManager.addItem(DividerView(context!!, dividerElement), DividerView.TAG+"_1")
        //3.move_copy/share/多文件下载/下载
        var behaviorType = ApprovalUtils.toBehaviorType(process!!.review.behavior_type)
        // The else branch is empty, so a behavior type not listed adds no section and sets no file
        // model. Share never sets a file model.
        when(behaviorType){
            BehaviorType.Move -> {
                // The boolean marks copy (true) versus move (false) for the shared
                // CopyMoveApprovalView.
                mixedManager.addItem(CopyMoveApprovalView(context!!, modelRepository,false),CopyMoveApprovalView.TAG)
                filePresenter.model = modelRepository.getMoveModel()
            }
            BehaviorType.Copy -> {
                mixedManager.addItem(CopyMoveApprovalView(context!!, modelRepository,true),CopyMoveApprovalView.TAG)
                filePresenter.model = modelRepository.getCopyModel()
            }
            BehaviorType.Share -> {
                mixedManager.addItem(ShareApprovalView(context!!, modelRepository),ShareApprovalView.TAG)
            }
            BehaviorType.Download -> {
                mixedManager.addItem(DownloadApprovalView(context!!, modelRepository),DownloadApprovalView.TAG)
                // This download file model is what updateBottom later reads through
                // filePresenter.files for single-file downloads.
                filePresenter.model = modelRepository.getDownloadFileModel()
            }
            else -> {
            }
        }
        //4.分隔线
        margin = SystemHelper.dpToPx(context, 10f)
        dividerElement = DividerElement(margin,false)
        mixedManager.addItem(DividerView(context!!, dividerElement), DividerView.TAG+"_2")

        //5.审批流程
        var approvalProcessView = ApprovalProcessView(context!!, modelRepository)
        //6.评论
        var approvalCommentView = ApprovalCommentView(this, modelRepository)

        // The process view is created before the comment view but added here, ahead of the third
        // divider and the comments.
        mixedManager.addItem(approvalProcessView, ApprovalProcessView.TAG)
        //分隔线
        margin = SystemHelper.dpToPx(context, 10f)
        dividerElement = DividerElement(margin,false)
        mixedManager.addItem(DividerView(context!!, dividerElement), DividerView.TAG+"_3")
        mixedManager.addItem(approvalCommentView, ApprovalCommentView.TAG)
        //底部留白
        margin = SystemHelper.dpToPx(context, 14f)
        dividerElement = DividerElement(margin,false)
        mixedManager.addItem(DividerView(context!!, dividerElement), DividerView.TAG+"_4")
    }

    private fun showLoading(){
        loading.visibility = View.VISIBLE
    }

    private fun hideLoading(){
        loading.visibility = View.GONE
    }

    /**
     * Rebuilds both buttons from the presenter's process and replaces their click listeners on
     * each call, so repeated calls never stack handlers. Reviewing shows agree and reject, Passed
     * shows the behavior action, and any other status hides both buttons.
     */
    private fun updateBottom(){
        // Nothing to draw until the presenter has loaded a process.
        if (infoPresenter.approvalProcess == null) {
            return
        }
        val process = infoPresenter.approvalProcess!!
        if (!process.is_valid) {
            linearBotton.visibility = View.GONE
            return
        } else {
            Logger.log("ApprovalStatus:"+ ApprovalUtils.getStatus(process))
        }

        // Enum entries are single instances, so identity comparison matches the status.
        if (ApprovalUtils.getStatus(process) === ApprovalStatus.Reviewing) {
            tvConfirm.visibility = View.VISIBLE
            tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_blue)
            tvConfirm.text = getString(R.string.agreed)
            tvConfirm.setOnClickListener {
                // Agree opens the input screen for result; a RESULT_OK with code 8 comes back to
                // onActivityResult.
                redirectorPresenter.startAtInputForResult8(this,modelRepository.getProcessId())
            }

            //拒绝
            btnShare.visibility = View.VISIBLE
            btnShare.setBackgroundResource(R.drawable.bg_ripple_default_gray)
            btnShare.text = getString(R.string.reject)
            btnShare.setOnClickListener {
                redirectorPresenter.startAtInputForResult8Alt(this,modelRepository.getProcessId())
            }

        } else if (ApprovalUtils.getStatus(process) === ApprovalStatus.Passed) {
            val review = process.review
            // After a pass only the confirm button is used, unless the single-file download branch
            // below shows the second button again.
            btnShare.visibility = View.GONE
            tvConfirm.visibility = View.VISIBLE
            val behaviorType = ApprovalUtils.toBehaviorType(process.review.behavior_type)
            when (behaviorType) {
                BehaviorType.Move -> {
                    // Once executed, the action turns gray and only explains that it can run once;
                    // otherwise it is blue and starts the move for this review id. onMoved later
                    // marks the behavior executed.
                    if (review.is_behavior_executed) {
                        tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_gray)
                        tvConfirm.text = getString(R.string.has_moved)
                        tvConfirm.setOnClickListener {
                            //已执行
                            baseActivity!!.showToast(getString(R.string.could_only_operate_once_after_behavior_review_passed),ToastType.info)
                        }
                    } else {
                        tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_blue)
                        tvConfirm.text = getString(R.string.move)
                        tvConfirm.setOnClickListener {
                            infoPresenter.moveItem(modelRepository.getReviewId())
                        }
                    }
                }
                BehaviorType.Copy -> {
                    if (review.is_behavior_executed) {
                        tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_gray)
                        tvConfirm.text = getString(R.string.has_copied)
                        tvConfirm.setOnClickListener {
                            baseActivity!!.showToast(getString(R.string.could_only_operate_once_after_behavior_review_passed),ToastType.info)
                        }
                    } else {
                        tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_blue)
                        tvConfirm.text = getString(R.string.copy)
                        tvConfirm.setOnClickListener {
                            // onCopied later marks the behavior executed and redraws this button.
                            infoPresenter.copyItem(modelRepository.getReviewId())
                        }
                    }
                }
                BehaviorType.Share -> {
                    //behavior executed? 执行过则灰色 没执行过则蓝色
                    if (review.is_behavior_executed) {
                        tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_gray)
                        tvConfirm.text = getString(R.string.has_shared)
                        tvConfirm.setOnClickListener {
                            baseActivity!!.showToast(getString(R.string.could_only_operate_once_after_behavior_review_passed),ToastType.info)
                        }
                    } else {
                        tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_blue)
                        tvConfirm.text = getString(R.string.share)
                        tvConfirm.setOnClickListener {
                            // Starts the share for this review id; showShareDeleted marks the
                            // behavior executed.
                            shareOperatorPresenter.createShareProcessById(modelRepository.getReviewId())
                        }
                    }

                }
                BehaviorType.Download -> {
                    //单文件下载处理
                    if (review.behavior_execute_type == BehaviorExecuteType.fileDownload) {
                        //就一个说明list里有一个
                        val file = filePresenter.files[0].item as FileItem
                        //如果已经下载到本地 则允许继续操作 如果删除 则不允许
                        val fileDownloadManager = FileDownloadManager.getInstance()
                        val isDownload = fileDownloadManager.isDownloaded(file,
                                ApprovalUtils.buildBehaviorReviewUrl(file,modelRepository.getReviewId()))

                        // Three cases: executed with no local copy leaves both buttons gray and
                        // only toasts; executed with a local copy allows open and send; any case
                        // not executed offers download. Example: executed=false with
                        // isDownload=true still falls to the download branch.
                        if (review.is_behavior_executed && !isDownload) {
                            tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_gray)
                            tvConfirm.text = getString(R.string.open)
                            tvConfirm.setOnClickListener {
                                baseActivity!!.showToast(getString(R.string.executed_or_local_file_has_been_deleted),ToastType.info)
                            }
                            btnShare.visibility = View.VISIBLE
                            btnShare.setBackgroundResource(R.drawable.bg_ripple_default_gray)
                            btnShare.text = getString(R.string.send)
                            btnShare.setOnClickListener {
                                baseActivity!!.showToast(getString(R.string.executed_or_local_file_has_been_deleted),ToastType.info)
                            }
                        } else if (review.is_behavior_executed && isDownload) {
                            tvConfirm.text = getString(R.string.open)
                            tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_item)
                            tvConfirm.setTextColor(resources.getColor(R.color.color_9))
                            tvConfirm.setOnClickListener {
                                // The local copy is checked again at click time, since it may have
                                // been deleted after the buttons were drawn.
                                if (FileDownloadManager.getInstance()
                                        .isDownloaded(file,
                                                ApprovalUtils.buildBehaviorReviewUrl(file,modelRepository.getReviewId()))) {
                                    infoPresenter.downloadAndOpenByThird(this,
                                            file,modelRepository.getReviewId()
                                    )
                                } else {
                                    baseActivity!!.showToast(getString(R.string.executed_or_local_file_has_been_deleted),ToastType.info)
                                    // Redrawing after the failed check now finds no local copy and
                                    // takes the gray branch above.
                                    updateBottom()
                                }
                            }
                            btnShare.visibility = View.VISIBLE
                            btnShare.setBackgroundResource(R.drawable.bg_ripple_default_item)
                            btnShare.text = getString(R.string.send)
                            btnShare.setTextColor(resources.getColor(R.color.color_9))
                            btnShare.setOnClickListener {
                                if (FileDownloadManager.getInstance()
                                        .isDownloaded(file,
                                                ApprovalUtils.buildBehaviorReviewUrl(file,modelRepository.getReviewId()))) {
                                    infoPresenter.downloadAndShareByThird(this,
                                            file,modelRepository.getReviewId()
                                    )
                                } else {
                                    baseActivity!!.showToast(getString(R.string.executed_or_local_file_has_been_deleted),ToastType.info)
                                    updateBottom()
                                }
                            }

                        } else {
                            tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_item)
                            tvConfirm.text = getString(R.string.download_and_open)
                            tvConfirm.setTextColor(resources.getColor(R.color.color_9))
                            tvConfirm.setOnClickListener {
                                infoPresenter.downloadAndOpenByThird(this,  file,modelRepository.getReviewId())
                            }

                            btnShare.visibility = View.VISIBLE
                            btnShare.text = getString(R.string.download_and_share)
                            btnShare.setBackgroundResource(R.drawable.bg_ripple_default_item)
                            btnShare.setTextColor(resources.getColor(R.color.color_9))
                            btnShare.setOnClickListener {
                                infoPresenter.downloadAndShareByThird(this,  file, modelRepository.getReviewId())
                            }
                        }

                    } else if (review.behavior_execute_type == BehaviorExecuteType.fileVersionDownload) {
                        // Older file versions are never downloaded from here; both states are gray
                        // and only show a toast.
                        tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_gray)
                        if (review.is_behavior_executed) {
                            //灰色 已下载执行并打开
                            tvConfirm.text = getString(R.string.has_download_and_open)
                            tvConfirm.setOnClickListener {
                               baseActivity!!.showToast(getString(R.string.could_only_operate_once_after_behavior_review_passed),ToastType.info)
                            }
                        } else {
                            tvConfirm.text = getString(R.string.download_and_open)
                            tvConfirm.setOnClickListener {
                                //不支持下载历史版本
                                baseActivity!!.showToast(getString(R.string.not_support_download_history_version_item),ToastType.info)
                            }
                        }
                    } else {
                        //多文件
                        tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_gray)
                        if (review.is_behavior_executed) {
                            //灰色 已下载执行并打开
                            tvConfirm.text = getString(R.string.has_download_and_open)
                            tvConfirm.setOnClickListener {
                                baseActivity!!.showToast(getString(R.string.could_only_operate_once_after_behavior_review_passed),ToastType.info)
                            }
                        } else {
                            tvConfirm.text = getString(R.string.download_and_open)
                            tvConfirm.setOnClickListener {
                                baseActivity!!.showToast(getString(R.string.not_support_download_multi_item),ToastType.info)
                            }
                        }
                    }

                }
                else -> {
                }
            }
        } else {
            tvConfirm.visibility = View.GONE
            btnShare.visibility = View.GONE
        }
    }

    /**
     * Ignores the passed process and reloads the list; the refresh completion then updates the
     * bottom bar.
     */
    override fun showProcess(process: ApprovalProcess) {
        //加载列表数据
        mixedRecyclerView.refresh()
    }

    /**
     * Closes the loading dialog opened with the same pageTitle, as when closing the review.
     */
    override fun updateProcess(process: ApprovalProcess) {
        ApprovalUtils.dismissLoading(baseActivity!!, pageTitle)
    }

    override fun onOperationFinished() {
    }

    /**
     * If the behavior parameters already name invited users, the share counts as done and only a
     * toast is shown. Otherwise the share menu opens for the returned process. Both paths mark the
     * behavior executed and redraw the buttons.
     */
    override fun showShareDeleted(process: ShareProcess?) {
        val approvalProcess = infoPresenter.approvalProcess
        val params = approvalProcess!!.review.behavior_params
        if (params.share_invited_users != null) {
            MessageToast.showTyped(context, getString(R.string.share_success), ToastType.info)
            //更新执行状态
            infoPresenter.setBehaviorExecuted(true)
            updateBottom()
        } else {
            shareOperatorPresenter.showShareMenu(process)
            //更新执行状态
            infoPresenter.setBehaviorExecuted(true)
            updateBottom()
        }
    }

    override fun removeActor(user: ProcessActor?) {

    }

    override fun showShareUpdated(process: ShareProcess?) {
    }

    /**
     * The executed state is stored and drawn first. When showToast is true, the loading dialog is
     * closed and a one-button notice about copying across storage is shown.
     */
    override fun onCopied(showToast: Boolean) {
        //更新执行状态
        infoPresenter.setBehaviorExecuted(true)
        updateBottom()
        if(showToast){
            LoadingBuilder.dismiss(supportFragmentManager)
            SimpleDialogBuilder.builder()
                    .positiveText(getString(R.string.know))
                    .message(getString(R.string.has_copy_to_cross_storage)).clickListener({ _, _ ->
                    }).build().show(supportFragmentManager, "dialog_cross_storage_copy")
        }
    }

    /**
     * Same flow as onCopied, with the notice for a move across storage.
     */
    override fun onMoved(showToast: Boolean) {
        //更新执行状态
        infoPresenter.setBehaviorExecuted(true)
        updateBottom()
        if(showToast){
            LoadingBuilder.dismiss(supportFragmentManager)
            SimpleDialogBuilder.builder()
                    .positiveText(getString(R.string.know))
                    .message(getString(R.string.has_move_to_cross_storage)).clickListener({ _, _ ->
                    }).build().show(supportFragmentManager, "dialog_cross_storage_move")
        }
    }

    override fun showActorsUpdated(tempUserList: MutableList<ProcessActor>?, tempGroupList: MutableList<ProcessActor>?, process: ShareProcess?) {

    }

    /**
     * Runs when the action bar is ready: sets the title and back button, and adds a More button
     * only if the process is already loaded and still Reviewing.
     */
    override fun onActionBarReady(actionLayoutManager: ActionLayoutManager?) {
        val actionParamsBuilder = ActionLayoutManager.Params.builder()
        actionParamsBuilder.title(getString(R.string.behavior_review_details)).showBack(true)
        if (infoPresenter.approvalProcess != null) {
            val process = infoPresenter.approvalProcess!!
            if (ApprovalUtils.getStatus(process) === ApprovalStatus.Reviewing) {
                actionParamsBuilder.rightText(getString(R.string.more)).rightClickListener(View.OnClickListener {
                    v ->
                    val recycleDialog = SlidingMenuFactory(context).createApprovalMenu()
                    recycleDialog.setOnMenuItemClickListener(object : MenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItemBean?, view: View?, position: Int) {
                            // Menu items are matched by their localized text, so the label here
                            // must equal the menu's own string; any other item does nothing.
                            when (item!!.text) {
                                getString(R.string.close_behavior_review) -> {
                                    SimpleDialogBuilder.builder()
                                            .message(getString(R.string.are_you_sure_to_close_behavior_review))
                                            .positiveText(getString(R.string.close_behavior_review))
                                            .negativeText(getString(R.string.ask_next))
                                            .clickListener({ dialog, which ->
                                                dialog.dismiss()
                                                // Only the positive button closes the review; the
                                                // loading dialog shown first is the one
                                                // updateProcess and handleException close.
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    ApprovalUtils.showLoading(baseActivity!!, pageTitle)
                                                    infoPresenter.closeApproval(modelRepository.getProcessId())
                                                }
                                            }).build().show(baseActivity!!.supportFragmentManager, "close_approval_dialog")
                                }
                            }
                        }
                    })
                    // The host activity must also be an OptionDialogManagerImpl for this cast to
                    // succeed.
                    recycleDialog.show(baseActivity as OptionDialogManagerImpl, "OwnerApprovalInfoFragment")
                })
            }
        }
        this.actionLayoutManager?.setParams(actionParamsBuilder.build())
    }

    /**
     * Also serves as the key that ApprovalUtils uses to show and close this page's loading dialog.
     */
    override fun getPageTitle(): String {
        return OwnerApprovalInfoFragment::class.java.simpleName
    }

    override fun isPageAlive(): Boolean {
        return true
    }
}
