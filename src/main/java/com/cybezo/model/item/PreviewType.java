/*
 * Groups the preview vocabulary. Category pairs each preview kind with a numeric code and a string
 * value, Container names where a preview is shown, and PreviewStatusResponse holds those as raw
 * strings plus a watermark flag. The lookup methods never return null and fall back to a default
 * for unknown input.
 */
package com.cybezo.model.item;

import android.text.TextUtils;

import java.io.Serializable;

public class PreviewType {


    public enum Category {
        other(0, "other"),
        pdf(1, "pdf"),
        image(2, "image"),
        video(3, "video"),
        audio(4, "audio"),
        yiqixie(5, "yiqixie"),
        image_64(6, "image_64"),
        image_128(7, "image_128"),
        image_256(8, "image_256"),
        image_1024(9, "image_1024"),
        image_2048(10, "image_2048"),
        image_video_720(11, "image_video_720"),
        image_originalsize(12, "image_originalsize"),
        pdf_enc(13, "pdf_enc"),
        excel(14, "excel"),
        compress(15, "compress"),
        wps(16, "wps"),
        draw(17, "draw"),
        drawEdit(18, "drawEdit"),
        changxie(19, "changxie"),
        unknown(20, "unknown"),
        collab_edit(21, "collab_edit"),
        coedit(22, "coedit");

        /**
         * Linear scan over values(); empty, null or unmatched strings give other. For example,
         * "pdf_enc" gives pdf_enc but "PDF" gives other, because the match is case-sensitive.
         */
        public static Category value2Category(String value) {
            if (TextUtils.isEmpty(value)) {
                return other;
            }
            for (Category category : Category.values()) {
                if (TextUtils.equals(category.value, value)) {
                    return category;
                }
            }

            return other;
        }

        /**
         * Negative codes and codes without a match give other; for example, 21 gives collab_edit
         * and 99 gives other.
         */
        public static Category code2Category(int code) {
            if (code < 0) {
                return other;
            }
            for (Category category : Category.values()) {
                if (category.code == code) {
                    return category;
                }
            }

            return other;
        }

        public int code;
        public String value;

        Category(int code, String value) {
            this.code = code;
            this.value = value;
        }
    }

    public enum Container {
        web("web"), _native("native");

        private String value;

        Container(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        /**
         * Only the exact string "web" selects web; "native", null and anything else give _native.
         */
        public static Container create(String value) {
            if (web.value().equals(value)) {
                return web;
            }
            if (_native.value().equals(value)) {
                return _native;
            }

            return _native;
        }
    }

    public static class PreviewStatusResponse implements Serializable {
        private static final long serialVersionUID = 4836896348673687737L;
        public String category;
        public String container;
        public boolean is_watermark;
    }

}
