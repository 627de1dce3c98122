package app.util;

import java.util.zip.ZipEntry;

import app.archive.ArchiveModel;

public class ByteFormat {
    public static ZipEntry openEntry(ArchiveModel model, String name) {
        return model.data.getEntry(name);
    }
}
