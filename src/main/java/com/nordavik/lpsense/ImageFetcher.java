/*
 * Reads a URL's whole response into memory in 4 KB chunks and returns it as one array.
 */
package com.nordavik.lpsense;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the bytes behind a URL.
 */
public final class ImageFetcher {

    private ImageFetcher() {
    }

    public static byte[] download(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at end of stream. The finally block closes the stream even when a
            // read throws.
            while ((len = in.read(buf)) > 0)
                out.write(buf, 0, len);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
