package com.uc4.be.util;

import java.lang.reflect.Field;

/**
 * Levels rise with verbosity. 8 is not assigned.
 */
public class Level
{
    public static final int NONE = 0;
    public static final int WARNING = 1;           // warnings
    public static final int ENTRY = 2;           // enter a method
    public static final int EXIT = 3;           // exit a method
    public static final int INFO_1 = 4;           // additional info
    public static final int INFO_2 = 5;
    public static final int INFO_3 = 6;           // detailed info
    public static final int INFO_4 = 7;
    public static final int DBG = 9;           // normal debug
    public static final int ALL = 99;          // logs everything

    /**
     * Resolves a level constant by its name, optionally prefixed with "Level.".
     * Unknown names yield ALL.
     */
    public static Integer getLevel(String name)
    {
        // A null name resolves to NONE (0).
        if (name == null)
        {
            name = "NONE";
        }

        if (name.startsWith("Level."))
        {
            // Strips the 6-character "Level." prefix, so "Level.INFO_2" gives 5.
            name = name.substring(6);
        }

        try
        {
            // Names must match a public field exactly, including case. Any failure yields ALL
            // (99), so a misspelled name logs everything.
            Field field = Level.class.getField(name);
            Integer level = (Integer)field.get(Level.class);

            return level;
        }
        catch (Exception e)
        {
            return new Integer(ALL);
        }
    }

}
