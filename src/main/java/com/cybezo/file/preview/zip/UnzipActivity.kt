/*
 * Lets the user pick a destination folder for extracting a zip file or a single entry inside it.
 * The file, the optional inner entry and the file's space come from the intent, and the picker
 * opens in that space when there is one. Each location change sets two RxData flags; these gate
 * the bottom buttons' clicks and, through observers, recolour the buttons. Unzip shows a loading
 * dialog, follows the view model's progress to update it, and starts extraction into the current
 * location. At 100 a success dialog appears, and dismissing it finishes the activity.
 */
package com.cybezo.file.preview.zip

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.base.dialog.LoadingBuilder
import com.cybezo.base.dialog.toast.MessageToast
import com.cybezo.base.framework.select.SelectManager
import com.cybezo.file.R
import com.cybezo.file.folderselect.BaseFolderSelectActivity
import com.cybezo.file.folderselect.folder.FolderSelecterPageInterface
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.model.permission.Permissions
import com.cybezo.model.permission.SpacePermission
import com.cybezo.model.space.SpaceLocation
import com.cybezo.model.zip.ZipInnerItem
import com.cybezo.service.permission.PermissionsManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import rxdata.RxData

class UnzipActivity : BaseFolderSelectActivity() {
    lateinit var item: FileItem
    lateinit var viewModel: UnzipViewModel
    private var disabledColor: Int = 0
    private var enabledColor: Int = 0
    private var spaceLocation: SpaceLocation? = null
    var zipInnerItem: ZipInnerItem? = null
    /**
     * Both flags start false, so the buttons refuse to act and are drawn disabled until
     * onLocationChanged reports permissions.
     */
    private val unzipAllowed = RxData<Boolean>(false)
    private val newFolderAllowed = RxData<Boolean>(false)

    /**
     * Colours, item and spaceLocation are assigned before super.onCreate, and loadLocation reads
     * spaceLocation; viewModel is obtained only afterwards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        disabledColor = ContextCompat.getColor(this, R.color.btn_disable)
        enabledColor = ContextCompat.getColor(this, R.color.black)
        // The cast throws if the "item" extra is missing, while a missing "zip_inner_item" yields
        // null, meaning the whole archive.
        item = intent.getSerializableExtra("item") as FileItem
        zipInnerItem = intent.getSerializableExtra("zip_inner_item") as ZipInnerItem?
        if (item.full_space != null) {
            spaceLocation = SpaceLocation(item.full_space)
        }
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(UnzipViewModel::class.java)
    }

    override val isFolderSelectable: Boolean
        get() = false
    override val isMultiSelectEnabled: Boolean
        get() = false

    override val isSelectAllowed: Boolean
        get() = true
    override val selectManager: SelectManager<*>?
        get() = null

    override fun onItemsSelected(checkedItems: ArrayList<BaseItem>?, uncheckedItems: ArrayList<BaseItem>?) {

    }


    /**
     * A file with a known space opens straight at that location with the space list hidden;
     * otherwise the base class picks the starting location.
     */
    override fun loadLocation() {
        if (spaceLocation != null) {
            setShowSpaceList(false)
            openLocation(spaceLocation)
        } else {
            super.loadLocation()
        }
    }


