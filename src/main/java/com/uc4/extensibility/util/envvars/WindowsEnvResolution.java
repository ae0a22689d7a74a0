package com.uc4.extensibility.util.envvars;

import java.util.Map;

public class WindowsEnvResolution extends EnvResolve
{  
    public static final byte var = 'e';
    private static char variableChar = '%';

    /**
     * @param string
     *            The string with variables to substitute
     * @param envMap
     *            variable names mapped to their values
     * @return The resolved string
     */
    public static String resolve(String string, Map envMap)
    {
        if (string == null || string.length() == 0) return "";
        
        if (envMap == null) return string;
        
        StringBuffer buf = new StringBuffer(string);

        boolean resolve = true;
        // scanning goes on after each inserted value, so a value is never expanded again
        int from = 0;
        // keep replacing variables until there are no more to replace
        while (resolve)
        {
            int pos;
            resolve = false;

            // check for a variable reference
            int len = buf.length();
            boolean endingPercent = false;

            for (int i = from; i < len; ++i)
            {
                // skip escaped ~$ sequences
                if ((i + 1) < len && buf.charAt(i) == '~' && buf.charAt(i + 1) == '$')
                {
                    i += 2;
                    continue;
                }
                if (buf.charAt(i) == variableChar)
                {
                    resolve = true;
                    int begin = i, end = 0, deleteLength = 0;

                    for (pos = i + 1; pos < len; ++pos)
                    {
                        char curChar = buf.charAt(pos);
                        if (curChar == variableChar)
                        {
                            endingPercent = true;
                            end = pos + 1;
                            break;
                        }
                    }
                    if (endingPercent)
                    {
                        if (end == 0) //no terminating character found for var parsing segment
                        {
                            end = len; // go from variable reference all the way to the end of the string
                        }
                        String variable = buf.substring(i + 1, end);
                        variable = variable.trim();
                        if (variable.length() > 0)
                        {
                            if (variable.charAt(0) == variableChar) variable = variable
                                    .substring(1);
                        }
                        if (variable.length() > 0)
                        {
                            if (variable.charAt(variable.length() - 1) == variableChar) variable = variable
                                    .substring(0, variable.length() - 1);
                        }
                        doVariableReplacementValue(variable, buf, begin, end,
                                deleteLength, envMap);
                        from = buf.length() - len + end + deleteLength;
                        break;
                    }
                    // no closing percent sign found, stop resolving
                    resolve = false;
                    break;
                }
            }
        }
        return buf.toString();
    }
}
