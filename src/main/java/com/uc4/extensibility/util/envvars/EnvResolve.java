package com.uc4.extensibility.util.envvars;

import java.util.Map;

public abstract class EnvResolve
{
    public static final byte var = '0';
    
    /**
     * Replaces a variable reference in the buffer with its value from the map,
     * or with the bare variable name if the map has no value for it.
     *
     * @param variable
     * @param buf
     * @param beginDeleteOffset
     * @param endDeleteOffset
     * @param modifiedDeleteLength
     * @param envMap - if null then nothing will be looked up
     */
    protected static void doVariableReplacementValue(String variable,
            StringBuffer buf, int beginDeleteOffset, int endDeleteOffset,
            int modifiedDeleteLength, Map envMap)
    {
        if (envMap != null && envMap.containsKey(variable))
        {
            variable = (String) envMap.get(variable);
        }

        // remove the variable reference text including its delimiters
        buf.delete(beginDeleteOffset, endDeleteOffset + modifiedDeleteLength);

        // insert the new text where the variable reference was
        buf.insert(beginDeleteOffset, variable);
    }
}
