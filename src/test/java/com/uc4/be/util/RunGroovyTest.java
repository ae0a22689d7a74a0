/*
 * Checks that RunGroovy.run accepts a Groovy file in two forms: a file that declares a class,
 * whose run method gets the passed arguments, and a plain script, whose return value comes back.
 */
package com.uc4.be.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RunGroovyTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runsAClassOrAScriptFile() throws Exception
    {
        File cls = tmp.newFile("Adder.groovy");
        FileUtil.writeFile("class Adder { def run(a, b) { a + b } }", cls);
        assertEquals(5, RunGroovy.run(cls.getPath(), new Object[] { 2, 3 }));
        File script = tmp.newFile("script.groovy");
        FileUtil.writeFile("def x = 6\nreturn x * 7", script);
        // A script file takes no arguments, so null is passed, and the value of the script's
        // return statement becomes the result.
        assertEquals(42, RunGroovy.run(script.getPath(), null));
    }
}
