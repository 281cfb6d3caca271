/*
 * Creates a folder or a document across a round trip between two activities. The calling page
 * calls startCreate, which writes the shared CreateParams into an intent and starts
 * CreateNewFolderActivity with request code 5000. A presenter built on that activity gets the same
 * params back from its intent in the constructor, checks the name with checkFolderName, and then
 * createByType sends the matching server request and reports the outcome through
 * CreateItemInterface. finishWithItem stores the created item in params and returns them as the
 * activity result, and onActivityResult on the calling side reads them and passes the item to its
 * own callback. params is the single piece of state that every step reads and rewrites.
 */
package com.cybezo.file.creatfolder.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.fragmentstack.FragmentStackContext;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.common.StringUtils;
import com.cybezo.common.logger.Logger;
import com.cybezo.ext.utils.Utils;
import com.cybezo.file.R;
import com.cybezo.file.creatfolder.CreateNewFolderActivity;
import com.cybezo.file.folderlist.common.ItemOperatorHelper;
import com.cybezo.file.upload.external.processor.ExtersionHistoryProcessor;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.model.user.UserInfo;
import com.cybezo.service.file.IFileRouterService;
import com.google.gson.Gson;

public class CreateFolderPresenter extends BaseEventPresenter {
    /**
     * Pairs startCreate with onActivityResult; a result that carries any other request code makes
     * onActivityResult return false.
     */
    private static final int requestCode = 5000;

    /**
     * Called without a null check on every success, failure and matching result, so it must be set
     * through the constructor or setCallback before any of these arrive.
     */
    CreateItemInterface callback;
    /**
     * Holds the serializable state of one create flow: type, location, name, the noLocation flag
     * and, after success, the created item. The whole object travels between the activities, so
     * each step writes into it.
     */
    CreateParams params = new CreateParams();

    public CreateFolderPresenter setCreateType(CreateType createType) {
        params.createType = createType;
        return this;
    }

    public CreateType getCreateType() {
        return params.createType;
    }

    public CreateFolderPresenter setSpaceLocation(SpaceLocation spaceLocation) {
        params.spaceLocation = spaceLocation;
        return this;
    }

    public SpaceLocation getSpaceLocation() {
        return params.spaceLocation;
    }

    /**
     * True when startCreate was given no location; the failure handlers then call removeHistory.
     */
    public boolean isNoLocation() {
        return params.noLocation;
    }

    /**
     * Extra key for the serialized CreateParams, used on both the launching intent and the result
     * intent.
     */
    private final static String paramsKey = "CreateFolder";
    /**
     * Key for a single created item in a Bundle; routeCreatedItem writes it, and getCreatedItem
     * and takeCreatedItem read it.
     */
    private final static String createdItemKey = "createdItem";

