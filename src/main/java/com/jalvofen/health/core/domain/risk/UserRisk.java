/*
 * Write-only pairing of a userId with a list of RiskInfo; it has no getters.
 */
package com.jalvofen.health.core.domain.risk;

import java.util.List;

public class UserRisk {
    private String userId;
    private List<RiskInfo> riskList;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRiskList(List<RiskInfo> riskList) {
        this.riskList = riskList;
    }
}
