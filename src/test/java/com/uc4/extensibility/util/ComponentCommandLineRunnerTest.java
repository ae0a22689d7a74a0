/*
 * Starts ComponentCommandLineRunner in a separate JVM against a jar built from the sample package
 * files, and captures its combined output lines and exit code. One test runs the sample module
 * with prompts, then checks the order of the job log and the file the module writes. The other
 * test asks the module to fail and checks the exit code and the marked script listing.
 */
package com.uc4.extensibility.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComponentCommandLineRunnerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the sample package (example/sample) in a child java, as a user starts the runner. */
    private int run(List<String> log, String... args) throws Exception {
        List<Object> entries = new ArrayList<>();
        for (String name : new String[] {"components.xml", "groovy.script", "message.properties", "BuildInfo.txt"}) {
            entries.add(name);
            entries.add(Files.readAllBytes(Path.of("example/sample", name)));
        }
        File jar = tmp.newFile("sample.jar");
        Files.write(jar.toPath(), ExtensibleFrameworkClassLoaderTest.zip(entries.toArray()));
        // The child uses this JVM's java executable and class path, with jdk.internal.loader
        // exported to unnamed modules. Fixed options select the jar, the run type HelloModule and
        // the temporary folder as output directory, and the extra arguments follow.
        List<String> cmd = new ArrayList<>(Arrays.asList(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-exports", "java.base/jdk.internal.loader=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
                ComponentCommandLineRunner.class.getName(), "-archive", jar.getPath(), "-runType", "HelloModule",
                "-outputDirectory", tmp.getRoot().getPath()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so a child that fills its pipe is not left
        // blocked. stderr is merged in, and the text is split on any line break.
        log.addAll(Arrays.asList(new String(p.getInputStream().readAllBytes()).split("\\R")));
        return p.waitFor();
    }

    /**
     * Returns the index of the first line containing part, or -1 when no line contains it.
     */
    private static int indexOf(List<String> log, String part) {
        for (int i = 0; i < log.size(); i++)
            if (log.get(i).contains(part))
                return i;
        return -1;
    }

    @Test
    public void runsSamplePackage() throws Exception {
        List<String> log = new ArrayList<>();
        // The extra options arrive as the prompt x = y and as run id 77, which appears in the Job
        // 77 FINISHED line.
        int exit = run(log, "-x", "y", "-runId", "77");
        assertEquals(String.join("\n", log), 0, exit);
        int start = indexOf(log, " Start of job log ");
        assertTrue(String.join("\n", log), start >= 0);
        assertTrue(start < indexOf(log, "prompt x = y"));
        assertTrue(indexOf(log, "prompt x = y") < indexOf(log, "wrote "));
        assertTrue(indexOf(log, "Job 77 FINISHED") < indexOf(log, " End of job log "));
        assertTrue(Files.readAllLines(tmp.getRoot().toPath().resolve("hello.txt")).contains("x=y"));
    }

    @Test
    public void failingModuleEndsFailedWithMarkedListing() throws Exception {
        List<String> log = new ArrayList<>();
        int exit = run(log, "-fail", "yes");
        assertEquals(String.join("\n", log), 1, exit);
        // The FAILED line must come after the end-of-log line.
        assertTrue(indexOf(log, " FAILED") > indexOf(log, " End of job log "));
        // The listing marks the script line that threw with this exact banner, and the line after
        // it, with indentation trimmed, must be the throw statement.
        int label = log.indexOf("+++++++++++++++++++++++++++++++++++++++++ Runtime Exception +++++++++++++++++++++++++++++++++++++++++");
        assertTrue(String.join("\n", log), label > indexOf(log, " Start of groovy script listing "));
        assertEquals("throw new IllegalStateException(\"failing as asked: ${params.fail}\")", log.get(label + 1).trim());
        assertTrue(indexOf(log, " End of groovy script listing ") > label);
    }
}
