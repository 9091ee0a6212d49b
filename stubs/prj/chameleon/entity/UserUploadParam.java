/*
 * Carries one role report's eight values, each set once by the constructor and only read through
 * its getter; nothing is checked or converted.
 */
package prj.chameleon.entity;

/**
 * Stand-in for the channel host's role report: the action type (1 create role, 2 enter game,
 * 3 level up in the host's numbering) and the role's data.
 */
public class UserUploadParam {

    private final int actionType;
    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roleName;
    private final int roleLevel;
    private final long roleCreateTime;
    private final long roleUpdateTime;

    public UserUploadParam(int actionType, String serverId, String serverName, String roleId,
                           String roleName, int roleLevel, long roleCreateTime, long roleUpdateTime) {
        this.actionType = actionType;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.roleCreateTime = roleCreateTime;
        this.roleUpdateTime = roleUpdateTime;
    }

    public int getActionType() {
        return actionType;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public long getRoleUpdateTime() {
        return roleUpdateTime;
    }
}
