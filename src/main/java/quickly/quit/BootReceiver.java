/*
 * Reacts to the boot-completed broadcast by reading the pref_display string preference and
 * starting the notification service, the floating button service, or both, so the chosen way to
 * quit is back after the phone restarts.
 */
package quickly.quit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Permet d'afficher le widget au démarage du téléphone
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the boot broadcast is handled; with any other action nothing is started.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // pref_display is stored as a string and parsed to an int, defaulting to 0 when unset:
            // 0 selects the notification, 1 the floating button, and any other value both.
            int val = Integer.parseInt(prefs.getString("pref_display", "0"));
            if (val == 0) {
                Intent serviceIntent1 = new Intent(context, DisplayNotificationService.class);
                // The boot origin tells DisplayNotificationService to post only when
                // pref_start_on_boot is on.
                serviceIntent1.putExtra("origin", "boot");
                serviceIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(serviceIntent1);
            }
            else if(val==1){
                // No origin extra is sent here, so the floating button appears whatever
                // pref_start_on_boot says.
                Intent serviceIntent2 = new Intent(context, FloatingButtonService.class);
                context.startService(serviceIntent2);
            }
            else {
                Intent serviceIntent1 = new Intent(context, DisplayNotificationService.class);
                serviceIntent1.putExtra("origin", "boot");
                serviceIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(serviceIntent1);
                Intent serviceIntent2 = new Intent(context, FloatingButtonService.class);
                context.startService(serviceIntent2);
            }
        }
    }
}
