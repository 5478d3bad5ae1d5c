// Stand-in for PictureSelector's gallery and camera screen (com.luck.picture.lib): a code-only
// picker. It lists the media files of one folder (system property "picture.selector.dir", else the
// device's DCIM folder) of the kind asked for, lets the user check them (single or multiple, up
// to the maximum) and on OK returns RESULT_OK with the picked media as LocalMedia (see
// PictureSelector.obtainMultipleResult), after the passed selection that is no file of the folder
// (photos already uploaded). With compress or crop on, compressPath / cutPath are copies of the
// file in the picker's cache folder (no image processing). Back cancels.
package com.luck.picture.lib;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PictureSelectorActivity extends Activity {

    /** The folder the picker lists, for a test or a person to fill. */
    public static final String PROPERTY_DIR = "picture.selector.dir";

    static final String EXTRA_MIME_TYPE = "mime_type";
    static final String EXTRA_MAX = "max_select_num";
    static final String EXTRA_MIN = "min_select_num";
    static final String EXTRA_MODE = "selection_mode";
    static final String EXTRA_COMPRESS = "compress";
    static final String EXTRA_CROP = "enable_crop";
    static final String EXTRA_SELECTED = "selected_paths";
    static final String EXTRA_RESULT = "extra_result_media";

    private final List<File> mFiles = new ArrayList<>();
    /** The passed selection that is no file of the folder (a photo already uploaded): returned as it came. */
    private final List<LocalMedia> mKept = new ArrayList<>();
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int mimeType = intent.getIntExtra(EXTRA_MIME_TYPE, PictureMimeType.ofAll());
        String dirName = System.getProperty(PROPERTY_DIR);
        File dir = dirName != null ? new File(dirName)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String type = file.isFile() ? PictureMimeType.fileToType(file.getName()) : null;
                if (type != null && (mimeType == PictureMimeType.ofAll()
                        || PictureMimeType.pictureToVideo(type) == mimeType)) {
                    mFiles.add(file);
                }
            }
        }
        List<String> names = new ArrayList<>();
        for (File file : mFiles) {
            names.add(file.getName());
        }
        boolean single = intent.getIntExtra(EXTRA_MODE, 2) == 1;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(dir.getPath() + " (" + mFiles.size() + ")");
        root.addView(title);
        mListView = new ListView(this);
        mListView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        List<LocalMedia> selected = (List<LocalMedia>) intent.getSerializableExtra(EXTRA_SELECTED);
        if (selected != null) {
            for (LocalMedia media : selected) {
                int index = mFiles.indexOf(new File(media.getPath()));
                if (index >= 0) {
                    mListView.setItemChecked(index, true);
                } else {
                    mKept.add(media);
                }
            }
        }
        root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    private void onOk() {
        Intent intent = getIntent();
        int max = intent.getIntExtra(EXTRA_MAX, 9);
        int min = intent.getIntExtra(EXTRA_MIN, 0);
        boolean compress = intent.getBooleanExtra(EXTRA_COMPRESS, false);
        boolean crop = intent.getBooleanExtra(EXTRA_CROP, false);
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        ArrayList<LocalMedia> result = new ArrayList<>(mKept);
        for (int i = 0; i < mFiles.size(); i++) {
            if (checked != null && checked.get(i)) {
                result.add(toMedia(mFiles.get(i), compress, crop));
            }
        }
        if (result.size() < min || result.size() > max) {
            Toast.makeText(this, "请选择" + min + "到" + max + "个文件", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        finish();
    }

    private LocalMedia toMedia(File file, boolean compress, boolean crop) {
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setPictureType(PictureMimeType.fileToType(file.getName()));
        boolean image = PictureMimeType.pictureToVideo(media.getPictureType()) == 1;
        if (image) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            media.setWidth(Math.max(options.outWidth, 0));
            media.setHeight(Math.max(options.outHeight, 0));
        }
        if (compress) {
            media.setCompressPath(copy(file, "compress_"));
        }
        if (crop && image) {
            media.setCutPath(copy(file, "crop_"));
        }
        return media;
    }

    /** A copy of the file in the picker's cache folder; the original path if copying fails. */
    private String copy(File file, String prefix) {
        File out = new File(PictureFileUtils.getCacheDir(this), prefix + System.nanoTime() + "_" + file.getName());
        try (InputStream in = new FileInputStream(file); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getPath();
        } catch (IOException e) {
            return file.getPath();
        }
    }
}
