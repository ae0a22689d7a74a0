/*
 * Serializable holder for one message in one language, with public fields that callers set
 * directly.
 */
package com.uc4.be.util;

import java.io.Serializable;

public class MessageObj implements Serializable
{
    static final long serialVersionUID = 1L;
    public String msgID;
    public String language;
    public String shortText;
    public String longText;

    /**
     * Two objects are equal when msgID and language match; the short and long texts are ignored.
     */
    public boolean equals(Object obj)
    {
        if (obj != null && obj instanceof MessageObj)
        {
            if (msgID.equals(((MessageObj)obj).msgID)
                && language.equals(((MessageObj)obj).language))
            {
                return true;
            }
        }

        return false;
    }
    
    public String toString()
    {
    	return "msgID: " + msgID + " lang: " + language + " text: " + shortText;
    }
}
