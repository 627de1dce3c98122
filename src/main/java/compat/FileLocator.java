package compat;

import android.content.Context;

import java.io.File;

public class FileLocator {
    public static class Api24 {
        public static File getDataDir(Context context) {
            return context.getDataDir();
        }
    }
}
