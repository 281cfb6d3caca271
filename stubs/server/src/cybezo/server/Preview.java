/*
 * Stand-in server for runs and tests: a small working replacement of the company's server.
 * Preview: file categories by extension, image renditions (javax.imageio) and zip listings (java.util.zip).
 * Office documents (OOXML: .docx, .xlsx, .pptx) and text files (.txt, UTF-8) are converted to PDF: their text
 * only (paragraphs, table rows, sheet rows, slide paragraphs, a text file's lines), laid out in 10 pt Courier
 * on as many A4 pages as it needs, each sheet or slide and each page break on a new page. No pictures, styles or layout. Characters outside Latin-1
 * show as '?', as the standard fonts have no others. Old binary formats (.doc, .xls, .ppt) have no rendition.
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
        EXTENSIONS.put("pdf", List.of("pdf", "docx", "xlsx", "pptx", "txt"));
        EXTENSIONS.put("video", List.of("mp4", "mov", "3gp", "mkv", "webm"));
        EXTENSIONS.put("audio", List.of("mp3", "m4a", "aac", "wav", "ogg", "amr"));
        EXTENSIONS.put("compress", List.of("zip"));
        EXTENSIONS.put("draw", List.of("drawio"));
    }

    /** Office documents, which WPS's online viewer can show. */
    static final List<String> OFFICE = List.of("doc", "docx", "xls", "xlsx", "ppt", "pptx");

    private Preview() {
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
     * no known category has none.
     */
    static boolean canServe(String name, String kind) {
        String fileCategory = category(name);
        if ("unknown".equals(fileCategory)) return false;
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

    /** Whether the file is an office document or a text file, previewed as the PDF that officePdf makes of it. */
    static boolean converts(String name) {
        return List.of("docx", "xlsx", "pptx", "txt").contains(extension(name));
    }

    /** The text file's lines or the office document's text as a PDF; null when an office file is no OOXML document. */
    static byte[] officePdf(Path file, String name) throws IOException {
        List<String> lines = "txt".equals(extension(name))
                ? List.of(new String(java.nio.file.Files.readAllBytes(file), java.nio.charset.StandardCharsets.UTF_8).split("\r?\n")) : officeLines(file);
        return lines == null ? null : pdf(lines);
    }

    /** The office document's text as lines, a page break the line "\f"; null when the file is no OOXML document. */
    static List<String> officeLines(Path file) {
        List<String> lines = new ArrayList<>();
        try (ZipFile zf = new ZipFile(file.toFile())) {
            List<String> shared = new ArrayList<>(), parts = new ArrayList<>();
            if (zf.getEntry("xl/sharedStrings.xml") != null) walk(xml(zf, "xl/sharedStrings.xml"), List.of(), new StringBuilder(), shared);
            for (ZipEntry e : java.util.Collections.list(zf.entries())) {
                if (e.getName().matches("word/document\\.xml|xl/worksheets/sheet\\d+\\.xml|ppt/slides/slide\\d+\\.xml")) parts.add(e.getName());
            }
            if (parts.isEmpty()) return null;
            // sheets and slides in their order: slide2 before slide10
            parts.sort(java.util.Comparator.comparingInt(n -> Integer.parseInt("0" + n.replaceAll("\\D", ""))));
            for (String part : parts) {
                if (!lines.isEmpty()) lines.add("\f");
                walk(xml(zf, part), shared, new StringBuilder(), lines);
            }
        } catch (IOException | javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            return null;
        }
        return lines;
    }

    private static org.w3c.dom.Element xml(ZipFile zf, String entry) throws IOException, javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException {
        javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        try (InputStream in = openEntry(zf, entry)) {
            return f.newDocumentBuilder().parse(in).getDocumentElement();
        }
    }

    /**
     * The text under e as lines: a paragraph (w:p, a:p), a sheet row or a shared string (si) is a line, cells of a
     * row are parted by tabs, a cell of type s names a shared string; a page break is the line "\f".
     */
    private static void walk(org.w3c.dom.Element e, List<String> shared, StringBuilder line, List<String> lines) {
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof org.w3c.dom.Element)) continue;
            org.w3c.dom.Element c = (org.w3c.dom.Element) n;
            switch (c.getLocalName()) {
                case "p":
                case "row":
                case "si":
                    StringBuilder own = new StringBuilder();
                    walk(c, shared, own, lines);
                    lines.add(own.toString());
                    break;
                case "pPr": // paragraph properties: tab stops, no text
                    break;
                case "t":
                    line.append(c.getTextContent());
                    break;
                case "tab":
                    line.append('\t');
                    break;
                case "br":
                    lines.add(line.toString());
                    line.setLength(0);
                    if ("page".equals(c.getAttributeNS(c.getNamespaceURI(), "type"))) lines.add("\f");
                    break;
                case "c":
                    if (line.length() > 0) line.append('\t');
                    walk(c, shared, line, lines);
                    break;
                case "v":
                    String v = c.getTextContent().trim();
                    line.append("s".equals(((org.w3c.dom.Element) c.getParentNode()).getAttribute("t")) ? shared.get(Integer.parseInt(v)) : v);
                    break;
                default:
                    walk(c, shared, line, lines);
            }
        }
    }

    /** A PDF of the lines in 10 pt Courier on A4 pages: 80 columns (longer lines wrap), 56 lines a page. */
    static byte[] pdf(List<String> lines) {
        List<StringBuilder> pages = new ArrayList<>(List.of(new StringBuilder()));
        int onPage = 0;
        for (String line : lines) {
            if ("\f".equals(line)) {
                if (onPage > 0) pages.add(new StringBuilder());
                onPage = 0;
                continue;
            }
            StringBuilder l = new StringBuilder();
            for (char ch : line.toCharArray()) {
                if (ch == '\t') l.append(" ".repeat(4 - l.length() % 4));
                else l.append(ch < 0x20 || ch > 0xff || ch >= 0x7f && ch < 0xa0 ? '?' : ch);
            }
            String rest = l.toString().stripTrailing();
            do {
                int cut = rest.length() <= 80 ? rest.length() : rest.lastIndexOf(' ', 80) > 0 ? rest.lastIndexOf(' ', 80) : 80;
                if (onPage++ == 56) {
                    pages.add(new StringBuilder());
                    onPage = 1;
                }
                pages.get(pages.size() - 1).append('(').append(rest.substring(0, cut).replaceAll("([()\\\\])", "\\\\$1")).append(") '\n");
                rest = rest.substring(cut).stripLeading();
            } while (!rest.isEmpty());
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n"), kids = new StringBuilder();
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) kids.append(4 + 2 * i).append(" 0 R ");
        List<String> objects = new ArrayList<>(List.of("<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>"));
        for (int i = 0; i < pages.size(); i++) {
            String content = "BT /F1 10 Tf 13 TL 56 799 Td\n" + pages.get(i) + "ET\n";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
        }
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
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
