/*
 * Declares a rich-text editor's contract: adding images by URL, array or media list, building edit
 * data, and reporting image count, emptiness and title.
 */
package com.health.client.common.richtext.editor;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * 富文本编辑器
 */

public interface SEditorDataI {
    void addImage(String imageUrl);

    void addImage(String imageUrl, LocalMedia localMedia);

    void addImageArray(String[] asSelectedIds);

    void addImageList(List<LocalMedia> selectedIds);

    List<SEditorData> buildEditData();

    int getImageCount();

    boolean isContentEmpty();

    String getTitleData();
}
