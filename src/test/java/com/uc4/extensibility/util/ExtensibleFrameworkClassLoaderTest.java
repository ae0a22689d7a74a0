/*
 * Builds deploy packages as in-memory zips and checks what ExtensibleFrameworkClassLoader reads
 * from them. It covers the script name and required framework version from components.xml, the
 * Groovy source, and messages in XML or key=value form. It also covers build info extended with
 * lib jar manifests, GUI panels, and classes stored at the package root or inside lib jars. The
 * nested classes supply real bytecode that the loader defines again as its own classes.
 */
package com.uc4.extensibility.util;

import static org.junit.Assert.*;

import com.uc4.be.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;

public class ExtensibleFrameworkClassLoaderTest {

    /** Classes whose bytes go into the test packages; the loader defines its own copies. */
    public static class InLib {}
    /**
     * Implementing Runnable lets getSubClasses(Runnable.class) pick it out.
     */
    public static class InPackage implements Runnable { public void run() {} }
    /**
     * Its superclass InLib is packed only into the lib jar, so defining OfLib needs the loader to
     * resolve classes from that jar.
     */
    public static class OfLib extends InLib {}

    /**
     * A properties file in the XML format. EMPTY has no text, and the loader leaves it out of its
     * result.
     */
    private static final String XML_MESSAGES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
            + "<properties><entry key=\"GREETING_en\">Hello</entry><entry key=\"EMPTY\"></entry></properties>";

    /** A zip of name/content pairs, in order; content is a String or byte[]. */
    static byte[] zip(ZipOutputStream out, ByteArrayOutputStream bytes, Object... entries) throws Exception {
        // Entries alternate name and content, so i steps by 2. Strings are written as UTF-8 bytes.
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry((String) entries[i]));
            Object c = entries[i + 1];
            out.write(c instanceof String ? ((String) c).getBytes("UTF-8") : (byte[]) c);
        }
        // Closing writes the zip's central directory, so the bytes are complete only afterwards.
        // out must write into bytes.
        out.close();
        return bytes.toByteArray();
    }

    public static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        return zip(new ZipOutputStream(bytes), bytes, entries);
    }

    /**
     * Reads the class file that lies next to c. For these nested classes, the part after the last
     * dot is Outer$Inner, which matches the file name.
     */
    static byte[] classBytes(Class c) throws Exception {
        return c.getResourceAsStream(c.getName().substring(c.getName().lastIndexOf('.') + 1) + ".class").readAllBytes();
    }

    /**
     * Zip path of the class, for example
     * com/uc4/extensibility/util/ExtensibleFrameworkClassLoaderTest$InLib.class.
     */
    static String classEntry(Class c) {
        return c.getName().replace('.', '/') + ".class";
    }

    /**
     * A null version leaves the attribute out; the loader then reports 0.
     */
    static String componentsXml(String version) {
        return "<components" + (version == null ? "" : " version=\"" + version + '"') + "><component technicalName=\"Pkg\" type=\"AGENT\">"
                + "<subComponent technicalName=\"Run\"/></component></components>";
    }

    @After
    public void removeUnpackedJars() {
        // Deletes the inner_jarfiles folder in the working directory after each test, so nothing a
        // test left there reaches the next one.
        FileUtil.deleteDirectory(new File("inner_jarfiles"));
    }

    @Test
    public void readsDeployPackage() throws Exception {
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().putValue("Implementation-Title", "libtitle");
        ByteArrayOutputStream jarBytes = new ByteArrayOutputStream();
        // The library jar carries a manifest with Implementation-Title, which later shows up in
        // getBuildInfo.
        byte[] jar = zip(new JarOutputStream(jarBytes, mf), jarBytes, classEntry(InLib.class), classBytes(InLib.class));

        ExtensibleFrameworkClassLoader loader = new ExtensibleFrameworkClassLoader(zip(
                "components.xml", componentsXml("1.0"),
                "groovy.script", "new Object()",
                "message.properties", XML_MESSAGES,
                "BuildInfo.txt", "build 7",
                "lib/dep.jar", jar,
                "gui/Run.xml", "<panel/>",
                // at the package root: a resource, and a class whose superclass is in lib/
                "img/x.png", "not a class",
                classEntry(OfLib.class), classBytes(OfLib.class)));

        assertEquals("Pkg", loader.getGroovyScriptObj().scriptName);
        assertEquals("1.0", loader.getRequiredFwVersion());
        assertEquals("new Object()", loader.getGroovySource());
        Properties messages = loader.getMessageProperties();
        assertEquals("Hello", messages.getProperty("GREETING_en"));
        assertFalse(messages.containsKey("EMPTY"));
        // Build info starts with the BuildInfo.txt text, followed by a jar line for lib/dep.jar
        // and that jar's manifest attributes.
        assertTrue(loader.getBuildInfo(), loader.getBuildInfo().startsWith("build 7\njar : lib/dep.jar"));
        assertTrue(loader.getBuildInfo().contains("Implementation-Title : libtitle"));
        assertArrayEquals(new String[] {"Run.xml", "<panel/>"}, loader.getGuiPanels()[0]);

        // getSubClasses of Object finds OfLib at the package root, and defining it resolves its
        // superclass from lib/dep.jar.
        Class[] ofLib = loader.getSubClasses(Object.class);
        Class lib = loader.loadClass(InLib.class.getName());
        assertSame(loader, lib.getClassLoader());
        // The loader's InLib is a different class from the test's own, and it is the one that
        // OfLib extends.
        assertNotSame(InLib.class, lib);
        assertSame(lib, ofLib[0].getSuperclass());
    }

    @Test
    public void noVersionKeyValueMessagesAndClassStoredInPackage() throws Exception {
        ExtensibleFrameworkClassLoader loader = new ExtensibleFrameworkClassLoader(zip(
                "components.xml", componentsXml(null),
                "groovy.script", "",
                "message.properties", "GREETING_en=Hi\nGREETING_de=Hallo\n",
                "img/x.png", "not a class",
                classEntry(InPackage.class), classBytes(InPackage.class)));
        assertEquals("0", loader.getRequiredFwVersion());
        assertEquals("Hallo", loader.getMessageProperties().getProperty("GREETING_de"));
        // This package has no lib/dep.jar, so its length is 0.
        assertEquals(0, loader.getExternalJarFileLength("lib/dep.jar"));

        Class c = loader.loadClass(InPackage.class.getName());
        assertSame(loader, c.getClassLoader());
        // A second loadClass returns the same class rather than defining it again.
        assertSame(c, loader.loadClass(InPackage.class.getName()));
        // entries that are not classes are skipped
        assertArrayEquals(new Class[] {c}, loader.getSubClasses(Runnable.class));
    }

    @Test
    public void refusesUnparsableOrNewerRequiredVersion() throws Exception {
        // one.two cannot be parsed and 1.0.1 is refused. Both must raise InvalidRAVersionException
        // carrying the version text as given.
        for (String version : new String[] {"one.two", "1.0.1"}) {
            try {
                new ExtensibleFrameworkClassLoader(zip("components.xml", componentsXml(version)));
                fail(version);
            } catch (InvalidRAVersionException e) {
                assertEquals(version, e.getRequiredFrameworkVersion());
            }
        }
        // 0.9.5 against 1.0.0-b7 checks out true, so the -b7 suffix does not stop the comparison.
        assertTrue(ExtensibleFrameworkClassLoader.checkFwVersions("0.9.5", "1.0.0-b7"));
    }
}
