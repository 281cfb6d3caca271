/*
 * Works out a file's type from its name or its first four bytes, and turns that type into a MIME
 * type. getMimeType takes the extension after the last dot of an existing file. When there is
 * none, it matches the hex of the file's leading bytes against headerSignatures. It then asks the
 * Android MimeTypeMap, and uses extensionMimeTypes only when the system has no answer. Every
 * header reader goes through bytesToHex, so the keys in headerSignatures must be uppercase hex
 * with two digits per byte. Both tables are filled in the static initializer, and this class only
 * reads them afterwards.
 */
package com.cybezo.decoder.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class FileTypeCheck {

	/**
	 * Maps uppercase hex of a file's leading bytes to a short type name. The map is public, so
	 * other code can read it or add keys.
	 */
	public static final HashMap<String, String> headerSignatures = new HashMap<String, String>();
	/**
	 * Maps a lower-case extension without its dot to a MIME type; getMimeTypeByExtension reads it
	 * as the fallback when the system map returns nothing.
	 */
	private static HashMap<String, String> extensionMimeTypes;

	static {
		// Each lookup in this class builds its key from exactly four bytes, which is eight hex
		// digits, so only eight-digit keys like these can match there. Several keys may share one
		// type name.
		headerSignatures.put("FFD8FFE0", "jpg");
		headerSignatures.put("FFD8FFE1", "jpg");
		headerSignatures.put("89504E47", "png");
		headerSignatures.put("47494638", "gif");
		headerSignatures.put("474946", "gif");
		headerSignatures.put("474938", "gif");
		headerSignatures.put("49492A00", "tif");
		headerSignatures.put("424D", "bmp");
		headerSignatures.put("41433130", "dwg"); // CAD
		headerSignatures.put("38425053", "psd");// Photoshop (.psd)
		headerSignatures.put("7B5C727466", "rtf");
		headerSignatures.put("3C3F786D6C", "xml");
		headerSignatures.put("68746D6C3E", "html");
		headerSignatures.put("44656C69766572792D646174653A", "eml");// -----email
																	// thru-----outlook
		headerSignatures.put("D0CF11E0", "doc"); // Microsoft Word 注意：word 、msi
													// 和 excel的文件头一样
		headerSignatures.put("5374616E64617264204A", "mdb");// -----MS Access
															// (standard
															// database)-----
		headerSignatures.put("252150532D41646F6265", "ps");// -----Adobe
															// PostScript file
															// (.ps)-----
		headerSignatures.put("255044462D312E", "pdf");// Adobe Acrobat (.pdf)
		headerSignatures.put("504B0304", "zip");// zipped files
		headerSignatures.put("52617221", "rar");// Roshal Archive
		headerSignatures.put("57415645", "wav");// Waveform (.wav)
		headerSignatures.put("41564920", "avi");// Audio-video interleaved
												// (.avi)
		headerSignatures.put("2E524D46", "rm"); // Real Audio (.ra) Real Media
												// (.rm)
		headerSignatures.put("000001BA", "mpg");// MPEG (.mpg)
		// Two different headers map to mpg. A HashMap allows many keys per value, but putting a
		// key a second time would overwrite the earlier type.
		headerSignatures.put("000001B3", "mpg");// MPEG (.mpg)
		headerSignatures.put("6D6F6F76", "mov");// Apple or PC Quicktime video
												// (.mov)
		headerSignatures.put("3026B2758E66CF11", "asf");// Microsoft Streaming
														// Video (.asf)
		headerSignatures.put("4D546864", "mid");// Musical Instrument Digital
												// Interface (.mid)
		headerSignatures.put("1F8B08", "gz");// Gzip archive files
		headerSignatures.put("", "");
		headerSignatures.put("", "");

		// Keys must be lower case, because getMimeTypeByExtension lowercases its argument before
		// the lookup and would never find an upper-case key.
		extensionMimeTypes = new HashMap<String, String>();
		extensionMimeTypes.put("", "application/octet-stream");
		// Keys carry no leading dot, which matches what getExtension returns.
		extensionMimeTypes.put("323", "text/h323");
		extensionMimeTypes.put("acx", "application/internet-property-stream");
		extensionMimeTypes.put("ai", "application/postscript");
		extensionMimeTypes.put("aif", "audio/x-aiff");
		extensionMimeTypes.put("aifc", "audio/x-aiff");
		extensionMimeTypes.put("aiff", "audio/x-aiff");
		extensionMimeTypes.put("asf", "video/x-ms-asf");
		extensionMimeTypes.put("asr", "video/x-ms-asf");
		extensionMimeTypes.put("asx", "video/x-ms-asf");
		extensionMimeTypes.put("au", "audio/basic");
		extensionMimeTypes.put("avi", "video/x-msvideo");
		extensionMimeTypes.put("axs", "application/olescript");
		extensionMimeTypes.put("bas", "text/plain");
		extensionMimeTypes.put("bcpio", "application/x-bcpio");
		extensionMimeTypes.put("bin", "application/octet-stream");
		extensionMimeTypes.put("bmp", "image/bmp");
		extensionMimeTypes.put("c", "text/plain");
		extensionMimeTypes.put("cat", "application/vnd.ms-pkiseccat");
		extensionMimeTypes.put("cdf", "application/x-cdf");
		extensionMimeTypes.put("cer", "application/x-x509-ca-cert");
		extensionMimeTypes.put("class", "application/octet-stream");
		extensionMimeTypes.put("clp", "application/x-msclip");
		extensionMimeTypes.put("cmx", "image/x-cmx");
		extensionMimeTypes.put("cod", "image/cis-cod");
		extensionMimeTypes.put("cpio", "application/x-cpio");
		extensionMimeTypes.put("crd", "application/x-mscardfile");
		extensionMimeTypes.put("crl", "application/pkix-crl");
		extensionMimeTypes.put("crt", "application/x-x509-ca-cert");
		extensionMimeTypes.put("csh", "application/x-csh");
		extensionMimeTypes.put("css", "text/css");
		extensionMimeTypes.put("dcr", "application/x-director");
		extensionMimeTypes.put("der", "application/x-x509-ca-cert");
		extensionMimeTypes.put("dir", "application/x-director");
		extensionMimeTypes.put("dll", "application/x-msdownload");
		extensionMimeTypes.put("dms", "application/octet-stream");
		// Several extensions share one type, as doc and dot do here.
		extensionMimeTypes.put("doc", "application/msword");
		extensionMimeTypes.put("dot", "application/msword");
		extensionMimeTypes.put("dvi", "application/x-dvi");
		extensionMimeTypes.put("dxr", "application/x-director");
		extensionMimeTypes.put("eps", "application/postscript");
		extensionMimeTypes.put("etx", "text/x-setext");
		extensionMimeTypes.put("evy", "application/envoy");
		extensionMimeTypes.put("exe", "application/octet-stream");
		extensionMimeTypes.put("fif", "application/fractals");
		extensionMimeTypes.put("flr", "x-world/x-vrml");
		extensionMimeTypes.put("gif", "image/gif");
		extensionMimeTypes.put("gtar", "application/x-gtar");
		extensionMimeTypes.put("gz", "application/x-gzip");
		extensionMimeTypes.put("h", "text/plain");
		extensionMimeTypes.put("hdf", "application/x-hdf");
		extensionMimeTypes.put("hlp", "application/winhlp");
		extensionMimeTypes.put("hqx", "application/mac-binhex40");
		extensionMimeTypes.put("hta", "application/hta");
		extensionMimeTypes.put("htc", "text/x-component");
		extensionMimeTypes.put("htm", "text/html");
		extensionMimeTypes.put("html", "text/html");
		extensionMimeTypes.put("htt", "text/webviewhtml");
		extensionMimeTypes.put("ico", "image/x-icon");
		extensionMimeTypes.put("ief", "image/ief");
		extensionMimeTypes.put("iii", "application/x-iphone");
		extensionMimeTypes.put("ins", "application/x-internet-signup");
		extensionMimeTypes.put("isp", "application/x-internet-signup");
		extensionMimeTypes.put("jfif", "image/pipeg");
		extensionMimeTypes.put("jpe", "image/jpeg");
		extensionMimeTypes.put("jpeg", "image/jpeg");
		// jpe, jpeg and jpg all map to image/jpeg, and isImageExtension accepts the same three
		// names.
		extensionMimeTypes.put("jpg", "image/jpeg");
		extensionMimeTypes.put("js", "application/x-javascript");
		extensionMimeTypes.put("latex", "application/x-latex");
		extensionMimeTypes.put("lha", "application/octet-stream");
		extensionMimeTypes.put("lsf", "video/x-la-asf");
		extensionMimeTypes.put("lsx", "video/x-la-asf");
		extensionMimeTypes.put("lzh", "application/octet-stream");
		extensionMimeTypes.put("m13", "application/x-msmediaview");
		extensionMimeTypes.put("m14", "application/x-msmediaview");
		extensionMimeTypes.put("m3u", "audio/x-mpegurl");
		extensionMimeTypes.put("man", "application/x-troff-man");
		extensionMimeTypes.put("mdb", "application/x-msaccess");
		extensionMimeTypes.put("me", "application/x-troff-me");
		extensionMimeTypes.put("mht", "message/rfc822");
		extensionMimeTypes.put("mhtml", "message/rfc822");
		extensionMimeTypes.put("mid", "audio/mid");
		extensionMimeTypes.put("mny", "application/x-msmoney");
		extensionMimeTypes.put("mov", "video/quicktime");
		extensionMimeTypes.put("movie", "video/x-sgi-movie");
		extensionMimeTypes.put("mp2", "video/mpeg");
		extensionMimeTypes.put("mp3", "audio/mpeg");
		extensionMimeTypes.put("mpa", "video/mpeg");
		extensionMimeTypes.put("mpe", "video/mpeg");
		extensionMimeTypes.put("mpeg", "video/mpeg");
		extensionMimeTypes.put("mpg", "video/mpeg");
		extensionMimeTypes.put("mpp", "application/vnd.ms-project");
		extensionMimeTypes.put("mpv2", "video/mpeg");
		extensionMimeTypes.put("ms", "application/x-troff-ms");
		extensionMimeTypes.put("mvb", "application/x-msmediaview");
		extensionMimeTypes.put("nws", "message/rfc822");
		extensionMimeTypes.put("oda", "application/oda");
		extensionMimeTypes.put("p10", "application/pkcs10");
		extensionMimeTypes.put("p12", "application/x-pkcs12");
		extensionMimeTypes.put("p7b", "application/x-pkcs7-certificates");
		extensionMimeTypes.put("p7c", "application/x-pkcs7-mime");
		extensionMimeTypes.put("p7m", "application/x-pkcs7-mime");
		extensionMimeTypes.put("p7r", "application/x-pkcs7-certreqresp");
		extensionMimeTypes.put("p7s", "application/x-pkcs7-signature");
		extensionMimeTypes.put("pbm", "image/x-portable-bitmap");
		extensionMimeTypes.put("pdf", "application/pdf");
		extensionMimeTypes.put("pfx", "application/x-pkcs12");
		extensionMimeTypes.put("pgm", "image/x-portable-graymap");
		extensionMimeTypes.put("pko", "application/ynd.ms-pkipko");
		extensionMimeTypes.put("pma", "application/x-perfmon");
		extensionMimeTypes.put("pmc", "application/x-perfmon");
		extensionMimeTypes.put("pml", "application/x-perfmon");
		extensionMimeTypes.put("pmr", "application/x-perfmon");
		extensionMimeTypes.put("pmw", "application/x-perfmon");
		extensionMimeTypes.put("pnm", "image/x-portable-anymap");
		extensionMimeTypes.put("pot", "application/vnd.ms-powerpoint");
		extensionMimeTypes.put("ppm", "image/x-portable-pixmap");
		extensionMimeTypes.put("pps", "application/vnd.ms-powerpoint");
		extensionMimeTypes.put("ppt", "application/vnd.ms-powerpoint");
		extensionMimeTypes.put("prf", "application/pics-rules");
		extensionMimeTypes.put("ps", "application/postscript");
		extensionMimeTypes.put("pub", "application/x-mspublisher");
		extensionMimeTypes.put("qt", "video/quicktime");
		extensionMimeTypes.put("ra", "audio/x-pn-realaudio");
		extensionMimeTypes.put("ram", "audio/x-pn-realaudio");
		extensionMimeTypes.put("ras", "image/x-cmu-raster");
		extensionMimeTypes.put("rgb", "image/x-rgb");
		extensionMimeTypes.put("rmi", "audio/mid");
		extensionMimeTypes.put("roff", "application/x-troff");
		extensionMimeTypes.put("rtf", "application/rtf");
		extensionMimeTypes.put("rtx", "text/richtext");
		extensionMimeTypes.put("scd", "application/x-msschedule");
		extensionMimeTypes.put("sct", "text/scriptlet");
		extensionMimeTypes.put("setpay", "application/set-payment-initiation");
		extensionMimeTypes.put("setreg",
				"application/set-registration-initiation");
		extensionMimeTypes.put("sh", "application/x-sh");
		extensionMimeTypes.put("shar", "application/x-shar");
		extensionMimeTypes.put("sit", "application/x-stuffit");
		extensionMimeTypes.put("snd", "audio/basic");
		extensionMimeTypes.put("spc", "application/x-pkcs7-certificates");
		extensionMimeTypes.put("spl", "application/futuresplash");
		extensionMimeTypes.put("src", "application/x-wais-source");
		extensionMimeTypes.put("sst", "application/vnd.ms-pkicertstore");
		extensionMimeTypes.put("stl", "application/vnd.ms-pkistl");
		extensionMimeTypes.put("stm", "text/html");
		extensionMimeTypes.put("svg", "image/svg+xml");
		extensionMimeTypes.put("sv4cpio", "application/x-sv4cpio");
		extensionMimeTypes.put("sv4crc", "application/x-sv4crc");
		extensionMimeTypes.put("swf", "application/x-shockwave-flash");
		extensionMimeTypes.put("t", "application/x-troff");
		extensionMimeTypes.put("tar", "application/x-tar");
		extensionMimeTypes.put("tcl", "application/x-tcl");
		extensionMimeTypes.put("tex", "application/x-tex");
		extensionMimeTypes.put("texi", "application/x-texinfo");
		extensionMimeTypes.put("texinfo", "application/x-texinfo");
		extensionMimeTypes.put("tgz", "application/x-compressed");
		extensionMimeTypes.put("tif", "image/tiff");
		extensionMimeTypes.put("tiff", "image/tiff");
		extensionMimeTypes.put("tr", "application/x-troff");
		extensionMimeTypes.put("trm", "application/x-msterminal");
		extensionMimeTypes.put("tsv", "text/tab-separated-values");
		extensionMimeTypes.put("txt", "text/plain");
		extensionMimeTypes.put("uls", "text/iuls");
		extensionMimeTypes.put("ustar", "application/x-ustar");
		extensionMimeTypes.put("vcf", "text/x-vcard");
		extensionMimeTypes.put("vrml", "x-world/x-vrml");
		extensionMimeTypes.put("wav", "audio/x-wav");
		extensionMimeTypes.put("wcm", "application/vnd.ms-works");
		extensionMimeTypes.put("wdb", "application/vnd.ms-works");
		extensionMimeTypes.put("wks", "application/vnd.ms-works");
		extensionMimeTypes.put("wmf", "application/x-msmetafile");
		extensionMimeTypes.put("wps", "application/vnd.ms-works");
		extensionMimeTypes.put("changxie", "application/vnd.ms-works");
		extensionMimeTypes.put("wri", "application/x-mswrite");
		extensionMimeTypes.put("wrl", "x-world/x-vrml");
		extensionMimeTypes.put("wrz", "x-world/x-vrml");
		extensionMimeTypes.put("xaf", "x-world/x-vrml");
		extensionMimeTypes.put("xbm", "image/x-xbitmap");
		extensionMimeTypes.put("xla", "application/vnd.ms-excel");
		extensionMimeTypes.put("xlc", "application/vnd.ms-excel");
		extensionMimeTypes.put("xlm", "application/vnd.ms-excel");
		extensionMimeTypes.put("xls", "application/vnd.ms-excel");
		extensionMimeTypes.put("xlt", "application/vnd.ms-excel");
		extensionMimeTypes.put("xlw", "application/vnd.ms-excel");
		extensionMimeTypes.put("xof", "x-world/x-vrml");
		extensionMimeTypes.put("xpm", "image/x-xpixmap");
		extensionMimeTypes.put("xwd", "image/x-xwindowdump");
		extensionMimeTypes.put("z", "application/x-compress");
		// These extensions resolve to the generic binary type.
		extensionMimeTypes.put("ngm", "application/octet-stream");
		extensionMimeTypes.put("md", "application/octet-stream");
		extensionMimeTypes.put("dwg", "application/octet-stream");
		extensionMimeTypes.put("ocf", "application/octet-stream");
	}

	/**
	 * 获取文件扩展名
	 */
	public static String getExtension(String path) {
		// new File(null) throws NullPointerException, so path must not be null. A path that does
		// not exist gives null without reading the name.
		File file = new File(path);
		if (file.exists()) {
			String fileName = file.getName();
			// 最后一个点的位置
			int dot = fileName.lastIndexOf(".");
			// dot > 0 skips names with no dot and names whose only dot comes first, such as
			// '.nomedia'. 'archive.tar.gz' gives 'gz', and 'notes.' gives an empty string.
			if ((dot > 0)) {
				return fileName.substring(dot + 1);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 获取MimeType
	 */
	public static String getMimeType(String path) {
		// Only a missing or empty extension triggers the header check; an extension that does not
		// match the content is used as it is.
		String extension = getExtension(path);
		// The empty case comes from names that end in a dot, since getExtension then returns "".
		if (extension == null || extension.equals("")) {
			extension = getTypeFromFileHeader(path);
		}
		// Example: an existing file named 'scan' whose first four bytes give 89504E47 gets 'png'
		// from the header table, and this call then returns the system type for png.
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				extension);
		// extensionMimeTypes is consulted only when the system returns null or empty, so the
		// system answer wins for any extension that both know. If both miss, the result is null.
		if (mimeType == null || mimeType.equals("")) {
			mimeType = getMimeTypeByExtension(extension);
		}
		return mimeType;
	}

	/**
	 * 获取SystemMimeType
	 */
	public static String getSystemMimeType(String path) {
		String extension = getExtension(path);
		String mimeType = null;
		// Unlike getMimeType, there is no header or table fallback: a missing file or a name
		// without an extension gives null.
		if (extension == null || extension.equals("")) {
			return null;
		} else {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension);
		}
		return mimeType;
	}

	/**
	 * 根据后缀名获取MINETYPE
	 */
	public static String getMimeTypeByExtension(String extension) {
		if (extension == null) {
			return null;
		}
		// Lowercasing lets 'JPG' and 'jpg' both find image/jpeg; a null extension returns null
		// before the lookup.
		return extensionMimeTypes.get(extension.toLowerCase());
	}

	/**
	 * 根据文件头检查类型
	 */
	public static String getTypeFromFileHeader(String path) {
		// readFileHeaderHex gives null for a missing or empty file. No null key is stored, so the
		// result is then null, as it is for an unknown header.
		return headerSignatures.get(readFileHeaderHex(path));
	}

	/**
	 * 根据后缀名，判断是否为图片
	 */
	public static boolean isImageExtension(String extension) {
		// Null (no known header, e.g. a BMP or WebP picture) is tried as an image by the image page.
		if (extension == null) {
			return true;
		}
		extension = extension.toLowerCase();
		// The comparison runs after toLowerCase, so it ignores case. Types such as tif or svg are
		// not treated as images.
		if (extension.equals("jpg") || extension.equals("gif")
				|| extension.equals("png") || extension.equals("jpeg")
				|| extension.equals("bmp") || extension.equals("wbmp")
				|| extension.equals("ico") || extension.equals("jpe")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isGifExtension(String extension) {
		// equalsIgnoreCase returns false for null, so no null check is needed here.
		return "gif".equalsIgnoreCase(extension);
	}

	/**
	 * 从头字节中获取类型
	 */
	public static String getTypeFromHeaderBytes(byte[] tempbytes) {
		// Only the first four bytes are used. tempbytes must hold at least four, because a shorter
		// array throws ArrayIndexOutOfBoundsException; any extra bytes are ignored.
		byte[] header = new byte[4];
		header[0] = tempbytes[0];
		header[1] = tempbytes[1];
		header[2] = tempbytes[2];
		header[3] = tempbytes[3];
		String strHex = bytesToHex(header);
		return headerSignatures.get(strHex);
	}

	/**
	 * 从inputstream中获取文件类型
	 */
	public static String getTypeFromStream(InputStream in) {
		byte[] tempbytes = new byte[4];
		String strHex = null;
		try {
			// A single read may return fewer than four bytes. The unread slots stay 0 and are
			// still encoded, so a short read gives a key that ends in 00 pairs. The stream moves
			// forward by up to four bytes and is not closed; the caller still owns it.
			if (-1 != in.read(tempbytes, 0, tempbytes.length)) {
				strHex = bytesToHex(tempbytes);
				// Both an unknown header and an empty stream give null, and so does an
				// IOException, which is printed and swallowed.
				return headerSignatures.get(strHex);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 读取文件的前四个字节
	 */
	public static String readFileHeaderHex(String filePath) {
		FileInputStream in = null;
		String strHex = null;
		try {
			in = new FileInputStream(filePath);
			byte[] tempbytes = new byte[4];
			// Uses the same single read as getTypeFromStream: a two-byte file gives its two bytes
			// followed by 0000, an empty file gives null, and a missing file is caught and gives
			// null.
			if (-1 != in.read(tempbytes, 0, tempbytes.length)) {
				strHex = bytesToHex(tempbytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally whether or not the read succeeded; a failure to
			// close is only printed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return strHex;
	}

	/**
	 * 转换byte[]为十六进制字符串
	 */
	public static String bytesToHex(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder();
		// Null or empty input returns null rather than an empty string.
		if (src == null || src.length <= 0) {
			return null;
		}
		for (byte b : src) {
			// Masking with 0xFF stops sign extension: byte -1 becomes 255 and prints as FF instead
			// of FFFFFFFF.
			int v = b & 0xFF;
			// Upper case matches the keys in headerSignatures.
			String hv = Integer.toHexString(v).toUpperCase();
			// Single-digit values get a leading 0 so that each byte takes two characters: 10 gives
			// 'A', which becomes '0A'.
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

}
