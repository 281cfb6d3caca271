/*
 * Maps file-name extensions to a FileType category through a lookup table filled once in the
 * static initializer. getFileSuffix takes the extension from a name, and getFileType looks it up
 * without regard to case, falling back to unknown. For example,
 * getFileType(getFileSuffix("Report.DOCX")) gives word. Constants such as folder have no
 * extensions, so the lookup never returns them.
 */
package com.cybezo.model;

import java.util.HashMap;

public enum FileType {
    unknown, folder, collab_folder, external_collab_folder, shared_folder, department_folder, persional_folder, cad, ps, ai, video,
    audio, word, excel, csv, ppt, visio, pdf, img, rar, html, text, ydoc, yxls, project, md, ngm, revit;

    /**
     * Keys are lower-case extensions without the dot; getFileType lowercases its argument to match
     * them.
     */
    private static HashMap<String, FileType> fileTypeWithSuffixes = new HashMap<>();

    static {
        // putAll runs in order and a later call overwrites an earlier key. So "md", listed under
        // both text and md, ends up as md because the md call comes last.
        fileTypeWithSuffixes.putAll(addData(word, "doc", "dot", "wps", "wpt", "docx", "dotx", "docm", "dotm"));
        fileTypeWithSuffixes.putAll(addData(ppt, "pptx", "ppt", "pot", "potx", "pps", "ppsx", "dps", "dpt", "pptm", "potm", "ppsm"));
        fileTypeWithSuffixes.putAll(addData(excel, "xls", "xlt", "ett", "et", "xlsx", "xltx", "xlsb", "xlsm", "xltm"));
        fileTypeWithSuffixes.putAll(addData(visio, "vsd", "vsdx", "vsdm", "vdw"));
        fileTypeWithSuffixes.putAll(addData(project, "mpp"));
        fileTypeWithSuffixes.putAll(addData(ydoc, "ydoc"));
        fileTypeWithSuffixes.putAll(addData(yxls, "yxls"));
        fileTypeWithSuffixes.putAll(addData(revit, "rvt", "rfa"));
        fileTypeWithSuffixes.putAll(addData(pdf, "pdf"));
        fileTypeWithSuffixes.putAll(addData(ps, "psd"));
        fileTypeWithSuffixes.putAll(addData(ai, "ai"));
        fileTypeWithSuffixes.putAll(addData(csv, "csv"));
        fileTypeWithSuffixes.putAll(addData(rar, "rar", "zip", "tar", "jar", "7z", "bz2", "gz", "xz", "z", "lzma", "pack", "tgz"));
        fileTypeWithSuffixes.putAll(addData(text, "tsv", "as", "as3", "asm", "bat", "c", "cc", "cmake", "cpp", "cs", "csh", "css", "cxx",
                "diff", "erb", "groovy", "h", "haml", "hh", "java", "js", "less", "m", "make", "ml", "mm", "php",
                "pl", "plist", "properties", "py", "rb", "sass", "scala", "scm", "script", "sh", "sml", "sql", "txt", "vi", "vim",
                "xml", "xsd", "xsl", "xslt", "yaml", "markdown", "md", "mdown"));
        fileTypeWithSuffixes.putAll(addData(html, "html", "xhtml", "htm"));
        fileTypeWithSuffixes.putAll(addData(video, "3g2", "3gp", "avi", "f4v", "flv", "m2v", "m2ts", "m4v", "mkv",
                "mov", "mp4", "mpg", "mpeg", "mts", "qt", "wmv", "rmvb", "rm"));
        fileTypeWithSuffixes.putAll(addData(audio, "aac", "aif", "ape", "aifc", "amr", "aiff", "au", "flac", "m4a", "mp3", "ra", "ram", "wav", "wma", "ogg"));
        // Here the extension "ps" maps to img, while the ps constant is reached through "psd".
        fileTypeWithSuffixes.putAll(addData(img, "png", "jpg", "jpeg", "jpf", "jp2", "gif", "tif", "tiff", "bmp", "aix", "ico", "ps", "eps", "svg"));
        fileTypeWithSuffixes.putAll(addData(cad, "dwg", "dwf", "dxf"));
        fileTypeWithSuffixes.putAll(addData(md, "md"));
        fileTypeWithSuffixes.putAll(addData(ngm, "ngm"));
    }

    /**
     * Builds a small map from every given suffix to one type; a null varargs array yields an empty
     * map.
     */
    private static HashMap<String, FileType> addData(FileType type, String... suffixes) {
        HashMap<String, FileType> data = new HashMap<>();
        if (suffixes != null) {
            for (String suffix : suffixes) {
                data.put(suffix, type);
            }
        }
        return data;
    }

    public static FileType getFileType(String suffix) {
        if (suffix != null) {
            // Lowercasing lets "PNG" and "png" both resolve to img; a null or unlisted suffix
            // returns unknown.
            FileType type = fileTypeWithSuffixes.get(suffix.toLowerCase());
            if (type != null) {
                return type;
            }
        }
        return unknown;
    }

    /**
     * Takes the text after the last dot and trims it: "a.tar.gz" gives "gz" and "notes." gives "".
     * A name with no dot, or a null name, also gives "".
     */
    public static String getFileSuffix(String fileName) {
        if (fileName != null) {
            int i = fileName.lastIndexOf(".");
            if (i >= 0) {
                return fileName.substring(i + 1).trim();
            }
        }
        return "";
    }

    public static boolean isImageDeviceSupport(String ext) {

        // Case-insensitive; a null ext matches nothing and returns false.
        return "jpeg".equalsIgnoreCase(ext) || "jpg".equalsIgnoreCase(ext) || "bmp".equalsIgnoreCase(ext)
                || "png".equalsIgnoreCase(ext) || "gif".equalsIgnoreCase(ext);
    }
}
