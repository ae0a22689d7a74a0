/*
 * Wraps a StringBuffer and counts newline characters as text is appended, so callers can ask which
 * line the next appended text starts on. The count starts at 1 and only append raises it; delete
 * and setLength change the text without adjusting the count.
 */
package com.uc4.be.util;

public class LineNumberStringBuffer
{
    private int indentCount = 0;
    private StringBuffer buffer;
    private int currentLineNumber = 1;

    public LineNumberStringBuffer()
    {
        buffer = new StringBuffer();
    }

    public int length()
    {
        return buffer.length();
    }

    public void delete(int start, int end)
    {
        buffer.delete(start, end);
    }

    public void setLength(int length)
    {
        buffer.setLength(length);
    }

    public void append(Object obj)
    {
         append((String)obj);
    }


    public void removeLastNewLineChar()
    {
    }
    int singlequoteCnt = 0;
    int doublequoteCnt = 0;
    /**
     * Each '\n' adds one: appending "a\nb\n" to a new buffer moves the count from 1 to 3. A null
     * string leaves the count unchanged.
     */
    public void append(String str)
    {
        if (str != null)
        {
        int sz = str.length();
        for (int i = 0; i < sz; i++)
        {
            if (str.charAt(i) == '\n')
            {
                currentLineNumber++;
            }
        }
        }
        buffer.append(str);
    }

    public int getCurrentNumberOfLines()
    {
        return currentLineNumber;
    }

    public String toString()
    {
        return buffer.toString();
    }

    public static void main(String[] args) throws Exception
    {
        LineNumberStringBuffer b = new LineNumberStringBuffer();
        b.append("class Test {\n");
        b.append("  public void setName() {\n");
        b.append("   int a = 0;\n");
        b.append("   def s = '}sdfdfd'\n");
        b.append("  }\n");
        b.append("}");
        System.err.println(b.toString());
    }

}
