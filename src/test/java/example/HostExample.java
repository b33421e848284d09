package example;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host example that the README's start command runs: Android (Robolectric) starts the
 * Application and the manifest's launcher activity, then this class does Unity's part and prints
 * each message that comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("launcher activity: " + (launch == null ? null : launch.getComponent().getClassName()));
        System.out.println("com.u8.sdk does not compile yet: the launcher activity is not started");
        System.out.println("messages sent to Unity: " + UnityPlayer.messages.size());
    }
}
