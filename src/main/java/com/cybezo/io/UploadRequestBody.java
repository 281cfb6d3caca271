/*
 * Wraps another RequestBody, passing on its content type and length, and counts the bytes written
 * to the network sink so it can report progress in whole percent steps. Each write checks for
 * cancellation, set through cancel() or by interrupting the thread. On cancellation the forwarding
 * sink tells the listener and closes. writeTo then swallows the resulting error instead of
 * throwing. The counting sink is cached across writeTo calls until a "closed" error discards it.
 */
package com.cybezo.io;

import android.util.Log;

import com.cybezo.ext.AppDebug;

import java.io.IOException;
import java.net.SocketException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class UploadRequestBody extends RequestBody {
    /**
     * Built around the sink of the first writeTo and reused by later calls until it is reset to
     * null.
     */
    private BufferedSink bufferedSink;
    private boolean cancelled;
    private final RequestBody body;
    private final UploadStateListener listener;

    public UploadRequestBody(RequestBody body, UploadStateListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try{
            if(bufferedSink==null) {
                bufferedSink=Okio.buffer(new UploadForwardSink(sink));
            }
            body.writeTo(bufferedSink);
            // Flushing pushes the buffered bytes through UploadForwardSink before returning, so
            // they are sent and counted now.
            bufferedSink.flush();
        }catch (Exception e){
            // A "closed" message means the cached sink was closed, for example by a cancelled
            // write. It is dropped, and the error is passed on unless the upload was cancelled.
            if("closed".equals(e.getMessage())){
                // Drop the closed buffered sink so a later call builds a fresh one
                bufferedSink=null;
                AppDebug.debug("devuser","UploadRequestBody bufferedSink has been closed");
                if(!cancelled){
                    throw e;
                }
            }else if(!Thread.interrupted()&&!cancelled){
                throw e;
            }
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private class UploadForwardSink extends ForwardingSink {
        /**
         * Running totals for this sink; they carry over while the cached bufferedSink is reused.
         */
        long bytesWritten = 0L;
        long totalLength = 0L;
        int lastPercent = 0;

        public UploadForwardSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            // Checked before each chunk, so a cancel takes effect at the next write rather than in
            // the middle of one.
            if (Thread.interrupted() || cancelled) {
                listener.onCancelled();
                close();
            } else {
                try {
                    super.write(source, byteCount);
                    if (totalLength == 0) {
                        // The total is read lazily, on the first write that succeeds.
                        totalLength = contentLength();
                    }
                    bytesWritten += byteCount;
                    // For example, with a total of 1000, writing 4 bytes gives 0% and reports
                    // nothing, and writing 6 more gives 1% and reports.
                    int percent = (int) (bytesWritten * 100 / totalLength);
                    if (percent > lastPercent || percent == 100) {
                        lastPercent = percent;
                        // completed is true only when the bytes written exactly equal the content
                        // length.
                        listener.onProgress(bytesWritten, totalLength, bytesWritten == totalLength);
                    }
                } catch (SocketException e) {
                    Log.d(UploadRequestBody.class.getSimpleName(), "socket has been closed");
                    // Rethrown after logging, so writeTo still sees the socket error.
                    throw e;
                }

            }
        }
    }

    public interface UploadStateListener {
        void onProgress(long current, long total, boolean completed);

        void onCancelled();
    }
}
