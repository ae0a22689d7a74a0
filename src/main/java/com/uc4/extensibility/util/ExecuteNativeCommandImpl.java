/*
 * Runs a command by starting a shell process and writing the command, any stdin entries and a
 * final "exit" to that shell's stdin, while two threads copy the shell's stdout and stderr to
 * files or to in-memory buffers. executeCommand picks the platform, and can first run a source
 * file through a temporary script whose printed environment becomes environment entries. Those
 * entries are merged with variables added through addEnvVariable and setSourceVariable into the
 * environment handed to exec. getStdout and getStderr read back what was captured, so they belong
 * after executeCommand, which creates the streams. getSourceFileEnvStringArray exposes the entries
 * gathered from the source file.
 */
package com.uc4.extensibility.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Executes commands on the native system.
 */
public class ExecuteNativeCommandImpl
{
    private String commandToExecute;

    private String commandPrefix;

    /**
     * Set to true by executeCommand when the working directory path holds a backslash, and never
     * set back to false.
     */
    private boolean isWindows;

    /**
     * Created by executeCommand as a file stream when a stdout file name was given, otherwise as a
     * byte buffer; getStdout checks this type to decide where to read from.
     */
    private OutputStream stdoutStream;

    private OutputStream stderrStream;

    private String stdoutFileName;

    private String stderrFileName;

    /**
     * Stays null until the first addEnvVariable call, which lets buildEnvList tell "nothing added"
     * apart from an empty list.
     */
    private java.util.List envVarsList;

    /**
     * Each element is written to the shell exactly as given, with no newline appended, so callers
     * must supply their own line ends.
     */
    private String[] stdinArr;

    private String sourceFile;

    private String[] sourceVariable;

    private java.util.List sourceFileStringArrayList; // keep list of source file
                                                      // env variable settings

    /**
     * Constructor, creates a ExecuteNativeCommandImpl object.
     * 
     * @param cmd
     *            The executable or command.
     * @param commandPrefix
     *            The command prefix the UX command shell
     * @param stdinArr
     *            The stdin elements
     * @param standardOutFileName
     *            The file to redirect stdout to
     * @param standardErrorFileName
     *            The file to redirect stderr to.
     * @throws java.io.IOException
     */
    public ExecuteNativeCommandImpl(String cmd, String commandPrefix, String[] stdinArr, String standardOutFileName,
            String standardErrorFileName) throws IOException
    {
        super();
        commandToExecute = cmd;
        this.commandPrefix = commandPrefix;
        this.stdinArr = stdinArr;
        stdoutFileName = standardOutFileName;
        stderrFileName = standardErrorFileName;
        Util.dbgMsg(this, 1, "ExecuteNativeCommandImpl" + cmd + " " + commandPrefix);
    }

    /**
     * Add a environment variable.
     * 
     * @param variable the variable
     */
    public void addEnvVariable(String variable)
    {
        // Created on first use, so with no variables, no source file and no source variables the
        // environment stays null and the child process inherits this process's environment.
        if (envVarsList == null)
            envVarsList = new ArrayList();
        envVarsList.add(variable);
    }

    /**
     * Set the source file name
     * 
     * @param sourceFile
     *            The source file
     */
    public void setSourceFile(String sourceFile)
    {
        this.sourceFile = sourceFile;
    }

    /**
     * Set the source variables
     * 
     * @param sourceVariable
     *            The source variables
     */
    public void setSourceVariable(String[] sourceVariable)
    {
        this.sourceVariable = sourceVariable;
    }

