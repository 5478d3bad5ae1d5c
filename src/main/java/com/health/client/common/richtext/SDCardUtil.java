package com.health.client.common.richtext;

import android.graphics.Bitmap;

import com.health.client.common.engine.BaseConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where the notebook editor keeps its pictures.
 */
public class SDCardUtil {

    /** The picture directory, ending in "/". */
    public static String getPictureDir() {
        return new File(BaseConfig.CACHE_DIR, "note").getPath() + "/";
    }

    /** Saves the bitmap as a new JPEG in the picture directory and returns its path. */
    public static String saveToSdCard(Bitmap bitmap) throws IOException {
        File file = new File(getPictureDir(), System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getPath();
    }
}
