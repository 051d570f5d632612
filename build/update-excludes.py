#!/usr/bin/env python3
"""Finds the source files that compile together (drops every file javac finds an error in, until none
is left; then the same for the tests over what stays) and writes the rest into the pom's exclude lists.
Usage: build/update-excludes.py [SCRATCH_DIR] [--no-pom]"""
import os, re, subprocess, sys

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
args = [a for a in sys.argv[1:] if not a.startswith('--')]
scratch = args[0] if args else '/tmp/update-excludes'


def sources(*roots):
    return sorted(os.path.join(r, f) for root in roots for r, _, fs in os.walk(os.path.join(base, root))
                  for f in fs if f.endswith('.java'))


def fixed_point(files, extra_cp=None):
    # a piece such as A.2.java can never build as a file of its own
    keep = [f for f in files if re.fullmatch(r'[A-Za-z0-9_$]+\.java', os.path.basename(f))]
    while keep:
        subprocess.run(['rm', '-rf', scratch])
        env = dict(os.environ, EXTRA_CP=extra_cp or '')
        out = subprocess.run([os.path.join(base, 'build/compile-check.sh'), scratch] + keep,
                             capture_output=True, text=True, env=env).stdout
        bad = set(re.findall(r'^(/\S+?\.java):\d+: error:', out, re.M))
        print('%d files, %d with errors' % (len(keep), len(bad)), file=sys.stderr)
        if not bad:
            break
        if not bad & set(keep):
            sys.exit(out[-3000:])
        keep = [f for f in keep if f not in bad]
    return keep


main_files = sources('src/main/java', 'stubs/app')
main_keep = fixed_point(main_files)
subprocess.run(['rm', '-rf', scratch + '-main'])
subprocess.run(['cp', '-r', scratch, scratch + '-main'])
test_files = sources('src/test/java', 'stubs/server')
test_keep = fixed_point(test_files, scratch + '-main/classes') if test_files else []
# the main classes must stay in the scratch folder for a test run
if test_files:
    subprocess.run(['cp', '-r', scratch + '-main/classes/.', scratch + '/classes'])
else:
    subprocess.run(['rm', '-rf', scratch]); subprocess.run(['mv', scratch + '-main', scratch])
open(os.path.join(scratch, 'tests.txt'), 'w').write('\n'.join(test_keep) + '\n')


def block(files, keep, roots):
    rel = []
    for f in files:
        if f in keep: continue
        for r in roots:
            if f.startswith(os.path.join(base, r) + '/'):
                rel.append(os.path.relpath(f, os.path.join(base, r)))
    return ''.join('            <exclude>%s</exclude>\n' % e for e in rel)


if '--no-pom' not in sys.argv:
    pom = os.path.join(base, 'pom.xml')
    text = open(pom).read()
    for tag, files, keep, roots in (('EXCLUDES', main_files, set(main_keep), ('src/main/java', 'stubs/app')),
                                    ('TEST-EXCLUDES', test_files, set(test_keep), ('src/test/java', 'stubs/server'))):
        b = block(files, keep, roots).replace('<exclude>', '<testExclude>' if tag != 'EXCLUDES' else '<exclude>') \
            .replace('</exclude>', '</testExclude>' if tag != 'EXCLUDES' else '</exclude>')
        text = re.sub(r'(<!-- %s-BEGIN -->\n).*?(\s*<!-- %s-END -->)' % (tag, tag),
                      lambda m: m.group(1) + b.rstrip('\n') + m.group(2), text, flags=re.S)
    open(pom, 'w').write(text)
print('main: %d in the build, %d out; tests: %d in, %d out' % (len(main_keep), len(main_files) - len(main_keep),
      len(test_keep), len(test_files) - len(test_keep)), file=sys.stderr)
