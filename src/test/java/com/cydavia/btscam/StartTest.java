package com.cydavia.btscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.cydavia.btscam.entity.AliAdManager;
import com.cydavia.btscam.ui.IntroActivity;
import com.cydavia.btscam.ui.MainActivity;
import com.cydavia.btscam.ui.SearchActivity;
import com.cydavia.btscam.ui.SelectActivity;
import com.cydavia.btscam.ui.fragment.GoodsFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

public class StartTest extends AppTestBase {

    @Before
    public void resetStatics() {
        // The ad ids start as null, so a value asserted later was set by the code under test;
        // tests that need an id set it themselves.
        Common.IS_AD_REAL = true;
        Common.SERVER_VER = "0";
        Common.APPTYPE = 0;
        Common.FB_FULL_AD_ID = Common.FB_FULL_AD_ID2 = Common.FB_BANNER_AD_ID = null;
        Common.FB_RECT_AD_ID = Common.CAULY_AD_ID = Common.ADFIT_AD_ID = null;
        // INSTANCE keeps its goods list between tests, so it is emptied here; the count of 5 is
        // then this test's fetch alone.
        AliAdManager.INSTANCE.goods.clear();
    }

    /**
     * Throws ClassCastException if the view with this id is not a ToggleButton.
     */
    private static boolean checked(Activity a, int id) {
        return ((ToggleButton) a.findViewById(id)).isChecked();
    }

