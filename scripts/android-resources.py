#!/usr/bin/env python3
"""Build step (generate-sources): makes the project's AARs usable by a plain Maven build.

Maven's dependency plugin writes the AARs' paths, in resolution order, to target/aars.txt. This
unpacks each AAR, copies its classes.jar and libs/*.jar into target/classes (so they are on the
compile and test class paths), fixes the few library resources that Debian's aapt (v1) rejects, and
runs aapt over the app's resources and the libraries' ones. That gives target/resources.ap_ (read
by Robolectric) and the R classes of the app and of each library under target/generated-sources/r.

Usage: android-resources.py <project dir> <target dir>
"""
import glob
import os
import re
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack(aar, into, classes):
    if not os.path.isdir(into):
        with zipfile.ZipFile(aar) as z:
            z.extractall(into)
    for jar in [os.path.join(into, "classes.jar")] + glob.glob(os.path.join(into, "libs", "*.jar")):
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])


def fix_styleable(match):
    """aapt v1 takes no format or values on an android: attribute in a styleable, nor a repeated attr."""
    seen = set()

    def one(attr):
        name = re.search(r'name="([^"]+)"', attr.group(0)).group(1)
        if name in seen:
            return ""
        seen.add(name)
        return '<attr name="%s"/>' % name if name.startswith("android:") else attr.group(0)

    return re.sub(r"<attr\b[^>]*?(/>|>.*?</attr>)", one, match.group(0), flags=re.S)


def fix_values(res):
    """Rewrites a library's values files in place; returns the ids that they declare."""
    declared = set()
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        fixed = re.sub(r'<id\s+name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', text)
        fixed = re.sub(r"<declare-styleable\b.*?</declare-styleable>", fix_styleable, fixed, flags=re.S)
        if fixed != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(fixed)
        declared.update(re.findall(r'<item\s+type="id"\s+name="([^"]+)"', fixed))
        declared.update(re.findall(r'<item\s+name="([^"]+)"\s+type="id"', fixed))
    return declared


def used_ids(res):
    ids = set()
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            ids.update(re.findall(r'"@\+?id/([A-Za-z0-9_.]+)"', f.read()))
    return ids


def main():
    project, target = sys.argv[1], sys.argv[2]
    classes = os.path.join(target, "classes")
    with open(os.path.join(target, "aars.txt")) as f:
        aars = [p for p in f.read().strip().split(os.pathsep) if p]
    res_dirs, packages, declared, used = [], [], set(), set()
    for aar in aars:
        into = os.path.join(target, "aars", os.path.basename(aar)[:-len(".aar")])
        unpack(aar, into, classes)
        res = os.path.join(into, "res")
        if os.path.isdir(res) and os.listdir(res):
            declared |= fix_values(res)
            used |= used_ids(res)
            res_dirs.append(res)
            with open(os.path.join(into, "AndroidManifest.xml"), encoding="utf-8") as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    # Library layouts may name an id before (or without) declaring it; aapt v1 wants it declared.
    extra = os.path.join(target, "extra-ids", "res")
    os.makedirs(os.path.join(extra, "values"), exist_ok=True)
    with open(os.path.join(extra, "values", "ids.xml"), "w") as f:
        f.write("<resources>\n%s</resources>\n" % "".join(
            '  <item type="id" name="%s"/>\n' % i for i in sorted(used - declared)))
    generated = os.path.join(target, "generated-sources", "r")
    os.makedirs(generated, exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
               "-M", os.path.join(project, "src", "main", "AndroidManifest.xml"),
               "-S", os.path.join(project, "src", "main", "res")]
    for res in res_dirs + [extra]:
        command += ["-S", res]
    command += ["-I", FRAMEWORK, "-F", os.path.join(target, "resources.ap_"), "-J", generated,
                "--extra-packages", ":".join(sorted(set(packages)))]
    sys.exit(subprocess.call(command))


if __name__ == "__main__":
    main()
