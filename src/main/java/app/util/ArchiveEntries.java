/*
 * Looks up a zip entry by name; the model must already be opened.
 */
package app.util;

import java.util.zip.ZipEntry;

import app.archive.ArchiveModel;

public class ArchiveEntries {
    public static ZipEntry getEntry(ArchiveModel model, String name) {
        // A missing name returns null, which ArchiveReader.openStream turns into an
        // ArchiveException.
        return model.data.getEntry(name);
    }
}
