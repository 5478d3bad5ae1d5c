/*
 * A list entry wrapping one MultimediaInfo together with the caller's view type.
 */
package com.health.client.common.item;

import com.jalvofen.health.core.domain.diary.MultimediaInfo;

public class MultimediaItem extends BaseItem {

    public MultimediaInfo mMultimediaInfo;

    public MultimediaItem(MultimediaInfo multimediaInfo, int t) {
        super(t);
        this.mMultimediaInfo = multimediaInfo;
    }
}
