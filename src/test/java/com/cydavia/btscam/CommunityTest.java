/*
 * Exercises the community screens of app type 1 against the servers that AppTestBase starts. It
 * covers the photo tab's heart counts, photo comments on PictureDetailActivity, the Comment tab's
 * board, and that board replies land on the UI thread. Each test enters through SelectActivity's
 * second tile with user id 31 saved in preferences, so the user's own comments read FAN-31. Posted
 * messages carry System.nanoTime(), so a test can find its own row among rows left by earlier
 * runs.
 */
package com.cydavia.btscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cydavia.btscam.support.PrefUtil;
import com.cydavia.btscam.ui.MainActivity;
import com.cydavia.btscam.ui.PictureDetailActivity;
import com.cydavia.btscam.ui.fragment.FightingFragment;
import com.cydavia.btscam.ui.fragment.PictureFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class CommunityTest extends AppTestBase {

    /**
     * APPTYPE is reset to 0 so the assertion in startMain proves the tile set it to 1, rather than
     * a value left over from another test class.
     */
    @Before
    public void setUp() {
        Common.APPTYPE = 0;
        // The screens send and print this id, giving the FAN-31 label the assertions look for.
        PrefUtil.setStringSharedPreference(app, "USERID", "31");
    }

    /**
     * Wraps the base startMain with the second tile and checks the app type that tile selects.
     */
    private static MainActivity startMain() {
        MainActivity main = startMain(R.id.ivType2);
        assertEquals(1, Common.APPTYPE);
        return main;
    }

    /**
     * Reads only the laid-out children, so it lists the visible rows in screen order, not the
     * whole adapter. idle(50) first lets pending layout settle; index 0 is the top row.
     */
    private static List<String> comments(RecyclerView rv) {
        idle(50);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Each entry is "FAN-<id>|<message>", for example "FAN-12|Great photo".
            out.add(text(rv.getChildAt(i), R.id.tvUserId) + "|" + text(rv.getChildAt(i), R.id.tvReview));
        }
        return out;
    }

    /**
     * Goes through the real message field and send button. Works on an activity's decor view or on
     * a fragment's view, since both hold etMsg and ivSend.
     */
    private static void send(View screen, String msg) {
        ((EditText) screen.findViewById(R.id.etMsg)).setText(msg);
        screen.findViewById(R.id.ivSend).performClick();
    }

    // Photo tab lists the server's photos; heart tap sends insertGood, a second tap deleteGood, showing the server's counts.
    @Test
    public void photoTabListsPhotosAndHeartTogglesServerCount() {
        // PictureFragment's view is the RecyclerView itself, and four rows is what the server's
        // photo list yields.
        RecyclerView rv = (RecyclerView) tab(startMain(), PictureFragment.class);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        // The starting count is read rather than assumed, so the test holds whatever count the
        // server begins with.
        int before = Integer.parseInt(text(row(rv, 1), R.id.tvHeart));

        row(rv, 1).findViewById(R.id.ivHeart).performClick();
        // The row is fetched again on each check because a rebind can hand position 1 a different
        // view.
        waitFor(() -> String.valueOf(before + 1).equals(text(row(rv, 1), R.id.tvHeart)));
        row(rv, 1).findViewById(R.id.ivHeart).performClick();
        waitFor(() -> String.valueOf(before).equals(text(row(rv, 1), R.id.tvHeart)));
    }

    // A photo tap opens its comments; a posted comment is listed, an empty one only toasts "Input Message.".
    @Test
    public void photoDetailListsAndPostsComments() {
        RecyclerView photos = (RecyclerView) tab(startMain(), PictureFragment.class);
        row(photos, 0).performClick();
        // The tap only records the started intent; the detail screen is then built from that
        // intent by hand.
        Intent detailIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PictureDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        PictureDetailActivity detail = Robolectric.buildActivity(PictureDetailActivity.class, detailIntent).setup().get();
        RecyclerView rv = detail.findViewById(R.id.recyclerView);
        // FAN-12's comment comes from the server, which shows the detail list has loaded.
        waitFor(() -> comments(rv).contains("FAN-12|Great photo"));

        String msg = "photo " + System.nanoTime();
        send(detail.getWindow().getDecorView(), msg);
        // Index 0 means the new comment is listed at the top, ahead of the server's existing ones.
        waitFor(() -> comments(rv).indexOf("FAN-31|" + msg) == 0);
        assertEquals("", text(detail, R.id.etMsg));
        int count = rv.getAdapter().getItemCount();

        // An empty message must only toast. The detail is then reopened from the same intent and
        // its reloaded count compared, proving nothing extra was posted.
        send(detail.getWindow().getDecorView(), "");
        assertEquals("Input Message.", ShadowToast.getTextOfLatestToast());
        RecyclerView again = Robolectric.buildActivity(PictureDetailActivity.class, detailIntent).setup().get()
                .findViewById(R.id.recyclerView);
        waitFor(() -> comments(again).contains("FAN-31|" + msg));
        assertEquals(count, again.getAdapter().getItemCount());
    }

    // A photo comment, with the user's id, is posted over HTTPS.
    @Test
    public void photoCommentIsPostedOverHttps() {
        // Built directly with only the hash extra, skipping the photo list entirely.
        PictureDetailActivity detail = Robolectric.buildActivity(PictureDetailActivity.class,
                new Intent().putExtra("hash", "photo1")).setup().get();
        send(detail.getWindow().getDecorView(), "over https");
        waitFor(() -> comments(detail.findViewById(R.id.recyclerView)).contains("FAN-31|over https"));
        // opened records every URL passing through AppTestBase's stream handler, so this checks
        // the scheme and endpoint the comment post used.
        assertTrue(opened.contains("https://server.example/insertImgComment"));
    }

    // The Comment tab lists the board's comments and posts one; an empty message posts nothing.
    @Test
    public void commentTabListsAndPostsComments() {
        MainActivity main = startMain();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Selecting page 1 of the pager brings in the Comment tab's FightingFragment before it is
        // looked up.
        View tab = tab(main, FightingFragment.class);
        RecyclerView rv = tab.findViewById(R.id.recyclerView);
        waitFor(() -> comments(rv).contains("FAN-7|Hello from the board"));
        // The tvUserId beside the message field, in the input row's parent, shows the user's own
        // label.
        assertEquals("FAN-31", text((View) tab.findViewById(R.id.etMsg).getParent(), R.id.tvUserId));

        String msg = "board " + System.nanoTime();
        send(tab, msg);
        waitFor(() -> comments(rv).indexOf("FAN-31|" + msg) == 0);
        int count = rv.getAdapter().getItemCount();

        // The empty send is followed by a fresh MainActivity. Its reloaded board must hold exactly
        // the earlier count, so the empty message added no row.
        send(tab, "");
        MainActivity again = startMain();
        ((ViewPager) again.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView rv2 = tab(again, FightingFragment.class).findViewById(R.id.recyclerView);
        waitFor(() -> comments(rv2).contains("FAN-31|" + msg));
        assertEquals(count, rv2.getAdapter().getItemCount());
    }

    // The Comment tab's reply changes the listed comments on the UI thread; until it runs, the adapter's list is unchanged.
    @Test
    public void commentReplyReachesListOnUiThread() throws InterruptedException {
        MainActivity main = startMain();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView rv = tab(main, FightingFragment.class).findViewById(R.id.recyclerView);
        // The test thread sleeps without running the main looper. A reply that arrived in that
        // time can reach the adapter only through a posted task, which has not run, so the count
        // is still 0.
        Thread.sleep(1500);
        assertEquals(0, rv.getAdapter().getItemCount());
        // Running the looper now lets the posted update apply and the board's comment appear.
        waitFor(() -> comments(rv).contains("FAN-7|Hello from the board"));
    }
}
