/*
 * A list entry wrapping a DiaryInfo, with optional upload tracking: a work id, an upload status
 * string and a flag. These can be changed later through the two setters.
 */
package com.health.client.common.item;

import com.jalvofen.health.core.domain.diary.DiaryInfo;

public class DiaryItem extends BaseItem {

    public DiaryInfo mDiaryInfo;

    public String workId;

    public String uploadStatus;

    /**
     * Starts false and is changed only through setUploadSuccessClicked or direct assignment.
     */
    public boolean uploadSuccessClicked = false;

    /**
     * Leaves workId and uploadStatus null; use the four-argument constructor to set them.
     */
    public DiaryItem(DiaryInfo mDiaryInfo, int t) {
        super(t);
        this.mDiaryInfo = mDiaryInfo;
    }


    public DiaryItem(DiaryInfo mDiaryInfo, String workId, String uploadStatus, int t) {
        super(t);
        this.mDiaryInfo = mDiaryInfo;
        this.workId = workId;
        this.uploadStatus = uploadStatus;
    }

    /**
     * 设置上传状态
     */
    public void setUploadStatus(String status) {
        this.uploadStatus = status;
    }

    /**
     * 设置 uploadSuccessClicked 标识
     */
    public void setUploadSuccessClicked(boolean flag) {
        this.uploadSuccessClicked = flag;
    }
}
