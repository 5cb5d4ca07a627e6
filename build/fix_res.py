"""Rewrites AAR resources written for newer build tools into the forms Debian's aapt reads.

Usage: python3 fix_res.py RES_DIR...
"""
import glob
import os
import re
import sys

MACRO = re.compile(r'<macro name="([^"]+)">(.*?)</macro>\s*', re.S)
STYLEABLE = re.compile(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', re.S)
ATTR = re.compile(r'<attr\b[^>]*?name="([^"]+)"[^>]*?(/>|>.*?</attr>)', re.S)
ANDROID_ATTR = re.compile(r'<attr\b[^>]*name="android:[^>]*>')


def unique_attrs(match):
    seen = set()

    def keep(attr):
        if attr.group(1) in seen:
            return ''
        seen.add(attr.group(1))
        return attr.group(0)

    return match.group(1) + ATTR.sub(keep, match.group(2)) + match.group(3)


def fix(res):
    files = glob.glob(os.path.join(res, '*', '*.xml'))
    texts = {f: open(f, encoding='utf-8').read() for f in files}
    macros = {}
    for text in texts.values():
        macros.update(MACRO.findall(text))
    for f, text in texts.items():
        new = MACRO.sub('', text)
        for _ in range(3):
            new = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], new)
        if os.path.basename(os.path.dirname(f)).startswith('values'):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                         r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
            new = ANDROID_ATTR.sub(lambda m: re.sub(r'\s*format="[^"]*"', '', m.group(0)), new)
            new = STYLEABLE.sub(unique_attrs, new)
        if os.path.basename(os.path.dirname(f)).startswith('layout'):
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            with open(f, 'w', encoding='utf-8') as out:
                out.write(new)


for res_dir in sys.argv[1:]:
    fix(res_dir)
