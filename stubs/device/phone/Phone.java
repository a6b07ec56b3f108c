package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for the phone's activity manager: starts the activity that an activity asks for, as a
 * phone does. The screen that asks is paused, the new one created and shown, then the old one
 * stopped, and destroyed when it has finished.
 */
public class Phone {

    private ActivityController<? extends Activity> current;

    /** Starts an activity as the launcher, another app or the screen in front asks. */
    public <T extends Activity> T start(Class<T> screen, Intent intent) {
        if (current != null) {
            current.pause();
        }
        ActivityController<T> next = Robolectric.buildActivity(screen, intent).setup();
        if (current != null) {
            current.stop();
            if (current.get().isFinishing()) {
                current.destroy();
            }
        }
        current = next;
        return next.get();
    }

    /** Starts the activity that the intent names. */
    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            return start(screen, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen in front. */
    public Activity screen() {
        return current == null ? null : current.get();
    }

    public ActivityController<? extends Activity> controller() {
        return current;
    }

    /**
     * Waits up to the given time for the screen in front to ask for another one, and starts it.
     * @return the new screen, or null when none was asked for
     */
    public Activity next(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                return null;
            }
            Thread.sleep(10);
        }
        return start(intent);
    }

    public Activity next() throws InterruptedException {
        return next(5000);
    }
}
