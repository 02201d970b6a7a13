/*
 * Checks which services a boot starts for each pref_display code by storing the code, broadcasting
 * boot completion and collecting the started services. started() drains Robolectric's record of
 * started services, so each call sees only what began since the previous one; the other test
 * classes reuse it.
 */
package quickly.quit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each service started since the last call, as "class/origin". */
    static List<String> started() {
        List<String> started = new ArrayList<>();
        // Pops one intent per call until null; the origin part prints as null when an intent has
        // no origin extra.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            started.add(i.getComponent().getShortClassName() + "/" + i.getStringExtra("origin"));
        return started;
    }

    private List<String> bootWith(String display) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_display", display).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // sendBroadcast only queues delivery on the main looper; idling it runs the receiver
        // before started() reads the record.
        shadowOf(Looper.getMainLooper()).idle();
        return started();
    }

    @Test
    public void bootStartsTheNotification() {
        assertEquals(List.of(".DisplayNotificationService/boot"), bootWith("0"));
    }

    @Test
    public void bootStartsTheButtonOrBothAndOtherActionsNothing() {
        // Code 1 starts only the button, code 2 starts both, the notification first.
        assertEquals(List.of(".FloatingButtonService/null"), bootWith("1"));
        assertEquals(List.of(".DisplayNotificationService/boot", ".FloatingButtonService/null"), bootWith("2"));

        // A non-boot action given straight to onReceive starts nothing, even with code 2 still
        // stored.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(List.of(), started());
    }
}
