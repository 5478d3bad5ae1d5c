package com.health.client.common.item;

/**
 * Where a comment being written goes: the diary row (circlePosition), the comment replied to
 * (commentPosition) and whether it is a new comment or a reply.
 */
public class CommentConfig {
    public enum Type {
        PUBLIC, REPLY
    }

    public int circlePosition = -1;
    public int commentPosition = -1;
    public Type commentType;
}
