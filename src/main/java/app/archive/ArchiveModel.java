/*
 * Holder for an opened zip file, shared between the reader and entry lookups.
 */
package app.archive;

import java.util.zip.ZipFile;

public class ArchiveModel {
    public ZipFile data;
}
