/*
 * A list entry wrapping one CommentInfo together with the caller's view type.
 */
package com.health.client.common.item;

import com.jalvofen.health.core.domain.diary.CommentInfo;

public class CommentItem extends BaseItem {

    public CommentInfo mCommentInfo;

    public CommentItem(CommentInfo commentInfo, int t) {
        super(t);
        this.mCommentInfo = commentInfo;
    }
}
