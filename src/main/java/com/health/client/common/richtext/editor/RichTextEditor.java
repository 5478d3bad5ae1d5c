/*
 * Editable form of RichTextView whose column starts with one empty text field. Pictures are
 * appended with a new text field after them, so typing can go on below. buildEditData walks the
 * column in order, turning each ImageView's tag into imagePath and each other child's text into
 * inputStr.
 */
package com.health.client.common.richtext.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a note of text pieces and pictures (by path or URL), read back with buildEditData.
 */
public class RichTextEditor extends RichTextView {

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be set before the first piece is added, because addTextViewAtIndex chooses EditText
        // or TextView from this flag.
        mEditable = true;
        addEditTextAtIndex(0, "");
    }

    public void addEditTextAtIndex(int index, CharSequence text) {
        addTextViewAtIndex(index, text);
    }

    /** Appends the picked picture, at most width pixels wide, and a text piece after it. */
    public void insertImage(LocalMedia media, int width) {
        ImageView imageView = addImageViewAtIndex(getLastIndex(), media.getPath());
        if (width > 0) {
            imageView.setMaxWidth(width);
        }
        addEditTextAtIndex(getLastIndex(), "");
    }

    public List<EditData> buildEditData() {
        List<EditData> list = new ArrayList<>();
        for (int i = 0; i < mAllLayout.getChildCount(); i++) {
            EditData data = new EditData();
            if (mAllLayout.getChildAt(i) instanceof ImageView) {
                // The tag is the path stored by addImageViewAtIndex.
                data.imagePath = (String) mAllLayout.getChildAt(i).getTag();
            } else {
                data.inputStr = ((TextView) mAllLayout.getChildAt(i)).getText().toString();
            }
            list.add(data);
        }
        return list;
    }

    public static class EditData {
        public String inputStr;
        public String imagePath;
    }
}
