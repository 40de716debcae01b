package il.net.sysazo.sharedvod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import il.net.sysazo.sharedvod.networking.services.PlayingService;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's run command: starts the app as a first-time user does (the backend stand-in on this machine, then
 * AppController and SplashActivity under Robolectric, until the app settles on MainActivity), prints each activity and
 * fragment it shows, and saves a picture of the screen to target/app-screen.png.
 * Not a test of its own: surefire runs it only when asked (mvn -B test -Dtest=AppRun).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        AppTestSupport app = AppTestSupport.startBackend();
        try {
            System.out.println("backend stand-in at " + app.baseUrl);
            Application context = ApplicationProvider.getApplicationContext();
            ActivityController<SplashActivity> splashController = AppTestSupport.startSplash();
            SplashActivity splash = splashController.get();
            System.out.println("activity: SplashActivity");
            // A first start: a guest sign-on, the advertisement, then the phone login offered; the user closes both.
            AppTestSupport.waitFor(() -> AppTestSupport.advertisement(splash) != null && AppTestSupport.advertisement(splash).getView() != null);
            System.out.println("fragment: " + AppTestSupport.advertisement(splash).getClass().getSimpleName());
            AppTestSupport.advertisement(splash).getView().findViewById(R.id.ib_close).performClick();
            AppTestSupport.waitFor(() -> splash.getFragmentManager().findFragmentByTag("LoginFragment") != null);
            System.out.println("fragment: LoginFragment");
            splash.getFragmentManager().findFragmentByTag("LoginFragment").getView().findViewById(R.id.close_dialog_btn).performClick();
            Intent[] next = new Intent[1];
            AppTestSupport.waitFor(() -> (next[0] = shadowOf(splash).peekNextStartedActivity()) != null);
            splashController.pause().stop().destroy();
            AppTestSupport.bindable(context, PlayingService.class);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            System.out.println("activity: " + main.getClass().getSimpleName());
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                System.out.println("fragment: " + fragment.getClass().getSimpleName());
            }
            View screen = main.getWindow().getDecorView();
            AppTestSupport.layout(screen);
            Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            // Each loaded image fades in from its placeholder once it is first drawn.
            screen.draw(new Canvas(picture));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            screen.draw(new Canvas(picture));
            File file = new File("target/app-screen.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved to " + file.getAbsolutePath());
        } finally {
            app.stop();
        }
    }
}
