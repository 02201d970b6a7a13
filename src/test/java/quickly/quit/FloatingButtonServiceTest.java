/*
 * Drives FloatingButtonService's overlay view with synthetic touch events and reads its window
 * position back from Robolectric's window manager. Each test gets a freshly created service from
 * the field initializers, whose first added view is the button. A drag moves the window by the
 * finger's travel and the position outlives a restart, a single tap starts QuicklyQuitService, and
 * a double tap stops the service and removes the view.
 */
package quickly.quit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingButtonServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Field initializers run in order, so the service is created and its view added before button
     * reads views().
     */
    private final ServiceController<FloatingButtonService> controller = Robolectric.buildService(FloatingButtonService.class).create();
    private final View button = views().get(0);
    /**
     * Uptime of the last ACTION_DOWN, which every later event of the same gesture carries as its
     * downTime.
     */
    private long down;

    private List<View> views() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private String place() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) views().get(0).getLayoutParams();
        return params.x + "," + params.y;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) down = now;
        button.dispatchTouchEvent(MotionEvent.obtain(down, now, action, x, y, 0));
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
    }

    @Test
    public void showsTheButtonWhereItWasLeftAndADragMovesAndKeepsIt() {
        assertEquals("0,100", place());

        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 80, 20);
        touch(MotionEvent.ACTION_UP, 80, 20);
        // The finger moved by +30 in x and -30 in y, so the window goes from 0,100 to 30,70.
        assertEquals("30,70", place());

        controller.destroy();
        // A new service created after destroy shows the same place, so the position outlives the
        // first instance.
        Robolectric.buildService(FloatingButtonService.class).create();
        assertEquals("30,70", place());
    }

    @Test
    public void aTapRunsTheQuit() {
        tap();
        // Advancing the main looper one second runs any work the tap posted within that time; the
        // origin is null as no origin extra is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(".QuicklyQuitService/null"), BootReceiverTest.started());
    }

    @Test
    public void aDoubleTapTakesTheButtonAway() {
        tap();
        // The 100 ms gap keeps both taps close together, and the check below comes before destroy
        // so it sees the service's own stopSelf.
        SystemClock.sleep(100);
        tap();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // An empty view list after onDestroy shows the button's window was removed.
        assertTrue(views().isEmpty());
    }
}
