/*
 * Static helpers for whole-file reads and writes, byte copies, recursive directory removal and
 * Swing file selection. Reading and copying stream through an 8192-byte buffer. The text variants
 * build on the byte reader and on FileWriter, so they use the platform default charset. selectFile
 * and selectFiles share one private method that sets up a JFileChooser and returns null when the
 * user cancels.
 */
package com.uc4.be.util;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public abstract class FileUtil
{
    /**
     * Reads to the end of the stream in 8192-byte chunks and returns everything as one array; an
     * empty file gives a zero-length array.
     */
    public static byte[] getFileBytes(File file) throws IOException
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        BufferedInputStream fin = new BufferedInputStream(new FileInputStream(file));
        byte[] buf = new byte[8192];
        int ret = 0;
        while ((ret = fin.read(buf)) != -1)
        {
            bout.write(buf, 0, ret);
        }
        fin.close();
        return bout.toByteArray();
    }

    public static byte[] getFileBytes(String fileName) throws IOException
    {
        return getFileBytes(new File(fileName));
    }

    public static String getFileChars(File file) throws IOException
    {
        // Decodes the bytes with the platform default charset.
        return new String(getFileBytes(file));
    }

    public static String getFileChars(String fileName) throws IOException
    {
        return getFileChars(new File(fileName));
    }

    public static void writeFile(String chars, File file) throws IOException
    {
        // FileWriter replaces any existing content and encodes with the platform default charset.
        BufferedWriter fout = new BufferedWriter(new FileWriter(file));
        fout.write(chars);
        fout.flush();
        fout.close();
    }

    public static void writeFile(String chars, String fileName) throws IOException
    {
        writeFile(chars, new File(fileName));
    }

    /**
     * Copies raw bytes through an 8192-byte buffer, creating or truncating the target.
     */
    public static void copyFile(File from, File to) throws IOException
    {
        BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(to));
        BufferedInputStream fin = new BufferedInputStream(new FileInputStream(from));
        byte[] buf = new byte[8192];
        int ret = 0;
        while ((ret = fin.read(buf)) != -1)
        {
            fout.write(buf, 0, ret);
        }
        fin.close();
        fout.flush();
        fout.close();
    }

    public static boolean deleteDirectory(String directory)
    {
        return deleteDirectory(new File(directory));
    }

    /**
     * Deletes depth first: files and, recursively, subdirectories, then the directory itself. It
     * stops at the first entry that cannot be deleted and returns false, leaving the remaining
     * entries in place. A path that does not exist counts as success, and a plain file is deleted
     * directly.
     */
    public static boolean deleteDirectory(File directory)
    {
        if(!directory.exists())
        {
            return true;
        }
        if (directory.isDirectory())
        {
            String[] list = directory.list();
            // list() returns null on an I/O error; deleting the directory itself is still
            // attempted afterwards.
            if (list != null)
            {
                for (int i = 0; i < list.length; i++)
                {
                    File entry = new File(directory, list[i]);
                    if (entry.isDirectory())
                    {
                        if (!deleteDirectory(entry))
                        {
                            return false;
                        }
                    }
                    else
                    {
                        if (!entry.delete())
                        {
                            return false;
                        }
                    }
                }
            }
        }
        else
        {
            return directory.delete();
        }
        return directory.delete();
    }

    public static void copyFile(String fromName, String toName) throws IOException
    {
        copyFile(new File(fromName), new File(toName));
    }

    public static File selectFile(Component parent, File dir, String title, String buttonText, FileFilter filter)
    {
        File file = null;
        JFileChooser fc = selectFiles(parent, dir, title, buttonText, filter, false);
        if (fc != null)
        {
            file = fc.getSelectedFile();
        }
        return file;
    }

    public static File[] selectFiles(Component parent, File dir, String title, String buttonText, FileFilter filter)
    {
        File[] files = null;
        JFileChooser fc = selectFiles(parent, dir, title, buttonText, filter, true);
        if (fc != null)
        {
            files = fc.getSelectedFiles();
        }
        return files;
    }

    private static JFileChooser selectFiles(
        Component parent,
        File dir,
        String title,
        String buttonText,
        FileFilter filter,
        boolean multiSelect)
    {
        JFileChooser fc = new JFileChooser(dir);
        fc.setFileFilter(filter);
        fc.setMultiSelectionEnabled(multiSelect);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setDialogTitle(title);
        // Only CANCEL_OPTION gives null; for any other result the chooser is returned, and callers
        // read a single selection or several selections from it.
        int ret = fc.showDialog(parent, buttonText);
        if (ret == JFileChooser.CANCEL_OPTION)
        {
            fc = null;
        }
        return fc;
    }
}
