/*
 * Serializable prescription item combining names, serviceDuration and period with lists of
 * RehabDeviceInfo, RehabItemParam, RehabSportInfo and PrescriptionItemParam. The id, the name
 * fields and serviceDuration can be set. period and the four lists can only be read.
 */
package com.jalvofen.health.core.domain.prescription;

import com.jalvofen.health.core.domain.rehab.RehabDeviceInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabSportInfo;

import java.io.Serializable;
import java.util.List;

public class PrescriptionItemInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String categoryName;
    private String regimenName;
    private Integer serviceDuration;
    private Integer period;
    private List<RehabDeviceInfo> deviceList;
    /**
     * PrescriptionItemParam.paramId is an Integer while RehabItemParam.id is a String. If entries
     * are matched by these keys, a conversion is needed, for example paramId 3 against id "3".
     */
    private List<RehabItemParam> paramList;
    private List<RehabSportInfo> sportList;
    /**
     * The four lists have no setters and start as null. Their getters return the stored lists
     * themselves, not copies.
     */
    private List<PrescriptionItemParam> prescriptionItemParamList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getRegimenName() {
        return regimenName;
    }

    public void setRegimenName(String regimenName) {
        this.regimenName = regimenName;
    }

    public Integer getServiceDuration() {
        return serviceDuration;
    }

    public void setServiceDuration(Integer serviceDuration) {
        this.serviceDuration = serviceDuration;
    }

    public Integer getPeriod() {
        return period;
    }

    public List<RehabDeviceInfo> getDeviceList() {
        return deviceList;
    }

    public List<RehabItemParam> getParamList() {
        return paramList;
    }

    public List<RehabSportInfo> getSportList() {
        return sportList;
    }

    public List<PrescriptionItemParam> getPrescriptionItemParamList() {
        return prescriptionItemParamList;
    }
}
