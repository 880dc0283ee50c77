/*
 * Clears earlier outputs, unpacks every AAR under aars/test, and copies each AAR's jar contents
 * onto target/classes when the same file name is also under aars/main, or onto target/test-classes
 * when it is not. Only the main AARs count as libraries: their res folders are patched and passed
 * to a single aapt run, after the app's own res folder. aapt leaves R.txt in target, and
 * writeLibraryRClasses maps each library's symbols onto the values in that file. The list and
 * delete helpers sort paths, so the order of folders and the copy order come out the same on every
 * run.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven before compiling: unpacks the AARs (code onto the class folders, resources
 * for aapt), makes their resources readable by Debian's aapt (aapt1), runs aapt for the app's R and
 * resources.ap_, and writes each library's own R class with the ids aapt gave.
 * Usage: java build/PrepareAndroid.java <project dir>
 */
public class PrepareAndroid {
    public static void main(String[] args) throws Exception {
        // The first argument must be the project folder; every other path is resolved from it.
        Path base = Paths.get(args[0]), target = base.resolve("target"), unpacked = target.resolve("aar");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        // Outputs of an earlier run are removed first, so classes or resources from a dropped AAR
        // cannot linger.
        for (Path p : List.of(unpacked, classes, testClasses, target.resolve("generated-sources/r"))) delete(p);
        Set<String> mainAars = list(target.resolve("aars/main")).stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        List<Path> libraries = new ArrayList<>();
        for (Path aar : list(target.resolve("aars/test"))) {
            String name = aar.getFileName().toString();
            // The folder is the file name without its suffix, e.g. foo-1.0.aar unpacks into
            // target/aar/foo-1.0.
            Path dir = unpacked.resolve(name.replaceAll("\\.aar$", ""));
            unzip(aar, dir);
            Path into = mainAars.contains(name) ? classes : testClasses;
            // Jars under libs are copied before classes.jar, and unzip replaces existing files, so
            // classes.jar wins any clash.
            List<Path> jars = new ArrayList<>(list(dir.resolve("libs")));
            jars.add(dir.resolve("classes.jar"));
            for (Path jar : jars) if (Files.exists(jar)) unzip(jar, into);
            if (mainAars.contains(name)) libraries.add(dir);
        }
        // Sorting fixes the order of the -S folders and of the generated classes between runs.
        Collections.sort(libraries);
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        for (Path lib : libraries) {
            Path res = lib.resolve("res");
            if (!Files.isDirectory(res)) continue;
            fixForAapt1(res);
            aapt.add("-S");
            aapt.add(res.toString());
        }
        Path generated = target.resolve("generated-sources/r");
        Files.createDirectories(generated);
        aapt.addAll(List.of("-J", generated.toString(), "--extra-packages", "com.valvirix.sactin.mbemskumarakom",
                "--output-text-symbols", target.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        // A failed aapt run stops the build before any library R class is written.
        if (process.waitFor() != 0) throw new IllegalStateException("aapt failed");
        writeLibraryRClasses(libraries, target.resolve("R.txt"), generated);
    }

    /** Rewrites the aapt2-only forms that aapt1 refuses, and drops folders for APIs above 29. */
    static void fixForAapt1(Path res) throws IOException {
        for (Path dir : list(res)) {
            // Folders such as values-v31 or layout-v33 are deleted whole; values-v21 or a folder
            // with no version is kept.
            if (dir.getFileName().toString().matches(".*-v3\\d.*")) { delete(dir); continue; }
            for (Path file : list(dir)) {
                if (!file.toString().endsWith(".xml")) continue;
                // Rewrites: an id tag becomes an id item; the format is dropped from android:
                // attrs in either attribute order; a dimen ending in % becomes a fraction item;
                // every @id/ reference becomes @+id/.
                String text = Files.readString(file), fixed = text
                        .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                        .replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"")
                        .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>")
                        .replace("=\"@id/", "=\"@+id/");
                // Files that need no change are not rewritten.
                if (!fixed.equals(text)) Files.writeString(file, fixed);
            }
        }
    }

    /** Each library reads its own R: it gets the symbols of its R.txt with the values of the app's R.txt. */
    static void writeLibraryRClasses(List<Path> libraries, Path appSymbols, Path out) throws IOException {
        // Keys are "type name", e.g. the line "int string app_name 0x7f0e0001" is stored under
        // "string app_name" as the whole line, value included.
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(appSymbols)) {
            // A limit of 4 keeps the value of an int[] line, which holds spaces, whole in f[3].
            String[] f = line.split(" ", 4);
            values.put(f[1] + " " + f[2], line);
        }
        Map<String, Set<String>> byPackage = new TreeMap<>();
        for (Path lib : libraries) {
            Path symbols = lib.resolve("R.txt");
            if (!Files.exists(symbols)) continue;
            String manifest = Files.readString(lib.resolve("AndroidManifest.xml"));
            // The package is the first package="..." attribute in the library's manifest.
            String pkg = manifest.replaceAll("(?s).*?package=\"([^\"]+)\".*", "$1");
            // Libraries that share a package merge into one sorted set, and the set drops
            // duplicate lines.
            Set<String> lines = byPackage.computeIfAbsent(pkg, k -> new TreeSet<>());
            for (String line : Files.readAllLines(symbols)) {
                String[] f = line.split(" ", 4);
                // Symbols missing from the app's R.txt, and lines with fewer than four fields, are
                // left out.
                if (f.length == 4 && values.containsKey(f[1] + " " + f[2])) lines.add(values.get(f[1] + " " + f[2]));
            }
        }
        byPackage.remove("com.valvirix.sactin");
        for (Map.Entry<String, Set<String>> entry : byPackage.entrySet()) {
            if (entry.getValue().isEmpty()) continue;
            StringBuilder java = new StringBuilder("package " + entry.getKey() + ";\npublic final class R {\n");
            Map<String, List<String[]>> byType = new TreeMap<>();
            for (String line : entry.getValue()) {
                String[] f = line.split(" ", 4);
                byType.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f);
            }
            for (Map.Entry<String, List<String[]>> type : byType.entrySet()) {
                java.append(" public static final class ").append(type.getKey()).append(" {\n");
                for (String[] f : type.getValue())
                    java.append("  public static final ").append(f[0]).append(' ').append(f[2]).append(" = ")
                            .append(f[0].equals("int[]") ? "new int[]" + f[3] : f[3]).append(";\n");
                java.append(" }\n");
            }
            // Dots in the package become folders, e.g. a.b.c gives out/a/b/c/R.java.
            Path file = out.resolve(entry.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, java.append("}\n"));
        }
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder gives an empty list, so callers need no existence check.
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries whose normalized path falls outside the target folder are skipped.
                Path out = into.resolve(e.getName()).normalize();
                if (!out.startsWith(into) || e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void delete(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes every child before its parent folder.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
