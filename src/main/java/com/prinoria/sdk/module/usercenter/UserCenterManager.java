/*
 * Keeps one shared instance, created on the first getInstance call through the holder class. It
 * adds the user-centre fragment to an activity and remembers the last callback passed in, so the
 * pages can fetch it later with getUserCenterCallback.
 */
package com.prinoria.sdk.module.usercenter;

import android.app.Activity;
import android.content.Context;

import com.prinoria.sdk.module.usercenter.ui.UserCenterFragment;

/**
 * Opens the user centre and keeps the callback that its pages call when the whole centre closes.
 */
public class UserCenterManager {

    public interface UserCenterCallback {
        void close();
    }

    private UserCenterCallback mUserCenterCallback;

    private static class Holder {
        private static final UserCenterManager INSTANCE = new UserCenterManager();
    }

    private UserCenterManager() {
    }

    public static UserCenterManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The context must be an Activity or the cast throws. Each call replaces the stored callback
     * before the fragment is added.
     */
    public void openUserCenter(Context activity, UserCenterCallback callback) {
        mUserCenterCallback = callback;
        ((Activity) activity).getFragmentManager().beginTransaction()
                .add(new UserCenterFragment(), "user_center_fragment").commitAllowingStateLoss();
    }

    public UserCenterCallback getUserCenterCallback() {
        return mUserCenterCallback;
    }
}
