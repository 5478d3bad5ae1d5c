/*
 * Serializable pairing of a day string with that day's task items; both fields start null, and the
 * list is kept as the reference passed to the setter.
 */
package com.jalvofen.health.core.domain.task;

import java.io.Serializable;
import java.util.List;

/**
 * Description:康复任务扁平对象
 */
public class AcographyDay implements Serializable {
    private static final long serialVersionUID = 1L;

    private String day;
    private List<TaskItemInfo> taskItemList;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public List<TaskItemInfo> getTaskItemList() {
        return taskItemList;
    }

    public void setTaskItemList(List<TaskItemInfo> taskItemList) {
        this.taskItemList = taskItemList;
    }

}
