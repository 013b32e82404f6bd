/* Stand-in for OPPO's game-center SDK (not served by any registry): see GameCenterSDK. */
package com.nearme.game.sdk.common.model.biz;

import java.util.Map;

/** A role report; the fields stay readable for tests. */
public class ReportUserGameInfoParam {
    public final String roleId;
    public final String roleName;
    public final int roleLevel;
    public final String realmId;
    public final String realmName;
    public final String chapter;
    public final Map<String, Number> extraValues;

    public ReportUserGameInfoParam(String roleId, String roleName, int roleLevel, String realmId, String realmName,
                                   String chapter, Map<String, Number> extraValues) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.realmId = realmId;
        this.realmName = realmName;
        this.chapter = chapter;
        this.extraValues = extraValues;
    }
}
