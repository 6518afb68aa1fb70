package com.dorvofen.mapping.bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.util.UnzipUtil;

/**
 * Used for extracting files from zip archives.
 */
public final class ZipExtractorZip4J {

    /**
     * This is the buffer size.
     */
    public static final int BUFFER_SIZE = 1024;

    /**
     * Used to extract a zip file to an output directory.
     *
     * @param filePath Path to the zip folder
     * @param destDir Directory to extract the zip file into
     * @param password Password to the zip file; only used if the zip is encrypted, but must not be null
     * @throws IOException An IO Exception
     * @throws ZipException A Zip Exception
     */
    public static void extractZip4J(String filePath, String password, String destDir) throws IOException, ZipException {
        // The password must be non-null even for unencrypted zips, because the check happens
        // before encryption is known.
        if (filePath == null || password == null || destDir == null) {
            throw new IOException("One or more parameters was null");
        }
        // Initiate the ZipFile
        final ZipFile zipFile = new ZipFile(filePath);
        if (zipFile.isEncrypted()) {
            // A password is needed to unzip the file
            zipFile.setPassword(password.toCharArray());
        }

        final List<FileHeader> fileHeaders = zipFile.getFileHeaders();
        // Canonical form resolves ".." and links, so the containment test below compares real
        // paths.
        final String destCanonicalPath = new File(destDir).getCanonicalPath();

        for (int i = 0; i < fileHeaders.size(); i++) {
            final FileHeader fileHeader = fileHeaders.get(i);
            if (fileHeader != null) {
                String outFilePath = destDir + File.separator + fileHeader.getFileName();
                File outFile = new File(outFilePath);
                // Refuse entries that would be written outside of the destination directory
                String outCanonicalPath = outFile.getCanonicalPath();
                // Equality or a prefix with a trailing separator is required; a bare prefix would
                // accept a sibling like "dest2" for "dest".
                if (!outCanonicalPath.equals(destCanonicalPath)
                        && !outCanonicalPath.startsWith(destCanonicalPath + File.separator)) {
                    throw new IOException("Zip entry is outside of the target directory: " + fileHeader.getFileName());
                }
                if (fileHeader.isDirectory()) {
                    // This folder needs to be created
                    outFile.mkdirs();
                    continue;
                }

                File parentDir = outFile.getParentFile();
                // Entries can appear before their folder entry, or have no folder entry at all, so
                // parents are created on demand.
                if (!parentDir.exists()) {
                    // Parent directory wasn't created in the directory structure yet, so create it
                    parentDir.mkdirs();
                }

                // Both streams are closed, so an exception while copying still releases them.
                try (ZipInputStream is = zipFile.getInputStream(fileHeader);
                     OutputStream os = new FileOutputStream(outFile)) {
                    final byte[] buff = new byte[BUFFER_SIZE];
                    int readLen;

                    // Copies in BUFFER_SIZE chunks; read returns -1 at the end of the entry.
                    while ((readLen = is.read(buff)) != -1) {
                        os.write(buff, 0, readLen);
                    }
                }

                // Set file attributes
                UnzipUtil.applyFileAttributes(fileHeader, outFile);
            }
        }
    }

}
