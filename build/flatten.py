#!/usr/bin/env python3
"""Compute a flat, Gradle-like (highest version wins) dependency closure with Maven's own
collector (maven-dependency-plugin tree -Dverbose, which reads POMs but downloads no jars),
then print <dependency> entries with the right <type> (aar when the POM's packaging is aar)
and *:* exclusions so Maven resolves nothing transitively.

Usage: python3 build/flatten.py build/deps-roots.txt [pom.xml]
  With pom.xml, the block between "BEGIN GENERATED" and "END GENERATED" is replaced.
  Works in target/flatten/. M2_REPO=/path sets another local repository (default ~/.m2/repository)."""
import os, re, subprocess, sys
from xml.etree import ElementTree as ET

ROOTS = sys.argv[1] if len(sys.argv) > 1 else 'build/deps-roots.txt'
WRITE = sys.argv[2] if len(sys.argv) > 2 else None   # a pom.xml whose GENERATED block to replace
M2 = os.environ.get('M2_REPO', os.path.expanduser('~/.m2/repository'))
MVN = os.environ.get('MVN', 'mvn')
STUBS = 'file://' + os.path.abspath(os.path.join(os.path.dirname(__file__), 'repo'))

def vkey(v):
    out = []
    for x in re.split(r'[.\-]', v):
        out.append((1, int(x), '') if x.isdigit() else (0, 0, x))
    return out

roots = []
drop = []         # "!regex" lines: groupIds never to put on an Android class path
for line in open(ROOTS):
    line = line.split('#')[0].strip()
    if not line: continue
    if line.startswith('!'):
        drop.append(re.compile(line[1:])); continue
    parts = line.split()
    g, a, v, *t = parts[0].split(':')
    roots.append((g, a, v, t[0] if t else 'jar', 'test' if 'test' in parts[1:] else 'compile'))

def dep(g, a, v, t='jar', scope=None, excl=False, ind='      ', groups=()):
    x = f"{ind}<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
    if t != 'jar': x += f"<type>{t}</type>"
    if scope and scope != 'compile': x += f"<scope>{scope}</scope>"
    if excl: x += "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
    elif groups: x += "<exclusions>" + "".join(f"<exclusion><groupId>{eg}</groupId><artifactId>*</artifactId></exclusion>" for eg in sorted(groups)) + "</exclusions>"
    return x + "</dependency>"

NS = '{http://maven.apache.org/POM/4.0.0}'
pins = {}   # g:a -> version
dropped = set()  # groupIds matched by a "!regex" line, excluded from every root
for (g, a, v, t, s) in roots:
    pins[f"{g}:{a}"] = v
work = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'target', 'flatten')
os.makedirs(work, exist_ok=True)
line_re = re.compile(r'^[| +\\-]*\(?([^:\s()]+):([^:\s]+):([^:\s]+):(?:([^:\s]+):)?([^:\s]+):(compile|runtime|test|provided|system|import)')
for it in range(200):
    mg = []
    for ga, v in sorted(pins.items()):
        g, a = ga.split(':')
        mg.append(dep(g, a, v, 'jar')); mg.append(dep(g, a, v, 'aar'))
    ds = [dep(g, a, v, t, s, groups=dropped) for (g, a, v, t, s) in roots]
    pom = f"""<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>flatten</groupId><artifactId>flatten</artifactId><version>0</version>
<repositories><repository><id>project-stubs</id><url>{STUBS}</url></repository></repositories>
<dependencyManagement><dependencies>
{chr(10).join(mg)}
</dependencies></dependencyManagement>
<dependencies>
{chr(10).join(ds)}
</dependencies></project>"""
    open(os.path.join(work, 'pom.xml'), 'w').write(pom)
    r = subprocess.run([MVN, '-B', '-f', os.path.join(work, 'pom.xml'),
                        'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree', '-Dverbose',
                        '-DoutputFile=' + os.path.join(work, 'tree.txt')] +
                       (['-Dmaven.repo.local=' + M2] if 'M2_REPO' in os.environ else []),
                       capture_output=True, text=True)
    pom_warnings = sorted(set(re.findall(r'The POM for \S+ is (?:invalid|missing)[^\n]*', r.stdout)))
    if r.returncode != 0:
        msg = re.sub(r'\x1b\[[0-9;]*m', '', r.stdout + r.stderr)
        nv = re.search(r'No versions available for ([^:\s]+):([^:\s]+):[^:\s]+:\[', msg)
        if nv:
            # A strict range such as [1.5.0] that the repository cannot satisfy (the mirror lacks
            # that version): pin the artifact to the highest version already chosen for its group.
            g, a = nv.group(1), nv.group(2)
            same = [v for ga, v in pins.items() if ga.split(':')[0] == g]
            if not same:
                sys.stderr.write(msg); sys.exit(1)
            pins[f"{g}:{a}"] = max(same, key=vkey)
            sys.stderr.write(f"iteration {it}: {g}:{a} range not available, pinned {pins[g + ':' + a]}\n")
            continue
        m = re.search(r'Could not resolve version conflict among (.*)', msg)
        if not m:
            sys.stderr.write(msg); sys.exit(1)
        for chain in m.group(1).split(', '):
            last = chain.split(' -> ')[-1].strip('[] ')
            mm = re.match(r'([^:]+):([^:]+):([^:]+):\[?([^,\]]+)', last)
            if mm:
                ga = f"{mm.group(1)}:{mm.group(2)}"
                if ga not in pins or vkey(mm.group(4)) > vkey(pins[ga]):
                    pins[ga] = mm.group(4)
        sys.stderr.write(f"iteration {it}: version conflict, pins={len(pins)}\n")
        continue
    seen = {}     # g:a -> set(versions)
    scope_of = {} # g:a -> 'compile' if under a main root
    cur_root_scope = None
    for ln in open(os.path.join(work, 'tree.txt')).read().splitlines()[1:]:
        m = line_re.match(ln)
        if not m: continue
        g, a, t, cls, v, sc = m.groups()
        v = v.strip('[]')
        ga = f"{g}:{a}"
        depth = (len(ln) - len(ln.lstrip('|+\\- '))) // 3
        if depth == 1:
            cur_root_scope = 'test' if sc == 'test' else 'compile'
        seen.setdefault(ga, set()).add(v)
        mm = re.search(r'version managed from \[?([^;\],)]+)', ln)
        if mm: seen[ga].add(mm.group(1).strip())
        if cur_root_scope == 'compile': scope_of[ga] = 'compile'
        else: scope_of.setdefault(ga, 'test')
    # Gradle publishes its version constraints (e.g. "all lifecycle-* artifacts move together")
    # as <dependencyManagement> in the POM; Maven ignores them, Gradle obeys them. Obey them.
    for ga in list(seen):
        g, a = ga.split(':')
        for v in list(seen[ga]):
            try:
                rt = ET.parse(os.path.join(M2, *g.split('.'), a, v, f"{a}-{v}.pom")).getroot()
            except Exception:
                continue
            dm = rt.find(NS + 'dependencyManagement')
            if dm is None: continue
            for d in dm.iter(NS + 'dependency'):
                cg, ca, cv = d.findtext(NS + 'groupId'), d.findtext(NS + 'artifactId'), (d.findtext(NS + 'version') or '').strip('[]')
                if d.findtext(NS + 'scope') == 'import' or not cv or '$' in cv: continue
                if f"{cg}:{ca}" in seen:
                    seen[f"{cg}:{ca}"].add(cv)
    changed = False
    for ga in list(seen):
        g = ga.split(':')[0]
        if any(r.fullmatch(g) for r in drop) and g not in dropped:
            # Kotlin-multiplatform libraries (e.g. sh.calvin.reorderable) depend on JetBrains Compose
            # roots; Gradle metadata redirects those to androidx.compose on Android, a POM cannot.
            dropped.add(g); changed = True
    for ga in [x for x in seen if x.split(':')[0] in dropped]:
        del seen[ga]
    for ga, vs in seen.items():
        best = max(vs | ({pins[ga]} if ga in pins else set()), key=vkey)
        if any(ga == f"{g}:{a}" for (g, a, *_ ) in roots):
            best = pins[ga]  # roots are authoritative
        if pins.get(ga) != best:
            pins[ga] = best; changed = True
    sys.stderr.write(f"iteration {it}: {len(seen)} artifacts, changed={changed}\n")
    if not changed: break

def pom_of(g, a, v):
    p = os.path.join(M2, *g.split('.'), a, v, f"{a}-{v}.pom")
    return ET.parse(p).getroot()

out = []
for ga in sorted(seen):
    g, a = ga.split(':'); v = pins[ga]
    try:
        root = pom_of(g, a, v)
    except Exception as e:
        sys.stderr.write(f"no pom for {ga}:{v}: {e}\n"); continue
    pk = root.findtext(NS + 'packaging') or 'jar'
    if pk == 'pom': continue
    # Kotlin-multiplatform "root" modules only point at their -android / -jvm variant.
    deps = [(d.findtext(NS + 'groupId'), d.findtext(NS + 'artifactId')) for d in root.iter(NS + 'dependency')]
    if any(dg == g and da in (a + '-android', a + '-jvm') for dg, da in deps):
        continue
    out.append(dep(g, a, v, 'aar' if pk == 'aar' else 'jar', scope_of.get(ga, 'compile'), excl=True))
for w in pom_warnings:
    # An invalid POM loses ALL its dependencies silently (e.g. a BOM it imports has no versions).
    sys.stderr.write("WARNING: " + w + "\n")
block = '\n'.join(out)
if WRITE:
    pom = open(WRITE).read()
    start = pom.index('\n', pom.index('<!-- BEGIN GENERATED')) + 1
    end = pom.rindex('\n', 0, pom.index('<!-- END GENERATED')) + 1
    open(WRITE, 'w').write(pom[:start] + block + '\n' + pom[end:])
    sys.stderr.write(f"{len(out)} dependencies written to {WRITE}\n")
else:
    print(block)
    sys.stderr.write(f"{len(out)} dependencies\n")
