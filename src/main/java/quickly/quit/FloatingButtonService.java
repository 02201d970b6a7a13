/*
 * Shows a draggable icon over other apps for as long as the service runs and turns taps on it into
 * actions. onCreate builds the view and its window parameters, restoring the last position from
 * preferences; the inner gesture listener works on the same layoutParams, windowManager and
 * imageView fields. Dragging moves the window and saves x and y after each move, a single tap
 * starts QuicklyQuitService, and a double tap stops the service, whose onDestroy removes the icon.
 */
package quickly.quit;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Permet d'afficher un bouton flottant
 */
public class FloatingButtonService extends Service {
    /**
     * Shared with DragGestureListener, which changes x and y in place and pushes them back through
     * updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private ImageView imageView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.ic_floating_button);

        // The window wraps the icon and is not focusable, so key input keeps going to the app
        // underneath, while TYPE_PHONE places it above ordinary app windows.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // position initiale
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Offsets are measured from the top-left corner because of the gravity above; on first run
        // the icon sits at 0, 100.
        layoutParams.x = prefs.getInt("x",0);
        layoutParams.y = prefs.getInt("y",100);

        // The detector turns raw touches into the down, scroll, single-tap and double-tap
        // callbacks of DragGestureListener.
        final GestureDetector gestureDetector = new GestureDetector(this, new DragGestureListener());

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return gestureDetector.onTouchEvent(event);
            }
        };
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        imageView.setOnTouchListener(touchListener);


        // Adding the view is what makes the button appear; it stays until removeView in onDestroy.
        windowManager.addView(imageView, layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageView != null) {
            windowManager.removeView(imageView);
        }
    }

    class DragGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Window position and raw screen coordinates captured on down, so each scroll step is
         * computed from the gesture's start instead of summing deltas.
         */
        private int startX;
        private int startY;
        private float touchStartX;
        private float touchStartY;

        @Override
        public boolean onDown(MotionEvent event) {
            startX = layoutParams.x;
            startY = layoutParams.y;
            touchStartX = event.getRawX();
            touchStartY = event.getRawY();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // déplacer l'imageview en fonction du défilement
            layoutParams.x = startX + (int)(e2.getRawX() - touchStartX);
            // Example: window at x 0, finger pressed at raw x 50 and now at 80 gives x 30; raw
            // coordinates are used because the view moves under the finger.
            layoutParams.y = startY + (int)(e2.getRawY() - touchStartY);
            windowManager.updateViewLayout(imageView, layoutParams);
            // Both values are committed on every scroll step so the next onCreate, including one
            // after boot, restores the last spot.
            PreferenceManager.getDefaultSharedPreferences(FloatingButtonService.this).edit().putInt("x",layoutParams.x).commit();
            PreferenceManager.getDefaultSharedPreferences(FloatingButtonService.this).edit().putInt("y",layoutParams.y).commit();
            return true;
        }
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // arrêter le service s'il y a un double clic
            stopSelf();
            return true;
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // lancer quickly quit s'il y a un clic unique
            Intent serviceIntent = new Intent(FloatingButtonService.this, QuicklyQuitService.class);
            // A single tap is confirmed only once the double-tap timeout passes, so a double tap
            // never also launches QuicklyQuitService.
            startService(serviceIntent);
            return true;
        }
    }

}
