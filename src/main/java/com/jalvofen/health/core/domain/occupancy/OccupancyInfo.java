/*
 * Read-only record of one occupied slot: id, day, start and end times as strings, and an integer
 * duration.
 */
package com.jalvofen.health.core.domain.occupancy;

public class OccupancyInfo {
    private String id;
    private String occupyDay;
    private String occupyStartTime;
    private String occupyEndTime;
    /**
     * The duration is stored on its own, and nothing here keeps it consistent with the start and
     * end times.
     */
    private Integer occupyDuration;

    public String getId() {
        return id;
    }

    public String getOccupyDay() {
        return occupyDay;
    }

    public String getOccupyStartTime() {
        return occupyStartTime;
    }

    public String getOccupyEndTime() {
        return occupyEndTime;
    }

    public Integer getOccupyDuration() {
        return occupyDuration;
    }
}
