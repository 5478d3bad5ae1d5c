/*
 * A list entry built from a schedule plan, a booking or a rehab plan. Only the constructors that
 * take a number set it, and the rest leave it at 0. mRehabPlan is set only by the rehab-plan
 * constructor. Each constructor fills just its own fields, and the others stay null.
 */
package com.health.client.common.item;

import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.rehab.RehabPlan;
import com.jalvofen.health.core.domain.schedule.SchedulePlan;

public class SchedulePlanItem extends BaseItem {

    public SchedulePlan mSchedulePlan;

    public RehabPlan mRehabPlan;

    public BookingInfo mBookingInfo;

    public int number;

    /**
     * Sets only the schedule plan, so number stays 0.
     */
    public SchedulePlanItem(SchedulePlan schedulePlan, int t) {
        super(t);
        this.mSchedulePlan = schedulePlan;
    }

    public SchedulePlanItem(BookingInfo bookingInfo, int t) {
        super(t);
        this.mBookingInfo = bookingInfo;
    }

    public SchedulePlanItem(SchedulePlan schedulePlan, int number, int t) {
        super(t);
        this.mSchedulePlan = schedulePlan;
        this.number = number;
    }

    /**
     * The only constructor that sets mRehabPlan; mSchedulePlan and mBookingInfo stay null.
     */
    public SchedulePlanItem(RehabPlan rehabPlan, int number, int t) {
        super(t);
        this.mRehabPlan = rehabPlan;
        this.number = number;
    }
}
