package com.cydavia.btscam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The host's part for every test: the stand-in servers, the app's data folder, Firebase's provider. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final File DB = new File("/data/data/com.cydavia.btscam/databases/ganseok5st.db");

    @BeforeClass
    public static void startServers() {
        StandInServer.start();
    }

    @Before
    public void setUpDevice() {
        DB.getParentFile().mkdirs();
        DB.delete();
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
    }

    /** Runs the main looper until the condition holds, as the device would while the app waits. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
