package com.milario.prilelix.imagesupports;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Copies until end of stream in 6000-byte chunks. A failed read or write ends the copy and is
     * passed on to the caller. Neither stream is closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        // Copies the input stream into the output stream in chunks
        try {
            final int buff_length = 6 * 1000;

            byte[] buffer = new byte[buff_length];
            int len = 0;

            while ((len = is.read(buffer, 0, buff_length)) != -1) {

                os.write(buffer, 0, len);
            }

        } catch (IOException exce) {
            throw exce;
        }

    }

}
