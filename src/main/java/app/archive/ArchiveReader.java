/*
 * Opens a zip file and hands out streams for its entries; open must run first, because openStream
 * reads through the model that open creates.
 */
package app.archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArchiveReader {
    public final File file;
    public ArchiveModel model;

    public ArchiveReader(File file) {
        this.file = file;
    }

    public void open() throws IOException {
        model = new ArchiveModel();
        model.data = new ZipFile(file);
    }

    public InputStream openStream(ZipEntry entry) throws IOException {
        if (entry == null) {
            // A null entry, which a failed name lookup returns, becomes an ArchiveException that
            // names the file.
            throw new ArchiveException("no such entry in " + file);
        }
        return model.data.getInputStream(entry);
    }
}
