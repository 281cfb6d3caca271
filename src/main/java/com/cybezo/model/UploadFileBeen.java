/*
 * Carries one file to upload: its local path, a display name and a target file id, which defaults
 * to -1. Equality and hashing use only the path and the target id, so changing the name does not
 * change identity. build wraps a list of paths, giving each the default id.
 */
package com.cybezo.model;

import android.support.annotation.NonNull;

import com.cybezo.ext.utils.SystemHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传文件传递的对象
 */

public class UploadFileBeen implements Serializable {

    private long target_file_id = -1;
    @NonNull
    private String path;
    private String name;//文件需要显示的名字，默认为此文件的名字，可以修改

    /**
     * Derives the name from the path through SystemHelper.getFileName; unlike the three-argument
     * constructor, it does no null check.
     */
    public UploadFileBeen(String path, long file_id) {
        this.path = path;
        this.name = SystemHelper.getFileName(path);
        target_file_id = file_id;
    }

    public UploadFileBeen(@NonNull String path, String name, long target_file_id) {
        if (path == null) {
            throw new NullPointerException("path");
        }
        this.path = path;
        this.name = name;
        this.target_file_id = target_file_id;
    }

    public UploadFileBeen(String path) {
        this(path, -1);
    }

    /**
     * A null list yields an empty list, and each path gets target id -1.
     */
    public static ArrayList<UploadFileBeen> build(List<String> path) {
        ArrayList<UploadFileBeen> uploadFileBeens = new ArrayList<>();
        if (path != null) {
            for (String p : path) {
                uploadFileBeens.add(new UploadFileBeen(p));
            }
        }
        return uploadFileBeens;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UploadFileBeen) {
            if (((UploadFileBeen) obj).getPath().equals(path) && ((UploadFileBeen) obj).target_file_id == target_file_id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes both halves of the long id. For -1, the XOR of -1 and -1>>>32 has a zero low word,
        // so the result is 31 times the path hash.
        int result = path == null ? 0 : path.hashCode();
        return 31 * result + (int) (target_file_id ^ (target_file_id >>> 32));
    }

    public void setPath(@NonNull String path) {
        if (path == null) {
            throw new NullPointerException("path");
        }
        this.path = path;
    }

    @NonNull
    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getTarget_file_id() {
        return target_file_id;
    }

    public void setTarget_file_id(long target_file_id) {
        this.target_file_id = target_file_id;
    }
}
