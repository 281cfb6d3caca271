package com.cybezo.file.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.model.UploadFileBeen;

import java.util.ArrayList;

/**
 * Uploads files that are already chosen (a scanned document, say) to a folder the user picks
 * first: the folder picker opens at once and the upload starts with the picked folder.
 */
public class FilePickFolderActivity extends UploadBusinessActivity {

    public static void startFolderForResult(Context context, ArrayList<UploadFileBeen> files) {
        Intent intent = new Intent(context, FilePickFolderActivity.class);
        Bundle args = new Bundle();
        // The keys FileUploadPresenter.readBundleArguments reads.
        args.putSerializable("itemSelected", files);
        args.putSerializable("uploadType", UploadType.allfiles);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return FilePickFolderActivity.class.toString();
    }
}
