/*
 * Runs QuicklyQuitService once per quit() and checks its effects through Robolectric shadows. The
 * home screen is started unless pref_dont_go_home is on, the keyguard locks, and music is muted
 * only with pref_mute. With pref_remove_after_use it removes the notification or stops a service
 * according to the pref_display code, and without it leaves both.
 */
package quickly.quit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuicklyQuitServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void quit() {
        // handleIntent runs the work synchronously, so every effect is visible right after.
        Robolectric.buildIntentService(QuicklyQuitService.class, new Intent(app, QuicklyQuitService.class)).create().handleIntent();
    }

    private void set(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    @Test
    public void goesHomeAndLocks() {
        quit();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        // Mute stays off while pref_mute is unset.
        assertFalse(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void staysWithDontGoHomeAndMutesWithMute() {
        set("pref_dont_go_home", true);
        set("pref_mute", true);
        quit();
        // No started activity at all means no home launch under pref_dont_go_home.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_MUSIC));
    }

    /** Posts the notification, quits with this display choice; returns "notification still shown/button service stopped". */
    private String removeAfterUse(String display) {
        // Reposts the notification before each quit so its absence afterwards comes from that
        // quit.
        DisplayNotificationServiceTest.run("app");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_display", display).commit();
        quit();
        // Popping the next stopped service means each call sees only its own quit's stop; which
        // service it was is not checked.
        Intent stopped = shadowOf(app).getNextStoppedService();
        // Builds "notification still shown/service stopped", e.g. "false/true" when the
        // notification is gone and a stop was recorded.
        return (shadowOf(notifications).getNotification(1922) != null) + "/" + (stopped != null);
    }

    @Test
    public void removesWhatPrefDisplayShowsOnlyWithRemoveAfterUse() {
        // Without pref_remove_after_use, code 2 keeps the notification and stops nothing.
        assertEquals("true/false", removeAfterUse("2"));
        set("pref_remove_after_use", true);
        // Code 0 removes only the notification, code 1 only stops a service, code 2 does both.
        assertEquals("false/false", removeAfterUse("0"));
        assertEquals("true/true", removeAfterUse("1"));
        assertEquals("false/true", removeAfterUse("2"));
    }
}
