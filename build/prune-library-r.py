#!/usr/bin/env python3
"""Keeps in each library package's R.java only the resources that the libraries define (their code
can name no other), and drops aapt's javadoc: aapt 1 writes the app's whole table into every
--extra-packages R, which javac then has to read ~130 times.
usage: prune-library-r.py GEN_DIR APP_PACKAGE... -- LIB_RES_DIR..."""
import os
import re
import sys

args = sys.argv[1:]
gen, rest = args[0], args[1:]
sep = rest.index('--')
keep_whole = {p.replace('.', '/') for p in rest[:sep]}
res_dirs = rest[sep + 1:]

names = set()  # (type, name)
VALUE_TYPES = {'string', 'color', 'dimen', 'bool', 'integer', 'plurals', 'attr', 'style', 'id', 'fraction',
               'drawable'}
ARRAYS = {'array', 'string-array', 'integer-array'}
for top in res_dirs:
    for sub in os.listdir(top):
        d = os.path.join(top, sub)
        kind = sub.split('-')[0]
        for fn in os.listdir(d):
            path = os.path.join(d, fn)
            text = open(path, encoding='utf-8', errors='replace').read() if fn.endswith('.xml') else ''
            if kind != 'values':
                base = re.sub(r'(\.9)?\.[^.]+$', '', fn)
                names.add((kind, base))
                # aapt names the inline <aapt:attr> resources of a file after it: NAME_1, NAME_2 ...
                for i in range(text.count('<aapt:attr') + 1):
                    names.add(('drawable', '%s_%d' % (base, i)))
            # aapt makes an id of every enum and flag value
            for m in re.finditer(r'<(?:enum|flag)\s[^>]*?\bname="(\w+)"', text):
                names.add(('id', m.group(1)))
            for m in re.finditer(r'@\+id/(\w+)', text):
                names.add(('id', m.group(1)))
            if kind != 'values':
                continue
            for m in re.finditer(r'<(\w[\w-]*)\s[^>]*?\bname="([^"]+)"(?:[^>]*?\btype="(\w+)")?', text):
                tag, name, typ = m.group(1), m.group(2), m.group(3)
                name = name.replace('.', '_').replace(':', '_')
                if tag == 'item' and typ:
                    names.add((typ, name))
                elif tag in VALUE_TYPES:
                    names.add((tag, name))
                elif tag in ARRAYS:
                    names.add(('array', name))
                elif tag == 'declare-styleable':
                    names.add(('styleable', name))
            # declare-styleable's attrs live under their own names; item type="x" with name first
            for m in re.finditer(r'<item\s[^>]*?\btype="(\w+)"[^>]*?\bname="([^"]+)"', text):
                names.add((m.group(1), m.group(2)))
styleables = {n for t, n in names if t == 'styleable'}

FIELD = re.compile(r'\s*public static final int(\[\])? (\w+)\s*=')
for d, _, files in os.walk(gen):
    rel = os.path.relpath(d, gen)
    if 'R.java' not in files or rel in keep_whole:
        continue
    path = os.path.join(d, 'R.java')
    out, typ, in_comment = [], None, False
    for line in open(path, encoding='utf-8'):
        s = line.strip()
        if in_comment:
            in_comment = '*/' not in s
            continue
        if s.startswith('/*'):
            in_comment = '*/' not in s
            continue
        m = re.match(r'\s*public static final class (\w+) \{', line)
        if m:
            typ = m.group(1)
            out.append(line)
            continue
        m = FIELD.match(line)
        if m:
            name = m.group(2)
            if typ == 'styleable':
                parts = name.split('_')
                ok = any('_'.join(parts[:i]) in styleables for i in range(1, len(parts) + 1))
            else:
                ok = (typ, name) in names
            if not ok:
                # an array initialiser may run over several lines
                if m.group(1) and not s.endswith(';'):
                    out.append(None)
                continue
        if out and out[-1] is None:
            if s.endswith(';') or s.endswith('};'):
                out.pop()
            continue
        out.append(line)
    # the framework here lacks android:lStar, so the libraries' styleables hold the library's own lStar
    # there; androidx.core reads it under the android: name
    text = ''.join(l for l in out if l is not None)
    text = re.sub(r'( *public static final int (\w+)_lStar\s*=\s*(\d+);\n)',
                  lambda m: m.group(1) if '%s_android_lStar' % m.group(2) in text else
                  m.group(1) + m.group(1).replace(m.group(2) + '_lStar', m.group(2) + '_android_lStar'), text)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)
