#!/usr/bin/env python3
"""Copies a library's res/ (argv[1]) to argv[2] in the form that Debian's aapt 1 reads: newer AAR
values files write ids as <id name=".."/> and give android: attrs a format inside a styleable, and
layouts name ids declared nowhere; a few attrs of later Android versions than the framework (argv[3:]) are not known to it."""
import os, re, shutil, sys

src, dst, unknown = sys.argv[1], sys.argv[2], set(sys.argv[3:])
shutil.rmtree(dst, ignore_errors=True)
for root, _, files in os.walk(src):
    out = os.path.join(dst, os.path.relpath(root, src))
    os.makedirs(out, exist_ok=True)
    for name in files:
        path = os.path.join(root, name)
        if not name.endswith(".xml"):
            shutil.copy(path, out)
            continue
        text = open(path, encoding="utf-8").read()
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
        text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
        if "/layout" in root:  # aapt 1 wants each id that a layout names declared: @+id declares it
            text = text.replace('"@id/', '"@+id/')
        for attr in unknown:
            text = re.sub(r'\s*<attr name="android:%s"\s*/>' % attr, '', text)
            text = re.sub(r'\s+android:%s="[^"]*"' % attr, '', text)
            text = re.sub(r'\s*<item name="android:%s">[^<]*</item>' % attr, '', text)
        open(os.path.join(out, name), "w", encoding="utf-8").write(text)
