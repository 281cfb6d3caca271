// The Android part of the Maven build, run by the antrun plugin with the JDK's single-file launcher:
// 1. unpacks the classes of every AAR in target/aar (classes.jar, libs/*.jar) into target/classes and its res/ into
//    target/aar-res, noting each AAR's package;
// 2. runs Debian's aapt over src/main/res and the AARs' res/: R.java for com.cybezo, for the project's other R packages
//    and for the AARs' packages, and the resource APK that Robolectric reads;
// 3. writes Robolectric's test_config.properties, which points at that APK and at the manifest.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String[] OWN_PACKAGES = {"com.cybezo.base", "com.cybezo.file", "com.cybezo.msg", "com.cybezo.decoder",
            "com.cybezo.network", "com.cybezo.service", "com.cybezo.scan", "com.hp.mss.hpprint"};

    public static void main(String[] args) throws Exception {
        // args[0] is the project directory holding src/main and args[1] the build output
        // directory; both are required.
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        Path classes = target.resolve("classes"), aarRes = target.resolve("aar-res");
        Files.createDirectories(classes);
        // The LinkedHashSet keeps insertion order and drops a package already listed, so each name
        // reaches --extra-packages once.
        Set<String> packages = new LinkedHashSet<>(Arrays.asList(OWN_PACKAGES));
        List<String> resDirs = new ArrayList<>();
        resDirs.add(base.resolve("src/main/res").toString());
        // target/aar must exist: listFiles returns null for a missing directory and the sort would
        // then throw.
        File[] aars = target.resolve("aar").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting by name keeps the order of packages and resource directories the same on every
        // run.
        Arrays.sort(aars);
        for (File aar : aars) {
            String name = aar.getName().replaceAll("\\.aar$", "");
            Path res = aarRes.resolve(name);
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unpackJar(zip.getInputStream(e), classes);
                    } else if (n.equals("AndroidManifest.xml")) {
                        String xml = new String(readAll(zip.getInputStream(e)), "UTF-8");
                        // Only the first package attribute counts; a manifest without one adds no
                        // package.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                        if (m.find()) packages.add(m.group(1));
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        // Entry names keep their res/ prefix: in lib-1.2.aar,
                        // res/values/values.xml goes to aar-res/lib-1.2/res/values/values.xml, so
                        // the -S directory added below is that res folder.
                        Path out = res.resolve(n);
                        Files.createDirectories(out.getParent());
                        Files.write(out, readAll(zip.getInputStream(e)));
                        hasRes = true;
                    }
                }
            }
            if (hasRes) resDirs.add(res.resolve("res").toString());
        }
        // com.cybezo is taken out even when an AAR manifest names it, so it is never among the
        // extra packages.
        packages.remove("com.cybezo");

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // -m writes R.java into package folders under -J, -I links against the framework
        // resources, and --extra-packages, joined as a.b:c.d, adds one R.java per listed package.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        for (String dir : resDirs) { cmd.add("-S"); cmd.add(dir); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit ends main with an exception, before the properties file is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // com/android/tools/test_config.properties is the classpath resource Robolectric reads its
        // config from.
        Path config = target.resolve("generated-test-resources/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", base.resolve("src/main/AndroidManifest.xml").toString());
        props.setProperty("android_resource_apk", target.resolve("resources.ap_").toString());
        props.setProperty("android_merged_assets", assets.toString());
        props.setProperty("android_custom_package", "com.cybezo");
        try (OutputStream out = Files.newOutputStream(config)) { props.store(out, null); }
    }

    /**
     * Writes each .class entry under classes by its package path. A file already there with the
     * entry's size is kept, so the first AAR's copy of a shared class stays; a different or
     * unknown (-1) size lets the later copy overwrite it.
     */
    static void unpackJar(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
            Path out = classes.resolve(e.getName());
            if (Files.exists(out) && Files.size(out) == e.getSize()) continue;
            Files.createDirectories(out.getParent());
            Files.write(out, readAll(jar));
        }
    }

    /**
     * Stops at end of stream; on a ZipInputStream that is the end of the current entry, which is
     * how unpackJar reads one class at a time.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }
}
