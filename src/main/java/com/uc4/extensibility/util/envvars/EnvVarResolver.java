package com.uc4.extensibility.util.envvars;

import java.util.HashMap;
import java.util.Map;

public class EnvVarResolver extends EnvResolve
{
    private static char variableChar = '{';
    private static char variableCharEnd = '}';


    /**
     * @param string
     *            The string with variables to substitute
     * @param envMap
     *            variable names mapped to their values
     * @return The resolved string
     */
    public static String resolve(String string, Map envMap)
    {
        //call split resolves that recognize their unique syntaxes first
        string = WindowsEnvResolution.resolve(string, envMap);
        string = UnixEnvResolution.resolve(string, envMap);
        if (string == null || string.length() == 0)  return "";
        // dont resolve vars if environment var supplement is not given
        if (envMap == null)  return string;
        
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
            boolean endingBracket = false;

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
                    int begin = i;
                    int end = 0;
                    int deleteLength = 0;

                    for (pos = i + 2; pos < len; ++pos)
                    {
                        if (buf.charAt(pos) == variableCharEnd)
                        {
                            endingBracket = true;
                            end = pos + 1;
                            break;
                        }
                    }
                    if (endingBracket)
                    {
                        if (end == 0) //no terminating character found for var parsing segment
                        {
                            end = len; // go from variable reference all the way to the end of the string
                        }
                        String variable = buf.substring(i, end);
                        variable = variable.trim();
                        variable = variable.substring(1); // remove beginning bracket
                        variable = variable.substring(0, variable.length() - 1); //remove ending bracket
                        doVariableReplacementValue(variable, buf, begin, end, deleteLength, envMap);
                        from = buf.length() - len + end + deleteLength;
                        break;
                    }
                    // no closing bracket found, stop resolving
                    resolve = false;
                    break;
                }
            }
        }
        return buf.toString();
    }

	public static void main(String[] arg) throws Exception
	{
		Map map = new HashMap();
		map.put("alice", "example");
		map.put("bob", "example");

		System.err.println("var: " + resolve("${alice}\\$bob", map));

	}

}
