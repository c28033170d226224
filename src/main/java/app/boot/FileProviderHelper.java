/*
 * Builds a content URI directly from the given authority and the file's absolute path, with no
 * provider lookup, so a relative file is first resolved against the working directory.
 */
package app.boot;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProviderHelper {

    /**
     * Builds content://authority/absolute/path/of/file.
     */
    public static Uri getUriForFile(Context ctx, String authority, File file) {
        return new Uri.Builder()
                .scheme("content")
                .authority(authority)
                .path(file.getAbsolutePath())
                .build();
    }
}
