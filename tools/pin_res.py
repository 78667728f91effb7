#!/usr/bin/env python3
"""Copies src/main/res to OUT and pins each resource it defines to the number that
src/main/java/com/bm/xiaoyuan/R.java gives it (values/zz_public.xml), so that aapt's
APK matches the app's own R. Every R.id is declared in values/zz_ids.xml."""
import os, re, shutil, sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
RJAVA = os.path.join(ROOT, 'src/main/java/com/bm/xiaoyuan/R.java')


def r_numbers():
    numbers, kind = {}, None
    for line in open(RJAVA, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+) = (\d+);', line)
        if m and kind != 'styleable':
            numbers.setdefault(kind, {})[m.group(1)] = int(m.group(2))
    return numbers


def defined():
    found = {}
    for folder in sorted(os.listdir(RES)):
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            if kind != 'values':
                found.setdefault(kind, set()).add(name.split('.')[0])
                continue
            for el in ET.parse(os.path.join(RES, folder, name)).getroot():
                if el.tag == 'declare-styleable':
                    for attr in el.findall('attr'):
                        found.setdefault('attr', set()).add(attr.get('name'))
                elif el.tag == 'item':
                    found.setdefault(el.get('type'), set()).add(el.get('name'))
                elif el.tag not in ('public', 'eat-comment') and el.get('name'):
                    vkind = {'string-array': 'array', 'integer-array': 'array'}.get(el.tag, el.tag)
                    found.setdefault(vkind, set()).add(el.get('name'))
    return found


def main():
    numbers, found = r_numbers(), defined()
    out = sys.argv[1]
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(RES, out)
    ids = ['<item type="id" name="%s"/>' % n for n in sorted(numbers['id'])]
    pins = ['<public type="id" name="%s" id="0x%08x"/>' % (n, numbers['id'][n]) for n in sorted(numbers['id'])]
    for kind in sorted(found):
        for name in sorted(found[kind]):
            number = numbers.get(kind, {}).get(name.replace('.', '_'))
            if number and kind != 'id':
                pins.append('<public type="%s" name="%s" id="0x%08x"/>' % (kind, name, number))
    os.makedirs(os.path.join(out, 'values'), exist_ok=True)
    with open(os.path.join(out, 'values', 'zz_ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<resources>\n%s\n</resources>\n' % '\n'.join(ids))
    with open(os.path.join(out, 'values', 'zz_public.xml'), 'w', encoding='utf-8') as f:
        f.write('<resources>\n%s\n</resources>\n' % '\n'.join(pins))


main()
