/*
 * A list entry wrapping one RiskInfo, with the view type taken as the first constructor argument.
 */
package com.health.client.common.item;

import com.jalvofen.health.core.domain.risk.RiskInfo;

public class RiskRemindItem extends BaseItem {

    public RiskInfo mRiskInfo;

    public RiskRemindItem(int t, RiskInfo riskInfo) {
        super(t);
        this.mRiskInfo = riskInfo;
    }
}
