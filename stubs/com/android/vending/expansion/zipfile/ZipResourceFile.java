// Stands in for the APK-expansion zip file library (not served): it reads the entries of an
// expansion (OBB) zip file with java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final ZipFile zipFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        if (zipFileName == null) throw new IOException("No expansion file");
        zipFile = new ZipFile(zipFileName);
    }

    /**
     * The entry's content, or null when the file has no entry of that path.
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zipFile.getEntry(assetPath);
        return entry == null ? null : zipFile.getInputStream(entry);
    }
}
