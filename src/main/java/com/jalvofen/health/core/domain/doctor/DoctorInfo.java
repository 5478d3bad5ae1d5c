/*
 * Serializable, read-only profile of a doctor: ids, name, gender code, birthday, phone, portrait,
 * duty, title, intro and a taskFlag. With no setters, every field stays null unless written from
 * outside the class's methods, for example by a reflection-based mapper.
 */
package com.jalvofen.health.core.domain.doctor;

import java.io.Serializable;

public class DoctorInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String doctorId;
    private String name;
    private Integer gender;
    private String birthday;
    private String phone;
    private String portrait;
    private String imUserId;
    private String duty;
    private String professionalTitle;
    private String intro;
    /**
     * gender and taskFlag are boxed, so compare them with equals or check for null before
     * unboxing.
     */
    private Integer taskFlag;

    public String getDoctorId() {
        return doctorId;
    }

    public String getName() {
        return name;
    }

    public Integer getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPhone() {
        return phone;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getImUserId() {
        return imUserId;
    }

    public String getDuty() {
        return duty;
    }

    public String getProfessionalTitle() {
        return professionalTitle;
    }

    public String getIntro() {
        return intro;
    }

    public Integer getTaskFlag() {
        return taskFlag;
    }
}
