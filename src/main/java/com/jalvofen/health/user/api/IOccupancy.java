package com.jalvofen.health.user.api;

/**
 * Description:床位 API
 */
public class IOccupancy {

    /*
     * 床位智能推荐
     */
    public static final String API_OCCUPANCY_DOCTOR_NEAREST_SHOW = "/occupancy/doctor/nearest/show";
}
