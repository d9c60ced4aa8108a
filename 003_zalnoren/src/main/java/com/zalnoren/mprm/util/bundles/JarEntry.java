/*
 * Pairs a zip entry with the manifest Attributes read for it, forwarding name, comment, directory
 * flag, sizes, time, CRC, method and extra data straight to the zip entry. getAttributes returns
 * the Attributes table itself, typed as a Dictionary.
 */
package com.zalnoren.mprm.util.bundles;

import java.security.cert.Certificate;
import java.util.Dictionary;
import java.util.zip.ZipEntry;

/**
 * Encapsulates info for a single entry in the OSGiManifestJarInputStream.
 *
 */
public class JarEntry {

    ZipEntry zipEntry;
    Attributes attributes;

    public JarEntry(Attributes attributes, ZipEntry zipEntry) {
        this.attributes = attributes;
        this.zipEntry = zipEntry;
    }

    public Dictionary getAttributes() {
        return attributes;
    }

    public Certificate[] getCertificates() {
        Certificate[] result = null;

        // The cast requires the stored entry to be a java.util.jar.JarEntry; any other ZipEntry
        // subtype makes this throw ClassCastException.
        result = ((java.util.jar.JarEntry)this.zipEntry).getCertificates();

        return result;
    }

    public String getName() {
        return zipEntry.getName();
    }

    public String getComment() {
        return zipEntry.getComment();
    }

    public boolean isDirectory() {
        return zipEntry.isDirectory();
    }

    public long getSize() {
        return zipEntry.getSize();
    }

    public long getCompressedSize() {
        return zipEntry.getCompressedSize();
    }

    public long getTime() {
        return zipEntry.getTime();
    }

    public long getCrc() {
        return zipEntry.getCrc();
    }

    public int getMethod() {
        return zipEntry.getMethod();
    }

    public byte [] getExtra() {
        return zipEntry.getExtra();
    }
}
