package prj.chameleon.channelapi;

import org.json.JSONObject;

/**
 * Stand-in for the channel host's result callback: the plug-in reports a code and its data.
 */
public interface IDispatcherCb {
    void onFinished(int retCode, JSONObject data);
}
