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

    /** The text and the media pieces in order; empty text between pieces is left out. */
    public static List<String> cutStringByTag(String content) {
        List<String> list = new ArrayList<String>();
        Matcher m = MEDIA_TAG.matcher(content);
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
