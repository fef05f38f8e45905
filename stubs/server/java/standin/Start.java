// The start in this host (no phone here): runs the stand-in servers, launches IntroActivity in
// Robolectric as the launcher would, and prints each screen the app reaches, up to SelectActivity.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavia.btscam.ui.IntroActivity;
import com.cydavia.btscam.ui.SelectActivity;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        StandInServer.start();
        new File("/data/data/com.cydavia.btscam/databases").mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        Activity screen = Robolectric.buildActivity(IntroActivity.class).setup().get();
        show(screen);
        long end = System.currentTimeMillis() + 20000;
        while (!(screen instanceof SelectActivity) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric only records a started activity's intent and does not launch it, unlike
            // Android, so the loop builds and shows each next screen itself until SelectActivity
            // appears or twenty seconds pass.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
                continue;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            show(screen);
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (id != null || view instanceof TextView) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "") + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
