#!/usr/bin/env python3
"""Finds the Java files of src/main/java that compile, and writes the rest into pom.xml's excludes
and build/excluded.txt (each file with the first name it can't resolve). Run after `mvn process-sources`,
which puts the libraries and the Kotlin classes in target/classes: python3 build/exclusions.py
With --dry it writes nothing and prints every error of each file left out (for checking work in progress)."""
import os, re, shutil, subprocess, sys, tempfile

DRY = '--dry' in sys.argv

SRC = 'src/main/java'
cp = subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=/dev/stdout', '-Dmdep.includeScope=compile'],
                    capture_output=True, text=True).stdout.strip().splitlines()[-1]
# The libraries and the Kotlin classes, but not javac's earlier output, which could hide a missing class.
kt = tempfile.mkdtemp()
for d, _, fs in os.walk('target/classes'):
    for f in fs:
        p = os.path.join(d, f)
        if f.endswith('.class') and b'Lkotlin/Metadata;' in open(p, 'rb').read() and not os.path.exists(p.replace('target/classes', 'target/aar-classes')):
            os.makedirs(os.path.join(kt, os.path.relpath(d, 'target/classes')), exist_ok=True)
            shutil.copy(p, os.path.join(kt, os.path.relpath(p, 'target/classes')))
cp = 'target/aar-classes:' + kt + ':' + cp
files = sorted(os.path.join(d, f) for d, _, fs in os.walk(SRC) for f in fs if f.endswith('.java'))
gen = [os.path.join(d, f) for root in ('target/generated-sources/r', 'stubs/src/main/java')
       for d, _, fs in os.walk(root) for f in fs if f.endswith('.java')]
out = tempfile.mkdtemp()
why = {}
ok = files
while True:
    r = subprocess.run(['javac', '-nowarn', '-proc:none', '-Xmaxerrs', '100000', '-XDshould-stop.ifError=FLOW',
                        '-d', out, '-cp', cp] + ok + gen, capture_output=True, text=True)
    bad = {}
    lines = r.stderr.splitlines()
    if DRY:
        for l in lines:
            if re.match(r'^src/main/java/\S+\.java:\d+: error', l) or re.match(r'\s*(symbol|location):', l):
                print(l)
    for i, l in enumerate(lines):
        m = re.match(r'^(src/main/java/\S+\.java):\d+: error: (.*)', l)
        if m and m.group(1) not in bad:
            msg = m.group(2)
            for k in lines[i + 1:i + 5]:
                s = re.match(r'\s*symbol:\s*(.*)', k)
                if s:
                    msg += ': ' + s.group(1).strip()
                    break
            bad[m.group(1)] = msg
    if r.returncode == 0 or not bad:
        if r.returncode:
            sys.exit(r.stderr[-3000:])
        break
    for f, m in bad.items():
        why[f] = m
    ok = [f for f in ok if f not in bad]
    print(len(ok), 'compile,', len(why), 'left out', file=sys.stderr)
if DRY:
    sys.exit(print(len(ok), 'compile,', len(why), 'left out'))
with open('build/excluded.txt', 'w') as h:
    for f in sorted(why):
        h.write(f[len(SRC) + 1:] + '\t' + why[f] + '\n')
pom = open('pom.xml').read()
block = ''.join('\n            <exclude>%s</exclude>' % f[len(SRC) + 1:] for f in sorted(why))
pom = re.sub(r'(<!--EXCLUDES-->).*?(\n          </excludes>)', lambda m: m.group(1) + block + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print(len(ok), 'compile,', len(why), 'left out')
