package com.health.client.common.richtext.editor;

/**
 * One piece of a rich text: typed text, or a picture (1) or video (2) by its URL. The JSON of a
 * picture piece is kept inside its tag in the stored text.
 */
public class SEditorData {
    String inputStr;
    String src;
    int pictureType;

    public String getInputStr() {
        return inputStr;
    }

    public String getSrc() {
        return src;
    }

    public int getPictureType() {
        return pictureType;
    }
}
