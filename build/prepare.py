#!/usr/bin/env python3
"""Runs in generate-sources (pom.xml): copies the sources that are in the build (src/main/java
less build/excluded.txt) to target/src, unzips the AARs' classes onto the class path and links
the app's and the AARs' resources with Debian's aapt into R classes and a resources apk that
Robolectric loads (com/android/tools/test_config.properties)."""
import glob, os, re, shutil, subprocess, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
FRAMEWORK = ["/usr/share/android-framework-res/framework-res.apk", os.path.join(T, "framework", "android-all-14.jar")]
PACKAGE = "com.raltalin.lamusica"


def copy_sources():
    out = [l.strip() for l in open(os.path.join(ROOT, "build/excluded.txt")) if l.strip() and not l.startswith("#")]
    src, dst = os.path.join(ROOT, "src/main/java"), os.path.join(T, "src")
    shutil.rmtree(dst, ignore_errors=True)
    for d, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), src)
            if any(rel == o or (o.endswith("/") and rel.startswith(o)) for o in out):
                continue
            os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(src, rel), os.path.join(dst, rel))


def unzip_jar(data, into):
    with zipfile.ZipFile(data) as z:
        for n in z.namelist():
            # kotlinc finds a library's top-level functions (core-ktx's toUri) by its .kotlin_module
            if n.endswith(".class") or n.endswith(".kotlin_module") or (not n.endswith("/") and not n.startswith("META-INF/")):
                z.extract(n, into)


def unpack(kind, classes):
    """Each AAR of target/aars/<kind> unzipped to target/aar/<name>; its jars into classes."""
    aars = []
    for aar in sorted(glob.glob(os.path.join(T, "aars", kind, "*.aar"))):
        d = os.path.join(T, "aar", os.path.basename(aar)[:-4])
        if not os.path.isdir(d):
            with zipfile.ZipFile(aar) as z:
                z.extractall(d)
            for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar")):
                if os.path.exists(jar):
                    unzip_jar(jar, classes)
        aars.append(d)
    return aars


def fix_res(src, dst, attrs):
    """aapt v1 reads no aapt2 syntax: rewrites <id>, <macro>, percent dimens, android: attr formats
    in styleables and @id/ forward references. An attr that an earlier library defined (androidx
    beside the support library, media3 beside ExoPlayer) is only referred to."""
    macros = {}
    for f in glob.glob(os.path.join(src, "values*", "*.xml")):
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[name] = value
    defined = set()
    for d, _, files in os.walk(src):
        for f in files:
            p = os.path.join(d, f)
            q = os.path.join(dst, os.path.relpath(p, src))
            os.makedirs(os.path.dirname(q), exist_ok=True)
            if not f.endswith(".xml"):
                shutil.copy2(p, q)
                continue
            t = open(p, encoding="utf-8").read()
            t = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", t)
            t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], t)
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', t)
            t = re.sub(r'(<attr[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"', r'\1', t)
            t = re.sub(r'(<attr)\s+format="[^"]*"([^>]*name="android:)', r'\1\2', t)
            if "/values" not in p:
                t = t.replace('"@id/', '"@+id/')
            else:
                def attr(m, inside):
                    name = m.group(1)
                    if name.startswith("android:"):
                        return m.group(0)
                    if name in attrs:
                        return '<attr name="%s"/>' % name if inside else ""
                    defined.add(name)
                    return m.group(0)

                def attrs_in(s, inside):
                    return re.sub(r'<attr\b[^>]*?\bname="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', lambda m: attr(m, inside), s, flags=re.S)
                t = "".join(attrs_in(s, s.startswith("<declare-styleable"))
                            for s in re.split(r'(<declare-styleable.*?</declare-styleable>)', t, flags=re.S))
            open(q, "w", encoding="utf-8").write(t)
    attrs |= defined


def link(aars):
    res, packages, attrs = [], [], set()
    for d in sorted(aars, key=lambda d: "-28.0.0" in d or "exoplayer" in d):
        if os.path.isdir(os.path.join(d, "res")) and os.listdir(os.path.join(d, "res")):
            fixed = os.path.join(d, "res-aapt")
            shutil.rmtree(fixed, ignore_errors=True)
            fix_res(os.path.join(d, "res"), fixed, attrs)
            res.append(fixed)
        r = os.path.join(d, "R.txt")
        if os.path.exists(r) and os.path.getsize(r) > 0:
            m = re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8").read())
            packages.append(m.group(1))
    # the video SDK's files (src/main/java/am/...) use an R of their own package
    packages.append("am.mediastre.mediastreamplatformsdkandroid")
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(T, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-S", os.path.join(ROOT, "src/main/res")]
    for r in res:
        cmd += ["-S", r]
    for f in FRAMEWORK:
        cmd += ["-I", f]
    cmd += ["--custom-package", PACKAGE, "--extra-packages", ":".join(sorted(set(packages))),
            "-J", gen, "-F", apk]
    linked = subprocess.run(cmd, capture_output=True, text=True)
    if linked.returncode:
        raise SystemExit(linked.stdout + linked.stderr)
    conf = os.path.join(T, "classes", "com", "android", "tools")
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (os.path.join(ROOT, "src/main/AndroidManifest.xml"), apk, PACKAGE))


if __name__ == "__main__":
    copy_sources()
    main = unpack("main", os.path.join(T, "classes"))
    unpack("test", os.path.join(T, "test-aar-classes"))
    link(main)
