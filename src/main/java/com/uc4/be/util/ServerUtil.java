/*
 * Encrypts and decrypts strings with a JCE cipher whose type and key spec are set by init. encrypt
 * mixes random characters with values 0 to 10 into the text, encrypts it, Base64-encodes it and
 * adds the prefix "ENC:". decrypt reverses this and deletes every character at or below 10. Both
 * methods are synchronized on the class and share the static key spec, type and Random. If either
 * runs before a key spec exists, initCheck reports the error and exits the JVM.
 */
package com.uc4.be.util;

import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class ServerUtil {

    /**
     * Serves as the top value for inserted characters and, halved, as the cap on how many are
     * inserted (5).
     */
    private final static int EXTRA_CHAR_VALUE_LIMIT = 10;
    private static SecretKeySpec skeySpec;
    private static ServerUtil axCrypt;
    private static final Random random = new Random(System.currentTimeMillis());
    private static String type = "AES";

    private static void initCheck() {
        if (skeySpec == null) {
            ErrorMsg.msg(Errno.INTERNAL, new RuntimeException(), "not initialized");
            System.exit(0);
        }
    }

    private static void setType(String type) {
        ServerUtil.type = type;
        try {
            KeyGenerator kgen = KeyGenerator.getInstance(type);
            kgen.init(128);
            kgen.generateKey();
            // placeholder key
            byte[] raw = new byte[16];

            skeySpec = new SecretKeySpec(raw, type);
        } catch (Exception e) {
            ErrorMsg.msg(Errno.INTERNAL, e, "Error creating AES key generator.");
        }
    }

    public synchronized static String encrypt(String s) throws Exception {
        long l = System.currentTimeMillis();
        initCheck();
        StringBuffer bf = new StringBuffer(s);
        int cnt = 0;
        for (int i = 0; i < bf.length(); i++) {
            // shouldAddChar(2) is true only for a positive odd nextInt, about one time in four,
            // and at most 5 characters are inserted.
            if (shouldAddChar(2) && cnt < EXTRA_CHAR_VALUE_LIMIT / 2) {
                cnt++;
                int index = getRandomInt(EXTRA_CHAR_VALUE_LIMIT);
                bf.insert(i, (char) index);
            }
        }
        // Makes sure at least one random character is always inserted.
        if (cnt == 0) {
            int index = getRandomInt(EXTRA_CHAR_VALUE_LIMIT);
            bf.insert(0, (char) index);
        }
        byte[] data = bf.toString().getBytes();
        Cipher cipher = Cipher.getInstance(type);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(data);
        String encData = "ENC:" + Base64.encode(encrypted);
        DBG.msg("encrypt " + (System.currentTimeMillis() - l));
        return encData;
    }

    public synchronized static String decrypt(String s) throws Exception {
        if (s.startsWith("ENC:")) {
            long l = System.currentTimeMillis();
            initCheck();
            byte[] data = Base64.decode64(s.substring(4));
            Cipher cipher = Cipher.getInstance(type);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] original = cipher.doFinal(data);
            StringBuffer bf = new StringBuffer(new String(original));
            for (int i = 0; i < bf.length(); i++) {
                if (bf.charAt(i) <= EXTRA_CHAR_VALUE_LIMIT) {
                    bf.delete(i, i + 1);
                    // Steps back so the character that has just shifted into position i is checked
                    // too.
                    i--;
                }
            }
            DBG.msg("decrypt " + (System.currentTimeMillis() - l));
            return bf.toString();
        } else {
            return s;
        }

    }

    private static int getRandomInt(int frequency) {
        // The remainder lies in -(frequency-1)..frequency-1, so for frequency 10 the result after
        // +1 and abs is in 0..10.
        return Math.abs((random.nextInt() % frequency) + 1);
    }

    private static boolean shouldAddChar(int frequency) {
        return getRandomInt(frequency) == frequency;
    }

    /**
     * Sets the type and key spec, then round-trips a fixed string as a check; errors are printed,
     * not thrown.
     */
    public static void init(String type) {
        System.out.println("Initializing JCE");
        long l = System.currentTimeMillis();
        try {
            setType(type);
            String s = encrypt("Initialized JCE");
            System.out.println("Data decrypted " + decrypt(s));
            System.out.println("JCE Initialized successfully " + (System.currentTimeMillis() - l));
        } catch (Exception e) {
            System.out.println(type + " " + e.toString());
            e.printStackTrace();
        }

    }

}
