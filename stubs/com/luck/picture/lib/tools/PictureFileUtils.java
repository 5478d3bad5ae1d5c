// Stand-in for PictureSelector's PictureFileUtils (com.luck.picture.lib), written from the app's
// calls: the picker stand-in keeps its compressed and cropped copies in one cache folder, which
// deleteCacheDirFile empties.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public class PictureFileUtils {

    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "picture_selector");
        dir.mkdirs();
        return dir;
    }

    public static void deleteCacheDirFile(Context context) {
        File[] files = getCacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
