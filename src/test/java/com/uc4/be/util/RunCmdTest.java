/*
 * Tests RunCmd running a shell script through sh and returning its exit code, with stdout and
 * stderr captured in full into the given buffers.
 */
package com.uc4.be.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RunCmdTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void collectsExitCodeAndCompleteOutput() throws Exception
    {
        File script = tmp.newFile("job.sh");
        // The script writes to both streams and prints 3000 numbered lines, so output that is lost
        // or cut short shows up in the start and end checks.
        FileUtil.writeFile("echo out\necho err 1>&2\nseq 1 3000\nexit 4\n", script);
        // Repeated 50 times so that output lost only on some runs still fails the test.
        for (int i = 0; i < 50; i++)
        {
            StringBuffer out = new StringBuffer(), err = new StringBuffer();
            assertEquals(4, RunCmd.runCmd("sh " + script.getPath(), out, err));
            assertTrue(out.toString().startsWith("out\n1\n") && out.toString().endsWith("\n3000\n"));
            assertEquals("err\n", err.toString());
        }
        // The overload without buffers still returns the exit code 4.
        assertEquals(4, RunCmd.runCmd("sh " + script.getPath()));
    }

    @Test
    public void aCommandThatCannotStartGivesMinusOne()
    {
        // A program that cannot start gives -1 from both overloads.
        assertEquals(-1, RunCmd.runCmd("/no/such/program", new StringBuffer(), new StringBuffer()));
        assertEquals(-1, RunCmd.runCmd("/no/such/program"));
    }
}
