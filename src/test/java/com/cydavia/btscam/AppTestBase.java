package com.cydavia.btscam;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydavia.btscam.ui.IntroActivity;
import com.cydavia.btscam.ui.MainActivity;
import com.cydavia.btscam.ui.SelectActivity;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The host's part for every test: the stand-in servers, the app's data folder, Firebase's provider. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected static final File DB = new File("/data/data/com.cydavia.btscam/databases/ganseok5st.db");
    /** Every URL the app has opened, in order. */
    protected static final List<String> opened = new CopyOnWriteArrayList<>();
    /** The app's requests wait until this opens, as on a slow network. */
    protected static volatile CountDownLatch network = new CountDownLatch(0);

    @BeforeClass
    public static void startServers() throws MalformedURLException {
        StandInServer.start();
        androidHttp();
    }

    /** Android's HttpURLConnection lets a POST write its body without setDoOutput(true); the JDK's does not. */
    private static void androidHttp() throws MalformedURLException {
        URL http = new URL("http://127.0.0.1/"), https = new URL("https://127.0.0.1/");
        try {
            URL.setURLStreamHandlerFactory(p -> !p.equals("http") && !p.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    opened.add(u.toExternalForm());
                    try {
                        network.await();
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                    URLConnection c = new URL(p.equals("http") ? http : https, u.toExternalForm()).openConnection();
                    c.setDoOutput(true);
                    return c;
                }
            });
        } catch (Error alreadySet) {
        }
    }

    @Before
    public void setUpDevice() {
        DB.getParentFile().mkdirs();
        DB.delete();
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
    }

    /** Runs the main looper until the condition holds, as the device would while the app waits. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper's tasks that are due now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by that many milliseconds, running what falls due. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text of the TextView with that id under the view. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Scrolls the list to the position and waits until its row is laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> {
            idle(50);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view of the first fragment of that class in the activity, also among fragments' own fragments. */
    protected static View tab(MainActivity main, Class<?> cls) {
        View v = tab(main.getSupportFragmentManager(), cls);
        assertNotNull(cls.getSimpleName(), v);
        return v;
    }

    private static View tab(FragmentManager fm, Class<?> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return f.getView();
            View inner = f.isAdded() ? tab(f.getChildFragmentManager(), cls) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Taps the tile in SelectActivity and opens the MainActivity it starts. */
    protected static MainActivity startMain(int tile) {
        Robolectric.buildActivity(SelectActivity.class).setup().get().findViewById(tile).performClick();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Runs IntroActivity with the launch intent until it starts the next screen, and returns that intent. */
    protected static Intent runIntro(Intent launch) {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
        return shadowOf(intro).getNextStartedActivity();
    }

    /** Taps the drawer row that opens a TimePickerDialog, sets the time and presses OK. */
    protected static void pickTime(Activity main, int row, int hour, int minute) {
        main.findViewById(row).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
