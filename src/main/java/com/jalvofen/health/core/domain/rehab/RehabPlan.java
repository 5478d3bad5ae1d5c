/*
 * Pairs a booking with a task as one serializable unit for rehabilitation planning. Both are
 * exposed through plain getters and setters, and either may be null until set.
 */
package com.jalvofen.health.core.domain.rehab;

import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.task.TaskInfo;

import java.io.Serializable;

public class RehabPlan implements Serializable {
    private static final long serialVersionUID = 1L;
    private BookingInfo bookingInfo;
    private TaskInfo taskInfo;

    public BookingInfo getBookingInfo() {
        return bookingInfo;
    }

    public void setBookingInfo(BookingInfo bookingInfo) {
        this.bookingInfo = bookingInfo;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }
}
