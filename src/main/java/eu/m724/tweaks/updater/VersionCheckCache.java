/*
 * Reads and writes the updater cache in a binary format: one format byte, then eight-byte records
 * of resource id, page and update id. UpdaterManager loads it at startup and UpdateChecker
 * rewrites it after each check. Loaded entries carry no label or description.
 */
package eu.m724.tweaks.updater;

import eu.m724.tweaks.updater.cache.ResourceVersion;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public class VersionCheckCache {
    private static final byte FILE_VERSION = 1;

    public static Set<ResourceVersion> loadAll(FileInputStream inputStream) throws IOException {
        byte fileVersion = (byte) inputStream.read();

        // An empty file reads as -1, which also fails this check.
        if (fileVersion != FILE_VERSION) {
            // old file version
            throw new FileVersionMismatchException(fileVersion, FILE_VERSION);
        }

        Set<ResourceVersion> versions = new HashSet<>();
        int i = 0;

        byte[] buffer = new byte[8];
        // Reads eight-byte records until no bytes are reported available; a short last record ends
        // loading, and more than 10000 records aborts.
        while (inputStream.available() > 0) {
            int read = inputStream.read(buffer);
            if (read < 8) break; // File ended unexpectedly
            if (++i > 10000) throw new RuntimeException("Cache file is too large");

            ResourceVersion resourceVersion = getResourceVersion(buffer);
            versions.add(resourceVersion);
        }

        return versions;
    }

    /**
     * Big-endian decoding: bytes 0-2 are the resource id, 3-4 the page and 5-7 the update id; for
     * example, 00 30 39 in the first three bytes gives resource id 12345.
     */
    private static ResourceVersion getResourceVersion(byte[] bytes) {
        int resourceId =
                (bytes[0] & 0xFF) << 16 |
                (bytes[1] & 0xFF) << 8 |
                (bytes[2] & 0xFF);

        int page =
                (bytes[3] & 0xFF) << 8 |
                (bytes[4] & 0xFF);

        int versionId =
                (bytes[5] & 0xFF) << 16 |
                (bytes[6] & 0xFF) << 8 |
                (bytes[7] & 0xFF);

        return new ResourceVersion(resourceId, page, versionId, null, null);
    }

    /**
     * Mirror of getResourceVersion. Only the low 24 bits of each id and the low 16 bits of the
     * page are kept, so values above 16777215 or 65535 read back changed.
     */
    private static void writeResourceVersion(ResourceVersion resourceVersion, OutputStream outputStream) throws IOException {
        int resourceId = resourceVersion.resourceId();
        outputStream.write((resourceId >> 16) & 0xFF);
        outputStream.write((resourceId >> 8)  & 0xFF);
        outputStream.write(resourceId & 0xFF);

        int page = resourceVersion.page();
        outputStream.write((page >> 8) & 0xFF);
        outputStream.write(page & 0xFF);

        int versionId = resourceVersion.updateId();
        outputStream.write((versionId >> 16) & 0xFF);
        outputStream.write((versionId >> 8)  & 0xFF);
        outputStream.write(versionId & 0xFF);
    }

    /**
     * Does not close the stream; the caller owns it.
     */
    public static void writeAll(FileOutputStream outputStream, Set<ResourceVersion> versions) throws IOException {
        outputStream.write(FILE_VERSION);
        for (ResourceVersion version : versions) {
            writeResourceVersion(version, outputStream);
        }
    }

    /**
     * Thrown by loadAll when the first byte is not FILE_VERSION; it carries both the found and the
     * expected value.
     */
    public static class FileVersionMismatchException extends RuntimeException {
        public final byte fileVersion;
        public final byte expectedVersion;

        public FileVersionMismatchException(byte fileVersion, byte expectedVersion) {
            this.fileVersion = fileVersion;
            this.expectedVersion = expectedVersion;
        }
    }
}
