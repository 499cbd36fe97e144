// Runs in 'initialize' (gmavenplus execute resolves test-scope dependencies first).
// For every resolved artifact of type aar:
//   - unpack classes.jar, res/, assets/, AndroidManifest.xml, libs/*.jar to target/aars/<groupId>_<artifactId>/
//   - replace the Maven artifact's file with classes.jar and give it an ArtifactHandler that is
//     "added to class path", so maven-compiler-plugin and surefire see it like a jar
//   - collect "-S <res>" arguments and the AAR manifest packages (for aapt --extra-packages)
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def aarRoot = new File(project.properties['aar.dir'])
def assetsOut = new File(project.build.directory, 'merged-assets')
assetsOut.mkdirs()
new File(project.properties['r.dir']).mkdirs()   // aapt -J needs an existing directory

def handler = new DefaultArtifactHandler('aar')
handler.extension = 'aar'
handler.language = 'java'
handler.addedToClasspath = true

def resArgs = []
def packages = new LinkedHashSet<String>()
int count = 0
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File aar = a.file
    if (aar.name.endsWith('.jar')) return   // already converted (e.g. second execution)
    File out = new File(aarRoot, "${a.groupId}_${a.artifactId}")
    File stamp = new File(out, '.stamp')
    if (!stamp.exists() || stamp.lastModified() < aar.lastModified()) {
        out.deleteDir(); out.mkdirs()
        new ZipFile(aar).withCloseable { zip ->
            zip.entries().each { e ->
                if (e.directory) return
                def n = e.name
                if (n == 'classes.jar' || n == 'AndroidManifest.xml' || n.startsWith('res/') ||
                        n.startsWith('assets/') || (n.startsWith('libs/') && n.endsWith('.jar'))) {
                    File f = new File(out, n); f.parentFile.mkdirs()
                    zip.getInputStream(e).withCloseable { i -> f.withOutputStream { o -> o << i } }
                }
            }
        }
        stamp.text = aar.path
    }
    File classes = new File(out, 'classes.jar')
    if (!classes.exists()) { log.warn("AAR without classes.jar: ${a}"); return }
    a.file = classes
    a.artifactHandler = handler
    count++
    def libJars = new File(out, 'libs').listFiles()
    if (libJars) log.warn("AAR ${a} has libs/*.jar not on the class path: ${libJars*.name}")
    // resources (only main/compile-side AARs go into the app's resource table)
    // androidx.* resources clash with the support library's (aapt: "Attribute ... already defined
    // with incompatible format"), so androidx AARs (brought by easypermissions 3) give classes only.
    def skipRes = (project.properties['aapt.skipResGroupPrefixes'] ?: '').split(',').findAll { it }
    if (a.scope in ['compile', 'runtime', 'provided'] && !skipRes.any { a.groupId.startsWith(it) }) {
        File res = new File(out, 'res')
        if (res.isDirectory() && res.list().length > 0) {
            resArgs << '-S' << res.path
            def pkg = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(out, 'AndroidManifest.xml')).documentElement.getAttribute('package')
            packages << pkg
        }
        File assets = new File(out, 'assets')
        if (assets.isDirectory()) {
            assets.eachFileRecurse(groovy.io.FileType.FILES) { f ->
                File t = new File(assetsOut, assets.toPath().relativize(f.toPath()).toString())
                t.parentFile.mkdirs(); t.bytes = f.bytes
            }
        }
    }
}
// the app's own assets win over the libraries' (copied last)
File appAssets = new File(project.basedir, 'src/main/assets')
if (appAssets.isDirectory()) {
    appAssets.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        File t = new File(assetsOut, appAssets.toPath().relativize(f.toPath()).toString())
        t.parentFile.mkdirs(); t.bytes = f.bytes
    }
}
packages.remove(project.properties['android.package'])
def extra = ([project.properties['android.ownExtraPackages']] + packages).findAll { it }.join(':')
project.properties['aapt.libArgs'] = resArgs.join(' ')
project.properties['aapt.extraPackages'] = extra
log.info("AARs put on class path: ${count}; res dirs: ${resArgs.size() / 2}; extra R packages: ${extra}")
