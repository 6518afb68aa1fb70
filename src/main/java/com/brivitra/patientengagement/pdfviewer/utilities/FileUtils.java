/*
 * File helpers: one closes resources while discarding close errors, and one copies one file onto
 * another through NIO channels.
 */
package com.brivitra.patientengagement.pdfviewer.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class FileUtils {
    /**
     * Accepts null and swallows any exception from close, so callers can use it unconditionally in
     * finally blocks.
     */
    public static void closeAutoCloseable(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch(Exception ex) { }
        }
    }

    public static void copy(File source, File destination) throws IOException {
        FileChannel inputStream = null, outputStream = null;
        try {
            inputStream = new FileInputStream(source).getChannel();
            // Opening the destination stream truncates it, so an existing file is overwritten.
            outputStream = new FileOutputStream(destination).getChannel();
            outputStream.transferFrom(inputStream, 0, inputStream.size());
        } finally {
            // Both channels are closed even when opening the second one or the transfer fails.
            closeAutoCloseable(outputStream);
            closeAutoCloseable(inputStream);
        }
    }
}
