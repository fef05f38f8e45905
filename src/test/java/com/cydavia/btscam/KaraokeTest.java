/*
 * Drives the karaoke features of app type 2: the song list and ExoPlayerActivity's loading,
 * playback, pitch and speed controls. It also covers WAV recording into the btscam folder, the
 * extraction error dialog, and the record list's play, share and delete. setUp points NewPipe at
 * DownloaderImpl and makes AudioRecord reads return the requested length at real-time pace, so a
 * recording grows with wall-clock time. player opens the activity with the same videoId and title
 * extras a list row sends. Tests that record or read files grant the storage permissions
 * themselves.
 */
package com.cydavia.btscam;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.cydavia.btscam.support.DownloaderImpl;
import com.cydavia.btscam.ui.ExoPlayerActivity;
import com.cydavia.btscam.ui.MainActivity;
import com.cydavia.btscam.ui.fragment.MainContainerFragment;
import com.cydavia.btscam.ui.fragment.NoreaFragment;
import com.cydavia.btscam.ui.fragment.RecordListFragment;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class KaraokeTest extends AppTestBase {
    /**
     * The video id opened by the first row of the type 2 song list; TITLE is that row's shown
     * title.
     */
    private static final String ID = "bts12v00000";
    private static final String TITLE = "[TJ노래방] Dynamite - 방탄소년단 (BTS)";
    /**
     * Recordings are written here, and the tests list this folder to count takes.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "btscam");

    @Before
    public void setUp() {
        // Set before any MainActivity is built, since main() skips SelectActivity and relies on
        // this type.
        Common.APPTYPE = 2;
        // NewPipe's downloader is global, so it is set again for every test; one test swaps in its
        // own.
        NewPipe.init(DownloaderImpl.init(null));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int off, int n, boolean blocking) {
                try {
                    // 88200 bytes per second matches the 44100 Hz, 16-bit, mono header checked
                    // below, so a read lasts as long as the audio it returns. For example, 8820
                    // bytes sleep 8820*1000/88200 = 100 ms.
                    Thread.sleep(n * 1000L / 88200);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the recording thread can still see it and
                    // stop.
                    Thread.currentThread().interrupt();
                }
                return n;
            }
        });
    }

    @After
    public void tearDown() {
        // The audio source is static, so it is cleared to keep it out of later tests.
        ShadowAudioRecord.clearSource();
    }

    // Type 2 song list; a row tap opens ExoPlayerActivity for that video.
    @Test
    public void songRowOpensKaraokePlayer() {
        // main() builds MainActivity directly, so the song list shown is the one for APPTYPE 2.
        RecyclerView list = tab(main(), NoreaFragment.class).findViewById(R.id.recyclerView);
        View row = row(list, 0);
        assertEquals(TITLE, text(row, R.id.title));
        row.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The row hands both the video id and the title on as intent extras.
        assertEquals(ID, intent.getStringExtra("videoId"));
        assertEquals(TITLE, intent.getStringExtra("title"));
    }

    // The stream's READY hides the loading view; play/pause drives the player's playWhenReady.
    @Test
    public void readyStreamHidesLoadingAndPlayToggleDrivesPlayer() {
        ExoPlayerActivity a = player(ID);
        // llLoding becomes GONE once the stream is ready, so playback can be driven only after
        // this.
        waitFor(() -> a.findViewById(R.id.llLoding).getVisibility() == View.GONE);
        List<Boolean> plays = new ArrayList<>();
        // A dynamic proxy implements Player.EventListener and records the playWhenReady argument
        // of each onPlayerStateChanged call. Every other listener method returns null.
        exo(a).addListener((Player.EventListener) Proxy.newProxyInstance(Player.class.getClassLoader(),
                new Class<?>[] {Player.EventListener.class}, (p, m, args) -> {
                    if (m.getName().equals("onPlayerStateChanged")) plays.add((Boolean) args[0]);
                    return null;
                }));
        a.findViewById(R.id.tbMusicPlay).performClick();
        a.findViewById(R.id.tbMusicPlay).performClick();
        // The first tap starts playback and the second pauses it, each seen as one state change.
        assertEquals(Arrays.asList(true, false), plays);
    }

    // Pitch/speed steps change label and PlaybackParameters; lowering stops at 0.1.
    @Test
    public void pitchAndSpeedStepsAndLowerBound() {
        ExoPlayerActivity a = player(ID);
        for (int i = 0; i < 2; i++) a.findViewById(R.id.ivPitchUp).performClick();
        for (int i = 0; i < 12; i++) a.findViewById(R.id.ivSpeedDown).performClick();
        // Two pitch-up steps show 2 and give pitch 1.2, so each pitch step is 0.1.
        assertEquals("2", text(a, R.id.tvPitch));
        // Twelve speed-down steps show -9 with speed 0.1: nine steps took effect and the last
        // three were refused at the 0.1 floor.
        assertEquals("-9", text(a, R.id.tvSpeed));
        PlaybackParameters params = exo(a).getPlaybackParameters();
        assertEquals(1.2f, params.pitch, 0.001f);
        assertEquals(0.1f, params.speed, 0.001f);
    }

    // Recording writes a valid WAV to btscam/<title, "/" made "-">_<time>.wav, which the record list shows.
    @Test
    public void recordWritesWavThatRecordListShows() throws Exception {
        shadowOf(app).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // A slash cannot appear in a file name, so the title "Dynamite / TJ" is expected to become
        // "Dynamite - TJ".
        ExoPlayerActivity a = player(ID, "Dynamite / TJ");
        View record = a.findViewById(R.id.tbRecordPlay);
        record.performClick();
        // 400 ms at the pace set in setUp is about 35280 bytes of audio. The check below only
        // needs more than 8820 bytes, which is 100 ms.
        Thread.sleep(400);
        record.performClick();
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // \d{14} is the take's time stamp, down to the second.
        assertTrue(files[0].getName(), files[0].getName().matches("Dynamite - TJ_\\d{14}\\.wav"));
        // Reads the 44-byte WAV header, which is little-endian.
        ByteBuffer h = ByteBuffer.wrap(Files.readAllBytes(files[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int len = h.capacity();
        assertEquals("RIFF", new String(h.array(), 0, 4, "US-ASCII"));
        // The RIFF size at offset 4 is the file length minus 8.
        assertEquals(len - 8, h.getInt(4));
        assertEquals("WAVEfmt ", new String(h.array(), 8, 8, "US-ASCII"));
        // The fields are the channel count of 1 at offset 22, the 44100 Hz sample rate at 24 and
        // 16 bits per sample at 34.
        assertEquals(1, h.getShort(22));
        assertEquals(44100, h.getInt(24));
        assertEquals(16, h.getShort(34));
        // The data size at 40 covers everything after the 44-byte header.
        assertEquals(len - 44, h.getInt(40));
        assertTrue(len - 44 > 8820);
        // The record list, built fresh, must show the new file as its first row.
        RecyclerView list = recordList();
        assertEquals(files[0].getName(), text(row(list, 0), R.id.tvTitle));
        // Waits a full second so the second take's time stamp, and therefore its name, differs
        // from the first.
        Thread.sleep(1000);
        record.performClick();
        Thread.sleep(200);
        record.performClick();
        assertEquals("a second take is a new file", 2, dir.listFiles().length);
    }

    // Recording without the permissions asks for them and leaves the toggle off.
    @Test
    public void recordWithoutPermissionAsksAndStaysOff() {
        ExoPlayerActivity a = player(ID);
        a.findViewById(R.id.tbRecordPlay).performClick();
        assertFalse(((ToggleButton) a.findViewById(R.id.tbRecordPlay)).isChecked());
        // Only record and write permissions are requested; read is not.
        assertArrayEquals(new String[] {RECORD_AUDIO, WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // The folder may not exist at all; either way no recording was written.
        assertFalse(dir.exists() && dir.list().length > 0);
    }

    // A recording that can't start (a title too long for a file name) sets the toggle back off.
    @Test
    public void recordThatCannotStartStaysOff() {
        shadowOf(app).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // The title is repeated six times so the derived file name is too long to create, and the
        // recording cannot start.
        ExoPlayerActivity a = player(ID, "[TJ노래방] " + "작은 것들을 위한 시 - 방탄소년단 ".repeat(6));
        a.findViewById(R.id.tbRecordPlay).performClick();
        assertFalse(((ToggleButton) a.findViewById(R.id.tbRecordPlay)).isChecked());
    }

    // A video the extractor can't resolve shows the error dialog, whose OK closes the player.
    @Test
    public void failedExtractionShowsErrorDialog() {
        ExoPlayerActivity a = player("nosuchvideo");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("영상 로딩에 실패하였습니다. 다시 시도해주세요.", shadowOf(dialog).getMessage().toString());
        // The loading view stays up behind the error dialog.
        assertEquals(View.VISIBLE, a.findViewById(R.id.llLoding).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work the OK button posted so that finishing can take effect.
        idle();
        assertTrue(a.isFinishing());
    }

    // A player left while its extraction runs shows no dialog when the extraction then fails.
    @Test
    public void failedExtractionAfterLeavingShowsNoDialog() throws Exception {
        // The custom downloader parks each extraction request on its own thread until the latch
        // opens. That way the back press happens while extraction is still running.
        CountDownLatch left = new CountDownLatch(1);
        BlockingQueue<Thread> extraction = new LinkedBlockingQueue<>();
        NewPipe.init(new Downloader() {
            @Override
            public Response execute(Request request) throws IOException {
                extraction.add(Thread.currentThread());
                try {
                    left.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // Once released, requests go out through the usual DownloaderImpl, so the unknown
                // id fails just as in the previous test.
                return DownloaderImpl.init(null).execute(request);
            }
        });
        player("nosuchvideo").onBackPressed();
        // take blocks until extraction has really reached the downloader, so the back press has
        // already happened by then.
        Thread thread = extraction.take();
        left.countDown();
        // join waits for the extraction thread to finish failing, and idle then runs anything it
        // posted; none of it may show a dialog.
        thread.join();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // Record list row tap plays and marks it; share sends the file as a content URI it may read; delete stops it, removes file and row.
    @Test
    public void recordListPlaysSharesAndDeletes() throws Exception {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        dir.mkdirs();
        // A 44-byte file whose name fits the recordings' pattern is enough for the list to show a
        // row.
        File wav = new File(dir, "song_20240101000000.wav");
        try (RandomAccessFile f = new RandomAccessFile(wav, "rw")) {
            f.setLength(44);
        }
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Captures each MediaPlayer's shadow as the app creates it, so its state can be checked.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        // Registers a 1000 ms duration for this path so the shadow player can prepare and start
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecyclerView list = recordList();
        row(list, 0).performClick();
        // LTGRAY is the background that marks the playing row.
        assertEquals(Color.LTGRAY, ((ColorDrawable) row(list, 0).getBackground()).getColor());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(wav.getPath()), players.get(0).getDataSource());
        row(list, 0).findViewById(R.id.ivShare).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The file provider exposes the btscam folder under the btscam path of its authority.
        assertEquals(Uri.parse("content://com.cydavia.btscam.fileprovider/btscam/" + wav.getName()),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The receiving app is granted read access to the URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        row(list, 0).findViewById(R.id.ivDelete).performClick();
        assertFalse(wav.exists());
        // Deleting the playing row releases its player; END is the shadow's state after release.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Uses the first song's title whenever a test does not care about the file name.
     */
    private ExoPlayerActivity player(String id) {
        return player(id, TITLE);
    }

    private ExoPlayerActivity player(String id, String title) {
        Intent intent = new Intent(app, ExoPlayerActivity.class).putExtra("videoId", id).putExtra("title", title);
        return Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup().get();
    }

    private static SimpleExoPlayer exo(ExoPlayerActivity a) {
        // The player is read back from the PlayerView the activity attached it to.
        return (SimpleExoPlayer) ((PlayerView) a.findViewById(R.id.playerView)).getPlayer();
    }

    private static MainActivity main() {
        // Built without SelectActivity, so the screen shown depends on the APPTYPE set in setUp.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static RecyclerView recordList() {
        MainActivity main = main();
        ((SmartTabLayout) tab(main, MainContainerFragment.class).findViewById(R.id.viewpagertab)).getTabAt(1).performClick();
        idle();
        return tab(main, RecordListFragment.class).findViewById(R.id.recyclerView);
    }
}
