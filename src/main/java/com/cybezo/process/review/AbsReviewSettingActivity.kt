/*
 * Provides a base screen for setting up a review, with a title field, a remarks row and a list of
 * picked files, while subclasses supply setupViews and react through onFileItemsReady. onCreate
 * wires the views and the two presenters. Picked files arrive through the FileUploadPresenter
 * callback, where they are filtered, appended to fileItems, sent to reviewFilePresenter for
 * version lookup and redrawn. refreshDisplayItems rebuilds the adapter rows from fileItems and
 * expandElement whenever either changes, and showTinyFiles writes versions back before redrawing.
 * Title edits update reviewTitle and recolor the confirm text through canSubmit.
 */
package com.cybezo.process.review

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cybezo.R
import com.cybezo.base.framework.BaseActionBarActivity
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.adapter.ListDelegationAdapter
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.file.folderlist.adapters.element.ExpandElement
import com.cybezo.file.folderlist.adapters.element.ExpandElementDelegate
import com.cybezo.file.upload.FileUploadPresenter
import com.cybezo.file.upload.listener.FileUploadHandleInterface
import com.cybezo.model.AppDataCache
import com.cybezo.model.UploadFileBeen
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.model.process.review.ReviewNodeDefinition
import com.cybezo.model.process.review.TinyFileItem
import com.cybezo.model.space.SpaceLocation
import com.cybezo.model.user.Contact
import com.cybezo.process.review.common.ReviewUtils
import com.cybezo.process.review.delegate.ImageTextDelegate
import com.cybezo.process.review.presenter.ReviewFilePresenter
import com.cybezo.process.review.presenter.ReviewRedirectorPresenter
import com.cybezo.process.review.view.IReviewFileView
import java.io.Serializable

/**
 * 默认的审批输入页
 */
abstract class AbsReviewSettingActivity : BaseActionBarActivity(), IReviewFileView {

    protected lateinit var titleEditText: EditText
    protected lateinit var fileListView: RecyclerView
    protected lateinit var confirmLayout: View
    protected lateinit var confirmText: TextView
    protected lateinit var descLayout: View
    protected lateinit var descText: TextView
    /**
     * Always the first row of the list; built in onCreate because it needs string and color
     * resources.
     */
    protected lateinit var fileAddElement: ImageTextDelegate.Element

    protected lateinit var reviewFilePresenter: ReviewFilePresenter
    private lateinit var fileUploadPresenter: FileUploadPresenter
    private lateinit var redirectorPresenter: ReviewRedirectorPresenter

    protected var remark = ""
    protected var reviewTitle = ""
    /**
     * Only read by canSubmit in this class; nothing here adds to it, so submitting stays disabled
     * until it is filled elsewhere.
     */
    protected val nodeDefinitions = ArrayList<ReviewNodeDefinition>()
    protected val contacts = ArrayList<Contact>()
    protected val adapter = ListDelegationAdapter<Serializable>()
    /**
     * Shared toggle row whose expand flag decides whether the list is cut to three files; count is
     * set to the total number of files.
     */
    protected val expandElement = ExpandElement(false, 0)

    protected val fileItems = ArrayList<ReviewFileItem>()
    protected val displayItems = ArrayList<Serializable>()
    protected val addedItems = ArrayList<BaseItem>() //为了选择文件时，已经选中的文件展示状态
    protected val userInfo = AppDataCache.getUserInfo()

    protected abstract fun setupViews()

