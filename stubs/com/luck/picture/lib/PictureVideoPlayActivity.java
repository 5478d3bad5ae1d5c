// Stand-in for PictureSelector's video player screen (com.luck.picture.lib), code-only: plays the
// file or URL given as the "video_path" extra in a VideoView.
package com.luck.picture.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class PictureVideoPlayActivity extends Activity {

    public static final String EXTRA_VIDEO_PATH = "video_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        String path = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        if (path != null) {
            videoView.setVideoPath(path);
            videoView.start();
        }
    }
}
