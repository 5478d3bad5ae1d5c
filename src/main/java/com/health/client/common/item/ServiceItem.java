/*
 * A list entry wrapping either a PrescriptionItemInfo or a RehabItemInfo, with the view type
 * first. It also carries a checked flag that callers can change.
 */
package com.health.client.common.item;

import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;

public class ServiceItem extends BaseItem {

    public PrescriptionItemInfo prescriptionItemInfo;

    public RehabItemInfo rehabItemInfo;

    /**
     * Selection state, which starts false for every new entry.
     */
    public Boolean isChecked = false;

    public ServiceItem(int type, PrescriptionItemInfo prescriptionItemInfo) {
        super(type);

        this.prescriptionItemInfo = prescriptionItemInfo;
    }

    /**
     * Sets only the rehab item, so prescriptionItemInfo stays null.
     */
    public ServiceItem(int type, RehabItemInfo rehabItemInfo) {
        super(type);

        this.rehabItemInfo = rehabItemInfo;
    }
}
