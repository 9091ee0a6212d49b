package prj.chameleon.channelapi;

/**
 * Stand-in for the channel host's account listener, told when the player logs out.
 */
public interface IAccountActionListener {
    void onAccountLogout();
}
