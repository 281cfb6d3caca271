/*
 * Stand-in server for runs and tests: a small working replacement of the company's server.
 * Preview: file categories by extension, image renditions (javax.imageio) and zip listings (java.util.zip).
 * Documents that would need a converter (office files to PDF) have no rendition here: their
 * representation answers generating_failed with preview_not_supported.
 */
package cybezo.server;

import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

final class Preview {
    static final Map<String, List<String>> EXTENSIONS = new LinkedHashMap<>();

    static {
        EXTENSIONS.put("image", List.of("jpg", "jpeg", "png", "gif", "bmp", "webp"));
        EXTENSIONS.put("pdf", List.of("pdf"));
        EXTENSIONS.put("video", List.of("mp4", "mov", "3gp", "mkv", "webm"));
        EXTENSIONS.put("audio", List.of("mp3", "m4a", "aac", "wav", "ogg", "amr"));
        EXTENSIONS.put("compress", List.of("zip"));
        EXTENSIONS.put("draw", List.of("drawio"));
    }

    /** Office documents, which WPS's online viewer can show. */
    static final List<String> OFFICE = List.of("doc", "docx", "xls", "xlsx", "ppt", "pptx");

    private Preview() {
    }

    /**
     * The text of an Office Open XML document (docx, xlsx, pptx: its paragraphs, shared strings or slides), still
     * escaped as in the XML; empty when the file is no such document.
     */
    static String officeText(Path file) {
        StringBuilder out = new StringBuilder();
        try (ZipFile zf = new ZipFile(file.toFile())) {
            List<String> parts = new ArrayList<>();
            for (ZipEntry e : java.util.Collections.list(zf.entries())) {
                if (e.getName().matches("word/document\\.xml|xl/sharedStrings\\.xml|ppt/slides/slide[0-9]+\\.xml")) parts.add(e.getName());
            }
            java.util.Collections.sort(parts);
            for (String part : parts) {
                try (InputStream in = zf.getInputStream(zf.getEntry(part))) {
                    String xml = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                    out.append(xml.replaceAll("</(w:p|a:p|si)>", "\n").replaceAll("<[^>]*>", ""));
                }
            }
        } catch (IOException e) {
            return "";
        }
        return out.toString().trim();
    }

    static String extension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    static String category(String name) {
        String ext = extension(name);
        for (Map.Entry<String, List<String>> e : EXTENSIONS.entrySet()) if (e.getValue().contains(ext)) return e.getKey();
        return "unknown";
    }

    static String contentType(String name) {
        switch (extension(name)) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "pdf":
                return "application/pdf";
            case "mp4":
                return "video/mp4";
            case "mp3":
                return "audio/mpeg";
            case "txt":
                return "text/plain; charset=utf-8";
            case "zip":
                return "application/zip";
            default:
                return "application/octet-stream";
        }
    }

    /**
     * Whether the file can be served for the requested kind: the kind's base category must be the
     * file's own category (image_64 .. image_2048 and image_originalsize are image renditions); a file of
     * no known category has none, but a text file is its own preview.
     */
    static boolean canServe(String name, String kind) {
        String fileCategory = category(name);
        if ("unknown".equals(fileCategory)) return "txt".equals(extension(name)) && "unknown".equals(kind);
        if (kind == null || kind.isEmpty()) return true;
        if (kind.startsWith("image_video")) return "video".equals(fileCategory);
        if (kind.startsWith("image")) return "image".equals(fileCategory);
        if ("pdf_enc".equals(kind)) return "pdf".equals(fileCategory);
        return kind.equals(fileCategory);
    }

    /** The largest side for image_N kinds, or 0 for the original. */
    static int imageSide(String kind) {
        if (kind == null || !kind.startsWith("image_")) return 0;
        return (int) Js.parseLong(kind.substring(6), 0);
    }

    /** The image scaled down so that its larger side is at most max, as PNG; null when it cannot be read. */
    static byte[] scaled(Path src, int max) throws IOException {
        BufferedImage img = ImageIO.read(src.toFile());
        if (img == null) return null;
        double f = Math.min(1.0, max / (double) Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) Math.round(img.getWidth() * f)), h = Math.max(1, (int) Math.round(img.getHeight() * f));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bos);
        return bos.toByteArray();
    }

    /** A PNG with the text drawn on it (picture captcha). */
    static byte[] textImage(String text) throws IOException {
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(java.awt.Color.DARK_GRAY);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 24));
        g.drawString(text, 14, 28);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    /**
     * The entries of a zip file as ZipInnerItem reads them: inner_id (1-based), parent_id (0 = top),
     * name, path, is_dir, size, extension. Folders that the archive only implies are added.
     */
    static List<JsonObject> zipEntries(Path zip) throws IOException {
        Map<String, JsonObject> byPath = new LinkedHashMap<>();
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zf.entries())) {
                String path = e.getName().replaceAll("/+$", "");
                if (path.isEmpty()) continue;
                String[] parts = path.split("/");
                StringBuilder p = new StringBuilder();
                for (int i = 0; i < parts.length; i++) {
                    p.append(i > 0 ? "/" : "").append(parts[i]);
                    boolean dir = i < parts.length - 1 || e.isDirectory();
                    String key = p.toString();
                    if (!byPath.containsKey(key)) {
                        String parent = key.contains("/") ? key.substring(0, key.lastIndexOf('/')) : "";
                        byPath.put(key, Js.o("inner_id", byPath.size() + 1, "parent_id", parent.isEmpty() ? 0 : byPath.get(parent).get("inner_id").getAsLong(),
                                "name", parts[i], "path", key, "is_dir", dir, "size", dir ? 0 : e.getSize(),
                                "extension", dir ? "" : extension(parts[i]), "locked", false, "entry", dir ? null : e.getName()));
                    }
                }
            }
        }
        return new ArrayList<>(byPath.values());
    }

    static InputStream openEntry(ZipFile zf, String entry) throws IOException {
        ZipEntry e = zf.getEntry(entry);
        if (e == null) throw ApiError.notFound("zip entry");
        return zf.getInputStream(e);
    }
}
