package phone;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app on the stand-in phone as a user would, from the launcher activity of
 * the manifest, and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Phone phone = new Phone();
        Activity activity = phone.start(launcher);
        while (activity != null) {
            System.out.println("screen: " + activity.getClass().getSimpleName());
            activity = phone.next(4000);
        }
    }
}
