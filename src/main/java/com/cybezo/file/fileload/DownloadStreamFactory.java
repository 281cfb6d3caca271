/*
 * Supplies the download manager with one DefaultDownloadStream per download task, built from the
 * task alone. VoiceFileLoadManager registers an instance of it, passing itself, when it builds its
 * shared DownloadManager.
 */
package com.cybezo.file.fileload;

import com.bravilia.transfermanager.download.stream.DefaultDownloadStream;
import com.bravilia.transfermanager.download.stream.IDownloadStream;
import com.bravilia.transfermanager.download.task.IDownloadTask;

import org.jetbrains.annotations.NotNull;

class DownloadStreamFactory implements IDownloadStream.Factory {

    final VoiceFileLoadManager manager;

    DownloadStreamFactory(VoiceFileLoadManager manager) {
        this.manager = manager;
    }

    @NotNull
    @Override
    public IDownloadStream createStream(@NotNull IDownloadTask task) {
        return new DefaultDownloadStream(task);
    }
}