    /**
     * Execute the command.
     * 
     * @return The return code of the process.
     * @throws java.io.IOException
     */
    @SuppressWarnings("deprecation")
	public int executeCommand() throws java.io.IOException
    {
        // Platform detection: a backslash in the absolute path of "." is taken as Windows.
        File file = new File(".");
        if (file.getAbsoluteFile().toString().indexOf("\\") != -1)
        {
            isWindows = true;
        }
        String cmdPrefix = "sh ";
        if (isWindows)
        {
            cmdPrefix = "cmd ";
        }
        // A caller-supplied prefix wins over the default; on Windows it only affects how the
        // source file is run, since the main process is always started as "cmd".
        if (commandPrefix != null)
        {
            cmdPrefix = commandPrefix;
        }
        if (sourceFile != null)
        {
            sourceFileStringArrayList = sourceFile(cmdPrefix, sourceFile, isWindows);
        }

        // Order in the resulting array is sourced entries first, then added variables, then source
        // variables.
        final String[] envs = buildEnvList(sourceFileStringArrayList, envVarsList, sourceVariable);

        // make sure no environment "key=value" are left empty, this would make
        // linux choke during the exec call..
        if (envs != null)
        {
            for (  int i = 0; i < envs.length; i++)
            {
                if ((envs[i] == null) || (envs[i].length() == 0))
                {
                    // An empty or null slot is replaced by a fixed dummy key=value entry instead
                    // of being removed, so the array length stays the same.
                    envs[i] = "SdPlQwEt=x";
                }
            }
        }

        Process process = null;
        if (isWindows)
        {
            process = Runtime.getRuntime().exec("cmd", envs);
        }
        else
        {
            // exec(String) splits the prefix on whitespace, so "sh " starts just "sh" and "cmd /c
            // " starts "cmd" with the argument "/c".
            process = Runtime.getRuntime().exec(cmdPrefix, envs);
        }
        final Process commandProcess = process;

        // Thread to collect stdout
        if (stdoutFileName != null)
        {
            // Opening the file truncates any earlier content, so each executeCommand call
            // overwrites the previous output file.
            stdoutStream = new FileOutputStream(stdoutFileName);
        }
        else
        {
            stdoutStream = new ByteArrayOutputStream();
        }
        // The output is drained on its own thread while the command is being fed, so the child
        // cannot stall on a full pipe before waitFor is reached.
        Thread outReader = new Thread(new Runnable()
        {
            @Override
			public void run()
            {
                try
                {
                    byte[] ar = new byte[80];
                    int ret = 0;
                    while ((ret = commandProcess.getInputStream().read(ar)) != -1)
                    {
                        stdoutStream.write(ar, 0, ret);
                    }
                }
                catch (Exception e)
                {
                    try
                    {
                        // Only file streams are closed; a byte buffer is left as it is so
                        // getStdout can still read it.
                        commandProcess.getInputStream().close();
                        if (stdoutStream instanceof FileOutputStream)
                            stdoutStream.close();
                    }
                    catch (Exception ee)
                    {
                    }
                }
                finally
                {
                    try
                    {
                        commandProcess.getInputStream().close();
                        if (stdoutStream instanceof FileOutputStream)
                            stdoutStream.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        });
        outReader.start();

        // Thread to collect stderr
        if (stderrFileName != null)
        {
            stderrStream = new FileOutputStream(stderrFileName);
        }
        else
        {
            stderrStream = new ByteArrayOutputStream();
        }
        // Same draining pattern as for stdout, applied to the error stream and stderrStream.
        Thread errReader = new Thread(new Runnable()
        {
            @Override
			public void run()
            {
                try
                {
                    byte[] ar = new byte[80];
                    int ret = 0;
                    while ((ret = commandProcess.getErrorStream().read(ar)) != -1)
                    {
                        stderrStream.write(ar, 0, ret);
                    }
                }
                catch (Exception e)
                {
                    try
                    {
                        commandProcess.getErrorStream().close();
                        if (stderrStream instanceof FileOutputStream)
                            stderrStream.close();
                    }
                    catch (Exception ee)
                    {
                    }
                }
                finally
                {
                    try
                    {
                        commandProcess.getErrorStream().close();
                        if (stderrStream instanceof FileOutputStream)
                            stderrStream.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        });
        errReader.start();

        // The command is sent as the shell's first input line; the stdin entries follow it and
        // "exit" ends the session.
        commandProcess.getOutputStream().write((commandToExecute + "\n").getBytes());
        commandProcess.getOutputStream().flush();
        if (stdinArr != null)
        {
            for (int x = 0; x < stdinArr.length; x++)
            {
                String s = stdinArr[x];
                commandProcess.getOutputStream().write(s.getBytes());
                commandProcess.getOutputStream().flush();
            }
        }

        commandProcess.getOutputStream().write("exit\n".getBytes());
        commandProcess.getOutputStream().flush();

        // Closing stdin gives the shell end of input even if "exit" was not acted on.
        commandProcess.getOutputStream().close();

        int ret = -1;
        try
        {
            // Joining both readers after waitFor ensures all output has been copied before the
            // streams are read; an interruption is swallowed and ret keeps -1.
            ret = process.waitFor();
            outReader.join();
            errReader.join();
        }
        catch (Exception e)
        {
        }

        // Called after the wait, once the exit code has been taken.
        process.destroy();

        return ret;
    }

    /**
     * Get the stdout.
     * 
     * @return The stdout from all of the commands that have been executed on
     *         this thread
     * @throws java.io.IOException
     */
    public String getStdout() throws IOException
    {
        // The byte buffer exists only when no stdout file name was given; otherwise the output is
        // read back from the file.
        if (stdoutStream instanceof ByteArrayOutputStream)
        {

            // Bytes are decoded with the platform default charset.
            return new String(((ByteArrayOutputStream) stdoutStream).toByteArray());
        }
        else
        {
            return readFile(stdoutFileName);
        }
    }

    /**
     * Get the stderr.
     * 
     * @return The stderr from all of the commands that have been executed on
     *         this thread
     * @throws java.io.IOException
     */
    public String getStderr() throws IOException
    {
        if (stderrStream instanceof ByteArrayOutputStream)
        {

            return new String(((ByteArrayOutputStream) stderrStream).toByteArray());
        }
        else
        {
            return readFile(stderrFileName);
        }
    }

    /**
     * Each line gets a "\n", so line ends become "\n" and the result always ends with one unless
     * the file is empty.
     */
    private String readFile(String name) throws java.io.IOException
    {

        StringBuffer bf = new StringBuffer();
        BufferedReader reader = new BufferedReader(new FileReader(name));
        String line = reader.readLine();
        while (line != null)
        {
            bf.append(line + "\n");
            line = reader.readLine();
        }
        reader.close();
        return bf.toString();
    }

    private static int sourceIncr = 0;

    /**
     * get Source File Env String Array
     * 
     * @return The Env String Array
     */
    public String[] getSourceFileEnvStringArray()
    {

        // With no source file, or before executeCommand ran, an empty array is returned rather
        // than null.
        if (sourceFileStringArrayList == null)
            return new String[0];

        String[] envs = new String[sourceFileStringArrayList.size()];
        for (  int i = 0; i < envs.length; i++)
        {
            envs[i] = (String) sourceFileStringArrayList.get(i);
        }

        return envs;
    }

    /**
     * Shared by all instances; incremented under the class lock so concurrent calls get distinct
     * temporary script names.
     */
    private static int unq = 0;

    private java.util.List sourceFile(String cmdPrefix, String sourceFile, boolean isWindows)
            throws java.io.IOException
    {

        int u = 0;
        synchronized (ExecuteNativeCommandImpl.class)
        {
            u = unq++;
        }

        // The name is "tmp" plus the counter, such as tmp0.bat then tmp1.bat, created in the
        // working directory; the .bat suffix is used on every platform.
        final String tmpSourceFile = "tmp" + u + ".bat";

        java.io.FileWriter file = new java.io.FileWriter(tmpSourceFile);
        File sourceF = new File(sourceFile);
        // The canonical path lets the script find the source file from its own working directory.
        String sFile = sourceF.getCanonicalPath();
        // A prefix starting with "cmd" gets a batch "call". Any other prefix gets ". file", which
        // sources the file into the running shell. The path is quoted, as it may hold blanks. The
        // set/env line that follows prints the resulting environment.
        file.write(cmdPrefix.startsWith("cmd") ? "echo off\ncall \"" + sFile + "\"\n" : ". \"" + sFile + "\"\n");
        // The environment listing is written after the call or source line, so it shows the
        // variables as the source file left them.
        if (isWindows)
            file.write("set\n");
        else
            file.write("env\n");

        file.close();
        try
        {
            // The script is made executable, because on non-Windows it is run as "./tmpN.bat"
            // rather than through sh.
            if (!isWindows)
            {
                try
                {
                    Process p2 = Runtime.getRuntime().exec("sh");
                    p2.getOutputStream().write(("chmod 755 " + tmpSourceFile + "\n").getBytes());
                    p2.getOutputStream().flush();
                    p2.getOutputStream().write("exit\n".getBytes());
                    p2.getOutputStream().flush();
                    p2.waitFor();
                    p2.destroy();
                }
                catch (Exception e)
                {
                }
            }

            // Only the first word of the prefix starts the process, e.g. "cmd /c " gives "cmd" and
            // "sh " gives "sh"; the script name is then written to its stdin.
            String cmd = cmdPrefix.split(" ")[0];
            final Process p = Runtime.getRuntime().exec(cmd);
            final ByteArrayOutputStream stdoutF = new ByteArrayOutputStream();
            Thread outReader = new Thread(new Runnable()
            {

                @Override
				public void run()
                {
                    try
                    {
                        byte[] ar = new byte[80];
                        int ret = 0;
                        while ((ret = p.getInputStream().read(ar)) != -1)
                        {
                            stdoutF.write(ar, 0, ret);
                        }
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            p.getInputStream().close();
                        }
                        catch (Exception ee)
                        {
                        }
                    }
                    finally
                    {
                        try
                        {
                            p.getInputStream().close();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            });
            outReader.start();

            final ByteArrayOutputStream stderrF = new ByteArrayOutputStream();
            Thread errReader = new Thread(new Runnable()
            {

                @Override
				public void run()
                {
                    try
                    {
                        byte[] ar = new byte[80];
                        int ret = 0;
                        while ((ret = p.getErrorStream().read(ar)) != -1)
                        {
                            stderrF.write(ar, 0, ret);
                        }
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            p.getErrorStream().close();
                        }
                        catch (Exception ee)
                        {
                        }
                    }
                    finally
                    {
                        try
                        {
                            p.getErrorStream().close();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            });
            errReader.start();

            // cmd finds the script in the working directory by name alone, while sh needs the "./"
            // path.
            if (isWindows)
            {
                p.getOutputStream().write((tmpSourceFile + "\n").getBytes());
                p.getOutputStream().flush();
            }
            else
            {
                p.getOutputStream().write(("./" + tmpSourceFile + "\n").getBytes());
                p.getOutputStream().flush();
            }

            p.getOutputStream().write("exit\n".getBytes());
            p.getOutputStream().flush();
            // The joins make sure stdoutF and stderrF are complete before they are parsed.
            try
            {
                p.waitFor();
                outReader.join();
                errReader.join();
            }
            catch (Exception e)
            {
            }

            // Stdout and stderr are joined and split into lines; every non-empty line becomes an
            // entry, including lines that are not key=value pairs.
            BufferedReader r = new BufferedReader(new StringReader(stdoutF.toString() + "\n" + stderrF.toString()));
            java.util.List list = new ArrayList();
            String line = r.readLine();
            while (line != null)
            {
                if (line.length() != 0)
                    list.add(line);

                line = r.readLine();
            }
            p.destroy();
            return list;
        }
        finally
        {
            (new File(tmpSourceFile)).delete();
        }
    }

    /**
     * Copies the three optional sources into one array in a fixed order; e.g. 3 sourced entries, 1
     * added variable and 2 source variables give 6 slots, filled at indexes 0-2, 3 and 4-5.
     * Returns null only when all three are null.
     */
    private String[] buildEnvList(java.util.List sourceEnvs, java.util.List envVars, String[] variables)
    {

        if ((sourceEnvs == null) && (envVars == null) && (variables == null))
            return null;

        int sz = 0;

        if (sourceEnvs != null)
            sz = sourceEnvs.size();

        if (envVars != null)
            sz += envVars.size();

        if (variables != null)
            sz += variables.length;

        String[] envs = new String[sz];
        int ind = 0;

        if (sourceEnvs != null)
        {
            int sz1 = sourceEnvs.size();

            for (  int i = 0; i < sz1; i++)
            {
                envs[ind] = (String) sourceEnvs.get(i);
                ind++;
            }
        }

        if (envVars != null)
        {
            int sz1 = envVars.size();

            for (  int i = 0; i < sz1; i++)
            {
                envs[ind] = (String) envVars.get(i);
                ind++;
            }
        }

        if (variables != null)
        {
            for (  int i = 0; i < variables.length; i++)
            {
                envs[ind] = variables[i];
                ind++;
            }
        }
        return envs;
    }

    /**
     * 
     * Main method for testing.
     * @param args the args
     * @throws Exception e
     */
    public static void main(String[] args) throws Exception
    {

        // Runs "echo TESTUSER" under a "cmd /c " prefix, writing to the files "stdout" and
        // "stderr", after sourcing a file named "source" from the working directory, then prints
        // the gathered environment entries.
        ExecuteNativeCommandImpl nativeCmd = new ExecuteNativeCommandImpl("echo TESTUSER", "cmd /c ", null, "stdout",
                "stderr");
        nativeCmd.setSourceFile("source");
        nativeCmd.executeCommand();
        String[] str = nativeCmd.getSourceFileEnvStringArray();

        for (  int i = 0; i < str.length; i++)
        {
            System.err.println("str: " + str[i]);
        }

    }
}
