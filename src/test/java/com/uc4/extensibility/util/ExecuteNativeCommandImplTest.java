/*
 * Runs shell commands through ExecuteNativeCommandImpl and checks exit codes, captured stdout and
 * stderr, environment set-up, and output written to files. The constructor takes the command, a
 * second string (null or sh in these tests), lines for stdin, and stdout and stderr file paths or
 * null. executeCommand returns the exit code, after which getStdout and getStderr hold the
 * captured text.
 */
package com.uc4.extensibility.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.uc4.be.util.FileUtil;

public class ExecuteNativeCommandImplTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runsCommandAndStdinLinesInAShell() throws Exception
    {
        // The stdin lines run in the same shell after the command, so their output follows out,
        // and the last line, (exit 3), sets the exit code. The seq line produces 20000 numbers
        // internally, of which only the last reaches stdout.
        ExecuteNativeCommandImpl cmd = new ExecuteNativeCommandImpl("echo out; echo err 1>&2", null,
                new String[] { "seq 1 20000 | tail -n 1\n", "(exit 3)\n" }, null, null);
        assertEquals(3, cmd.executeCommand());
        assertEquals("out\n20000\n", cmd.getStdout());
        assertEquals("err\n", cmd.getStderr());
    }

    @Test
    public void outputIsCompleteWhenTheCommandReturns() throws Exception
    {
        // The readers are joined before executeCommand returns, so long output is never cut.
        for (int i = 0; i < 50; i++)
        {
            // 3000 lines, run 50 times, so output cut short by stopping the readers too early
            // would show up.
            ExecuteNativeCommandImpl cmd = new ExecuteNativeCommandImpl("seq 1 3000", null, null, null, null);
            assertEquals(0, cmd.executeCommand());
            assertTrue(cmd.getStdout().endsWith("\n2999\n3000\n"));
        }
    }

    @Test
    public void variablesComeFromTheSourcedFileThenAddedThenSourceVariables() throws Exception
    {
        // The sourced file's folder name holds a blank.
        File source = new File(tmp.newFolder("a b"), "source.sh");
        FileUtil.writeFile("export FROM_SOURCE=sourced\nexport BOTH=first\n", source);
        // Later assignments win: BOTH is first from the sourced file and second from
        // addEnvVariable, while EXTRA comes through setSourceVariable.
        ExecuteNativeCommandImpl cmd = new ExecuteNativeCommandImpl(
                "echo $FROM_SOURCE $ADDED $BOTH $EXTRA", "sh ", null, null, null);
        cmd.setSourceFile(source.getPath());
        cmd.addEnvVariable("ADDED=added");
        cmd.addEnvVariable("BOTH=second");
        cmd.setSourceVariable(new String[] { "EXTRA=extra" });
        assertEquals(0, cmd.executeCommand());
        assertEquals("sourced added second extra\n", cmd.getStdout());
        assertTrue(Arrays.asList(cmd.getSourceFileEnvStringArray()).contains("FROM_SOURCE=sourced"));
        // The temporary script is removed again.
        assertEquals(0, new File(".").list((dir, name) -> name.matches("tmp\\d+\\.bat")).length);
    }

    @Test
    public void outputGoesToFiles() throws Exception
    {
        File out = new File(tmp.getRoot(), "out.txt"), err = new File(tmp.getRoot(), "err.txt");
        ExecuteNativeCommandImpl cmd = new ExecuteNativeCommandImpl("printf 'a\\r\\nb'; echo bad 1>&2; (exit 1)",
                null, null, out.getPath(), err.getPath());
        assertEquals(1, cmd.executeCommand());
        // The file receives the raw bytes, carriage return included. getStdout holds the lines
        // joined by a newline with a final one, so a\r\nb reads back as a and b.
        assertEquals("a\r\nb", FileUtil.getFileChars(out));
        assertEquals("a\nb\n", cmd.getStdout());
        assertEquals("bad\n", cmd.getStderr());
    }
}
