/*
 * These Robolectric tests drive the list screens through their real views and check row counts,
 * row titles, toasts and the intents they start. The list screens are search, the screens opened
 * from the tiles, the library, the karaoke tab and the search result screen. Every fetch goes
 * through NewPipe's downloader. countRequests wraps that downloader so it counts requests, records
 * the requesting thread, holds each request at a latch and can fail them all. This lets a test
 * stall or break a load at a chosen moment. setUp changes static channel settings that tearDown
 * restores, so those edits don't leak into later tests.
 */
package com.cydavia.btscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.support.DownloaderImpl;
import com.cydavia.btscam.support.SqliteQuery;
import com.cydavia.btscam.ui.FavorActivity;
import com.cydavia.btscam.ui.MainActivity;
import com.cydavia.btscam.ui.ParsingChannelActivity;
import com.cydavia.btscam.ui.ParsingPlaylistActivity;
import com.cydavia.btscam.ui.ParsingSearchActivity;
import com.cydavia.btscam.ui.SearchActivity;
import com.cydavia.btscam.ui.SearchResultActivity;
import com.cydavia.btscam.ui.VideoViewActivity;
import com.cydavia.btscam.ui.fragment.FavorFragment;
import com.cydavia.btscam.ui.fragment.ImageListFragment;
import com.cydavia.btscam.ui.fragment.ImageListFragment2;
import com.cydavia.btscam.ui.fragment.MainContainerFragment;
import com.cydavia.btscam.ui.fragment.NoreaFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeChannelExtractor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ListsTest extends AppTestBase {
    /**
     * Saved value of the extractor's static URL suffix, put back in tearDown.
     */
    private String channelParams;
    /**
     * Copy of Common.ETC_CHANNEL_ID taken before a test may overwrite an entry.
     */
    private String[] channelIds;
    /**
     * Counts every request made once countRequests is installed, including failed and retried
     * ones.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * When set, every wrapped request throws once it passes the gate, so it looks like a network
     * failure.
     */
    private volatile boolean offline;
    /** The thread that made the last request, and a gate each request waits at. */
    private volatile Thread loader;
    /**
     * A latch with count zero lets await return at once. Tests swap in a count-one latch to hold
     * every request until countDown.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void setUp() {
        // The suffix is static and shared by all tests in the JVM, so the old value is kept before
        // /videos is forced in.
        channelParams = YoutubeChannelExtractor.CHANNEL_URL_PARAMETERS;
        YoutubeChannelExtractor.CHANNEL_URL_PARAMETERS = "/videos";
        // Clone, not a reference, so the original ids survive tests that write into the shared
        // array.
        channelIds = Common.ETC_CHANNEL_ID.clone();
        // Type 0 is the main-screen variant these tests expect; leavingDuringSongLoadDoesNotCrash
        // switches to 2 itself.
        Common.APPTYPE = 0;
        // Star taps and the library screens read and write this table, so it must exist before any
        // screen opens.
        new SqliteQuery(app, "ganseok5st.db").favorTableCreate();
        // Installs the plain downloader; tests that call countRequests replace it with the
        // counting wrapper.
        NewPipe.init(DownloaderImpl.init(null));
    }

    @After
    public void tearDown() {
        YoutubeChannelExtractor.CHANNEL_URL_PARAMETERS = channelParams;
        // Copies the saved ids back into the same array object, so code holding
        // Common.ETC_CHANNEL_ID sees the restored entries.
        System.arraycopy(channelIds, 0, Common.ETC_CHANNEL_ID, 0, channelIds.length);
    }

    private void countRequests() {
        // The real downloader is captured before NewPipe.init swaps in the wrapper, which
        // delegates to it.
        Downloader real = DownloaderImpl.init(null);
        NewPipe.init(new Downloader() {
            @Override
            public Response execute(Request request) throws IOException {
                // The count and the thread are recorded before the gate wait. A test can therefore
                // see the thread of a request that is still blocked.
                requests.incrementAndGet();
                loader = Thread.currentThread();
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // Checked after the gate, so a request released from a closed latch still fails if
                // offline was set meanwhile.
                if (offline) throw new IOException("offline");
                return real.execute(request);
            }
        });
    }

    private static RecyclerView list(View root) {
        return root.findViewById(R.id.recyclerView);
    }

    /**
     * Runs pending UI work first. It then treats a missing pb_loading or one set to GONE as
     * loading finished.
     */
    private static boolean settled(View root) {
        idle(50);
        View progress = root.findViewById(R.id.pb_loading);
        return progress == null || progress.getVisibility() == View.GONE;
    }

    private static int rows(View root) {
        // Waits until loading ends, then idles once more so adapter updates posted after the
        // progress bar hides are counted.
        waitFor(() -> settled(root));
        idle(50);
        return list(root).getAdapter().getItemCount();
    }

    private static String title(RecyclerView rv, int pos) {
        return text(row(rv, pos), R.id.title);
    }

    private static void scrollToEnd(View root) {
        RecyclerView rv = list(root);
        // Jumps to the top first, so the smooth scroll always travels down and crosses the end,
        // which is what asks for the next page.
        rv.scrollToPosition(0);
        idle(50);
        // With a first page of 5 rows the target is index 4.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Forty idle steps leave time for the scroll to finish and any page request to start.
        for (int i = 0; i < 40; i++) idle(50);
    }

    private View open(Class<? extends Activity> cls, Intent intent) {
        // setup runs create, start and resume. The decor view lets the helpers find any view by
        // id.
        return Robolectric.buildActivity(cls, intent).setup().get().getWindow().getDecorView();
    }

    private List<String> played() {
        // getNextStartedActivity removes the launch it returns, so successive calls see successive
        // launches.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
        List<String> ids = new ArrayList<>();
        // Keeps the order of the list handed to the player, so tests can check which rows were
        // sent and in what order.
        for (ManageData d : intent.<ManageData>getParcelableArrayListExtra("list")) ids.add(d.getVideoId());
        return ids;
    }

    // SearchActivity warns on an empty keyword, searches, keeps the recent query, pages on scroll to the end.
    @Test
    public void searchShowsResultsSavesQueryAndPagesOnScroll() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View root = search.getWindow().getDecorView();
        // The search icon is tapped while the field is still empty.
        search.findViewById(R.id.ivSearch).performClick();
        assertEquals("Input keyword..", ShadowToast.getTextOfLatestToast());

        ((SearchView) search.findViewById(R.id.searchViewN)).setQuery("bts 정국 직캠", true);
        assertEquals(5, rows(root));
        assertEquals("BTS 정국 직캠 'Dynamite' 4K", title(list(root), 0));
        Uri uri = Uri.parse("content://com.cydavia.btscam.MySuggestionProvider/suggestions");
        // Polls the recent-suggestions provider until its first row holds the submitted query.
        waitFor(() -> {
            try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
                return c.moveToFirst() && "bts 정국 직캠".equals(c.getString(c.getColumnIndexOrThrow("query")));
            }
        });

        // Reaching the end loads a second page of 5, so the last row index becomes 9.
        scrollToEnd(root);
        assertEquals(10, rows(root));
        assertEquals("BTS 정국 직캠 'DNA' 4K", title(list(root), 9));
    }

    // A new search empties the shown list at once and drops a next page still loading for the old one.
    @Test
    public void newSearchClearsListAndDropsOldPage() throws InterruptedException {
        countRequests();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View root = search.getWindow().getDecorView();
        SearchView field = search.findViewById(R.id.searchViewN);
        field.setQuery("bts 정국 직캠", true);
        assertEquals(5, rows(root));
        // The first page has already loaded, so only requests made from now on are held.
        gate = new CountDownLatch(1);
        // Cleared so the wait below sees only the thread of the page request.
        loader = null;
        scrollToEnd(root);
        waitFor(() -> loader != null);
        // This next-page request for the old keyword is still blocked at the gate.
        Thread pageLoad = loader;
        field.setQuery("bts 뷔", true);
        list(root).scrollBy(0, -2000);
        // The new search runs on a different thread than the held page request, so a change of
        // loader marks its start.
        waitFor(() -> loader != pageLoad);
        Thread newSearch = loader;
        // Releases both held requests, then joins both threads so the old page's result has had
        // its chance to reach the list.
        gate.countDown();
        pageLoad.join();
        newSearch.join();
        // If the old keyword's page had been appended, the count would be 10 instead of 5.
        assertEquals(5, rows(root));
        scrollToEnd(root);
        assertEquals(10, rows(root));
        // Row 9 comes from the new keyword's second page.
        assertEquals("BTS 뷔 fancam 'DNA' 4K", title(list(root), 9));
    }

    // Every type-0 tile opens its list screen with its title and its videos.
    @Test
    public void typeZeroTilesOpenTheirLists() {
        MainActivity main = startMain(R.id.ivType1);
        // Twelve taps: the eight tiles of ImageListFragment, then ivType1 to ivType4 again on
        // ImageListFragment2. Index i is also the expected position extra and the index into
        // Common.ETC_CHANNEL_NAME.
        int[] tiles = {R.id.ivType1, R.id.ivType2, R.id.ivType3, R.id.ivType4, R.id.ivType5, R.id.ivType6,
                R.id.ivType7, R.id.ivType8, R.id.ivType1, R.id.ivType2, R.id.ivType3, R.id.ivType4};
        // Screens for the second fragment's tiles, indexed by i - 8. For example i = 10 gives
        // screens[2], ParsingChannelActivity.
        Class<? extends Activity>[] screens = new Class[] {ParsingPlaylistActivity.class, ParsingSearchActivity.class,
                ParsingChannelActivity.class, ParsingChannelActivity.class};
        // Text expected inside the first row's title at each position. Checking containment
        // tolerates extra words in live titles.
        String[] firstTitle = {"BTS RM 직캠", "BTS 정국 직캠", "BTS 지민", "BTS 뷔", "BTS 슈가", "BTS 제이홉", "BTS 진",
                "[LIVE] 방탄소년단 직캠", "Official MV", "방탄소년단 노래모음", "[BANGTAN BOMB]", "Official MV"};
        for (int i = 0; i < 12; i++) {
            View fragment = tab(main, i < 8 ? ImageListFragment.class : ImageListFragment2.class);
            fragment.findViewById(tiles[i]).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            Class<? extends Activity> cls = i < 8 ? ParsingSearchActivity.class : screens[i - 8];
            assertEquals(cls.getName(), intent.getComponent().getClassName());
            // Tiles on the second fragment must send positions 8 to 11, not restart at 0.
            assertEquals(i, intent.getIntExtra("position", -1));
            View screen = open(cls, intent);
            assertEquals(Common.ETC_CHANNEL_NAME[i], text(screen, R.id.tvTitle));
            assertEquals(5, rows(screen));
            // The failure message carries the index and the actual title, so a mismatch shows
            // which tile failed.
            assertTrue(i + ": " + title(list(screen), 0), title(list(screen), 0).contains(firstTitle[i]));
        }
    }

    // In a list screen rows are tapped to select, Select all, Play hands the selection to the player; none selected warns.
    @Test
    public void listSelectsAndPlaysTheSelection() {
        View screen = open(ParsingSearchActivity.class, new Intent(app, ParsingSearchActivity.class).putExtra("position", 1));
        assertEquals(5, rows(screen));
        // Play with no row selected must warn and launch nothing.
        screen.findViewById(R.id.btnPlay).performClick();
        assertEquals("Please check list.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        RecyclerView rv = list(screen);
        // Rows are tapped as 3 then 1, yet the player gets them in list order, rows 1 then 3.
        row(rv, 3).performClick();
        row(rv, 1).performClick();
        screen.findViewById(R.id.btnPlay).performClick();
        assertEquals(Arrays.asList("bts01v00001", "bts01v00003"), played());

        // Select all marks all five rows. played() already consumed the earlier launch, so the
        // next one is read fresh.
        screen.findViewById(R.id.btnSelect).performClick();
        screen.findViewById(R.id.btnPlay).performClick();
        assertEquals(5, played().size());
    }

    // The star saves a row; FavorFragment and FavorActivity list it; select all and play; delete removes it.
    @Test
    public void starSavesToLibraryWhichPlaysAndDeletes() {
        View screen = open(ParsingChannelActivity.class, new Intent(app, ParsingChannelActivity.class).putExtra("position", 10));
        assertEquals(5, rows(screen));
        // Stars rows 2 and 4 of the position-10 channel. Only the first toast is checked.
        row(list(screen), 2).findViewById(R.id.ivFavor).performClick();
        assertEquals("Stored in a library.", ShadowToast.getTextOfLatestToast());
        row(list(screen), 4).findViewById(R.id.ivFavor).performClick();

        MainActivity main = startMain(R.id.ivType1);
        ((SmartTabLayout) main.findViewById(R.id.viewpagertab)).getTabAt(3).performClick();
        View favor = tab(main, FavorFragment.class);
        assertEquals(2, rows(favor));
        // Select all, then Play, hands both saved rows over in saved order.
        favor.findViewById(R.id.btnSelect).performClick();
        favor.findViewById(R.id.btnPlay).performClick();
        assertEquals(Arrays.asList("bts11v00002", "bts11v00004"), played());
        // A second Select press clears the selection, so Play then warns instead of launching.
        favor.findViewById(R.id.btnSelect).performClick();
        favor.findViewById(R.id.btnPlay).performClick();
        assertEquals("선택된 항목이 없습니다.", ShadowToast.getTextOfLatestToast());

        // FavorActivity reads the same table, so it also shows two rows.
        View library = open(FavorActivity.class, new Intent(app, FavorActivity.class));
        assertEquals(2, rows(library));
        // Deleting row 0 must update both the adapter and the database. The database is checked
        // through favorSelect with an empty argument.
        row(list(library), 0).findViewById(R.id.ivDelete).performClick();
        idle(50);
        assertEquals(1, list(library).getAdapter().getItemCount());
        assertEquals("[BANGTAN BOMB] 'ON' Stage CAM - BTS (방탄소년단)", title(list(library), 0));
        assertEquals(1, new SqliteQuery(app, "ganseok5st.db").favorSelect("").size());
    }

    // The karaoke tab lists the channel's songs.
    @Test
    public void noreaListsChannelSongs() {
        MainActivity main = startMain(R.id.ivType3);
        View norea = tab(main, NoreaFragment.class);
        assertEquals(5, rows(norea));
        assertEquals("[TJ노래방] Dynamite - 방탄소년단 (BTS)", title(list(norea), 0));
    }

    // The loaded songs join the list on the UI thread; until it runs, the adapter's list is unchanged.
    @Test
    public void noreaSongsJoinListOnUiThread() throws Exception {
        countRequests();
        View norea = tab(startMain(R.id.ivType3), NoreaFragment.class);
        // The gate is open, so the song request runs at once. The test waits for its thread, then
        // joins it.
        waitFor(() -> loader != null);
        loader.join(5000);
        // The worker has ended, but the main looper hasn't idled yet, so the posted update has not
        // run.
        assertEquals(0, list(norea).getAdapter().getItemCount());
        // rows idles the looper, which runs the posted update and shows the 5 songs.
        assertEquals(5, rows(norea));
    }

    // Leaving the karaoke screen while its songs load ends the load without a crash.
    @Test
    public void leavingDuringSongLoadDoesNotCrash() throws Exception {
        countRequests();
        // Holds the song request so it is still in flight when the screen goes away.
        gate = new CountDownLatch(1);
        // With type 2, setup itself starts the song request that the wait below sees.
        Common.APPTYPE = 2;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> loader != null);
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Catches anything thrown on the loader thread after the screen is gone, where it would
        // otherwise escape the test.
        loader.setUncaughtExceptionHandler((t, e) -> crash.set(e));
        // The activity is destroyed before the request is released, so the result arrives with no
        // live host.
        main.pause().stop().destroy();
        gate.countDown();
        loader.join(5000);
        assertNull(crash.get());
    }

    // The karaoke tab keeps its two pages when its view is made again, as after the back stack.
    @Test
    public void karaokePagesStayTwoWhenViewIsMadeAgain() {
        FragmentManager fm = startMain(R.id.ivType3).getSupportFragmentManager();
        Fragment container = fm.getFragments().stream().filter(f -> f instanceof MainContainerFragment).findFirst().get();
        // Detach then attach destroys and re-creates the fragment's view. commitNow applies each
        // step at once.
        fm.beginTransaction().detach(container).commitNow();
        fm.beginTransaction().attach(container).commitNow();
        // Re-creating the view must leave 2 pages, not add a second pair.
        assertEquals(2, ((ViewPager) container.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    // SearchResultActivity shows the list it is handed.
    @Test
    public void searchResultShowsGivenList() {
        ArrayList<ManageData> given = new ArrayList<>();
        // The second constructor argument is the video id, the third the title shown in the row.
        given.add(new ManageData("http://images.example/img/a.png", "bts00v00000", "First", "", "", "03:01", "ARMY", "N", "N"));
        given.add(new ManageData("http://images.example/img/b.png", "bts00v00001", "Second", "", "", "03:14", "ARMY", "N", "N"));
        View screen = open(SearchResultActivity.class,
                new Intent(app, SearchResultActivity.class).putParcelableArrayListExtra("list", given));
        // Nothing is fetched here, so one idle pass fills the list.
        idle(50);
        assertEquals(2, list(screen).getAdapter().getItemCount());
        assertEquals("Second", title(list(screen), 1));
    }

    // Paging: pages follow until the last one (hasNextPage false), after which scrolling asks for nothing.
    @Test
    public void pagingStopsAfterLastPage() {
        countRequests();
        View screen = open(ParsingPlaylistActivity.class, new Intent(app, ParsingPlaylistActivity.class).putExtra("position", 8));
        assertEquals(5, rows(screen));
        scrollToEnd(screen);
        // Waits for the count itself, because the progress bar may hide before the new rows are
        // bound.
        waitFor(() -> list(screen).getAdapter().getItemCount() == 10);
        assertEquals(10, rows(screen));
        scrollToEnd(screen);
        waitFor(() -> list(screen).getAdapter().getItemCount() == 12);
        // The third page holds only 2 rows, making 12. Three requests means one per page.
        assertEquals(12, rows(screen));
        assertEquals(3, requests.get());
        scrollToEnd(screen);
        // After the last page, scrolling again must send no fourth request.
        assertEquals(12, rows(screen));
        assertEquals(3, requests.get());
    }

    // Retry: a first page that fails (unknown channel, offline search) is tried four times, then the error toast shows.
    @Test
    public void failedFirstPageRetriesThenWarns() {
        countRequests();
        // An id no channel has, so every fetch of the first page fails. tearDown restores the
        // entry.
        Common.ETC_CHANNEL_ID[10] = "UCunknownChannelStandIn0";
        View screen = open(ParsingChannelActivity.class, new Intent(app, ParsingChannelActivity.class).putExtra("position", 10));
        waitFor(() -> "로딩 오류 발생. 다시 시도해 주세요".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(screen));
        // Four requests are the first try plus three retries.
        assertEquals(4, requests.get());

        // The counter keeps running, so the search's four failed tries take it from 4 to 8.
        offline = true;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.searchViewN)).setQuery("bts 정국 직캠", true);
        // The search screen's toast text differs from the list screen's, so it is matched exactly.
        waitFor(() -> "Try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(search.getWindow().getDecorView()));
        assertEquals(8, requests.get());
    }

    // Retry: a next page that fails four times warns and unlocks paging, so the next scroll loads it.
    @Test
    public void failedNextPageWarnsAndUnlocksPaging() {
        countRequests();
        View screen = open(ParsingSearchActivity.class, new Intent(app, ParsingSearchActivity.class).putExtra("position", 0));
        assertEquals(5, rows(screen));
        offline = true;
        scrollToEnd(screen);
        waitFor(() -> "Try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, rows(screen));
        // The first page used one request, and the failed next page four more, so the total is 5.
        assertEquals(5, requests.get());
        // Back online, a further scroll loads the page. That works only if the failure left paging
        // unlocked.
        offline = false;
        scrollToEnd(screen);
        assertEquals(10, rows(screen));
    }
}
