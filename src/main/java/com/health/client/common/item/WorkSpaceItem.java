/*
 * A list entry wrapping one WorkspaceInfo together with the caller's view type.
 */
package com.health.client.common.item;

import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

public class WorkSpaceItem extends BaseItem {

    public WorkspaceInfo mWorkspaceInfo;

    public WorkSpaceItem(WorkspaceInfo workspaceInfo, int t) {
        super(t);
        this.mWorkspaceInfo = workspaceInfo;
    }
}
