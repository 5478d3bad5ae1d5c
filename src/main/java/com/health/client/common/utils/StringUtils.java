package com.health.client.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits the rich-text notes that the summary editor writes: plain text with media pieces
 * "<img src=URL>{json}</img>" and "<video src=URL>{json}</video>".
 */
public class StringUtils {

    private static final Pattern MEDIA_TAG =
            Pattern.compile("<(img|video)[ +]src=[^>]*>.*?</\\1>", Pattern.DOTALL);

    private static final Pattern IMG_TAG = Pattern.compile("<img[^>]*>");

    private static final Pattern SRC = Pattern.compile("src=\"([^\"]*)\"");

    /** The text and the media pieces in order; empty text between pieces is left out. */
    public static List<String> cutStringByTag(String content) {
        return cut(MEDIA_TAG, content);
    }

    /**
     * For the notebook editor's notes (NewNoteActivity): text with pictures as <img src="path"/>.
     * The text and the img tags in order; empty text between tags is left out.
     */
    public static List<String> cutStringByImgTag(String content) {
        return cut(IMG_TAG, content);
    }

    /** The src value of a notebook img tag; null without one. */
    public static String getImgSrc(String tag) {
        Matcher m = SRC.matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    private static List<String> cut(Pattern tag, String content) {
        List<String> list = new ArrayList<String>();
        Matcher m = tag.matcher(content);
        int last = 0;
        while (m.find()) {
            if (m.start() > last) {
                list.add(content.substring(last, m.start()));
            }
            list.add(m.group());
            last = m.end();
        }
        if (last < content.length()) {
            list.add(content.substring(last));
        }
        return list;
    }

    /**
     * The body of a media piece of the given tag (the JSON between the opening tag's ">" and the
     * closing tag). The attribute is part of the opening tag and is skipped with it.
     */
    public static String getImgStr(String piece, String tag, String attr) {
        int start = piece.indexOf('>') + 1;
        int end = piece.lastIndexOf("</" + tag + ">");
        return end < start ? piece.substring(start) : piece.substring(start, end);
    }
}
