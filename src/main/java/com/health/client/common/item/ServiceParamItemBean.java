/*
 * Groups a prescription, rehab and task parameter in public fields, plus a record string and a
 * parameter id behind getters and setters. Nothing is set at construction, so every field starts
 * null.
 */
package com.health.client.common.item;

import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.task.TaskItemParam;

/**
 * 设备参数和康复项目关联起来的一个对象
 */
public class ServiceParamItemBean {

    public PrescriptionItemParam prescriptionItemParam;

    public RehabItemParam rehabItemParam;

    public TaskItemParam taskItemParam;

    private String record;

    /**
     * A boxed Integer, so it stays null until setParamId is called.
     */
    private Integer paramId;

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public Integer getParamId() {
        return paramId;
    }

    public void setParamId(Integer paramId) {
        this.paramId = paramId;
    }

}
