package quickly.quit;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * Permet de régler quickly quit et d'afficher la notification ou le bouton flottant
 */
public class MainActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Le verrouillage a besoin des droits d'administrateur de l'appareil
        ComponentName admin = new ComponentName(this, AdminReceiver.class);
        // The admin request below only opens the system screen; onCreate goes on without waiting,
        // so the services start whether or not the user grants it.
        DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        if (!policyManager.isAdminActive(admin)) {
            Intent adminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            adminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
            startActivity(adminIntent);
        }

        // Same codes as BootReceiver: 0 the notification, 1 the button, any other number both.
        int val = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_display", "0"));
        // Codes from pref_display: "0" passes only this test, "1" only the next, "2" both, so "2"
        // starts the notification and the button.
        if (val != 1) {
            Intent serviceIntent1 = new Intent(this, DisplayNotificationService.class);
            // Marks this start as coming from the app; starts marked "boot" are the ones that also
            // check pref_start_on_boot.
            serviceIntent1.putExtra("origin", "app");
            startService(serviceIntent1);
        }
        // Unless the overlay permission is already granted, this run starts no button service.
        if (val != 0) {
            // The button's window needs the permission to draw over other apps; without it the
            // button is shown the next time the app opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            else
                startService(new Intent(this, FloatingButtonService.class));
        }
    }
}
