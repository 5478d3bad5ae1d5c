/*
 * Holds a user's rehabilitation package: total, maximum, actual and remaining dose counts, total
 * days, and a status. Remaining days has no setter. It is derived from remaining dose, total days
 * and total dose, and each of those three setters recomputes it. The result therefore reflects all
 * three inputs once they are set, in any order. While total dose is zero or negative no
 * recomputation happens, so the value stays at its last figure, 0 initially.
 */
package com.jalvofen.health.core.domain.rehab;

import com.jalvofen.health.core.domain.common.AuthorInfo;

import java.math.BigDecimal;

public class RehabPackage extends AuthorInfo {
    private static final long serialVersionUID = 1L;

    private String id;

    private String userId;

    private String name;

    private int totalCureDose;

    private int totalCureDays;

    private int maxCureDose;

    private int actualCureDose;

    /**
     * 剩余治疗天数，按剩余剂量折算
     */
    private float surplusCureDays;

    private int surplusCureDose;

    private Integer status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalCureDose() {
        return totalCureDose;
    }

    public void setTotalCureDose(int totalCureDose) {
        this.totalCureDose = totalCureDose;
        if (this.totalCureDose > 0) {
            // The float cast keeps the division from truncating. Remaining dose 7, days 10 and
            // total dose 30 give 70/30 = 2.333..., which rounds to 2.3, where integer math would
            // give 2.
            surplusCureDays = (float) this.surplusCureDose * this.totalCureDays / this.totalCureDose;
            BigDecimal bg = new BigDecimal(surplusCureDays);
            // Rounds to one decimal, half up. Remaining dose 1, days 1 and total dose 4 give 0.25,
            // which is stored as 0.3.
            surplusCureDays = bg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            // A negative remaining dose yields a negative figure, and this clamps it to 0.
            if (surplusCureDays <= 0) {
                surplusCureDays = 0;
            }
        }
    }

    public int getTotalCureDays() {
        return totalCureDays;
    }

    public void setTotalCureDays(int totalCureDays) {
        this.totalCureDays = totalCureDays;
        if (this.totalCureDose > 0) {
            surplusCureDays = (float) this.surplusCureDose * this.totalCureDays / this.totalCureDose;
            BigDecimal bg = new BigDecimal(surplusCureDays);
            surplusCureDays = bg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            if (surplusCureDays <= 0) {
                surplusCureDays = 0;
            }
        }
    }

    public int getMaxCureDose() {
        return maxCureDose;
    }

    public void setMaxCureDose(int maxCureDose) {
        this.maxCureDose = maxCureDose;
    }

    public int getActualCureDose() {
        return actualCureDose;
    }

    public void setActualCureDose(int actualCureDose) {
        this.actualCureDose = actualCureDose;
    }

    public int getSurplusCureDose() {
        return surplusCureDose;
    }

    public void setSurplusCureDose(int surplusCureDose) {
        this.surplusCureDose = surplusCureDose;
        if (this.totalCureDose > 0) {
            surplusCureDays = (float) this.surplusCureDose * this.totalCureDays / this.totalCureDose;
            BigDecimal bg = new BigDecimal(surplusCureDays);
            surplusCureDays = bg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            if (surplusCureDays <= 0) {
                surplusCureDays = 0;
            }
        }
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Only readable from outside. It is held as a float, so 2.3 is stored as its nearest float
     * value.
     */
    public float getSurplusCureDays() {
        return surplusCureDays;
    }
}
