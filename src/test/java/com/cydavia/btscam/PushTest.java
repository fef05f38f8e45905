/*
 * Robolectric tests of the push path: a data-only RemoteMessage goes into the app's
 * FirebaseMessagingService, and the posted notifications are read back from the shadow
 * NotificationManager. The tap intent is then fed through IntroActivity, SelectActivity and
 * MainActivity to check that the pushed video opens in VideoViewActivity, and only once. Drawer
 * toggles and time pickers on MainActivity decide whether a later message is shown, so they must
 * be set before receive() is called. setUp resets static values in Common and starts a fresh
 * service for each test.
 */
package com.cydavia.btscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.push.FirebaseMessagingService;
import com.cydavia.btscam.support.PrefUtil;
import com.cydavia.btscam.ui.IntroActivity;
import com.cydavia.btscam.ui.MainActivity;
import com.cydavia.btscam.ui.SelectActivity;
import com.cydavia.btscam.ui.VideoViewActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

public class PushTest extends AppTestBase {
    private FirebaseMessagingService service;

    @Before
    public void setUp() {
        // Common's static fields outlive a single test, so they are set here; otherwise a value
        // left by an earlier test could change the result.
        Common.IS_AD_REAL = true;
        Common.SERVER_VER = "0";
        Common.SHOW_VIDEO_CNT = 0;
        service = Robolectric.setupService(FirebaseMessagingService.class);
    }

    /**
     * Sends one fixed message and returns the notifications posted so far.
     */
    private List<Notification> receive() {
        Bundle data = new Bundle();
        // The '+' signs stand for spaces; the assertions expect "New fancam" and "Jimin stage" on
        // screen.
        data.putString("pushTit", "New+fancam");
        data.putString("pushCtt", "Jimin+stage");
        data.putString("videoLink", "btsPush0001");
        data.putString("channelId", "UCLkAepWjdylmXSltofFvsYQ");
        data.putString("imgLink", "http://images.example/img/goods1.png");
        service.onMessageReceived(new RemoteMessage(data));
        // getAllNotifications lists every notification still posted, not just this message's, so
        // repeated calls in one test give running totals.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Takes minutes of the day that may fall below 0 or reach 1440 and wraps them before splitting
     * into hour and minute, e.g. start -5 gives (1435/60, 1435%60) = 23:55, end 1445 gives 00:05.
     */
    private static void quiet(MainActivity main, int start, int end) {
        pickTime(main, R.id.llStartTimeSet, (start + 1440) % 1440 / 60, (start + 1440) % 60);
        pickTime(main, R.id.llEndTimeSet, (end + 1440) % 1440 / 60, (end + 1440) % 60);
    }

    // The push shows its title and text; its tap goes Intro -> Select -> Main -> VideoViewActivity with the pushed video.
    @Test
    public void pushNotificationTapPlaysTheVideo() {
        List<Notification> shown = receive();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("New fancam", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Jimin stage", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent gives the intent wrapped by the notification's PendingIntent, which must
        // target IntroActivity.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());

        // The intent returned by runIntro carries the push on to SelectActivity.
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, runIntro(tap)).setup().get();
        select.findViewById(R.id.ivType1).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        // MainActivity starts VideoViewActivity on its own during setup, with no further click.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        // The pushed video comes first in the list, with imgLink as its thumbnail.
        ArrayList<ManageData> list = play.getParcelableArrayListExtra("list");
        assertEquals("btsPush0001", list.get(0).getVideoId());
        assertEquals("http://images.example/img/goods1.png", list.get(0).getThumbUrl());
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
        RecyclerView rows = video.findViewById(R.id.recyclerView);
        // The first row's title is the push text, not the push title.
        assertEquals("Jimin stage", text(row(rows, 0), R.id.title));
        // A second MainActivity opened from the same tile must start nothing, so the pending push
        // is used up by the first one.
        select.findViewById(R.id.ivType1).performClick();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        assertNull("the pushed video plays once", shadowOf(main).getNextStartedActivity());
    }

    // Push off in the drawer, or now inside the quiet hours (also a window over midnight), shows nothing; outside it shows.
    @Test
    public void pushOffOrQuietHoursShowNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Turns push off; the second click at the next step turns it back on.
        main.findViewById(R.id.tbPushSet).performClick();
        assertTrue(receive().isEmpty());
        main.findViewById(R.id.tbPushSet).performClick();
        main.findViewById(R.id.tbPushTimeSet).performClick();
        // Minutes since midnight, from 0 to 1439.
        int now = LocalTime.now().toSecondOfDay() / 60;
        // A window from ten minutes before to ten minutes after now always contains now.
        quiet(main, now - 10, now + 10);
        assertTrue(receive().isEmpty());
        // Builds a window that crosses midnight and still contains now: at 14:00 (840) it runs
        // from 13:50 to 01:00, and at 05:00 (300) from 23:00 to 05:10.
        if (now >= 720) quiet(main, now - 10, 60); else quiet(main, 1380, now + 10);
        assertTrue(receive().isEmpty());
        // This window starts 20 minutes from now, so now lies outside it; the count is 1 because
        // none of the earlier messages was posted.
        quiet(main, now + 20, now + 30);
        assertEquals(1, receive().size());
    }

    // A new token is stored under "pushId" (no advertising id here, so it is not posted).
    @Test
    public void newTokenIsStored() {
        service.onNewToken("token-7");
        assertEquals("token-7", PrefUtil.getStringSharedPreference(RuntimeEnvironment.getApplication(), "pushId"));
    }
}