    /**
     * Called both at launch and at finish, so both intents carry the params under the same key.
     */
    private Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(paramsKey, params);
        return bundle;
    }

    /**
     * Reads the item without removing it, unlike takeCreatedItem; a null bundle or a missing key
     * gives null.
     */
    public final static BaseItem getCreatedItem(Bundle bundle) {
        if (bundle == null) return null;
        return (BaseItem) bundle.getSerializable(createdItemKey);
    }

    /**
     * Restores params when the hosting activity was started by startCreate. If there is no extra,
     * or it deserialises to null, an empty CreateParams is used instead, so params is never null
     * afterwards.
     */
    public CreateFolderPresenter(@NonNull BasePageInterface page, CreateItemInterface callback) {
        super(page);
        this.callback = callback;
        Intent intent = page.getBaseActivity().getIntent();
        if (intent != null && intent.hasExtra(paramsKey)) {
            this.params = (CreateParams) intent.getSerializableExtra(paramsKey);
        }
        if (this.params == null) {
            this.params = new CreateParams();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and RESULT_OK must match, so a cancelled result with code 5000
        // still returns false.
        if (resultCode == Activity.RESULT_OK && requestCode == CreateFolderPresenter.requestCode) {
            if (data != null && data.hasExtra(paramsKey)) {
                // Replaces the local params with the ones returned, so the type and location now
                // come from the create activity.
                params = (CreateParams) data.getSerializableExtra(paramsKey);
                if (params != null && params.createdItem != null) {
                    // Anything that is not a newFolder holding a FolderItem takes the file path.
                    // For example, a ydoc result holding a FileItem reaches onFileCreated, while a
                    // newFolder result holding a FolderItem reaches onFolderCreated.
                    if (!params.createType.equals(CreateType.newFolder) || !(params.createdItem instanceof FolderItem)) {
                        FileItem docItem = (FileItem) params.createdItem;
                        // Flowchart items get the draw preview category before they are reported.
                        if(params.createType == CreateType.flowchart){
                            docItem.setPreview_category(PreviewType.Category.draw.toString());
                        }
                        Logger.log((Object) new Gson().toJson(docItem));
                        callback.onFileCreated(docItem, params.spaceLocation, this.params.createType);
                    }else{
                        callback.onFolderCreated((FolderItem) params.createdItem, params.spaceLocation);
                        // Only folder results record the location in the extension history.
                        ExtersionHistoryProcessor.saveHistory(page.getContext(), params.spaceLocation);
                    }
                }
                // Keeps params non-null when the returned extra deserialised to null.
                if (params == null) {
                    params = new CreateParams();
                }
            }
            // Any matching OK result counts as handled, even one without the params extra.
            return true;
        }
        return false;
    }

    /**
     * Flowchart creation depends on the user. Missing user info shows an unknown-error toast, and
     * an unpaid user sees a message that differs for the "admin" group. In both cases nothing is
     * launched.
     */
    public void startCreate(SpaceLocation spaceLocation, CreateType createType) {
        if (createType == CreateType.flowchart) {
            UserInfo userInfo = AppDataCache.getUserInfo();
            if (userInfo == null) {
                MessageToast.showText(getContext(), getStringRes(R.string.exception_unknown));
                return;
            } else if (!userInfo.isPay()) {
                if (StringUtils.equals(userInfo.getUser_group(), "admin"))
                    MessageToast.showText(getContext(), getStringRes(R.string.draw_admin_nopay_info));
                else
                    MessageToast.showText(getContext(), getStringRes(R.string.draw_user_nopay_info));
                return;
            }
        }
        // Records whether the location is null before storing it, so the error handlers can tell
        // the case apart.
        params.noLocation = spaceLocation == null;
        params.createType = createType;
        params.spaceLocation = spaceLocation;
        Intent intent = new Intent(page.getContext(), CreateNewFolderActivity.class);
        intent.putExtras(createBundle());
        page.startActivityForResult(intent, requestCode);
        // Pairs with transitionBottomOut in finishWithItem.
        CybezoAnimationUtils.transitionBottomIn(page.getBaseActivity());
    }

    /**
     * Returns true only for a usable name. An empty or null name shows a toast. A name that fails
     * Utils.isValidNameStrict shows a tips dialog, which cannot be cancelled, listing the
     * forbidden characters.
     */
    public boolean checkFolderName(String name) {
        final BaseActivity activity = page.getBaseActivity();
        boolean hasError = false;
        if (TextUtils.isEmpty(name)) {
            MessageToast.showText(activity, getStringRes(R.string.please_input_file_name));
            hasError = true;
        } else if (!Utils.isValidNameStrict(name)) {
            DialogBuilder.builder()
                    .title(getStringRes(R.string.tips))
                    .positiveText(getStringRes(R.string.know))
                    .content(new DialogContent.TextTips(getContext()).text(activity.getString(R.string.folder_name_cant_contain_characters) + "： \\ / ? : * \" > < |")).cancelable(false)
                    .build()
                    .show(activity.getSupportFragmentManager(), "tips");
            hasError = true;
        }
        return !hasError;
    }

    /**
     * Uses the type and location already held in params. The type must be set, from the intent or
     * setCreateType, because a switch on a null enum throws NullPointerException.
     */
    public void createByType(String name) {
        switch (getCreateType()) {
            case ydoc: {
                createYdoc(params.spaceLocation, name);
                break;
            }
            case yxls: {
                createYxls(params.spaceLocation, name);
                break;
            }
            case newFolder: {
                createNewFolder(params.spaceLocation, name);
                break;
            }
            case CoEditDoc:
                createCoEditDoc(params.spaceLocation, name);
                break;
            case CoEditXls:
                createCoEditXls(params.spaceLocation, name);
                break;
            case CoEditPPT:
                createCoEditPpt(params.spaceLocation, name);
                break;
            case markdown:
                createMarkdown(params.spaceLocation, name);
                break;
            case flowchart:
                createFlowchart(params.spaceLocation, name);
                break;
        }
    }

    private void createNewFolder(final SpaceLocation spaceLocation, final String name) {
        this.params.spaceLocation = spaceLocation;
        this.params.name = name;
        createFolder(this.params);
    }

    private void createYdoc(final SpaceLocation spaceLocation, final String name) {
        this.params.spaceLocation = spaceLocation;
        this.params.name = name;
        this.params.createType = CreateType.ydoc;
        createYiqixieDoc(params);
    }

    /**
     * Removes the item as it reads it, so a second call on the same Bundle returns null; each
     * created item is handled at most once.
     */
    public BaseItem takeCreatedItem(Bundle args) {
        BaseItem item = null;
        if (args != null && args.containsKey(createdItemKey)) {
            item = (BaseItem) args.getSerializable(createdItemKey);
            args.remove(createdItemKey);
        }
        return item;
    }

    /**
     * Builds arguments holding the item under createdItemKey and passes them, with the location,
     * to gotoDirector on the service found at the FileRouterService route.
     */
    public void routeCreatedItem(FragmentStackContext stackContext, SpaceLocation spaceLocation, BaseItem item) {
        Bundle args = new Bundle();
        args.putSerializable(createdItemKey, item);
        ((IFileRouterService) ARouter.getInstance().build("/file/service/FileRouterService").navigation()).gotoDirector(stackContext, spaceLocation, args);
    }

    private void createYxls(final SpaceLocation spaceLocation, final String name) {
        this.params.spaceLocation = spaceLocation;
        this.params.name = name;
        this.params.createType = CreateType.yxls;
        createYiqixieDoc(params);
    }

    /**
     * Finishes with RESULT_OK and params now holding the item. A null item does nothing, and the
     * activity stays open.
     */
    public void finishWithItem(BaseItem baseItem) {
        if (baseItem != null) {
            params.createdItem = baseItem;
            Intent intent = new Intent();
            intent.putExtras(createBundle());
            BaseActivity activity = this.page.getBaseActivity();
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            CybezoAnimationUtils.transitionBottomOut(page.getBaseActivity());
        }
    }

    private void createFolder(final CreateParams params) {
        ItemOperatorHelper.OnItemOperatorCallback<FolderItem> listener = new ItemOperatorHelper.OnItemOperatorCallback<FolderItem>() {
            @Override
            public void onSuccess(FolderItem value) {
                // Stores the folder in the shared params and inserts it into FileFolderService
                // before reporting it.
                CreateFolderPresenter.this.params.createdItem = value;
                FileFolderService.getInstance().insertItem(CreateFolderPresenter.this.params.createdItem, true);
                // Only this success path posts the callback to the UI thread; the document success
                // paths below call it directly.
                page.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // In these handlers, params is the method argument, which is the same
                        // object as the presenter's params for every caller shown.
                        callback.onFolderCreated((FolderItem) CreateFolderPresenter.this.params.createdItem, params.spaceLocation);
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                // When startCreate had no location, calls removeHistory with params.spaceLocation
                // before reporting the failure.
                if (params.noLocation) {
                    ExtersionHistoryProcessor.removeHistory(page.getContext(), params.spaceLocation);
                }
                callback.onCreateFailed(error, params.name, params.createType);
            }
        };
        Context context = page.getContext();
        // The event is tracked before the request is sent, whatever its outcome.
        AnalysisManager.trackEvent(context, EventType.SendRequest_create_newfolder);
        // Without a location the folder goes to the personal space's root; a department space
        // also sends its department id.
        if (params.spaceLocation == null) {
            ItemOperatorHelper.getInstance(context).createFolder(params.getFolderId(), -1, params.name, listener);
            return;
        }
        if (params.spaceLocation.isDepartmentSpace()) {
            ItemOperatorHelper.getInstance(context).createFolder(params.spaceLocation.getFolderId(), params.spaceLocation.getDepartmentId(), params.name, listener);
        } else {
            ItemOperatorHelper.getInstance(context).createFolder(params.spaceLocation.getFolderId(), -1, params.name, listener);
        }
    }

    /**
     * Reached only for ydoc and yxls; any type other than ydoc is tracked as an xls request.
     */
    private void createYiqixieDoc(CreateParams params) {
        Context context = page.getContext();
        if (params.createType.equals(CreateType.ydoc))
            AnalysisManager.trackEvent(context, EventType.SendRequest_create_yiqixie_doc);
        else
            AnalysisManager.trackEvent(context, EventType.SendRequest_create_yiqixie_xls);
        // The type's paramString names the document to create; for example, yxls sends "yxls".
        ItemOperatorHelper.getInstance(context)
                .createYiqixieDocument(params.getFolderId(), params.createType.paramString(), params.name, new ItemOperatorHelper.OnItemOperatorCallback<FileItem>() {
                    @Override
                    public void onSuccess(FileItem value) {
                        CreateFolderPresenter.this.params.createdItem = value;
                        FileFolderService.getInstance().insertItem(CreateFolderPresenter.this.params.createdItem, true);
                        callback.onFileCreated((FileItem) CreateFolderPresenter.this.params.createdItem, params.spaceLocation, params.createType);
                    }

                    @Override
                    public void onError(Exception error) {
                        if (params.noLocation) {
                            ExtersionHistoryProcessor.removeHistory(page.getContext(), params.spaceLocation);
                        }
                        callback.onCreateFailed(error, params.name, params.createType);
                    }
                });
    }

    /**
     * Shared by the co-edit, markdown and flowchart types, with the type's paramString sent along
     * to createCollabEditDocument.
     */
    private void createYiqixieXls(CreateParams params){
        // For example, CoEditPPT sends "2" and flowchart sends "draw" as the type parameter.
        ItemOperatorHelper.getInstance(page.getContext()).createCollabEditDocument(params.getFolderId(),
                params.createType.paramString(), params.name, new ItemOperatorHelper.OnItemOperatorCallback<FileItem>() {

                    @Override
                    public void onSuccess(FileItem value) {
                        // Same order as the other success paths: store in params, insert into
                        // FileFolderService, then report.
                        CreateFolderPresenter.this.params.createdItem = value;
                        FileFolderService.getInstance().insertItem(CreateFolderPresenter.this.params.createdItem, true);
                        callback.onFileCreated((FileItem) CreateFolderPresenter.this.params.createdItem, params.spaceLocation, params.createType);
                    }

                    @Override
                    public void onError(Exception error) {
                        if (params.noLocation) {
                            ExtersionHistoryProcessor.removeHistory(page.getContext(), params.spaceLocation);
                        }
                        callback.onCreateFailed(error, params.name, params.createType);
                    }
                });
    }

    public void setCallback(CreateItemInterface callback) {
        this.callback = callback;
    }

    /**
     * Each of these helpers sets createType itself, so the request type always matches the helper
     * called.
     */
    private void createCoEditDoc(SpaceLocation spaceLocation,final String name){
        this.params.spaceLocation = spaceLocation;
        this.params.name = name;
        this.params.createType = CreateType.CoEditDoc;
        createYiqixieXls(params);
    }

    private void createCoEditXls(SpaceLocation spaceLocation,final String name){
        this.params.spaceLocation = spaceLocation;
        this.params.name = name;
        this.params.createType = CreateType.CoEditXls;
        createYiqixieXls(params);
    }

    private void createCoEditPpt(SpaceLocation spaceLocation,final String name){
        this.params.spaceLocation = spaceLocation;
        this.params.name = name;
        this.params.createType = CreateType.CoEditPPT;
        createYiqixieXls(params);
    }

    private void createMarkdown(SpaceLocation spaceLocation,final String name){
        this.params.spaceLocation = spaceLocation;
        this.params.name = name;
        this.params.createType = CreateType.markdown;
        createYiqixieXls(params);
    }

    private void createFlowchart(SpaceLocation spaceLocation,final String name){
        this.params.spaceLocation = spaceLocation;
        this.params.name = name;
        this.params.createType = CreateType.flowchart;
        createYiqixieXls(params);
    }
}
