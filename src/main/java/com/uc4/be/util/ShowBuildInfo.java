package com.uc4.be.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Build information kept in text resources on the classpath, e.g. /RA_version.txt.
 */
public class ShowBuildInfo {

    /**
     * @return the trimmed text of the resource
     * @throws FileNotFoundException when the resource is absent
     */
    public static String getInfo(String resource) throws IOException {
        InputStream in = ShowBuildInfo.class.getResourceAsStream(resource);
        if (in == null) {
            throw new FileNotFoundException(resource);
        }
        try {
            return new String(in.readAllBytes()).trim();
        } finally {
            in.close();
        }
    }
}
