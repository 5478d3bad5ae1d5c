/*
 * Shows a titled list screen that stays empty. onCreate binds the list, progress and empty views,
 * sets the state to 0 and turns the empty view on, and no adapter, data request or message handler
 * is set up. The base-class hooks return null or 0, or do nothing.
 */
package com.health.rehabair.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.health.client.common.BaseListActivity;

public class RecoveredActivity extends BaseListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_list);
        initTitle("康复档案");

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);

        setState(0, false, false);
        setEmptyVisible(true, false);

    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onAvatarLoaded(View view, int position, String url, Bitmap bmp) {

    }

    @Override
    protected void onImageLoaded(View view, int position, String url, int imageType, Bitmap bmp) {

    }
}