    protected abstract fun onFileItemsReady(list: ArrayList<ReviewFileItem>)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_review_setting)
        fileAddElement = ImageTextDelegate.Element(R.drawable.list_add_file, getString(R.string.add_file), ContextCompat.getColor(this, R.color.color_1), 16f)
        fileUploadPresenter = FileUploadPresenter(this, object : FileUploadHandleInterface {

            override fun onFilesPicked(fileList: ArrayList<UploadFileBeen>?) {
            }

            override fun onPhotoTaken(entId: String?) {
            }

            override fun onFolderSelected(location: SpaceLocation?) {
            }

            override fun onFileItemsSelected(list: ArrayList<FileItem>) {
                // Takes every picked item before the sensitive filter, so items later dropped
                // still count as chosen when addedItems is handed back to openFileSelect.
                addedItems.addAll(list)
                // Skip sensitive files when the enterprise forbids creating reviews for them
                val itemNew = list.filter {
                    // An item is dropped only when isSensitiveInvalid is true and the whole chain
                    // userInfo, enterprise and sensitive_control_strategy is non-null with
                    // is_review_create_disabled set; a null anywhere in the chain keeps the file.
                    !(it.isSensitiveInvalid() && userInfo != null && userInfo.enterprise != null
                            && userInfo.enterprise.sensitive_control_strategy != null
                            && userInfo.enterprise.sensitive_control_strategy.is_review_create_disabled)
                }
                val list1 = ReviewFileItem.from(itemNew)
                // Only items that are not isYiqixie are sent for the original version lookup.
                reviewFilePresenter.getOriginFileVersionList(list1.filter { !it.isYiqixie() })
                // Appends rather than replaces, so repeated picks accumulate; duplicates are not
                // checked here.
                fileItems.addAll(ReviewFileItem.from(itemNew))
                // Subclasses receive the whole accumulated list, not just the newly picked files.
                onFileItemsReady(fileItems)
                refreshDisplayItems()
            }
        })
        reviewFilePresenter = ReviewFilePresenter(this, this)
        redirectorPresenter = ReviewRedirectorPresenter()
        titleEditText = findViewById<EditText>(R.id.et_title)
        fileListView = findViewById<RecyclerView>(R.id.file_list)
        confirmLayout = findViewById<View>(R.id.fl_confirm)
        confirmText = findViewById<TextView>(R.id.tv_confirm)
        descLayout = findViewById<View>(R.id.ll_description)
        descText = findViewById<TextView>(R.id.tv_description)
        ViewCompat.setElevation(confirmLayout, resources.getDimension(R.dimen.bottom_btn_elevation))
        expandElement.setTextColor(ContextCompat.getColor(context!!, R.color.color_4))
        titleEditText.addTextChangedListener(textWatcher)
        // The filter caps typed or pasted titles at maxTitleLength characters.
        titleEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxTitleLength))
        titleEditText.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                SystemHelper.hideSoftInput(view)
            }
        }
        descLayout.setOnClickListener {
            // Opens the remarks input with 500, prefilled with the current remarks text.
            redirectorPresenter.openReviewInput(this, 500, descText.text.toString(), getString(R.string.please_input_remarks))
        }
        // Vertical scrolling is turned off, so the list does not scroll on its own.
        fileListView.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        fileListView.adapter = adapter
        adapter.addDelegate(object : ExpandElementDelegate(context) {
            // Flips the shared flag and rebuilds the rows; with 5 files, collapsing shows 3 of
            // them and expanding shows all 5.
            override fun onItemClick(view: View?, element: ExpandElement?, position: Int) {
                if (element!!.expand) {
                    expandElement.expand = false
                    refreshDisplayItems()
                } else {
                    expandElement.expand = true
                    refreshDisplayItems()
                }
            }
        })
        val delegate = ImageTextDelegate(context!!)
        adapter.addDelegate(delegate)
        // Any tap on an ImageTextDelegate row opens the file selector with the already chosen
        // items.
        delegate.setOnItemClickListener(ItemClickListener<ImageTextDelegate.Element> { _, _, _ ->
            FileUploadPresenter.openFileSelect(this, null, addedItems, true)
        })
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            reviewTitle = s.toString()
            // Rechecked on every edit, so clearing the title turns the confirm text grey again.
            setConfirmEnabled(canSubmit())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    override fun handleException(error: Throwable): Boolean {
        ReviewUtils.dismissLoading(this, pageName)
        return super.handleException(error)
    }

    /**
     * All three must hold: for example, a non-empty title with files but no node definitions still
     * gives false.
     */
    protected fun canSubmit(): Boolean = reviewTitle.isNotEmpty() && nodeDefinitions.isNotEmpty() && fileItems.isNotEmpty()

    /**
     * Only the text color changes here; no click handling is switched on or off.
     */
    protected fun setConfirmEnabled(enabled: Boolean) {
        if (enabled) {
            confirmText.setTextColor(ContextCompat.getColor(this, R.color.color_9))
        } else {
            confirmText.setTextColor(Color.parseColor("#dbdcdd"))
        }
    }

    override fun showTinyFiles(tinyFileItems: List<TinyFileItem>) {
        for (fileItem in fileItems) {
            for (tinyFile in tinyFileItems) {
                // Matches by source_item_id; if several tiny files share an id, the last one in
                // the list sets the version.
                if (fileItem.source_item_id == tinyFile.id) {
                    fileItem.version = tinyFile.current_version
                }
            }
        }
        refreshDisplayItems()
    }

    protected fun refreshDisplayItems() {
        displayItems.clear()
        displayItems.add(fileAddElement)
        val list = ArrayList<ReviewFileItem>()
        // With 5 collapsed files, the rows are the add row, the first 3 files and the expand row
        // (count 5); with exactly 3 files, the rows are the add row and the 3 files, with no
        // expand row.
        if (fileItems.size > 3 && !expandElement.expand) {
            list.addAll(fileItems.subList(0, 3))
        } else {
            list.addAll(fileItems)
        }
        displayItems.addAll(list)
        if (fileItems.size > 3) {
            expandElement.count = fileItems.size
            displayItems.add(expandElement)
        }
        // The adapter is given the same displayItems instance each time, which is cleared and
        // refilled above.
        adapter.setItems(displayItems)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            // Code 43 puts the trimmed "string" extra into the remarks text, and a missing extra
            // sets it to null; every other code goes to fileUploadPresenter, which handles file
            // picks.
            if (requestCode == 43) {
                descText.text = data?.getStringExtra("string")?.trim()
                resources
            } else {
                fileUploadPresenter.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    companion object {
        /**
         * Read by the title's LengthFilter in onCreate.
         */
        val maxTitleLength: Int = 30
    }
}
