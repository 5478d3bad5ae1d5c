package com.health.client.common.richtext.editor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor of task notes and rehab summaries: text pieces and uploaded pictures or videos (by
 * URL), read back as SEditorData pieces.
 */
public class SortRichEditor extends RichTextView implements SEditorDataI {

    public SortRichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditable = true;
        insertEditTextAtIndex(0, "");
    }

    public void insertEditTextAtIndex(int index, String text) {
        addTextViewAtIndex(index, text);
    }

    /**
     * Adds a picture or video piece by its URL; its kind comes from the media, else from the
     * URL's extension. With addEditText a text piece follows it, to type on below.
     */
    public void insertImageViewAtIndex(int index, LocalMedia media, boolean addEditText, String url) {
        SEditorData data = new SEditorData();
        data.src = url;
        String type = media != null && media.getPictureType() != null ? media.getPictureType()
                : PictureMimeType.fileToType(url);
        data.pictureType = PictureMimeType.pictureToVideo(type);
        addImageViewAtIndex(index, url).setTag(data);
        if (addEditText) {
            insertEditTextAtIndex(index + 1, "");
        }
    }

    @Override
    public void addImage(String imageUrl) {
        addImage(imageUrl, null);
    }

    @Override
    public void addImage(String imageUrl, LocalMedia localMedia) {
        insertImageViewAtIndex(getLastIndex(), localMedia, true, imageUrl);
    }

    @Override
    public void addImageArray(String[] asSelectedIds) {
        for (String url : asSelectedIds) {
            addImage(url);
        }
    }

    @Override
    public void addImageList(List<LocalMedia> selectedIds) {
        for (LocalMedia media : selectedIds) {
            addImage(media.getPath(), media);
        }
    }

    /** The pieces in order; empty text pieces are left out. */
    @Override
    public List<SEditorData> buildEditData() {
        List<SEditorData> list = new ArrayList<>();
        for (int i = 0; i < mAllLayout.getChildCount(); i++) {
            View child = mAllLayout.getChildAt(i);
            if (child instanceof ImageView) {
                list.add((SEditorData) child.getTag());
            } else if (((TextView) child).length() > 0) {
                SEditorData data = new SEditorData();
                data.inputStr = ((TextView) child).getText().toString();
                list.add(data);
            }
        }
        return list;
    }

    @Override
    public int getImageCount() {
        int count = 0;
        for (int i = 0; i < mAllLayout.getChildCount(); i++) {
            if (mAllLayout.getChildAt(i) instanceof ImageView) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean isContentEmpty() {
        return buildEditData().isEmpty();
    }

    /** The first text piece. */
    @Override
    public String getTitleData() {
        for (SEditorData data : buildEditData()) {
            if (!TextUtils.isEmpty(data.inputStr)) {
                return data.inputStr;
            }
        }
        return "";
    }
}
