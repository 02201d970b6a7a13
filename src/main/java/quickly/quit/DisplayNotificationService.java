/*
 * Posts a notification whose tap starts QuicklyQuitService, handling each request on the
 * IntentService worker thread. The caller's origin extra picks the path: a request from boot posts
 * only when pref_start_on_boot is true, and any other origin always posts. The notification uses
 * id 1922, which QuicklyQuitService cancels when removal after use is enabled, so both classes
 * must keep the same id.
 */
package quickly.quit;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Permet d'afficher la notification avec une action pour lancer quickly quit
 */
public class DisplayNotificationService extends IntentService {

    /**
     * The name is handed to IntentService to label its worker thread.
     */
    public DisplayNotificationService(){
        super("DisplayNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Every caller is expected to supply an origin extra; it is compared case-insensitively
        // with boot below.
        String origin = intent.getExtras().getString("origin");
        // Applying the XML defaults without overwriting stored values lets pref_start_on_boot be
        // read with its declared default even if the settings screen was never opened.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean autostart = prefs.getBoolean("pref_start_on_boot", false);


        // Example: origin boot with autostart false gives a compare result of 0 and false, so
        // nothing is posted; BOOT behaves the same, while any other origin posts.
        if((origin.compareToIgnoreCase("boot")!=0)||autostart){// au démarrage du tel, seulement si l'autostart est activé
            // Créer l'Intent qui exécute le service
            Intent resultIntent = new Intent(this, QuicklyQuitService.class);

            // Afficher notification

            PendingIntent resultPendingIntent =
                    PendingIntent.getService(this,
                            0,
                            resultIntent,
                            0);
            Notification.Builder b=new Notification.Builder(this);
            b.setContentTitle(getResources().getString(R.string.app_name));
            b.setContentText(getResources().getString(R.string.tap_to_exit));
            b.setSmallIcon(R.mipmap.ic_launcher);
            // A tap delivers this PendingIntent, which starts QuicklyQuitService directly instead
            // of opening an activity.
            b.setContentIntent(resultPendingIntent);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                b.setShowWhen(false);

            // setPriority exists from Jelly Bean, and the check stops before O, where notification
            // priority is deprecated.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                b.setPriority(Notification.PRIORITY_HIGH);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // VISIBILITY_SECRET keeps the notification off the lock screen.
                b.setVisibility(Notification.VISIBILITY_SECRET);
            }
            Notification n;
            // build() replaces getNotification() from Jelly Bean on; older releases still need the
            // latter.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                n = b.build();
            else
                n = b.getNotification();

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Reusing the same id replaces an existing notification instead of adding a second
            // one.
            notificationManager.notify(1922, n);



        }


    }

}
