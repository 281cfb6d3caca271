/*
 * Builds the rows of an approval's file section: two title rows, the files, an expand toggle when
 * the list is long, and, for move or copy approvals, a row with the source and target folders.
 * loadItems starts a fetch task, setFiles stores a loaded list, and expand and collapse flip the
 * toggle; setFiles, expand and collapse each rebuild the rows from scratch. The type string picks
 * the content title and the folder row, and it also forms the saved-state key, so models of
 * different types can share one bundle.
 */
package com.cybezo.process.approval.model

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.cybezo.R
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.list.TitleElement
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.file.folderlist.adapters.element.ExpandElement
import com.cybezo.model.item.BaseItem
import com.cybezo.model.process.approval.ApprovalItem
import java.io.Serializable
import taskpoll.execute.TaskBuilder

class ApprovalFileModel(private val context: Context, internal val pageInterface: BasePageInterface, private val type: String) : IApprovalFileModel {

    private val titleElement: TitleElement
    private val contentTitleElement: TitleElement
    private val expandElement: ExpandElement
    private var fileList: ArrayList<ApprovalItem> = ArrayList()
    private var rows = ArrayList<Serializable>()
    private val folderItems = ArrayList<BaseItem>()
    /**
     * Collapsed lists longer than this show this many files before the toggle.
     */
    private val maxCollapsedCount = 3
    /**
     * Needed only by move and copy rebuilds, which read the folders from its info model; it must
     * be set before the first such rebuild, or the lateinit access throws.
     */
    private lateinit var modelRepository: ApprovalModelRepository

    init {
        titleElement = TitleElement(ContextCompat.getColor(context, R.color.page_background_default), ContextCompat.getColor(context, R.color.color_2), context.getString(R.string.approval_details), false, SystemHelper.dpToPx(context, 15f))
        expandElement = ExpandElement(false, 0)
        contentTitleElement = when (type) {
            TYPE_COPY -> TitleElement(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.color_2), context.getString(R.string.copy_content), false, SystemHelper.dpToPx(context, 15f))
            TYPE_MOVE -> TitleElement(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.color_2), context.getString(R.string.move_content), false, SystemHelper.dpToPx(context, 15f))
            else -> TitleElement(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.color_2), context.getString(R.string.download_content), false, SystemHelper.dpToPx(context, 15f))
        }
    }

    fun addHeaders() {
        rows.add(titleElement)
        rows.add(contentTitleElement)
        // Every rebuild goes through this method, so the toggle's colour is set again each time.
        expandElement.setTextColor(ContextCompat.getColor(context, R.color.color_4))
    }

    /**
     * The same list object is cleared and refilled by each rebuild.
     */
    override val items: List<Serializable>
        get() = rows

    override val files: List<ApprovalItem>
        get() = fileList

    override fun loadItems(processId: Long, callback: ICallback<List<Serializable>>) {
        TaskBuilder.getInstance().execute(ApprovalFileItemsProcessable(this, processId, callback))
    }

    override fun expand() {
        expandElement.expand = true
        rebuildItems()
    }

    override fun collapse() {
        expandElement.expand = false
        rebuildItems()
    }

    fun setModelRepository(repository: ApprovalModelRepository) {
        this.modelRepository = repository
    }

    /**
     * Replaces the files with a loaded list (null for none) and rebuilds the rows.
     */
    internal fun setFiles(list: List<ApprovalItem>?) {
        fileList = ArrayList(list ?: emptyList())
        rebuildItems()
    }

    private fun rebuildItems() {
        // Expanded with 5 files: title, content title, all 5 files, then the toggle with count 5.
        // Collapsed with 5: the first 3 files, then the toggle with count 5. Collapsed with 3 or
        // fewer: the files and no toggle, with count left as it was.
        if (expandElement.expand) {
            rows.clear()
            addHeaders()
            rows.addAll(fileList)
            rows.add(expandElement)
            expandElement.count = fileList.size
        } else {
            rows.clear()
            addHeaders()
            // Collapsed: only the first files are listed, followed by the expand toggle
            if (fileList.size > maxCollapsedCount) {
                rows.addAll(fileList.subList(0, maxCollapsedCount))
                rows.add(expandElement)
                expandElement.count = fileList.size
            } else {
                rows.addAll(fileList)
            }
        }
        // Move and copy approvals also show the source and target folders
        if (type == TYPE_MOVE || type == TYPE_COPY) {
            folderItems.clear()
            // getProcess throws if the info model has no process yet, so for these types the
            // details must be loaded or restored before the files are shown.
            folderItems.add(modelRepository.infoModel.getProcess().review.behavior_params.source_folder)
            folderItems.add(modelRepository.infoModel.getProcess().review.behavior_params.target_folder)
            // The folder list is added as one row, and because the same list is reused, that row
            // changes in place on the next rebuild.
            rows.add(folderItems)
        }
    }

    override fun onRestoreState(bundle: Bundle?) {
        if (bundle != null) {
            val serializable = bundle.getSerializable("files_" + type)
            if (serializable != null) {
                fileList = serializable as ArrayList<ApprovalItem>
                rebuildItems()
            }
        }
    }

    override fun onSaveState(bundle: Bundle?) {
        if (!fileList.isEmpty() && null != bundle) {
            bundle.putSerializable("files_$type", fileList)
        }
    }

    companion object {

        val copyType: String
            get() = TYPE_COPY

        val moveType: String
            get() = TYPE_MOVE

        val downloadType: String
            get() = TYPE_DOWNLOAD

        private val TYPE_COPY = "copy"
        private val TYPE_MOVE = "move"
        private val TYPE_DOWNLOAD = "download"
    }
}
