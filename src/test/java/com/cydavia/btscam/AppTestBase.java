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
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The host's part for every test: the stand-in servers, the app's data folder, Firebase's provider. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final File DB = new File("/data/data/com.cydavia.btscam/databases/ganseok5st.db");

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
