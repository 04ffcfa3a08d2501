package com.platform.sdk.twitter.tools;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The image files a tweet shares, at places res/xml/file_paths.xml lets the FileProvider serve.
 */
public class BTTwitterTools {

    /**
     * The file at path: an absolute path as is, a relative one under the external storage (SD card)
     * root.
     */
    public static File getFileFormSDCard(Activity activity, String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Copies the asset assetName out to the same relative path under the app's cache dir and
     * returns that file, or null when the asset cannot be copied.
     */
    public static File getAssetsFileFormSDCard(Activity activity, String assetName) {
        File file = new File(new File(activity.getCacheDir(), "twitter"), assetName);
        file.getParentFile().mkdirs();
        try (InputStream in = activity.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            Log.w("BTTwitterTools", "copy asset " + assetName + " failed", e);
            return null;
        }
    }
}
