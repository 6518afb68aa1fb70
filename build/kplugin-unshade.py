# The published kotlin-parcelize-compiler is built for kotlin-compiler-embeddable (IntelliJ classes
# relocated under org.jetbrains.kotlin.com.intellij), but kotlin-maven-plugin runs kotlin-compiler,
# whose IntelliJ classes stay under com.intellij: the plugin then fails (NoClassDefFoundError) as soon
# as it reports a diagnostic. This points the class files' constant pools back at com.intellij, in place.
# Usage: python3 build/kplugin-unshade.py target/kplugins/kotlin-parcelize-compiler-<version>.jar
import sys, zipfile, struct
A=b'org/jetbrains/kotlin/com/intellij'; B=b'com/intellij'
A2=b'org.jetbrains.kotlin.com.intellij'; B2=b'com.intellij'
def fix(data):
    if data[:4]!=b'\xca\xfe\xba\xbe': return data
    n=struct.unpack('>H',data[8:10])[0]; i=10; out=[data[:10]]; k=1
    while k<n:
        t=data[i]
        if t==1:
            l=struct.unpack('>H',data[i+1:i+3])[0]; s=data[i+3:i+3+l].replace(A,B).replace(A2,B2)
            out.append(b'\x01'+struct.pack('>H',len(s))+s); i+=3+l
        else:
            sz={3:5,4:5,5:9,6:9,7:3,8:3,9:5,10:5,11:5,12:5,15:4,16:3,17:5,18:5,19:3,20:3}[t]
            out.append(data[i:i+sz]); i+=sz
            if t in (5,6): k+=1
        k+=1
    out.append(data[i:]); return b''.join(out)
jar=sys.argv[1]
with zipfile.ZipFile(jar) as zi: entries=[(e,zi.read(e)) for e in zi.infolist()]
with zipfile.ZipFile(jar,'w',zipfile.ZIP_DEFLATED) as zo:
    for e,d in entries: zo.writestr(e,fix(d) if e.filename.endswith('.class') else d)
