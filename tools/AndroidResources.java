/*
 * Prepares a build before compilation: it mirrors the source tree, less a listed set of files,
 * into a staging folder, and extracts AAR archives so their jar classes land in the class output
 * folders. It then rewrites each AAR's resources and the app's resources into forms the old aapt
 * accepts, turns the ids read from R.java into public.xml pins, runs aapt, and reads the generated
 * app R back to compare it field by field with the pins. All settings arrive as key=value
 * arguments held in one map. Stamps in the class folders and in work let later runs skip unchanged
 * AARs, and skip the resource steps when the inputs are unchanged. The steps must run in the order
 * of run, because pinning reads the preprocessed folders and the id check reads aapt's output.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The build's Android step, run by exec-maven-plugin before the compilers (java tools/AndroidResources.java k=v...).
 *
 * <ol>
 *   <li>Stages src/main/java less the files named in build-excluded.txt into the folder the compilers read.</li>
 *   <li>Unpacks the AARs: their classes go into the class output folders, their resources are made fit for
 *   Debian's aapt (v1).</li>
 *   <li>Pins every resource to the id that the hand-kept R.java gives it (public.xml), runs aapt into the resource
 *   package that Robolectric reads, fails when a compiled id differs from R.java, and leaves the library R classes
 *   for javac.</li>
 * </ol>
 */
public final class AndroidResources {

