package prj.chameleon.entity;

/**
 * Stand-in for the channel host's logged-in user.
 */
public class UserInfo {
    public String uid;
    public String name;
    public String sessionID;
}
