/*
 * Tests two MakeAXIS2Service helpers on files in a JUnit temporary folder. The first test writes a
 * class shaped like a generated stub, with 250 map puts in populateFaults. makeStubNotSoLarge
 * rewrites that file in place, and the test checks the split text, then compiles and loads the
 * result to prove that all 250 entries survive. The second test zips a small folder tree and
 * checks each entry's name, content and storage method.
 */
package com.uc4.extensibility.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.uc4.be.util.FileUtil;

public class MakeAXIS2ServiceTest
{
    /**
     * Each test gets a fresh root that JUnit deletes afterwards, so the compiled BigStub.class is
     * removed with it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void splitsPopulateFaultsIntoMethodsOfAHundredLines() throws Exception
    {
        // Shaped like a generated stub: a blank line follows the populateFaults header.
        StringBuilder src = new StringBuilder("public class BigStub {\n"
                + "    public java.util.Map<String, String> faultExceptionNameMap = new java.util.HashMap<>();\n\n"
                + "    public BigStub() {\n        populateFaults();\n    }\n\n"
                + "    private void populateFaults(){\n\n");
        // 250 puts in chunks of 100 give three methods: f0-f99, f100-f199 and f200-f249. The
        // asserts below check that count and the chunk boundaries.
        for (int i = 0; i < 250; i++)
            src.append("        faultExceptionNameMap.put(\"f" + i + "\", \"F" + i + "\");\n");
        src.append("    }\n}\n");
        File stub = new File(tmp.getRoot(), "BigStub.java");
        FileUtil.writeFile(src.toString(), stub);

        // The file is rewritten under the same path, so it is read back from stub.
        MakeAXIS2Service.makeStubNotSoLarge(stub.getPath());

        String out = FileUtil.getFileChars(stub);
        // The old header keeps its name and only calls populateFaults1 to populateFaults3, each
        // indented by three spaces. Each new method starts with no indentation.
        assertEquals(true, out.contains("private void populateFaults(){\n   populateFaults1();\n   populateFaults2();\n"
                + "   populateFaults3();\n}\nprivate void populateFaults1(){\nfaultExceptionNameMap.put(\"f0\""));
        // F99 ends the first chunk and f100 opens the second, which pins the chunk size at exactly
        // 100.
        assertEquals(true, out.contains("\"F99\");\n}\nprivate void populateFaults2(){\nfaultExceptionNameMap.put(\"f100\""));
        // A fourth method would mean the chunks held fewer than 100 lines.
        assertEquals(false, out.contains("populateFaults4"));
        // The rewritten stub compiles and still fills every fault.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, stub.getPath()));
        // A null parent loader leaves only the bootstrap loader above it, so BigStub can come only
        // from the temp folder.
        try (URLClassLoader l = new URLClassLoader(new URL[] { tmp.getRoot().toURI().toURL() }, null))
        {
            // The constructor calls populateFaults, which must now reach every populateFaultsN.
            Object o = l.loadClass("BigStub").getConstructor().newInstance();
            // 250 distinct keys show that no put was lost or duplicated across chunks.
            assertEquals(250, ((Map) o.getClass().getField("faultExceptionNameMap").get(o)).size());
        }
    }

    @Test
    public void zipsAFolderStoredWithoutSourcesAndSwapFiles() throws Exception
    {
        // The tree holds a class file in a subfolder and a text file, which must be zipped, plus a
        // .java and a .swp, which must not.
        File dir = tmp.newFolder("svc");
        new File(dir, "a").mkdir();
        FileUtil.writeFile("class bytes", new File(dir, "a/x.class"));
        FileUtil.writeFile("text", new File(dir, "b.txt"));
        FileUtil.writeFile("", new File(dir, "c.java"));
        FileUtil.writeFile("", new File(dir, "d.swp"));
        File zip = new File(tmp.getRoot(), "svc.aar");
        try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zip)))
        {
            // The absolute folder path is passed as the base that entry names are made relative
            // to.
            MakeAXIS2Service.zip(zout, dir, dir.getAbsolutePath());
        }
        // TreeMap sorts entries by name, so the toString below has a fixed order.
        Map entries = new TreeMap();
        try (ZipFile zf = new ZipFile(zip))
        {
            for (ZipEntry e : java.util.Collections.list(zf.entries()))
            {
                // STORED means the entry was written without compression.
                assertEquals(ZipEntry.STORED, e.getMethod());
                entries.put(e.getName(), new String(zf.getInputStream(e).readAllBytes()));
            }
        }
        // Only x.class and b.txt remain, named relative to svc with a forward slash, and there is
        // no separate entry for folder a.
        assertEquals("{a/x.class=class bytes, b.txt=text}", entries.toString());
    }
}
