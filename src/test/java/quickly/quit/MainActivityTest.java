/*
 * Opens MainActivity through Robolectric with a stored pref_display code and inspects its
 * preference screen, the services it starts and the permission screens it asks for. The shared
 * started() and the local asked() both drain Robolectric's records, so each check sees only what
 * the last open produced. Device admin and the overlay permission are toggled through shadows to
 * show each screen is asked for only while its grant is missing.
 */
package quickly.quit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static quickly.quit.BootReceiverTest.started;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity open(String display) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_display", display).commit();
        // setup() runs the activity through onCreate to onResume, so all its starts are recorded
        // on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the app with this display choice; returns the actions of the screens that it asks for. */
    private List<String> asked(String display) {
        open(display);
        List<String> asked = new ArrayList<>();
        // Pops each recorded activity intent until null, keeping only its action.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            asked.add(i.getAction());
        return asked;
    }

    @Test
    public void showsTheSettingsAndPostsTheNotification() {
        // With start on boot off, the origin app run below must still post, unlike a boot start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_start_on_boot", false).commit();
        MainActivity activity = open("0");
        for (String key : new String[] {"pref_display", "pref_start_on_boot", "pref_dont_go_home", "pref_mute", "pref_remove_after_use"})
            assertNotNull(key, activity.findPreference(key));

        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("app", intent.getStringExtra("origin"));
        // Robolectric only records the started service, so the intent is handed to the
        // notification service here to run it.
        assertNotNull(DisplayNotificationServiceTest.run(intent));
    }

    @Test
    public void startsBothAndAsksOnlyForWhatIsMissing() {
        // Overlays allowed and no admin yet: code 2 asks only for admin and starts both services.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(List.of(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN), asked("2"));
        assertEquals(List.of(".DisplayNotificationService/app", ".FloatingButtonService/null"), started());

        DevicePolicyManager policyManager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Marking AdminReceiver active removes the admin request from later opens.
        shadowOf(policyManager).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        assertEquals(List.of(), asked("0"));
        // Drains the notification service started by code 0 so the last check starts empty.
        started();

        ShadowSettings.setCanDrawOverlays(false);
        // Code 1 without the overlay permission asks for it and starts nothing.
        assertEquals(List.of(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), asked("1"));
        assertEquals(List.of(), started());
    }
}
