package awa.viva;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Field;
import java.time.Duration;

/** What the tests do as a user and as the device's display would. */
final class Screens {
    private Screens() {
    }

    /** Saves settings as the settings screen would have, before the app starts. */
    static void saved(String... keysAndValues) {
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < keysAndValues.length; i += 2)
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        editor.commit();
    }

    static ActivityController<MainActivity> startMain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Lets real time pass, running the main thread's work and drawing the screen as a display does. */
    static void run(Activity activity, long ms) throws InterruptedException {
        View screen = activity.getWindow().getDecorView();
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            draw(screen);
        }
    }

    /** Starts the app with a 1 kHz tone of 3000 (77.9 dB at the default sensitivity) at the microphone. */
    static ActivityController<MainActivity> startListening() {
        ShadowAudioRecord.setSource(PacedSource.tone(1000, 3000, 48000));
        return startMain();
    }

    /** The pixels of a colour in a picture. */
    static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == color)
                    n++;
        return n;
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Chooses a menu entry of the main screen and opens the screen it starts. */
    static <T extends Activity> ActivityController<T> open(Activity main, int menuItem, Class<T> screen) {
        shadowOf(main).clickMenuItem(menuItem);
        Intent started = shadowOf(main).getNextStartedActivity();
        if (!started.getComponent().getClassName().equals(screen.getName()))
            throw new AssertionError("menu opened " + started);
        return Robolectric.buildActivity(screen, started).setup();
    }

    static Object field(Object object, String name) throws ReflectiveOperationException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