    override fun updateBottomLayout(container: ViewGroup?) {
        LayoutInflater.from(this).inflate(R.layout.bottom_layout_unzip_operate, container)
        // The container must be non-null; the found views fill the lateinit fields that the click
        // listeners and colour observers below use.
        operator_newFolder = container!!.findViewById<TextView>(R.id.operator_newFolder)
        operator_unzip = container.findViewById<TextView>(R.id.operator_unzip)
        operator_newFolder.setOnClickListener {
            // Comparing with true treats a null flag value as not allowed.
            if (true == newFolderAllowed.getValue()) {
                (fragmentStackManager.topFragment as FolderSelecterPageInterface).createNewFolder(false)
            } else {
                MessageToast.showResText(this, R.string.permission_not_allow_operate_tip)
            }
        }
        operator_unzip.setOnClickListener {
            if (true == unzipAllowed.getValue()) {
                doUnzip()
            } else {
                MessageToast.showResText(this, R.string.permission_not_allow_operate_tip)
            }
        }

        // These subscriptions, tied to the activity, recolour each button on the main thread
        // whenever its flag changes.
        newFolderAllowed.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            applyTextColor(operator_newFolder, it.get())
        })

        unzipAllowed.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            applyTextColor(operator_unzip, it.get())
        })
    }

    /**
     * A null location keeps the previous permissions. Detailed space permissions allow a new
     * folder via canCreateFolder and a single inner file via canCreateFile. Simple permissions gate
     * both actions on canUpload.
     */
    override fun onLocationChanged(itemUri: SpaceLocation?, authorityItem: Array<SpacePermission>?, simplePermissions: Array<Permissions>?) {
        if (itemUri == null) return

        var newFolderAllowed: Boolean
        var unzipAllowed: Boolean
        if (authorityItem != null) {
            val permissions = authorityItem
            newFolderAllowed = PermissionsManager.canCreateFolder(permissions)
            unzipAllowed = PermissionsManager.canCreateFile(permissions)
            // the whole archive or a folder inside it follows the new-folder permission
            val zipInnerItem = this.zipInnerItem
            if (zipInnerItem == null || zipInnerItem.is_dir) {
                unzipAllowed = newFolderAllowed
            }
        } else {
            val permissions = simplePermissions
            newFolderAllowed = PermissionsManager.canUpload(permissions)
            unzipAllowed = PermissionsManager.canUpload(permissions)
        }
        // The locals shadow the fields, so the fields are reached through this; setting them
        // notifies the colour observers.
        this.unzipAllowed.setValue(unzipAllowed)
        this.newFolderAllowed.setValue(newFolderAllowed)
    }

    /**
     * Relies on the colours resolved in onCreate.
     */
    private fun applyTextColor(textView: TextView, allowOperate: Boolean) {
        textView.setTextColor(if (allowOperate) enabledColor else disabledColor)
    }

    override fun finish() {
        super.finish()
        // The bottom-out transition is applied after super.finish, so every finish, including the
        // one after a successful unzip, uses it.
        CybezoAnimationUtils.transitionBottomOut(this)
    }

    lateinit var operator_newFolder: TextView
    lateinit var operator_unzip: TextView
    /**
     * Every dialog in the unzip flow is shown under this tag, which handleException uses to
     * dismiss it.
     */
    val loadingTag = "UNZIP_LOADING_TAG"
    override fun handleException(e: Throwable?): Boolean {
        val ret = super.handleException(e)
        // Cleanup waits until the activity is at least STARTED. Clearing drops the progress
        // subscription so a late progress value cannot reshow the dialog, and clear keeps the
        // container reusable for the next doUnzip.
        runWhenState(Runnable {
            disposables.clear()
            LoadingBuilder.dismiss(supportFragmentManager, loadingTag)
        }, Lifecycle.State.STARTED)
        return ret
    }

    val disposables = CompositeDisposable()
    fun doUnzip() {
        // The dialog is neither cancelable nor dismissible by an outside touch, so it stays up
        // until progress or an error replaces or removes it.
        LoadingBuilder.builder().type(LoadingBuilder.Type.loading).message(getString(R.string.unzip_processing)).cancelable(false).cancelOnTouchOutside(false).build().show(supportFragmentManager, loadingTag)
        disposables.add(
                viewModel.progress.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                    val progress = it.get()
                    if (progress < 100) {
                        // The message is the processing text followed by the number and a percent
                        // sign, for example progress 42 appends "42%".
                        LoadingBuilder.builder().type(LoadingBuilder.Type.loading).message(getString(R.string.unzip_processing) + progress + "%").cancelable(false).cancelOnTouchOutside(false).build().show(supportFragmentManager, loadingTag)

                    } else if (progress >= 100) {
                        // Only this final dialog can be dismissed, and its dismiss listener
                        // finishes the activity.
                        LoadingBuilder.builder().type(LoadingBuilder.Type.success).message(getString(R.string.unzip_success)).cancelable(true).cancelOnTouchOutside(true).dismissListener(
                                DialogInterface.OnDismissListener {
                                    this.finish()
                                }
                        ).build().show(supportFragmentManager, loadingTag)
                    }

                })
        )
        // The progress subscription is added before extraction starts; currentLocation must be
        // set, or the non-null assertion throws.
        viewModel.unzip(item, zipInnerItem, currentLocation!!)

    }

}
