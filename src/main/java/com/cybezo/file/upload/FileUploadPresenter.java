/*
 * Provides the entry points for picking, scanning and uploading files, and launches the picker,
 * folder, file-select and upload activities with shared extra keys and request codes.
 * onActivityResult later matches those request codes and forwards each result to a
 * FileUploadHandleInterface. The camera capture runs only through PermissionAspect: each guarded
 * method builds a join point and a closure, and the closure carries the real body. uploadFiles may
 * first ask about mobile data; it then queues every file with UploadHelper and finishes the
 * hosting activity with the target SpaceLocation as its result.
 */
package com.cybezo.file.upload;

import android.content.DialogInterface;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.baseutils.SystemPermissionHelper;
import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.base.imagechoose.ImageSelectedActivity;
import com.cybezo.common.logger.Logger;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.file.filepicker.FilePicker;
import com.cybezo.file.filepicker.FilePickerActivity;
import com.cybezo.file.folderselect.file.FileSelectActivity;
import com.cybezo.file.folderselect.folder.FolderSelectActivity;
import com.cybezo.file.upload.external.SelectAndUploadActivity;
import com.cybezo.file.upload.listener.FileUploadHandleInterface;
import com.cybezo.io.upload.UploadHelper;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.service.security.lock.LockManager;
import com.garvonix.aop.annotation.Permission;
import com.garvonix.aop.annotation.PermissionDenied;
import com.garvonix.aop.annotation.PermissionNoAskDenied;
import com.garvonix.aop.aspects.PermissionAspect;
import com.garvonix.aop.utils.permission.FContextInter;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class FileUploadPresenter extends BaseEventPresenter implements FContextInter {
    public static final String EXTRA_SPACE_LOCATION = "spaceLocation";
    private static final String EXTRA_ITEM_SELECTED = "itemSelected";
    private static final String EXTRA_UPLOAD_TYPE = "uploadType";
    private static final String EXTRA_CONFIRM_TEXT = "confirmText";
    /**
     * Largest number of files the general file picker may return; openPicker passes it to
     * FilePickerActivity.createIntent.
     */
    private static final int MAX_PICK_COUNT = 50;
    /**
     * Receives every result from onActivityResult; both constructors leave it non-null, with a
     * no-op handler when none is given.
     */
    private FileUploadHandleInterface uploadHandler;

    /**
     * Each request code is paired with one launcher here and matched again in onActivityResult;
     * 4100 and 41001 are used there and in openPicker as literals.
     */
    private static final int REQUEST_THIRD_PARTY = 41002;
    private static final int REQUEST_SELECT_FILE = 41003;
    private static final int REQUEST_SELECT_FOLDER = 41004;
    private static final int REQUEST_SELECT_AND_UPLOAD = 41005;
    private static final int REQUEST_UPLOAD_BUSINESS = 41006;

    private static JoinPoint.StaticPart pointcutRequestCamera;
    private static Annotation cachedCameraPermission;
    private static JoinPoint.StaticPart pointcutLaunchThirdParty;
    private static Annotation cachedLaunchPermission;

    static {
        // Must run before any guarded method executes, because those methods pass these static
        // parts to Factory.makeJP.
        initJoinPoints();
    }

    // Join points for the permission-guarded methods
    private static void initJoinPoints() {
        // The method names given to makeMethodSig must match the declared methods, since the same
        // names are later looked up with getDeclaredMethod.
        Factory factory = new Factory("FileUploadPresenter.java", FileUploadPresenter.class);
        pointcutRequestCamera = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "takePhotoWithPermission", "com.cybezo.file.upload.FileUploadPresenter",
                        "com.cybezo.base.framework.BasePageInterface", "pageInterface", "", "void"), 213);
        pointcutLaunchThirdParty = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "launchThirdPartyWithPermission", "com.cybezo.file.upload.FileUploadPresenter", "", "", "", "void"), 232);
    }

    public FileUploadPresenter(@NonNull BasePageInterface pageInterface, @Nullable FileUploadHandleInterface uploadHandler) {
        // A null handler keeps the no-op default set by the other constructor, so onActivityResult
        // can always call the handler.
        this(pageInterface);
        if (uploadHandler != null) {
            this.uploadHandler = uploadHandler;
        }
    }

    public FileUploadPresenter(@NonNull BasePageInterface pageInterface) {
        super(pageInterface);
        // Default handler that ignores every callback, used when the caller only needs upload or
        // launch helpers.
        this.uploadHandler = new FileUploadHandleInterface() {
            @Override
            public void onFilesPicked(ArrayList<UploadFileBeen> filePaths) {
            }

            @Override
            public void onFileItemsSelected(ArrayList<FileItem> fileItems) {
            }

            @Override
            public void onPhotoTaken(String path) {
            }

            @Override
            public void onFolderSelected(SpaceLocation spaceLocation) {
            }
        };
    }

    public static void readBundleArguments(Bundle extras, @NonNull BundleInitCallback callback) {
        // With no extras the callback is never invoked, so callers must not depend on it running.
        if (extras == null) return;
        // The selection comes from getSelectedItems and may be null; the location and upload type
        // are null when their keys are absent.
        callback.onArgumentsParsed((SpaceLocation) extras.getSerializable(EXTRA_SPACE_LOCATION),
                getSelectedItems(extras), (UploadType) extras.getSerializable(EXTRA_UPLOAD_TYPE));

    }

    public static ArrayList<UploadFileBeen> getSelectedItems(Bundle extras) {
        // Checks in fixed order: image picker results win over file picker results, which win over
        // the list stored under EXTRA_ITEM_SELECTED. Returns null when no key matches.
        ArrayList<UploadFileBeen> list = null;
        if (extras.containsKey("itemSelectedImage")) {
            list = ImageSelectedActivity.getSelectedImages(extras);
        } else if (extras.containsKey("ItemSelectedFile")) {
            list = FilePickerActivity.getSelectedFiles(extras);
        } else if (extras.containsKey(EXTRA_ITEM_SELECTED)) {
            list = (ArrayList<UploadFileBeen>) extras.getSerializable(EXTRA_ITEM_SELECTED);
        }
        return list;
    }

    public static boolean hasSelectedItems(Bundle extras) {
        ArrayList<UploadFileBeen> selectedItems = getSelectedItems(extras);
        // False for both a missing and an empty selection.
        return selectedItems != null && selectedItems.size() > 0;
    }

    public interface BundleInitCallback {
        void onArgumentsParsed(SpaceLocation spaceLocation, ArrayList<UploadFileBeen> selected, UploadType uploadType);
    }

    public static void startUploadForItem(BasePageInterface pageInterface, SpaceLocation location, UploadFileBeen uploadFileBeen, @NonNull UploadType uploadType) {
        // A null item is passed on as a null list, so startUploadActivity adds no selection extra.
        if (uploadFileBeen != null) {
            ArrayList<UploadFileBeen> uploadFileBeens = new ArrayList<>();
            uploadFileBeens.add(uploadFileBeen);
            startUploadActivity(pageInterface, location, uploadFileBeens, uploadType);
        } else {
            startUploadActivity(pageInterface, location, (ArrayList<UploadFileBeen>) null, uploadType);
        }
    }
    //+============================================upload files============================================>

    public static void startUploadActivity(BasePageInterface pageInterface, SpaceLocation spaceLocation, ArrayList<UploadFileBeen> items, @NonNull UploadType uploadType) {
        Context context = pageInterface.getContext();
        // With no context the upload page is silently not opened.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UploadBusinessActivity.class);
        if (spaceLocation != null) {
            intent.putExtra(EXTRA_SPACE_LOCATION, spaceLocation);
        }
        // An empty list is treated like null and not put in the intent, so hasSelectedItems on the
        // receiving side gives false.
        if (items != null && !items.isEmpty()) {
            intent.putExtra(EXTRA_ITEM_SELECTED, items);
        }
        // Always set, unlike the location and items, because readBundleArguments reads the upload
        // type for every launch.
        intent.putExtra(EXTRA_UPLOAD_TYPE, uploadType);
        pageInterface.startActivityForResult(intent, REQUEST_UPLOAD_BUSINESS);
    }

    @Permission(value = Manifest.permission.CAMERA, dialogContentRes = "tip_permission_request_camera", showDialog = true)
    @SuppressLint("CheckResult")
    public void takePhotoWithPermission(final BasePageInterface pageInterface) {
        try {
            // The state array order (presenter, page, join point) must match the indices that
            // CameraClosure.run casts. PermissionAspect.aroundJoinPoint receives the closure and
            // the @Permission annotation, and the body runs only through it. The annotation lookup
            // runs once per process, and any throwable is rethrown unchanged through sneakyThrow.
            JoinPoint joinPoint = Factory.makeJP(pointcutRequestCamera, this, this, pageInterface);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            Object[] state = new Object[]{this, pageInterface, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new CameraClosure(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = cachedCameraPermission;
            if (annotation == null) {
                annotation = FileUploadPresenter.class.getDeclaredMethod("takePhotoWithPermission", BasePageInterface.class).getAnnotation(Permission.class);
                cachedCameraPermission = annotation;
            }
            aspectOf.aroundJoinPoint(proceedingJoinPoint, (Permission) annotation);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    static final void lockAndRedirectCamera(FileUploadPresenter fileUploadPresenter, BasePageInterface pageInterface, JoinPoint joinPoint) {
        // LockManager is told to skip its lock once for the current activity class before the
        // camera is opened. REQUEST_THIRD_PARTY lets onActivityResult find the photo later.
        LockManager.getInstance().skipLockOnce(pageInterface.getBaseActivity().getClass());
        ThirdPartyRedirect.openCamera(pageInterface, REQUEST_THIRD_PARTY);
    }

    /**
     * Same guard as takePhotoWithPermission(BasePageInterface), but the body uses the presenter's own page instead of a
     * passed-in one.
     */
    @Permission(value = Manifest.permission.CAMERA, dialogContentRes = "tip_permission_request_camera", showDialog = true)
    private void launchThirdPartyWithPermission() {
        try {
            // Same flow as takePhotoWithPermission, but the state array holds only the presenter
            // and the join point, matching ThirdPartyClosure's two casts.
            JoinPoint joinPoint = Factory.makeJP(pointcutLaunchThirdParty, this, this);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            Object[] state = new Object[]{this, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new ThirdPartyClosure(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = cachedLaunchPermission;
            if (annotation == null) {
                annotation = FileUploadPresenter.class.getDeclaredMethod("launchThirdPartyWithPermission").getAnnotation(Permission.class);
                cachedLaunchPermission = annotation;
            }
            aspectOf.aroundJoinPoint(proceedingJoinPoint, (Permission) annotation);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    static final void lockAndRedirectThirdParty(FileUploadPresenter fileUploadPresenter, JoinPoint joinPoint) {
        // Uses the presenter's own page for both the lock skip and the redirect.
        LockManager.getInstance().skipLockOnce(fileUploadPresenter.page.getBaseActivity().getClass());
        ThirdPartyRedirect.openCamera(fileUploadPresenter.page, REQUEST_THIRD_PARTY);
    }

    @PermissionDenied
    public void onCameraPermissionDenied(int requestCode, List<String> permissions) {
        MessageToast.showResText(page.getBaseActivity(), R.string.tip_permission_request_camera);
    }

    @PermissionNoAskDenied
    public void onCameraPermissionNoAskDenied(int requestCode, List<String> permissions) {
        MessageToast.showResText(page.getBaseActivity(), R.string.tip_permission_request_camera);
        AppDebug.debug("Permission", "permissionNoAskDenied>>>: " + permissions.toString());
    }

    public static void startScanUpload(final BasePageInterface bpi, final SpaceLocation location) {
        // The scan page opens only when the permission result is positive; a refusal does nothing.
        SystemPermissionHelper.requestScanPermission(bpi.getBaseActivity(), new SystemPermissionHelper.RequestResultListener() {
            @Override
            public void onResult(boolean hasPermission) {
                if (hasPermission) {
                    Intent intent = new Intent(bpi.getContext(), ScanUploadActivity.class);
                    if (location != null) {
                        intent.putExtra(EXTRA_SPACE_LOCATION, location);
                    }
                    bpi.getContext().startActivity(intent);
                    CybezoAnimationUtils.transitionBottomIn(bpi.getBaseActivity());
                }
            }
        });

    }

    public static boolean hasSpaceLocation(Bundle extras) {
        // extras must be non-null here, unlike readBundleArguments, which tolerates null.
        return (SpaceLocation) extras.getSerializable(EXTRA_SPACE_LOCATION) != null;
    }

    public void uploadFile(@NonNull SpaceLocation location, @NonNull UploadFileBeen file) {
        // Wraps the single file in a list so it takes the same confirmation and finish path as
        // uploadFiles.
        ArrayList<UploadFileBeen> to = new ArrayList<>();
        to.add(file);
        uploadFiles(location, to);
    }

    public void uploadFiles(@NonNull final SpaceLocation location, @NonNull final ArrayList<UploadFileBeen> to) {
        // When the mobile-data dialog is shown, the uploads and finish are left to its positive
        // button. Otherwise every file is queued at once and the activity finishes. Analytics are
        // recorded in both cases, even if the user later cancels the dialog.
        if (!confirmMobileDataUpload(location, to)) {
            for (UploadFileBeen bean : to) {
                AppDebug.debug("FileUploadPresenter", "==========================>>>>>>>>>  startUpload " + bean.getName());
                UploadHelper.INSTANCE.upload(location.getFolderId(), bean);
            }
            finishWithLocation(location);
        }
        AnalysisManager.trackUploadFiles(getContext(), to);
    }

    private boolean confirmMobileDataUpload(final SpaceLocation location, final ArrayList<UploadFileBeen> to) {
        // Whether to warn depends on the summed size of all files and on the wifi-only setting.
        // The return value tells uploadFiles whether the dialog took over.
        boolean showConfirm = SystemHelper.needMobileTrafficWarning(getContext(), totalFileSize(to), SettingProvider.isWifiDownloadOnly());
        if (showConfirm) {
            SimpleDialogBuilder.builder()
                    .message(getStringRes(R.string.tips_network_cost_mobile_traffic))
                    .positiveText(getStringRes(R.string.still_continue))
                    .negativeText(getStringRes(R.string.cancel))
                    .clickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Any button other than positive only closes the dialog, so nothing is
                            // uploaded and the activity stays open.
                            if (which != DialogInterface.BUTTON_POSITIVE) {
                                return;
                            }
                            for (UploadFileBeen fileBeen : to) {
                                UploadHelper.INSTANCE.upload(location.getFolderId(), fileBeen);
                            }
                            finishWithLocation(location);
                        }
                    })
                    .build()
                    .show(page.getSupportFragmentManager(), "uploadFile");
        }
        return showConfirm;
    }

    private void finishWithLocation(SpaceLocation location) {
        // Returns RESULT_OK with the target location so the caller knows where the files went,
        // then closes with the bottom-out animation.
        BaseActivity baseActivity = page.getBaseActivity();
        Intent data = new Intent();
        data.putExtra(EXTRA_SPACE_LOCATION, location);
        baseActivity.setResult(Activity.RESULT_OK, data);
        baseActivity.supportFinishAfterTransition();
        CybezoAnimationUtils.transitionBottomOut(baseActivity);
    }

    public static long totalFileSize(List<UploadFileBeen> to) {
        // Adds up the size of every path; an empty list gives 0. Example: files of 1,000 and 2,500
        // bytes give 3,500.
        long result = 0l;
        for (int i = 0; i < to.size(); i++) {
            UploadFileBeen bean = to.get(i);
            result += SystemHelper.getFileSize(bean.getPath());
        }
        return result;
    }
    //+============================================upload files============================================>

    //+============================================activity result events============================================>

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log((Object) "&&&&&&&&&&&  onActivityResult  &&&&&&&&&&&&");
        // The camera case is checked before the null-data test because the photo is read from
        // ThirdPartyRedirect.imageUri, not from data. It returns true even when the uri or cursor
        // is missing, so the result is still counted as handled.
        if (REQUEST_THIRD_PARTY == requestCode && Activity.RESULT_OK == resultCode) {
            if (ThirdPartyRedirect.imageUri != null) {
                final ContentResolver cr = getContext().getContentResolver();
                Cursor cursor = cr.query(ThirdPartyRedirect.imageUri, null, null, null, null);
                if (cursor == null) return true;
                try {
                    cursor.moveToFirst();
                    // The file path is taken from the media store DATA column of the first row and
                    // handed to onPhotoTaken; the finally block closes the cursor even if this
                    // throws.
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    uploadHandler.onPhotoTaken(path);
                } finally {
                    cursor.close();
                }
            }
            return true;
        }
        // Every remaining case reads its result from data, so a null intent leaves the result
        // unhandled.
        if (null == data) return false;
        if (Activity.RESULT_OK == resultCode && REQUEST_SELECT_FILE == requestCode) {
            uploadHandler.onFileItemsSelected(FileSelectActivity.getSelectedItems(data.getExtras()));
            return true;
        } else if (Activity.RESULT_OK == resultCode && REQUEST_SELECT_FOLDER == requestCode) {
            // A result without a location is still reported as handled, but the handler is not
            // called.
            SpaceLocation spaceLocation = (SpaceLocation) data.getSerializableExtra(EXTRA_SPACE_LOCATION);
            if (spaceLocation != null) {
                uploadHandler.onFolderSelected(spaceLocation);
            }
            return true;
        } else if (Activity.RESULT_OK == resultCode && 4100 == requestCode) {
            ArrayList<UploadFileBeen> uploadFileBeens = ImageSelectedActivity.getSelectedImages(data.getExtras());
            if (uploadFileBeens != null) {
                uploadHandler.onFilesPicked(uploadFileBeens);
            }
            return true;
        } else if (Activity.RESULT_OK == resultCode && 41001 == requestCode) {
            ArrayList<UploadFileBeen> uploadFileBeens = FilePickerActivity.getSelectedFiles(data.getExtras());
            if (uploadFileBeens != null) {
                uploadHandler.onFilesPicked(uploadFileBeens);
            }
            return true;
        }
        // false tells the caller the request code or result was not one this presenter handles.
        return false;
    }

    //+============================================activity result events============================================>


    public static void openFolderSelect(BasePageInterface pagePageInterface, boolean createFolderMode) {
        Intent intent = new Intent(pagePageInterface.getContext(), FolderSelectActivity.class);
        // CREATE_FOLDER_MODE is passed to FolderSelectActivity unchanged; the chosen folder comes
        // back through REQUEST_SELECT_FOLDER.
        intent.putExtra("CREATE_FOLDER_MODE", createFolderMode);
        pagePageInterface.startActivityForResult(intent, REQUEST_SELECT_FOLDER);
        CybezoAnimationUtils.transitionBottomIn(pagePageInterface.getBaseActivity());
    }

    public static void openFileSelect(BasePageInterface pagePageInterface, SpaceLocation location, ArrayList<BaseItem> disableList, boolean allowMultiple) {
        Intent intent = new Intent(pagePageInterface.getContext(), FileSelectActivity.class);
        if (location != null) {
            intent.putExtra(EXTRA_SPACE_LOCATION, location);
        }
        intent.putExtra("allow_multiple", allowMultiple);
        // Items in disableList are passed so the selector can treat them differently. The location
        // and list extras are omitted when null.
        if (disableList != null) {
            intent.putExtra("disableList", disableList);
        }
        pagePageInterface.startActivityForResult(intent, REQUEST_SELECT_FILE);
        CybezoAnimationUtils.transitionBottomIn(pagePageInterface.getBaseActivity());
    }

    public static void openPicker(BasePageInterface pagePageInterface, Integer confirmTextRes, UploadType uploadType) {
        Intent intent = null;
        Bundle args = new Bundle();
        int request;
        Context context = pagePageInterface.getContext();
        // The three image types open the image picker with multiple selection; photo opens it for
        // a single image.
        if (uploadType == UploadType.image || uploadType == UploadType.home_image || uploadType == UploadType.collection_image) {
            intent = new Intent(context, ImageSelectedActivity.class);
            args.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
            request = 4100;
        } else if (uploadType == UploadType.photo) {
            intent = new Intent(context, ImageSelectedActivity.class);
            args.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, false);
            request = 4100;
        } else if (uploadType == UploadType.allfiles || uploadType == UploadType.collection_upload) {
            // The file picker gets its options through createIntent, so args stays empty in this
            // branch.
            intent = FilePickerActivity.createIntent(context, true, MAX_PICK_COUNT, FilePicker.Mode.file, confirmTextRes);
            request = 41001;
        } else {
            // For any other type no intent is built, so nothing is launched.
            request = 4100;
        }
        if (intent != null) {
            intent.putExtras(args);
            intent.putExtra(EXTRA_UPLOAD_TYPE, uploadType);
            // The confirm text goes in both as a resource id through createIntent (file picker
            // only) and here as a resolved string for either picker.
            if (confirmTextRes != null) {
                intent.putExtra(EXTRA_CONFIRM_TEXT, context.getString(confirmTextRes));
            }
            pagePageInterface.startActivityForResult(intent, request);
            CybezoAnimationUtils.transitionBottomIn(pagePageInterface.getBaseActivity());
        }
    }

    public static void openUploadPage(BasePageInterface pagePageInterface, ArrayList<UploadFileBeen> files, UploadType uploadType) {
        BaseActivity baseActivity = pagePageInterface.getBaseActivity();
        Intent intent = new Intent(baseActivity, SelectAndUploadActivity.class);
        // The arguments use the same keys that getSelectedItems and readBundleArguments read back
        // on the other side.
        intent.putExtras(buildUploadArguments(files, uploadType));
        pagePageInterface.startActivityForResult(intent, REQUEST_SELECT_AND_UPLOAD);
    }

    public static Bundle buildUploadArguments(ArrayList<UploadFileBeen> files, UploadType uploadType) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_UPLOAD_TYPE, uploadType);
        // A null files list is stored as null, so getSelectedItems on the receiving side returns
        // null.
        arguments.putSerializable(EXTRA_ITEM_SELECTED, files);
        return arguments;
    }

    public void setUploadHandler(FileUploadHandleInterface uploadHandler) {
        // Replaces the handler that onActivityResult reports to, with no default fallback.
        this.uploadHandler = uploadHandler;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The unchecked cast to T lets a checked throwable leave a method that declares none,
        // without wrapping. The RuntimeException return type only lets callers write throw.
        throw (T) t;
    }

    @Override
    public Context getAopContext() {
        // Gives the permission framework the page's activity as its context.
        return getPage().getBaseActivity();
    }

    /**
     * Runs lockAndRedirectCamera with the state array built in takePhotoWithPermission(): presenter,
     * page, then join point.
     */
    public static class CameraClosure extends AroundClosure {

        public CameraClosure(Object[] state) {
            super(state);
        }

        @Override
        public Object run(Object[] state) {
            // The argument is ignored and the state captured at construction is used; index 0 is
            // the presenter, 1 the page, 2 the join point.
            Object[] state2 = this.state;
            FileUploadPresenter.lockAndRedirectCamera((FileUploadPresenter) state2[0], (BasePageInterface) state2[1], (JoinPoint) state2[2]);
            return null;
        }
    }

    public static class ThirdPartyClosure extends AroundClosure {

        public ThirdPartyClosure(Object[] state) {
            super(state);
        }

        @Override
        public Object run(Object[] state) {
            Object[] state2 = this.state;
            // Uses the captured state, where index 0 is the presenter and 1 the join point.
            FileUploadPresenter.lockAndRedirectThirdParty((FileUploadPresenter) state2[0], (JoinPoint) state2[1]);
            return null;
        }
    }
}
