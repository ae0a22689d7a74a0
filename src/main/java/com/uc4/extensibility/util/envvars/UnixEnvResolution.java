package com.uc4.extensibility.util.envvars;

import java.util.Map;

public class UnixEnvResolution extends EnvResolve
{  
    public static final byte var = 'm';
    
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
        
        StringBuffer buf = new StringBuffer(string);

        // dont resolve vars if environment var supplement is not given
        if (envMap == null) return string;
        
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

            for (int i = from; i < len; ++i)
            {
                if (i + 1 < len && buf.charAt(i) == '~' && buf.charAt(i + 1) == '$')
                {
                    i += 2;
                    continue;
                }
                if (buf.charAt(i) == '$')
                {
                    resolve = true;
                    int begin = i, end = 0, deleteLength = 0;

                    for (pos = i; pos < len; ++pos)
                    {
                        char curChar = buf.charAt(pos);
                        if (curChar == '}' || curChar == ' ' || curChar == '/'
                                || curChar == '\\')
                        {
                            if (curChar == '}') deleteLength = 1;
                            end = pos;
                            break;
                        }
                    }
                    if (end == 0) //no terminating character found for var parsing segment
                    {
                        end = len; // go from variable reference all the way to the end of the string
                    }
                    String variable = buf.substring(i + 1, end);
                    variable = variable.trim();
                    if (variable.length() > 0)
                    {
                        if (variable.charAt(0) == '{') variable = variable.substring(1);
                    }
                    doVariableReplacementValue(variable, buf, begin, end,
                            deleteLength, envMap);
                    from = buf.length() - len + end + deleteLength;
                    break;
                }
            }
        }
        return buf.toString();
    }
}
