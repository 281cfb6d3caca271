/*
 * Keeps a fixed pool of up to three TensorFlow inference sessions loaded from an asset graph.
 * acquireSession lends each session to one caller at a time, and releaseSession takes it back.
 * close shuts down the pool. All three are synchronized, so the in-use flags change only under the
 * object's lock.
 */
package com.cybezo.tf;

import android.content.Context;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

/**
 * 提供TF的推断接口对象, 根据参数创建指定多个接口对象.
 */
public class TFSessionCreator {

    private TensorFlowInferenceInterface primarySession = null;
    private TensorFlowInferenceInterface secondarySession = null;
    private TensorFlowInferenceInterface tertiarySession = null;

    private boolean primaryInUse = false;
    private boolean secondaryInUse = false;
    private boolean tertiaryInUse = false;

    /**
     * A maxInstance above 3 still creates three sessions, and 0 or less creates none. A failure
     * stops creation and is only printed, which leaves the remaining slots null.
     */
    public TFSessionCreator(Context context, boolean useVgg, int maxInstance) {
        try {
            if (maxInstance >= 1) {
                this.primarySession = createSession(context, useVgg);
            }
            if (maxInstance >= 2) {
                this.secondarySession = createSession(context, useVgg);
            }
            if (maxInstance >= 3) {
                this.tertiarySession = createSession(context, useVgg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TensorFlowInferenceInterface createSession(Context context, boolean useVgg) {
        TensorFlowInferenceInterface session;
        // The VGG flag picks the graph file; both graphs are loaded from the app's assets.
        if (useVgg) {
            session = new TensorFlowInferenceInterface(context.getAssets(), "hed_graph_vgg.pb");
        } else {
            session = new TensorFlowInferenceInterface(context.getAssets(), "hed_graph.pb");
        }
        return session;
    }

    /**
     * Hands out the first created, free session in fixed order. Returns null when all are in use
     * or none were created.
     */
    public synchronized TensorFlowInferenceInterface acquireSession() {
        if (primarySession != null && !primaryInUse) {
            primaryInUse = true;
            return primarySession;
        } else if (secondarySession != null && !secondaryInUse) {
            secondaryInUse = true;
            return secondarySession;
        } else if (tertiarySession != null && !tertiaryInUse) {
            tertiaryInUse = true;
            return tertiarySession;
        }
        return null;
    }

    /**
     * Matches by identity, so an unknown session changes nothing.
     */
    public synchronized void releaseSession(TensorFlowInferenceInterface session) {
        if (session == primarySession) {
            primaryInUse = false;
        }
        if (session == secondarySession) {
            secondaryInUse = false;
        }
        if (session == tertiarySession) {
            tertiaryInUse = false;
        }
    }

    /**
     * After closing, every slot is null, so acquireSession returns null from then on.
     */
    public synchronized  void close() {
        if (primarySession != null) {
            primarySession.close();
            primarySession = null;
        }
        if (secondarySession != null) {
            secondarySession.close();
            secondarySession = null;
        }
        if (tertiarySession != null) {
            tertiarySession.close();
            tertiarySession = null;
        }
    }
}
