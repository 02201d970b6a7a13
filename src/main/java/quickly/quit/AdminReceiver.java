package quickly.quit;

import android.app.admin.DeviceAdminReceiver;

/**
 * Permet à l'application de verrouiller le téléphone en tant qu'administrateur de l'appareil
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
