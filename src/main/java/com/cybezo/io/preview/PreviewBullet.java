/*
 * An immutable message pairing an int kind with an untyped payload, made only through the two
 * factories; withKind stores an empty string, so that path never leaves the payload null.
 */
package com.cybezo.io.preview;

public final class PreviewBullet {

    public static final int KIND_PRIMARY = 1;
    public static final int KIND_SECONDARY = 2;
    public static final int KIND_TERTIARY = 3;

    private final int kind;
    private final Object payload;

    private PreviewBullet(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Unchecked cast: T is erased, so a wrong T fails with ClassCastException where the caller
     * uses the result.
     */
    public <T> T getPayload() {
        return (T) payload;
    }

    public int getKind() {
        return kind;
    }

    public static PreviewBullet withKind(int kind) {
        return new PreviewBullet(kind, "");
    }

    public static PreviewBullet withPayload(int kind, Object payload) {
        return new PreviewBullet(kind, payload);
    }
}
