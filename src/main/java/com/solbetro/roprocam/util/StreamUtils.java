/*
 * Reads a whole stream into memory and decodes it as UTF-8 text.
 */
package com.solbetro.roprocam.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String streamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
        }
        // Decoding once, after all bytes are gathered, keeps a multibyte character whole even if
        // it was split across reads.
        return out.toString("UTF-8");
    }
}
