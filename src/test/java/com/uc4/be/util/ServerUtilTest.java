/*
 * Initialises ServerUtil with AES, then round-trips several strings through encrypt and decrypt,
 * including a one-letter string, an empty string and non-ASCII text.
 */
package com.uc4.be.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ServerUtilTest
{
    @Test
    public void encryptedValuesDecryptToTheOriginal() throws Exception
    {
        ServerUtil.init("AES");
        for (String plain : new String[] { "s3cret pass", "x", "", "Grüße" })
        {
            String enc = ServerUtil.encrypt(plain);
            // Each encrypted value must carry the ENC: prefix and must not show the plain text
            // inside it.
            assertTrue(enc.startsWith("ENC:") && !enc.contains("s3cret"));
            assertEquals(plain, ServerUtil.decrypt(enc));
        }
        // Text without the "ENC:" marker is passed through.
        assertEquals("plain", ServerUtil.decrypt("plain"));
    }
}
