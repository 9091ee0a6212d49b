package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;

/**
 * Stand-in for the channel host's plug-in base class. A host loads one plug-in, sets its channel
 * id and forwards its activity's calls to it. The base keeps the account listener from login and
 * does nothing else.
 */
public abstract class SingleSDK {

    protected String mChannelId;

    protected IAccountActionListener accountActionListener;

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public abstract void init(Activity act, boolean isDebug, IDispatcherCb cb);

    public void login(Activity ctx, IDispatcherCb cb, IAccountActionListener accountActionListener) {
        this.accountActionListener = accountActionListener;
    }

    public abstract void logout(Activity ctx, IDispatcherCb cb);

    public void buy(Activity ctx, PayParam payParam, IDispatcherCb cb) {
    }

    public void uploadUserData(Activity ctx, UserUploadParam userParam) {
    }

    public abstract void exit(Activity act, IDispatcherCb cb);

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}
