/*
 * Runs the quit action on the IntentService worker thread: it goes to the home screen unless told
 * not to, locks the device, then optionally mutes media volume and removes the configured
 * launcher. Each optional step reads its own boolean preference on every call. The removal step
 * uses the same pref_display values as at boot, 0 for the notification, 1 for the floating button
 * and anything else for both. It is started by the notification's PendingIntent and by a single
 * tap on the floating button.
 */
package quickly.quit;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Permet de revenir à l'écran d'accueil et de verrouiller le téléphone
 */
public class QuicklyQuitService extends IntentService {

    public QuicklyQuitService(){
        super("QuicklyQuitService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean dont_go_home = prefs.getBoolean("pref_dont_go_home", false);
        if(!dont_go_home){
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            // A service has no task of its own, so NEW_TASK is needed to start an activity from
            // it.
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }

        // Verrouiller l'écran
        DevicePolicyManager policyManager =
                (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        // lockNow works only while the app is an active device administrator and otherwise throws
        // a SecurityException.
        policyManager.lockNow();

        boolean mute = prefs.getBoolean("pref_mute", false);
        if(mute) {
            AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Below M the music stream is set to 0; from M, ADJUST_MUTE mutes it while keeping the
            // stored level for unmuting.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                mgr.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            else
                mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        }

        boolean remove = prefs.getBoolean("pref_remove_after_use", false);
        if(remove) {
            // Same parsing and default as at boot, so removal matches the launcher that was
            // started.
            int val = Integer.parseInt(prefs.getString("pref_display", "0"));
            //la notification
            if(val==0) {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(
                                NOTIFICATION_SERVICE);
                // 1922 is the id DisplayNotificationService posts under.
                notificationManager.cancel(1922);
            }
            //le bouton flottant
            else if(val==1){
                Intent i=new Intent(this,FloatingButtonService.class);
                stopService(i);
            }
            //les 2
            else {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(
                                NOTIFICATION_SERVICE);
                notificationManager.cancel(1922);
                Intent i=new Intent(this,FloatingButtonService.class);
                stopService(i);
            }
        }
    }
}
