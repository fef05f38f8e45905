/*
 * These Robolectric tests cover the video player screen and the pop-up and background player
 * services. They check the play controls, what happens at a video's end under the auto and repeat
 * flags, saving to the library, and the hand-off from the screen through a goods banner and the
 * overlay permission into a service. They also check the service's notification controls and the
 * video count that decides whether leaving tries an interstitial. Player state is read by
 * reflection from the host's mPlayer field. state() turns it into "id playing/stopped" for the
 * screen's YouTubePlayer, or "id @seconds playing/stopped" for the services' player. Time moves
 * only when the tests idle the main looper, so each end-of-video case is reached by idling a set
 * number of seconds.
 */
package com.cydavia.btscam;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;


import com.cydavia.btscam.entity.AliAdManager;
import com.cydavia.btscam.entity.AliAdModel;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.support.PrefUtil;
import com.cydavia.btscam.support.SqliteQuery;
import com.cydavia.btscam.ui.FullBannerActivity;
import com.cydavia.btscam.ui.VideoViewActivity;
import com.cydavia.btscam.ui.floating.BackgroundViewService;
import com.cydavia.btscam.ui.floating.FloatingViewService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class PlayerTest extends AppTestBase {

    @Before
    public void setUp() {
        // The video count is static and survives between tests. Resetting it gives each test a
        // known start: one start() makes it 1.
        Common.SHOW_VIDEO_CNT = 0;
        Common.SERVER_VER = "1";
        Common.FB_FULL_AD_ID2 = "standin-fb-front2";
        Common.CAULY_AD_ID = "standin-cauly";
        // One goods item for the banner, whose title and Buy link the pop-up test checks. The full
        // list is emptied.
        AliAdModel goods = new AliAdModel();
        goods.title = "Light stick keyring";
        goods.link = "http://images.example/goods/1";
        goods.salePrice = "12.00";
        AliAdManager.INSTANCE.full.clear();
        AliAdManager.INSTANCE.goods.clear();
        AliAdManager.INSTANCE.goods.add(goods);
        // Star taps write to this table.
        new SqliteQuery(app, "ganseok5st.db").favorTableCreate();
    }

    @Test // Plays the first entry; next/prev move and highlight the row; stop/play swap
    public void playsListWithControls() {
        VideoViewActivity a = start(3);
        assertEquals("v0 playing", state(a));
        // The current row is painted LTGRAY and the others WHITE.
        assertEquals(Color.LTGRAY, rowColor(a, 0));
        // While playing, Play is hidden and Stop is shown. The two swap when playback stops.
        assertEquals(View.GONE, a.findViewById(R.id.ivPlay).getVisibility());
        a.findViewById(R.id.ivNext).performClick();
        assertEquals("v1 playing", state(a));
        assertEquals(Color.LTGRAY, rowColor(a, 1));
        assertEquals(Color.WHITE, rowColor(a, 0));
        a.findViewById(R.id.ivPrev).performClick();
        assertEquals("v0 playing", state(a));
        assertEquals(Color.LTGRAY, rowColor(a, 0));
        a.findViewById(R.id.ivStop).performClick();
        assertEquals("v0 stopped", state(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivPlay).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ivStop).getVisibility());
        a.findViewById(R.id.ivPlay).performClick();
        assertEquals("v0 playing", state(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivStop).getVisibility());
    }

    @Test // Auto goes on at the end, the last row without repeat stops, repeat wraps to row 0
    public void autoAdvancesStopsAtLastRowAndRepeatWraps() {
        VideoViewActivity a = start(2);
        // 31 seconds carries v0 past its end. Auto, which is on by default here, moves to row 1.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals("v1 playing", state(a));
        assertEquals(Color.LTGRAY, rowColor(a, 1));
        // Row 1 is the last row of two, so with repeat off playback stops instead of wrapping.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals("v1 stopped", state(a));
        // Repeat on, then Stop and Play restart v1. Its end now wraps to row 0.
        a.findViewById(R.id.tbRepeatSet).performClick();
        a.findViewById(R.id.ivStop).performClick();
        a.findViewById(R.id.ivPlay).performClick();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals("v0 playing", state(a));
        assertEquals(Color.LTGRAY, rowColor(a, 0));
    }

    @Test // The star in a row saves that row to the library
    public void starSavesRowToLibrary() {
        VideoViewActivity a = start(2);
        row(a.findViewById(R.id.recyclerView), 1).findViewById(R.id.ivFavor).performClick();
        ArrayList<HashMap> saved = new SqliteQuery(app, "ganseok5st.db").favorSelect("");
        assertEquals(1, saved.size());
        // The saved map is keyed by column name, and its values come from row 1 of the list.
        assertEquals("v1", saved.get(0).get("videoId"));
        assertEquals("Title 1", saved.get(0).get("title"));
        assertEquals("Stored in a library.", ShadowToast.getTextOfLatestToast());
    }

    @Test // Pop-up toggle -> notice -> FullBanner (buy, close) -> overlay permission -> FloatingViewService goes on
    public void popupHandsOverThroughBannerAndPermission() {
        VideoViewActivity a = start(2);
        // Ten seconds of playback, so the services later resume v0 at 10.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        a.findViewById(R.id.tbPopupSet).performClick();
        // Confirms the notice dialog, which leads to the banner started for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity sa = shadowOf(a);
        Intent banner = sa.getNextStartedActivityForResult().intent;
        FullBannerActivity b = Robolectric.buildActivity(FullBannerActivity.class, banner).setup().get();
        assertEquals("Light stick keyring", text(b, R.id.tvTitle));
        b.findViewById(R.id.btnBuy).performClick();
        Intent buy = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("http://images.example/goods/1", buy.getDataString());
        b.findViewById(R.id.btnClose).performClick();
        assertTrue(b.isFinishing());
        // Feeds the banner's cancelled result back to the screen, which then asks for overlay
        // permission.
        sa.receiveResult(banner, Activity.RESULT_CANCELED, null);
        Intent permission = sa.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());
        // Grants the permission and returns OK. The next toggle press then starts the service.
        ShadowSettings.setCanDrawOverlays(true);
        sa.receiveResult(permission, Activity.RESULT_OK, null);
        a.findViewById(R.id.tbPopupSet).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingViewService.class.getName(), started.getComponent().getClassName());
        FloatingViewService f = Robolectric.buildService(FloatingViewService.class, started).create().startCommand(0, 1).get();
        // Exactly one overlay window holds the player view.
        assertEquals(1, overlays(f));
        idle();
        assertEquals("v0 @10 playing", state(f));
        // From 10 s, twenty more seconds reach 30 s. The endBranches checks also stop there, so v0
        // ends and auto moves to v1 from 0.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals("v1 @0 playing", state(f));
    }

    @Test // Background toggle -> notice -> BackgroundViewService; notification play/pause, +/-10 s, back to app, close
    public void backgroundPlaysWithNotificationControls() {
        // floatingon and overlay permission are set up front, so the background toggle leads
        // straight through its notice to the service.
        PrefUtil.setStringSharedPreference(app, "floatingon", "Y");
        ShadowSettings.setCanDrawOverlays(true);
        VideoViewActivity a = start(2);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        a.findViewById(R.id.tbBackgroundSet).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundViewService.class.getName(), started.getComponent().getClassName());
        // The controller is kept so the first service can be destroyed before a second is built
        // from the same intent.
        ServiceController<BackgroundViewService> c = Robolectric.buildService(BackgroundViewService.class, started).create().startCommand(0, 1);
        BackgroundViewService s = c.get();
        assertEquals(1, overlays(s));
        idle();
        assertEquals("v0 @10 playing", state(s));
        assertEquals("Title 0", text(notice(s), R.id.tvTitle));
        press(s, R.id.ivPause);
        assertEquals("v0 @10 stopped", state(s));
        assertEquals(View.VISIBLE, notice(s).findViewById(R.id.ivPlay).getVisibility());
        press(s, R.id.ivPlay);
        assertEquals("v0 @10 playing", state(s));
        // Forward and Rewind move the position by 10 s each way: 10 to 20, then back to 10.
        press(s, R.id.ivForward);
        assertEquals("v0 @20 playing", state(s));
        press(s, R.id.ivRewind);
        assertEquals("v0 @10 playing", state(s));
        // The thumbnail reopens the player screen and the service stops itself.
        press(s, R.id.ivThumb);
        assertEquals(VideoViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(s).isStoppedBySelf());
        c.destroy();
        BackgroundViewService s2 = Robolectric.buildService(BackgroundViewService.class, started).create().startCommand(0, 1).get();
        press(s2, R.id.ivClose);
        assertTrue(shadowOf(s2).isStoppedBySelf());
    }

    @Test // While one of pop-up/background runs, the other toggle shows its notice and starts nothing
    public void popupAndBackgroundRefuseEachOther() {
        PrefUtil.setStringSharedPreference(app, "floatingon", "Y");
        // bgnoticedonotshow is set, so the background toggle starts its service without a dialog.
        PrefUtil.setStringSharedPreference(app, "bgnoticedonotshow", "Y");
        ShadowSettings.setCanDrawOverlays(true);
        VideoViewActivity a = start(2);
        a.findViewById(R.id.tbBackgroundSet).performClick();
        // Only created, so a background service is running when the pop-up toggle is pressed.
        ServiceController<BackgroundViewService> bg = Robolectric.buildService(BackgroundViewService.class, shadowOf(app).getNextStartedService()).create();
        a.findViewById(R.id.tbPopupSet).performClick();
        assertTrue(message().startsWith("When using the background function"));
        assertNull(shadowOf(app).getNextStartedService());
        // Once the background service is gone, the pop-up toggle starts its service, and the
        // reverse refusal is checked.
        bg.destroy();
        a.findViewById(R.id.tbPopupSet).performClick();
        Robolectric.buildService(FloatingViewService.class, shadowOf(app).getNextStartedService()).create();
        a.findViewById(R.id.tbBackgroundSet).performClick();
        assertTrue(message().startsWith("When using the pop-up function"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test // Exit after 3 loaded videos tries the interstitial (Facebook, then Cauly) and leaves on no ad
    public void exitAfterThreeVideosTriesInterstitial() {
        // Starting the screen loads one video, taking the count from 2 to 3, the point at which an
        // interstitial is set up.
        Common.SHOW_VIDEO_CNT = 2;
        VideoViewActivity a = start(2);
        assertEquals(3, Common.SHOW_VIDEO_CNT);
        assertNotNull(ReflectionHelpers.getField(a, "interstial"));
        a.findViewById(R.id.ivExit).performClick();
        // Leaving resets the count, and with no ad shown the screen finishes and hides its loading
        // view.
        assertEquals(0, Common.SHOW_VIDEO_CNT);
        assertTrue(a.isFinishing());
        assertEquals(View.GONE, a.findViewById(R.id.llLoading).getVisibility());
    }

    @Test // Back before 3 videos leaves at once, keeping the count and asking no ad
    public void backBeforeThreeVideosLeavesWithoutAd() {
        VideoViewActivity a = start(2);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // One loaded video, so the count is 1 and no interstitial field was set.
        assertEquals(1, Common.SHOW_VIDEO_CNT);
        assertNull(ReflectionHelpers.getField(a, "interstial"));
    }

    @Test // End branches with auto off: repeat replays the same row, no repeat stops
    public void activityEndWithAutoOff() {
        VideoViewActivity a = start(2);
        // Auto is toggled off and repeat on, so the end replays the same row.
        a.findViewById(R.id.tbAutoSet).performClick();
        a.findViewById(R.id.tbRepeatSet).performClick();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals("v0 playing", state(a));
        // Repeat off with auto still off, so the next end stops on v0.
        a.findViewById(R.id.tbRepeatSet).performClick();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals("v0 stopped", state(a));
    }

    @Test // End branches in the pop-up service: last row wraps or stops, auto off replays or stops
    public void floatingEndBranches() {
        endBranches(FloatingViewService.class);
    }

    @Test // End branches in the background service: last row wraps or stops, auto off replays or stops
    public void backgroundEndBranches() {
        endBranches(BackgroundViewService.class);
    }

    @Test // A pop-up or background player that the system kills comes back with its list, not a null intent
    public void killedPlayersRestartWithTheirList() {
        for (Class<? extends Service> cls : Arrays.asList(FloatingViewService.class, BackgroundViewService.class)) {
            Service s = Robolectric.buildService(cls).create().get();
            // START_REDELIVER_INTENT makes the system redeliver the last intent after a kill, so
            // the restarted service gets its list again.
            assertEquals(Service.START_REDELIVER_INTENT, s.onStartCommand(serviceIntent(cls, false, false, 0), 0, 1));
        }
    }

    private void endBranches(Class<? extends Service> cls) {
        // One controller gets four start commands with new intents and rising start ids. Each case
        // starts from the 29000 value, and endOf idles one second more.
        ServiceController<? extends Service> c = Robolectric.buildService(cls, serviceIntent(cls, true, true, 1)).create();
        // Auto and repeat at the last row (position 1): playback wraps to v0 from 0.
        assertEquals("v0 @0 playing", endOf(c.startCommand(0, 1).get()));
        // Auto without repeat at the last row stops v1 at 30 s.
        assertEquals("v1 @30 stopped", endOf(c.withIntent(serviceIntent(cls, true, false, 1)).startCommand(0, 2).get()));
        // No auto with repeat replays v0 from 0. No auto and no repeat stops v0 at 30.
        assertEquals("v0 @0 playing", endOf(c.withIntent(serviceIntent(cls, false, true, 0)).startCommand(0, 3).get()));
        assertEquals("v0 @30 stopped", endOf(c.withIntent(serviceIntent(cls, false, false, 0)).startCommand(0, 4).get()));
    }

    private Intent serviceIntent(Class<?> cls, boolean auto, boolean repeat, int position) {
        return new Intent(app, cls).putExtra("autoplay", auto).putExtra("repeatplay", repeat)
                .putExtra("position", position).putExtra("duration", 29000).putExtra("list", list(2));
    }

    private static String endOf(Service s) {
        // Runs posted work first, so the service has acted on the new intent before time advances.
        idle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return state(s);
    }

    private ArrayList<ManageData> list(int rows) {
        ArrayList<ManageData> list = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            // Ids v0, v1 and titles Title 0, Title 1 let state() and the favorites check name rows
            // by index.
            list.add(new ManageData("", "v" + i, "Title " + i, "2020-01-0" + (i + 1), "100", "3:00", "BTS", "N", "N"));
        }
        return list;
    }

    private VideoViewActivity start(int rows) {
        Intent intent = new Intent(app, VideoViewActivity.class).putExtra("position", 0).putExtra("list", list(rows));
        VideoViewActivity a = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private static String state(Object host) {
        Object p = ReflectionHelpers.getField(host, "mPlayer");
        String id = ReflectionHelpers.getField(p, "videoId");
        // The screen's player implements YouTubePlayer and reports only playing or stopped. The
        // services' player exposes a float second, truncated here, and a playing flag.
        if (p instanceof com.google.android.youtube.player.YouTubePlayer) {
            return id + (((com.google.android.youtube.player.YouTubePlayer) p).isPlaying() ? " playing" : " stopped");
        }
        float second = ReflectionHelpers.getField(p, "second");
        boolean playing = ReflectionHelpers.getField(p, "playing");
        return id + " @" + (int) second + (playing ? " playing" : " stopped");
    }

    private static int rowColor(VideoViewActivity a, int position) {
        return ((ColorDrawable) row(a.findViewById(R.id.recyclerView), position).findViewById(R.id.ll_list).getBackground()).getColor();
    }

    private static int overlays(Service s) {
        WindowManager wm = (WindowManager) s.getSystemService(Service.WINDOW_SERVICE);
        // Counts only the windows that contain the player view, ignoring other overlays the
        // service adds.
        return (int) ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream().filter(v -> v.findViewById(R.id.ytView) != null).count();
    }

    private View notice(Service s) {
        // Inflates the latest foreground notification's layout into a new view on each call.
        // Checks made after a press therefore see the updated notification.
        return shadowOf(s).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    private void press(Service s, int button) {
        // Clicks the button in a freshly inflated notification, then idles so the service handles
        // the resulting command.
        notice(s).findViewById(button).performClick();
        idle();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
