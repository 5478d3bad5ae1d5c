// Stand-in for PictureSelector's image preview screen (com.luck.picture.lib), code-only: shows the
// picked image at the given position (local files); a tap shows the next one.
package com.luck.picture.lib;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows one image at a time, decoded from its local path; a tap steps on and wraps, where
 * PictureSelector's preview swipes pages.
 */
public class PictureExternalPreviewActivity extends Activity {

    static final String EXTRA_PATHS = "paths";
    static final String EXTRA_POSITION = "position";

    private String[] mPaths;
    private int mPosition;
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPaths = getIntent().getStringArrayExtra(EXTRA_PATHS);
        mPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        mImageView = new ImageView(this);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPosition++;
                showCurrent();
            }
        });
        setContentView(mImageView);
        showCurrent();
    }

    private void showCurrent() {
        if (mPaths == null || mPaths.length == 0) {
            return;
        }
        mPosition = mPosition % mPaths.length;
        mImageView.setImageBitmap(BitmapFactory.decodeFile(mPaths[mPosition]));
        setTitle(mPaths[mPosition]);
    }
}
