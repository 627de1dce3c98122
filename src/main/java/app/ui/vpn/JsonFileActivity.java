/*
 * Base activity that loads JSON data from files in the app's private files directory and falls
 * back to embedded text when a file is absent. loadJsonObject reads one entry from an archive file
 * and decodes it through ConfigHolder before parsing. loadJsonArray parses a plain file, and
 * loadArrayField pulls one array out of the loaded object. All three return null instead of
 * throwing on any failure, so callers must check for null.
 */
package app.ui.vpn;

import android.os.Bundle;
import android.widget.Toast;

import app.archive.ArchiveException;
import app.archive.ArchiveModel;
import app.archive.ArchiveReader;
import app.base.BaseActivity;
import app.ssl.ConfigHolder;
import app.util.ArchiveEntries;
import app.util.Strings;
import app.util.TextChecks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonFileActivity extends BaseActivity {
    public JSONObject loadJsonObject() {
        File file = new File(getFilesDir(), Strings.text("", ""));
        JSONObject fallback = null;
        try {
            if (file.exists()) {
                ArchiveReader reader = new ArchiveReader(file);
                String text = Strings.text("", "");
                // The entry name is checked before the archive is opened. An ArchiveException
                // thrown here is caught by the outer catch and turned into a null result.
                if (!TextChecks.hasText(text)) {
                    throw new ArchiveException("input file name is emtpy or null, cannot get FileHeader");
                }
                reader.open();
                ArchiveModel model = reader.model;
                // read the named entry of the archive and decode its content; closing the archive closes the entry's stream
                try (ZipFile archive = model.data) {
                    String decoded = ConfigHolder.decodeValue(readStream(reader.openStream(model != null && model.data != null ? ArchiveEntries.getEntry(model, text) : null)));
                    return new JSONObject(decoded);
                }
            }
            // With no file present, an embedded encoded string is decoded and parsed instead.
            return new JSONObject(ConfigHolder.decodeValue(Strings.text("", "")));
        } catch (Exception unused) {
            return fallback;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public JSONArray loadJsonArray() {
        File file = new File(getFilesDir(), Strings.text("", ""));
        JSONArray fallback = null;
        try {
            if (file.exists()) {
                // Try-with-resources closes the file even when parsing fails.
                try (InputStream in = new FileInputStream(file)) {
                    return new JSONArray(readStream(in));
                }
            }
            return new JSONArray(Strings.text("", ""));
        } catch (Exception unused) {
            return fallback;
        }
    }

    public JSONArray loadArrayField() {
        JSONArray fallback = null;
        try {
            return loadJsonObject().getJSONArray(Strings.text("", ""));
        } catch (Exception unused) {
            return fallback;
        }
    }

    /**
     * Reads the whole stream as text in chunks of 1024 chars using the platform default charset. A
     * read error returns whatever was read so far instead of failing. The reader is not closed
     * here, so closing the stream is left to the caller.
     */
    public String readStream(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        try {
            Reader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            char[] buffer = new char[1024];
            while (true) {
                int read = bufferedReader.read(buffer, 0, 1024);
                if (read > 0) {
                    sb.append(buffer, 0, read);
                } else {
                    break;
                }
            }
            return sb.toString();
        } catch (Exception unused) {
            return sb.toString();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