    /**
     * A null intent is passed straight to Robolectric, which then gives the activity its own
     * default launch intent.
     */
    private static MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    // The launcher makes the favor table, fetches ad keys and goods, then opens SelectActivity.
    @Test
    public void introPreparesAndOpensSelect() {
        // ACTION_MAIN copies a launcher start; runIntro returns the intent the intro goes on to
        // start.
        Intent next = runIntro(new Intent(Intent.ACTION_MAIN));
        assertEquals(SelectActivity.class.getName(), next.getComponent().getClassName());
        // FB_FULL_AD_ID was null after resetStatics, so this value shows the intro took the ad
        // keys from the server's answer.
        assertEquals("standin-fb-front", Common.FB_FULL_AD_ID);
        assertEquals(5, AliAdManager.INSTANCE.goods.size());
        assertEquals("Light stick keyring", AliAdManager.INSTANCE.goods.get(0).title);
        // Opens the file read-only and looks the table up in sqlite_master; a count of 1 means the
        // favor table was created. try-with-resources closes the database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(1, db.rawQuery("SELECT name FROM sqlite_master WHERE name='favor'", null).getCount());
        }
    }

    // With no ad id to request, or an app_ver that is no number, the intro still opens SelectActivity.
    @Test
    public void introGoesOnWithoutAdIdsOrNumericVersion() {
        // With IS_AD_REAL false there is no ad id to request, yet the intro must still go on.
        Common.IS_AD_REAL = false;
        assertEquals(SelectActivity.class.getName(), runIntro(new Intent()).getComponent().getClassName());
        Common.IS_AD_REAL = true;
        // "1.0.2" cannot be read as a whole number; the finally block restores "1" so later tests
        // see the usual version.
        StandInServer.setAppVer("1.0.2");
        try {
            assertEquals(SelectActivity.class.getName(), runIntro(new Intent()).getComponent().getClassName());
        } finally {
            StandInServer.setAppVer("1");
        }
    }

    // A newer server app_ver shows the update dialog instead of going on; its button opens the store.
    @Test
    public void newerServerVersionShowsUpdateDialog() {
        // A server version of "2" is newer than the app's, which triggers the update dialog.
        StandInServer.setAppVer("2");
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            // The version check answers off the main thread, so the dialog shows up only after
            // waiting.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("New Version Available. Please update to use!", shadowOf(dialog).getMessage().toString());
            // The goods list stays empty because the intro stops at the dialog and fetches no
            // goods.
            assertTrue(AliAdManager.INSTANCE.goods.isEmpty());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The positive button opens the store page; the assertNull that follows shows that it
            // was the only activity started, so SelectActivity never opened.
            assertEquals("market://details?id=com.cydavia.btscam", shadowOf(intro).getNextStartedActivity().getDataString());
            assertNull(shadowOf(intro).getNextStartedActivity());
        } finally {
            StandInServer.setAppVer("1");
        }
    }

    // Leaving the intro while the version check runs shows no update dialog once it answers.
    @Test
    public void leftIntroShowsNoUpdateDialog() throws InterruptedException {
        StandInServer.setAppVer("2");
        // The latch holds the version check until the activity is destroyed, so the answer arrives
        // after the intro has been left.
        network = new CountDownLatch(1);
        try {
            Robolectric.buildActivity(IntroActivity.class).setup().pause().stop().destroy();
            network.countDown();
            // Joins every network thread, so its answer has been posted before idle() runs the
            // main looper; otherwise a late dialog could appear after the assertion.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getClass().getName().endsWith("WebParam$NetworkThread")) t.join();
            }
            idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // Counting down again in finally releases the latch even when an assertion fails;
            // countDown does nothing once the count is zero.
            network.countDown();
            StandInServer.setAppVer("1");
        }
    }

    // Each tile sets APPTYPE and opens MainActivity with that type's title and tabs.
    @Test
    public void tilesOpenMainOfTheirType() {
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, runIntro(new Intent())).setup().get();
        int[] tiles = {R.id.ivType1, R.id.ivType2, R.id.ivType3};
        String[][] tabs = {Common.CHANNEL_NAME1, Common.CHANNEL_NAME2, Common.CHANNEL_NAME3};
        // The loop index doubles as the expected APPTYPE and as the index into APP_TITLE and the
        // tab-name arrays.
        for (int type = 0; type < 3; type++) {
            select.findViewById(tiles[type]).performClick();
            Intent next = shadowOf(select).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(type, Common.APPTYPE);
            MainActivity main = main(next);
            assertEquals(Common.APP_TITLE[type], text(main, R.id.tvAppName));
            SmartTabLayout tabLayout = main.findViewById(R.id.viewpagertab);
            // SmartTabLayout's first child is its tab strip, which holds one view per tab, so its
            // child count is the number of tabs.
            assertEquals(tabs[type].length, ((ViewGroup) tabLayout.getChildAt(0)).getChildCount());
            for (int i = 0; i < tabs[type].length; i++) {
                assertEquals(tabs[type][i], ((TextView) tabLayout.getTabAt(i)).getText().toString());
            }
        }
    }

    // Back shows the exit dialog (ads answer "no ad"); Cancel stays, review opens the store page, OK finishes.
    @Test
    public void backShowsExitDialog() {
        // With these ids set, the exit dialog requests a rectangle ad and an interstitial, and
        // both stubs answer with no ad.
        Common.FB_RECT_AD_ID = "standin-fb-end";
        Common.CAULY_AD_ID = "standin-cauly";
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
        select.onBackPressed();
        // The dialog is an androidx AlertDialog, which ShadowAlertDialog does not track, so it is
        // taken from ShadowDialog and cast.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's dismiss runs as posted work on the main looper, so idle() must run before
        // isShowing is checked.
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(select.isFinishing());
        select.onBackPressed();
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button is the review button.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("market://details?id=com.cydavia.btscam", shadowOf(select).getNextStartedActivity().getDataString());
        select.onBackPressed();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(select.isFinishing());
    }

    // Quiet hours from both pickers, pop-up after the overlay permission, home pop-up: stored and shown again.
    @Test
    public void drawerSettingsAreStoredAndShownAgain() {
        MainActivity main = main(null);
        // Push is on before anything has been stored.
        assertTrue(checked(main, R.id.tbPushSet));
        main.findViewById(R.id.tbPushTimeSet).performClick();
        // Turning on quiet hours reveals the time pickers.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llHiddenPushTime).getVisibility());
        pickTime(main, R.id.llStartTimeSet, 22, 5);
        pickTime(main, R.id.llEndTimeSet, 7, 30);
        // The time is shown as two-digit hours and minutes; the end time of 7:30 appears later as
        // "07:30".
        assertEquals("22:05", text(main, R.id.tvStartTime));
        // With the overlay permission missing, turning on pop-up first asks for it through the
        // system settings screen, using a request for a result.
        ShadowSettings.setCanDrawOverlays(false);
        main.findViewById(R.id.tbFloatingSet).performClick();
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The permission is granted before RESULT_OK is delivered, so the pop-up setting turns on.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        // Home pop-up turns on here because pop-up is already on.
        main.findViewById(R.id.tbHomeFloatingSet).performClick();

        // A second activity has only stored preferences to go on, so these checks prove the
        // settings were saved.
        MainActivity again = main(null);
        assertTrue(checked(again, R.id.tbPushTimeSet));
        assertEquals("22:05", text(again, R.id.tvStartTime));
        assertEquals("07:30", text(again, R.id.tvEndTime));
        assertTrue(checked(again, R.id.tbFloatingSet));
        assertTrue(checked(again, R.id.tbHomeFloatingSet));
    }

    // Push off, a refused overlay permission and home pop-up without pop-up stay off, also when created again.
    @Test
    public void refusalsStayOff() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = main(null);
        main.findViewById(R.id.tbFloatingSet).performClick();
        // A canceled permission request leaves pop-up off.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(checked(main, R.id.tbFloatingSet));
        // Home pop-up refuses to turn on while pop-up is off.
        main.findViewById(R.id.tbHomeFloatingSet).performClick();
        assertFalse(checked(main, R.id.tbHomeFloatingSet));
        main.findViewById(R.id.tbPushSet).performClick();
        // Turning push off hides the push settings section, and a new activity must keep it
        // hidden.
        assertEquals(View.GONE, main.findViewById(R.id.llHiddenPush).getVisibility());

        MainActivity again = main(null);
        assertFalse(checked(again, R.id.tbPushSet));
        assertEquals(View.GONE, again.findViewById(R.id.llHiddenPush).getVisibility());
        assertFalse(checked(again, R.id.tbFloatingSet));
        assertFalse(checked(again, R.id.tbHomeFloatingSet));
    }

    // The search icon opens SearchActivity; the more-apps link opens the store.
    @Test
    public void searchIconAndMoreAppsLink() {
        MainActivity main = main(null);
        main.findViewById(R.id.ivSearch).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        // Building SearchActivity from the started intent checks that it sets up without an error.
        Robolectric.buildActivity(SearchActivity.class, next).setup();
        main.findViewById(R.id.llMenu2).performClick();
        assertEquals("market://search?q=pub:icENT", shadowOf(main).getNextStartedActivity().getDataString());
    }

    // The Goods tab lists the goods the intro fetched; a tap opens the row's link.
    @Test
    public void goodsTabListsFetchedGoodsAndOpensLink() {
        // Goods were cleared in resetStatics, so the intro must run first to fetch them.
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, runIntro(new Intent())).setup().get();
        select.findViewById(R.id.ivType1).performClick();
        MainActivity main = main(shadowOf(select).getNextStartedActivity());
        ((SmartTabLayout) main.findViewById(R.id.viewpagertab)).getTabAt(2).performClick();
        idle(1000);
        RecyclerView list = tab(main, GoodsFragment.class).findViewById(R.id.recyclerView);
        assertEquals(5, list.getAdapter().getItemCount());
        // Row 1 is the second of the five fetched goods; its link must be what the tap opens.
        View row = row(list, 1);
        assertEquals("Photo card set (7 cards)", text(row, R.id.tvTitle));
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://images.example/goods/2", open.getDataString());
    }
}
