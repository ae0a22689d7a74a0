package com.uc4.extensibility.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Converts a generated Axis stub into a smaller one and zips service files.
 */
public class MakeAXIS2Service
{
    /**
     * Splits the populateFaults method of the stub into several smaller
     * methods of at most 100 lines each and rewrites the file.
     * @param fileName fileName
     * @throws Exception the Exception
     */
    public static void makeStubNotSoLarge(String fileName) throws Exception
    {

        // Lines are trimmed, and blank lines outside populateFaults are dropped. The method's
        // block runs from the line containing "populateFaults(){" to the next line containing "}",
        // and that closing line is kept in pFaults.
        BufferedReader reader = new BufferedReader(new FileReader(fileName));

        List list = new LinkedList();
        List pFaults = new LinkedList();

        String line = reader.readLine();

        boolean foundPopulateFaults = false;

        while (line != null)
        {
            line = line.trim();
            if ((foundPopulateFaults) && (line.indexOf("}") != -1))
            {
                pFaults.add(line);
                foundPopulateFaults = false;
                line = reader.readLine();
                continue;
            }

            if (line.indexOf("populateFaults(){") != -1)
            {
                foundPopulateFaults = true;
            }

            if (foundPopulateFaults)
            {
                pFaults.add(line);
            }
            else
            {
                if (line.length() != 0)
                {
                    list.add(line);
                }
            }
            line = reader.readLine();
        }

        // Drops the old method header.
        pFaults.remove(0);

        // Drops the last kept line, expected to be the class's closing brace. It is written back
        // at the end.
        list.remove(list.size() - 1);

        List newLines = new LinkedList();
        // Also drops the next line of the old block.
        pFaults.remove(0);

        int populateCnt = 2;
        newLines.add("private void populateFaults1(){");
        int sz = pFaults.size();
        for (  int i = 0; i < sz; i++)
        {

            // Starts a new method every 100 lines. For example, 250 lines give populateFaults1 to
            // populateFaults3, and populateCnt ends at 4. The kept closing "}" closes the last
            // method.
            if ((i != 0) && ((i % 100) == 0))
            {
                newLines.add("}");

                newLines.add("private void populateFaults" + populateCnt + "(){");
                populateCnt++;
            }
            newLines.add(pFaults.get(i));

        }

        List popMethodList = new LinkedList();

        popMethodList.add("private void populateFaults(){");
        popMethodList.add("   populateFaults1();");
        for (  int i = 2; i < populateCnt; i++)
            popMethodList.add("   populateFaults" + i + "();");

        popMethodList.add("}");

        // add new populateFaults method and sub populateFault
        for (  int i = 0; i < popMethodList.size(); i++)
        {
            list.add(popMethodList.get(i));
        }

        for (  int i = 0; i < newLines.size(); i++)
        {
            list.add(newLines.get(i));
        }

        list.add("}");

        reader.close();

        // The source file is deleted and rewritten in place; the reader is closed first.
        new File(fileName).delete();

        java.io.FileOutputStream writer = new java.io.FileOutputStream(fileName);
        for (  int i = 0; i < list.size(); i++)
        {
            writer.write(((String) list.get(i) + "\n").getBytes());
        }
        writer.close();
    }
    
    /**
     * Add all the files under <b>file</b> to the zip.
     * 
     * @param zipOut
     *            The zip to add to.
     * @param file
     *            If <b>file</b> is a directory, all of the contents of the
     *            directory are sucked into the zip. If <b>file</b> is a file it
     *            is just added to the zip.
     * @param sourcePath
     *            The sourcePath such that file.getAbsolutePath() - sourcePath
     *            is the path that file is stored in the zip.
     * @throws java.io.IOException
     */
    public static void zip(ZipOutputStream zipOut, File file, String sourcePath) throws java.io.IOException
    {

        if (file.isDirectory())
        {
            File[] files = file.listFiles();

            for (  int i = 0; i < files.length; i++)
            {
                zip(zipOut, files[i], sourcePath);
            }
            return;
        }

        // The whole file is read into memory, and its length is cast to int.
        int length = (int) file.length();
        byte[] buf = new byte[length];

        FileInputStream in = new FileInputStream(file);

        in.readNBytes(buf, 0, length);

        in.close();

        // STORED entries need their size and CRC set before putNextEntry.
        CRC32 crc = new CRC32();

        crc.update(buf, 0, buf.length);

        // sourcePath "/a/b" and file "/a/b/x/y.class" give the entry "x/y.class".
        String entryName = file.getAbsolutePath().substring(sourcePath.length());
        if (entryName.startsWith("/") || entryName.startsWith("\\"))
            entryName = entryName.substring(1);

        entryName = entryName.replace('\\', '/');
        
        //don't include vi tmp files and java source files

        if (entryName.endsWith(".swp"))
            return;

        if (entryName.endsWith(".java"))
            return;

        ZipEntry entry = new ZipEntry(entryName);
        entry.setMethod(ZipOutputStream.STORED);
        entry.setSize(buf.length);
        entry.setCrc(crc.getValue());

        zipOut.putNextEntry(entry);

        zipOut.write(buf, 0, buf.length);

        zipOut.closeEntry();
    }

    /**
     * Collects every entry below file, depth first. Recursion into a plain file stops at the null
     * check.
     */
    private void findAllFiles(File file, List list)
    {
        File[] files = file.listFiles();

        if (files == null)
            return;

        for (  int i = 0; i < files.length; i++)
        {
            list.add(files[i]);
            if (file.isDirectory())
            {
                findAllFiles(files[i], list);
            }
        }
    }

}
