/*
 * Runs DisplayNotificationService once per intent through Robolectric and reads back the
 * notification under id 1922. The tests check its text, that tapping it starts QuicklyQuitService,
 * and that a boot start posts only while pref_start_on_boot is on. run(Intent) is shared with
 * MainActivityTest and QuicklyQuitServiceTest.
 */
package quickly.quit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayNotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static Notification run(Intent intent) {
        // create() then handleIntent() runs the service's work synchronously, so the notification
        // exists when the next line reads it.
        Robolectric.buildIntentService(DisplayNotificationService.class, intent).create().handleIntent();
        Context app = RuntimeEnvironment.getApplication();
        // Gives null when nothing is posted under that id, which the boot test relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1922);
    }

    static Notification run(String origin) {
        return run(new Intent(RuntimeEnvironment.getApplication(), DisplayNotificationService.class).putExtra("origin", origin));
    }

    @Test
    public void postsTheNotificationWhoseTapRunsTheQuit() throws Exception {
        Notification n = run("app");
        assertEquals("Quickly Quit", shadowOf(n).getContentTitle());
        assertEquals(app.getString(R.string.tap_to_exit), shadowOf(n).getContentText());

        // Firing the PendingIntent only makes Robolectric record the service start, which the next
        // line pops.
        n.contentIntent.send();
        assertEquals(QuicklyQuitService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void atBootPostsOnlyWhenStartOnBootIsOn() {
        // With the preference never set, a boot start posts, so the default counts as on.
        assertNotNull(run("boot"));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The first notification was cancelled just above, so the null below comes from this
        // second run.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_start_on_boot", false).commit();
        assertNull(run("boot"));
    }
}
