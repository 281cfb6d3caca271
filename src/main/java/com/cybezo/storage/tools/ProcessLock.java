/*
 * Holds an exclusive file lock so that only one holder at a time, across processes, gets past
 * acquire. Each acquire overload ends in the three-argument form, which creates the file if needed
 * and then retries until the lock is obtained. The returned object keeps the channel and lock open
 * until release is called.
 */
package com.cybezo.storage.tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * 跨进程锁, 通过文件锁实现.
 */
public final class ProcessLock {
    private static final String LOCK_FILE_NAME = "process_lock";
    public FileChannel channel;
    public FileLock lock;

    /**
     * Uses a fixed file in the app's private files directory, so every process of the same app
     * contends for the same lock.
     */
    public static ProcessLock acquire(final Context context) throws IOException {
        File lockFile = new File(context.getFilesDir(), LOCK_FILE_NAME);
        return acquire(lockFile);
    }

    public static ProcessLock acquire(final File lockFile) throws IOException {

        return acquire(lockFile, false);
    }

    public static ProcessLock acquire(final File lockFile, boolean append) throws IOException {
        File parent = lockFile.getParentFile();
        while (!parent.exists()) {
            if (parent.mkdirs()) {
                break;
            }
        }
        while (!lockFile.exists()){
            if (lockFile.createNewFile()){
                break;
            }
        }
        ProcessLock pl = new ProcessLock();
            // Opening without append truncates the file; only the lock is used, not the file's
            // content.
            pl.channel = new FileOutputStream(lockFile,append).getChannel();
        // tryLock returns null while another process holds the lock, so the loop keeps polling. An
        // overlapping lock already held in this JVM is retried too, as is an IOException whose
        // message contains "try again".
        while (pl.lock == null) {
            try {
                pl.lock = pl.channel.tryLock();
            } catch (OverlappingFileLockException e) {
                e.printStackTrace();
            } catch (IOException e) {
                String exceptionMsg = e.getMessage();
                if (exceptionMsg != null && exceptionMsg.toLowerCase().contains("try again"))
                //信息包含"try again"时继续重试
                    e.printStackTrace();
                else{
                    throw e;
                }
            }
        }
        return pl;
    }

    private ProcessLock() {
    }

    /**
     * Releases the lock before closing its channel; a null field is skipped.
     */
    public void release() throws IOException {
        if (lock != null){
            lock.release();
        }
        if (channel != null){
            channel.close();
        }

    }
}
