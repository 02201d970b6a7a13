/*
 * Checks through Robolectric that the app declares AdminReceiver as its single device
 * administrator and that its policy list includes forcing the lock, which MainActivity asks the
 * user to grant.
 */
package quickly.quit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdminReceiverTest {

    @Test
    public void isADeviceAdminThatForcesTheLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName());
        // GET_META_DATA makes the ResolveInfo carry the device-admin metadata that the
        // DeviceAdminInfo constructor parses; that constructor throws if the metadata cannot be
        // read, hence throws Exception.
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(enabled, PackageManager.GET_META_DATA);
        assertEquals(1, found.size());

        DeviceAdminInfo info = new DeviceAdminInfo(app, found.get(0));
        assertEquals(AdminReceiver.class.getName(), info.getReceiverName());
        assertTrue(info.usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
    }
}