    /**
     * Finds an API-level qualifier that ends a dash-separated part, e.g. "layout-v30" gives 30 and
     * "values-night-v28-land" gives 28; used to drop folders above API 29.
     */
    private static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)(?:-|$)");
    /**
     * Marks the start of each class body in R.java, nested ones included; readRJava splits the
     * text at these points.
     */
    private static final Pattern R_CLASS = Pattern.compile("class\\s+(\\w+)\\s*\\{");
    /**
     * Matches only plain int fields with a hex or decimal value; "int[]" styleable arrays fail the
     * "int\s+" part and are never read.
     */
    private static final Pattern R_FIELD = Pattern.compile("public\\s+static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
    /**
     * Group 1 is the tag kind, groups 2 and 4 are the attributes before and after name, and group
     * 3 is the resource name; groups 2 and 4 are searched for type= on <item>.
     */
    private static final Pattern VALUES_ENTRY = Pattern.compile(
        "<(string|color|style|plurals|dimen|bool|integer|array|string-array|integer-array|attr|declare-styleable|drawable|fraction|item)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
    private static final Pattern TYPE_ATTR = Pattern.compile("\\btype=\"([^\"]+)\"");
    /**
     * Captures the names of ids created inline with @+id/, e.g. "@+id/title" gives "title".
     */
    private static final Pattern PLUS_ID = Pattern.compile("@\\+id/(\\w+)");

    /**
     * Command-line settings by key; most steps read a required path from it, so a missing key
     * fails when Paths.get receives null.
     */
    private final Map<String, String> args;
    /**
     * Scratch folder for unpacked AARs, preprocessed resources, the generated manifest, the
     * resource package, the aapt command line and the fingerprint stamp.
     */
    private final Path work;

    private AndroidResources(Map<String, String> args) {
        this.args = args;
        this.work = Paths.get(args.get("work"));
    }

    /**
     * Splits each argument at its first '=', so "a=b=c" gives key "a" and value "b=c"; a repeated
     * key keeps its last value.
     */
    public static void main(String[] argv) throws Exception {
        Map<String, String> args = new LinkedHashMap<>();
        for (String a : argv) {
            int eq = a.indexOf('=');
            args.put(a.substring(0, eq), a.substring(eq + 1));
        }
        // The raw arguments are passed on too, so the fingerprint covers every setting, including
        // keys the resource steps never read.
        new AndroidResources(args).run(argv);
    }

    private static void log(String message) {
        System.out.println("[android-res] " + message);
    }

    /**
     * Runs the whole step. Sources and AAR classes are handled on every call, because they have
     * their own per-file and per-AAR checks; only the resource work after the fingerprint test can
     * be skipped as a whole.
     */
    private void run(String[] argv) throws Exception {
        stageSources(Paths.get(args.get("sources")), Paths.get(args.get("excluded")), Paths.get(args.get("staged")));
        // The compilers don't delete the class of a source that left the build; the project's own classes are
        // compiled anew on every build, so none of them may be left over from an earlier one.
        for (String own : args.getOrDefault("ownClasses", "").split(",")) {
            if (own.isBlank()) continue;
            deleteTree(Paths.get(args.get("classes")).resolve(own.strip()));
            deleteTree(Paths.get(args.get("testClasses")).resolve(own.strip()));
        }
        Files.createDirectories(work);
        List<Path> aarDirs = unpackAars(Paths.get(args.get("aars")), Paths.get(args.get("classes")));
        // Test AARs only add classes to the test class folder; their folders are not returned, so
        // none of their resources reach aapt.
        if (args.containsKey("testAars") && Files.isDirectory(Paths.get(args.get("testAars")))) {
            unpackAars(Paths.get(args.get("testAars")), Paths.get(args.get("testClasses")));
        }
        Path stamp = work.resolve("resources.stamp");
        String fingerprint = fingerprint(argv);
        // Skips only when the stamp matches and the resource package still exists, so deleting
        // resources.ap_ forces a rebuild.
        if (Files.exists(stamp) && Files.readString(stamp).equals(fingerprint)
            && Files.exists(work.resolve("resources.ap_"))) {
            log("up to date");
            return;
        }
        // The old stamp is removed before any output is touched. A run that fails part way thus
        // leaves no stamp, and the next run redoes everything even if the inputs return to the old
        // fingerprint.
        Files.deleteIfExists(stamp);
        Set<String> frameworkAttrs = frameworkAttrs();
        Map<String, String> macros = new HashMap<>();
        // Macros are gathered from all AARs before any of them is rewritten, so one AAR can use a
        // macro that another defines.
        for (Path aar : aarDirs) {
            if (Files.isDirectory(aar.resolve("res"))) collectMacros(aar.resolve("res"), macros);
        }
        List<Path> libRes = new ArrayList<>();
        for (Path aar : aarDirs) {
            if (!Files.isDirectory(aar.resolve("res"))) continue;
            Path out = work.resolve("lib-res").resolve(aar.getFileName());
            preprocess(aar.resolve("res"), out, frameworkAttrs, macros, true);
            libRes.add(out);
        }
        Path appRes = work.resolve("app-res");
        Path res = Paths.get(args.get("res"));
        deleteTree(appRes);
        // App resources are optional; the values folder is created anyway so that writePublic
        // always has a place for public.xml.
        if (Files.isDirectory(res)) preprocess(res, appRes, frameworkAttrs, macros, false);
        Files.createDirectories(appRes.resolve("values"));

        Map<String, Map<String, Integer>> pinned = readRJava(Paths.get(args.get("rjava")));
        writePublic(pinned, appRes, libRes);
        Path manifest = writeManifest();
        runAapt(manifest, appRes, libRes, aarDirs);
        checkIds(pinned);
        // Written last, so the stamp exists only after aapt and the id check have both succeeded.
        Files.writeString(stamp, fingerprint);
    }

    // ---- sources ----

    private static void stageSources(Path sources, Path excludedList, Path staged) throws IOException {
        // Holds paths relative to the source root with '/' separators; blank lines and lines
        // starting with '#' are ignored.
        Set<String> excluded = new HashSet<>();
        if (Files.exists(excludedList)) {
            for (String line : Files.readAllLines(excludedList)) {
                String entry = line.strip();
                if (!entry.isEmpty() && !entry.startsWith("#")) excluded.add(entry);
            }
        }
        Set<String> wanted = new HashSet<>();
        try (Stream<Path> files = Files.walk(sources)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Backslashes become '/' so the entries in the exclusion list match on Windows
                // too.
                String rel = sources.relativize(file).toString().replace('\\', '/');
                if (excluded.contains(rel)) continue;
                wanted.add(rel);
                Path target = staged.resolve(rel);
                // A file is copied only when its size or modification time differs from the staged
                // copy; COPY_ATTRIBUTES keeps the time, so an unchanged file matches on the next
                // run.
                if (Files.exists(target) && Files.size(target) == Files.size(file)
                    && Files.getLastModifiedTime(target).equals(Files.getLastModifiedTime(file))) continue;
                Files.createDirectories(target.getParent());
                Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        // Second pass: every staged file that is no longer wanted is deleted, whether its source
        // was removed or newly excluded. Only files go; emptied folders stay.
        if (Files.isDirectory(staged)) {
            try (Stream<Path> files = Files.walk(staged)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    if (!wanted.contains(staged.relativize(file).toString().replace('\\', '/'))) Files.delete(file);
                }
            }
        }
        log(wanted.size() + " source files in the build, " + excluded.size() + " on build-excluded.txt");
    }

    // ---- AARs ----

    private List<Path> unpackAars(Path aars, Path classes) throws IOException {
        List<Path> dirs = new ArrayList<>();
        if (!Files.isDirectory(aars)) return dirs;
        // Stamps live inside the class folder, so cleaning the class output also forces every AAR
        // to be extracted again.
        Path stamps = classes.resolve("META-INF/aar-classes");
        Files.createDirectories(stamps);
        List<Path> files;
        try (Stream<Path> s = Files.list(aars)) {
            files = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : files) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = work.resolve("aars").resolve(name);
            // Identifies an AAR by size and modification time, e.g. "48213:1700000000000"; its
            // contents are not hashed.
            String id = Files.size(aar) + ":" + Files.getLastModifiedTime(aar).toMillis();
            Path stamp = stamps.resolve(name);
            // Reuses the earlier extraction only when both the stamp and the unpacked folder are
            // present.
            if (Files.exists(stamp) && Files.readString(stamp).equals(id) && Files.isDirectory(dir)) {
                dirs.add(dir);
                continue;
            }
            deleteTree(dir);
            unzip(aar, dir, e -> true);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            // Jars are extracted in list order, so a class found in two jars ends up with the copy
            // from the later one; each jar's manifest is left out.
            for (Path jar : jars) unzip(jar, classes, e -> !e.equals("META-INF/MANIFEST.MF"));
            Files.writeString(stamp, id);
            dirs.add(dir);
        }
        return dirs;
    }

    /**
     * Decides by zip entry name whether unzip extracts that entry.
     */
    private interface EntryFilter {
        boolean accept(String name);
    }

    /**
     * Copies every accepted file entry of the archive below into, overwriting existing files;
     * folder entries are skipped, since parent folders are created as needed.
     */
    private static void unzip(Path zip, Path into, EntryFilter filter) throws IOException {
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zf.entries())) {
                if (e.isDirectory() || !filter.accept(e.getName())) continue;
                Path target = into.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves into, such as "../x", is skipped instead
                // of written.
                if (!target.startsWith(into)) continue;
                Files.createDirectories(target.getParent());
                try (InputStream in = zf.getInputStream(e)) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    // ---- fingerprint ----

    private String fingerprint(String[] argv) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        List<Path> inputs = new ArrayList<>();
        for (String key : List.of("res", "manifest", "rjava", "assets", "aars", "framework")) {
            Path p = Paths.get(args.get(key));
            if (Files.isDirectory(p)) {
                try (Stream<Path> s = Files.walk(p)) {
                    // Folder contents are sorted so the same set of files always hashes in the
                    // same order.
                    s.filter(Files::isRegularFile).sorted().forEach(inputs::add);
                }
            } else if (Files.exists(p)) {
                inputs.add(p);
            }
        }
        // Adds the location this class was loaded from, when that is an existing file, so a
        // changed tool also changes the fingerprint.
        Path self = Paths.get(AndroidResources.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        if (Files.exists(self)) inputs.add(self);
        for (Path p : inputs) {
            md.update((p + ":" + Files.size(p) + ":" + Files.getLastModifiedTime(p).toMillis() + "\n")
                .getBytes(StandardCharsets.UTF_8));
        }
        for (String a : argv) md.update((a + "\n").getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(md.digest());
    }

    // ---- resource preprocessing for aapt v1 ----

    private Set<String> frameworkAttrs() throws Exception {
        String dump = exec(List.of(args.get("aapt"), "dump", "resources", args.get("framework")));
        Set<String> attrs = new HashSet<>();
        Matcher m = Pattern.compile("android:attr/(\\w+):").matcher(dump);
        while (m.find()) attrs.add(m.group(1));
        return attrs;
    }

    /**
     * Gathers <macro> definitions from values* folders at any depth; a name defined twice keeps
     * the last value read.
     */
    private static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        Pattern macro = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
        for (Path f : xmlFiles(res)) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).strip());
        }
    }

    private static String inlineMacros(String text, Map<String, String> macros) {
        for (int round = 0; round < 8 && text.contains("@macro/"); round++) {
            Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            m.appendTail(sb);
            text = sb.toString();
        }
        return text;
    }

    private void preprocess(Path res, Path out, Set<String> frameworkAttrs, Map<String, String> macros, boolean library)
        throws IOException {
        deleteTree(out);
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.filter(Files::isDirectory).sorted().toList();
        }
        for (Path dir : dirs) {
            String dirName = dir.getFileName().toString();
            Matcher v = VERSION_QUALIFIER.matcher(dirName);
            // Folders qualified above API 29, e.g. "drawable-v31", are dropped; "values-v29" and
            // unqualified folders are kept.
            if (v.find() && Integer.parseInt(v.group(1)) > 29) {
                if (!library) log("dropped app resource dir " + dir);
                continue;
            }
            List<Path> files;
            try (Stream<Path> s = Files.list(dir)) {
                files = s.filter(Files::isRegularFile).toList();
            }
            for (Path f : files) {
                Path target = out.resolve(dirName).resolve(f.getFileName());
                Files.createDirectories(target.getParent());
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                String text = Files.readString(f);
                String edited = dirName.startsWith("values")
                    ? editValues(text, frameworkAttrs, macros, f)
                    : editXml(text, frameworkAttrs, macros, library, f);
                Files.writeString(target, edited);
            }
        }
    }

    /**
     * Rewrites one values file into forms aapt v1 accepts. Macro definitions are removed, macro
     * uses are inlined, and <id> tags become <item type="id">. Framework attrs that are unknown
     * are renamed or dropped.
     */
    private static String editValues(String text, Set<String> frameworkAttrs, Map<String, String> macros, Path file) {
        text = text.replaceAll("<macro\\s+name=\"[^\"]+\"\\s*>[^<]*</macro>", "");
        text = inlineMacros(text, macros);
        text = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        text = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // A dimen holding a bare number or percentage, e.g. <dimen name="w">50%</dimen> or 1.5,
        // becomes a fraction item; values with units such as 8dp do not match and stay dimens.
        text = text.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[\\d.]+%p?)\\s*</dimen>",
            "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        // Self-closing attr declarations in the android: namespace. A known attr is reduced to a
        // bare reference without format. An unknown one is redeclared locally as android_<name>,
        // keeping its format or defaulting to float.
        Matcher m = Pattern.compile("<attr\\s([^>]*?)name=\"android:(\\w+)\"([^>]*?)/>").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String attr = m.group(2);
            String replacement;
            if (frameworkAttrs.contains(attr)) {
                replacement = "<attr name=\"android:" + attr + "\"/>";
            } else {
                Matcher format = Pattern.compile("format=\"([^\"]+)\"").matcher(m.group(1) + m.group(3));
                String f = format.find() ? format.group(1) : "float";
                replacement = "<attr format=\"" + f + "\" name=\"android_" + attr + "\"/>";
                log("warning: " + file + ": android:" + attr + " is not in framework-res, kept as android_" + attr);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        text = sb.toString();
        // Removes whole style items, body included up to the first </item>, when they set an
        // android: attr that the framework lacks; DOTALL lets the body span lines.
        m = Pattern.compile("<item\\s+name=\"android:(\\w+)\"[^>]*>.*?</item>", Pattern.DOTALL).matcher(text);
        sb = new StringBuilder();
        while (m.find()) {
            boolean keep = frameworkAttrs.contains(m.group(1));
            if (!keep) log("warning: " + file + ": dropped style item android:" + m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(keep ? m.group() : ""));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Inlines macros and removes each android:name="value" attribute whose name the framework
     * lacks, together with the whitespace before it, e.g. " android:foo=\"x\"".
     */
    private static String editXml(String text, Set<String> frameworkAttrs, Map<String, String> macros, boolean library,
        Path file) {
        text = inlineMacros(text, macros);
        // Library files get every "@id/ turned into "@+id/, so an id that is only referenced there
        // is also created.
        if (library) text = text.replace("\"@id/", "\"@+id/");
        Matcher m = Pattern.compile("\\sandroid:(\\w+)=\"[^\"]*\"").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            boolean keep = frameworkAttrs.contains(m.group(1));
            if (!keep) log("warning: " + file + ": dropped attribute android:" + m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(keep ? m.group() : ""));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ---- ids pinned from R.java ----

    private static Map<String, Map<String, Integer>> readRJava(Path rjava) throws IOException {
        String text = Files.readString(rjava)
            .replaceAll("(?s)/\\*.*?\\*/", "")
            .replaceAll("//[^\n]*", "");
        Map<String, Map<String, Integer>> fields = new TreeMap<>();
        Matcher cls = R_CLASS.matcher(text);
        List<int[]> starts = new ArrayList<>();
        List<String> names = new ArrayList<>();
        while (cls.find()) {
            starts.add(new int[] {cls.end()});
            names.add(cls.group(1));
        }
        for (int i = 0; i < names.size(); i++) {
            String type = names.get(i);
            if (type.equals("R") || type.equals("styleable")) continue;
            // The fields of a class are taken from its opening brace up to the start of the next
            // class, or the end of the text for the last one.
            int end = i + 1 < names.size() ? starts.get(i + 1)[0] : text.length();
            Matcher f = R_FIELD.matcher(text.substring(starts.get(i)[0], end));
            while (f.find()) {
                String value = f.group(2);
                // Values are parsed as long and then cast, so a hex id with the top bit set, such
                // as 0x80000000, wraps to a negative int instead of failing.
                int id = value.startsWith("0x") ? (int) Long.parseLong(value.substring(2), 16) : (int) Long.parseLong(value);
                fields.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), id);
            }
        }
        return fields;
    }

    /** Resource names that exist, by type, in the given res dirs. */
    private static Map<String, Set<String>> existing(List<Path> resDirs) throws IOException {
        Map<String, Set<String>> names = new HashMap<>();
        for (Path res : resDirs) {
            if (!Files.isDirectory(res)) continue;
            try (Stream<Path> s = Files.list(res)) {
                for (Path dir : (Iterable<Path>) s.filter(Files::isDirectory)::iterator) {
                    String type = dir.getFileName().toString().split("-")[0];
                    try (Stream<Path> fs = Files.list(dir)) {
                        for (Path f : (Iterable<Path>) fs::iterator) {
                            String file = f.getFileName().toString();
                            boolean xml = file.endsWith(".xml");
                            if (!type.equals("values")) {
                                // File resources are named by their file name without the
                                // extension and without a ".9" patch marker, e.g. "btn.9.png"
                                // gives "btn".
                                names.computeIfAbsent(type, k -> new HashSet<>()).add(file.replaceFirst("(\\.9)?\\.[^.]+$", ""));
                            }
                            if (!xml) continue;
                            String text = Files.readString(f);
                            if (type.equals("values")) {
                                Matcher m = VALUES_ENTRY.matcher(text);
                                while (m.find()) {
                                    String kind = m.group(1);
                                    // An <item> counts only when it carries a type attribute,
                                    // which gives its kind; string-array and integer-array are
                                    // both counted as array.
                                    if (kind.equals("item")) {
                                        Matcher t = TYPE_ATTR.matcher(m.group(2) + m.group(4));
                                        if (!t.find()) continue;
                                        kind = t.group(1);
                                    } else if (kind.endsWith("array")) {
                                        kind = "array";
                                    }
                                    names.computeIfAbsent(kind, k -> new HashSet<>()).add(m.group(3));
                                }
                            }
                            Matcher id = PLUS_ID.matcher(text);
                            while (id.find()) names.computeIfAbsent("id", k -> new HashSet<>()).add(id.group(1));
                        }
                    }
                }
            }
        }
        return names;
    }

    /**
     * Writes values/public.xml with one <public> entry per R.java field whose resource exists in
     * the app or any library. Fields without a resource are only counted in the log, and do not
     * fail the build.
     */
    private void writePublic(Map<String, Map<String, Integer>> pinned, Path appRes, List<Path> libRes) throws IOException {
        List<Path> all = new ArrayList<>();
        all.add(appRes);
        all.addAll(libRes);
        Map<String, Set<String>> exist = existing(all);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        List<String> missing = new ArrayList<>();
        int count = 0;
        for (Map.Entry<String, Map<String, Integer>> type : pinned.entrySet()) {
            Map<String, String> byField = new HashMap<>();
            // Keys are the resource names with '.' turned into '_', as R.java field names have
            // them, e.g. style "Theme.App" is field Theme_App; when two names collide, the last
            // one wins.
            for (String name : exist.getOrDefault(type.getKey(), Set.of())) byField.put(name.replace('.', '_'), name);
            for (Map.Entry<String, Integer> field : type.getValue().entrySet()) {
                String name = byField.get(field.getKey());
                if (name == null) {
                    missing.add(type.getKey() + "." + field.getKey());
                    continue;
                }
                // Attr ids must sit in type 0x01 of package 0x7f, e.g. 0x7f010003 is pinned but
                // 0x7f040003 is skipped with a warning.
                if (type.getKey().equals("attr") && (field.getValue() >>> 16) != 0x7f01) {
                    log("warning: attr." + field.getKey() + " is not pinned: aapt v1 needs attr at type 0x01");
                    continue;
                }
                pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type.getKey(), name, field.getValue()));
                // Each pinned id is also declared as an id item in public_ids.xml, so that it
                // exists as a resource beside its <public> entry.
                if (type.getKey().equals("id")) ids.append("    <item type=\"id\" name=\"").append(name).append("\"/>\n");
                count++;
            }
        }
        Files.writeString(appRes.resolve("values/public.xml"), pub.append("</resources>\n"));
        Files.writeString(appRes.resolve("values/public_ids.xml"), ids.append("</resources>\n"));
        log(count + " resources pinned to R.java ids; " + missing.size() + " R.java fields have no resource yet");
    }

    /**
     * Copies the app manifest into work. When the manifest has no <uses-sdk>, one built from
     * minSdk and targetSdk is inserted right after the opening <manifest> tag. A manifest without
     * that tag stops the build.
     */
    private Path writeManifest() throws IOException {
        String text = Files.readString(Paths.get(args.get("manifest")));
        if (!text.contains("<uses-sdk")) {
            String usesSdk = "\n    <uses-sdk android:minSdkVersion=\"" + args.get("minSdk")
                + "\" android:targetSdkVersion=\"" + args.get("targetSdk") + "\"/>";
            Matcher m = Pattern.compile("<manifest\\b[^>]*>").matcher(text);
            if (!m.find()) throw new IllegalStateException("no <manifest> element in " + args.get("manifest"));
            text = text.substring(0, m.end()) + usesSdk + text.substring(m.end());
        }
        Path out = work.resolve("AndroidManifest.xml");
        Files.writeString(out, text);
        return out;
    }

    /**
     * Packages the resources with aapt into work/resources.ap_ and writes R sources into a cleared
     * gen folder, so R files of packages no longer listed cannot linger there.
     */
    private void runAapt(Path manifest, Path appRes, List<Path> libRes, List<Path> aarDirs) throws Exception {
        Path gen = Paths.get(args.get("gen"));
        deleteTree(gen);
        Files.createDirectories(gen);
        TreeSet<String> packages = new TreeSet<>();
        for (Path aar : aarDirs) {
            String pkg = aarPackage(aar);
            if (pkg == null || !Files.exists(aar.resolve("classes.jar"))) continue;
            // A library gets its own R class only if it has a package name and its classes.jar
            // mentions a nested R class of that package, e.g. "a/b/R$".
            if (referencesOwnR(aar.resolve("classes.jar"), pkg.replace('.', '/') + "/R$")) packages.add(pkg);
        }
        for (String extra : args.getOrDefault("extraRPackages", "").split(",")) {
            if (!extra.isBlank()) packages.add(extra.strip());
        }
        List<String> cmd = new ArrayList<>(List.of(args.get("aapt"), "package", "-f", "-m", "--auto-add-overlay",
            "--no-crunch", "-M", manifest.toString(), "-I", args.get("framework"), "-J", gen.toString(),
            "-F", work.resolve("resources.ap_").toString()));
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // Extra packages are sorted and joined with ':', e.g. "a.b:c.d".
            cmd.add(String.join(":", packages));
        }
        Path assets = Paths.get(args.get("assets"));
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        cmd.add("-S");
        cmd.add(appRes.toString());
        // The app folder comes first on the -S list; library folders follow in sorted path order,
        // so the command line is the same on every run.
        for (Path lib : libRes.stream().sorted().toList()) {
            cmd.add("-S");
            cmd.add(lib.toString());
        }
        // The command is saved before aapt runs, so it can be reread when aapt fails.
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        exec(cmd);
        log("aapt packaged " + work.resolve("resources.ap_") + " with R for " + packages.size() + " library packages");
    }

    /**
     * Returns the first package="..." value of the unpacked AAR's manifest, or null when the
     * manifest or the attribute is absent.
     */
    private static String aarPackage(Path aar) throws IOException {
        Path manifest = aar.resolve("AndroidManifest.xml");
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /**
     * Reads each .class entry in full and searches its bytes for the internal-name prefix; returns
     * true at the first hit.
     */
    private static boolean referencesOwnR(Path jar, String prefix) throws IOException {
        byte[] needle = prefix.getBytes(StandardCharsets.UTF_8);
        try (ZipFile zf = new ZipFile(jar.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zf.entries())) {
                if (!e.getName().endsWith(".class")) continue;
                try (InputStream in = zf.getInputStream(e)) {
                    if (indexOf(in.readAllBytes(), needle) >= 0) return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first index where needle occurs in hay, or -1. An empty needle gives 0, and a
     * needle longer than hay gives -1 without any comparison.
     */
    private static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /**
     * Compares every pinned field that aapt also generated with its compiled value; fields aapt
     * did not generate are skipped, and each mismatch is listed, e.g. "string.app_name: R.java
     * 0x7f0b0001, compiled 0x7f0b0002".
     */
    private void checkIds(Map<String, Map<String, Integer>> pinned) throws IOException {
        Path generated = Paths.get(args.get("gen")).resolve(args.getOrDefault("package", "com.wellelin.rknhardering")
            .replace('.', '/')).resolve("R.java");
        Map<String, Map<String, Integer>> compiled = readRJava(generated);
        List<String> differ = new ArrayList<>();
        int matched = 0;
        for (Map.Entry<String, Map<String, Integer>> type : pinned.entrySet()) {
            Map<String, Integer> actual = compiled.getOrDefault(type.getKey(), Map.of());
            for (Map.Entry<String, Integer> field : type.getValue().entrySet()) {
                Integer value = actual.get(field.getKey());
                if (value == null) continue;
                if (value.intValue() != field.getValue()) {
                    differ.add(String.format("%s.%s: R.java 0x%08x, compiled 0x%08x", type.getKey(), field.getKey(),
                        field.getValue(), value));
                } else {
                    matched++;
                }
            }
        }
        // The generated app R.java is moved out of gen before any failure is thrown, so afterwards
        // gen holds only the library R classes.
        Files.move(generated, work.resolve("aapt-app-R.java"), StandardCopyOption.REPLACE_EXISTING);
        if (!differ.isEmpty()) {
            throw new IllegalStateException("ids differ from the hand-written R.java:\n  " + String.join("\n  ", differ));
        }
        log(matched + " ids of the hand-written R.java match the compiled table");
    }

    // ---- helpers ----

    private static List<Path> xmlFiles(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(p -> p.toString().endsWith(".xml")).toList();
        }
    }

    /**
     * Runs a command with stderr merged into stdout and reads the output to the end before
     * waiting, so the child cannot block on a full pipe. A non-zero exit throws with the first two
     * command words, e.g. "aapt package", and the output.
     */
    private static String exec(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.getInputStream().transferTo(out);
        int rc = p.waitFor();
        String text = out.toString(StandardCharsets.UTF_8);
        if (rc != 0) throw new IllegalStateException(String.join(" ", cmd.subList(0, 2)) + " failed (" + rc + "):\n" + text);
        return text;
    }

    /**
     * Deletes a file or folder tree, each folder after its contents; a missing path is a no-op.
     */
    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        Files.walkFileTree(dir, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path d, IOException e) throws IOException {
                Files.delete(d);
                return FileVisitResult.CONTINUE;
            }
        });
    }
}
