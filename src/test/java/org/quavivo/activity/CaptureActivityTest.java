/*
 * Robolectric tests that drive CaptureActivity the way the shelf launches it: a tap on a shelf row
 * yields an Intent, and that Intent is used to build the activity. Each test then checks what the
 * activity did. It looks at which URL the WebView loaded, which /var/ paths the server was asked
 * for, which files appeared under /sdcard/alva/var, and which version number shared preferences
 * hold once the activity stops. setUp gives every test a new server, shelf and permission grant,
 * and tearDown stops the server. Polling helpers such as arrived() make later assertions wait
 * until the download callbacks have finished.
 */
package org.quavivo.activity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlevo.arhudongbaike.Activity.MainActivity;
import com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean.BookBean;
import com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean.BookResult;
import com.dorlevo.arhudongbaike.R;
import com.dorlevo.arhudongbaike.TestSupport;
import com.dorlevo.arhudongbaike.Tools.DownloadUtil;
import com.dorlevo.arhudongbaike.Tools.FileUtils;
import com.dorlevo.arhudongbaike.Tools.SharedPreferencesTool;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * Expected WebView URLs. PAGE is for the Rex row. HT_PAGE is for the row that tapCached(3)
     * picks, and the tests append "true" to it on a first open and "false" when the files are
     * already local.
     */
    static final String PAGE = "file:///mnt/sdcard/alva/var/web/index.html?online=1&open=1&screenmode=none";
    static final String HT_PAGE = "file:///mnt/sdcard/alva/var/web-hangtian/index.html?isphoto=0&name=tiangong1&firstLoad=";
    /**
     * Files that only exist after a Rex download has been unpacked or saved, so their presence
     * shows that each part arrived.
     */
    static final File REX = new File("/sdcard/alva/var/models/Rex/LayaScene_Rex/Rex.ls");
    static final File EAT = new File("/sdcard/alva/var/cartoons/LayaScene_Rex_eat/Rex_eat.ls");
    static final File MP3 = new File("/sdcard/alva/var/audio/bawanglong.mp3");
    /**
     * Server paths that one Rex download requests: the model zip, the cartoon zip and the
     * narration audio. arrived(REX_FILES) waits for all three.
     */
    static final String[] REX_FILES = {"/var/zip/Rex.zip", "/var/cartoons-zip/LayaScene_Rex_eat.zip", "/var/audio/kl/bawanglong.mp3"};
    /**
     * Where the model zip lands before it is unpacked. versionSavedOnlyWhenEveryDownloadArrived
     * plants a two-byte file here to see whether it gets removed.
     */
    static final File REX_ZIP = new File("/sdcard/alva/var/zip/Rex.zip");

    StandInServer server;
    Activity shelf;
    Application app;

    @Before
    public void setUp() throws Exception {
        // The server's request log is what fetched() and arrived() read, so a new server per test
        // starts that log empty.
        server = TestSupport.startServer(1);
        shelf = TestSupport.startShelf().get();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the download and camera paths run. bridgeAnswersThePage later
        // revokes CAMERA to exercise the refusal path.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA, ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Binds row 0 of dinosaurList into a fresh holder and clicks it, so the shelf's own adapter
     * click code builds the Intent. getNextStartedActivity removes the oldest queued Intent, which
     * is this tap's only if earlier ones were already taken.
     */
    Intent tapRex() {
        RecyclerView list = shelf.findViewById(R.id.dinosaurList);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        holder.itemView.performClick();
        return shadowOf(shelf).getNextStartedActivity();
    }

    // The shelf's tap on a book it does not list yet (no cover on disk), through its own click handler.
    Intent tapCached(int row) {
        // Parses the cached shelf JSON and takes the first model of the given row. onItemClick is
        // then called with position 0 whatever the row is.
        BookBean book = new Gson().fromJson(SharedPreferencesTool.getShelfCache(app, ""), BookResult.class).getData().get(row).getModels().get(0);
        ((MainActivity) shelf).onItemClick(0, book);
        return shadowOf(shelf).getNextStartedActivity();
    }

    static ActivityController<CaptureActivity> open(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // fully resumed.
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup();
    }

    static String page(CaptureActivity a) {
        // Gives the last URL passed to loadUrl, including javascript: URLs, or null when nothing
        // has been loaded yet.
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    long fetched(String prefix) {
        // Counts every logged request with this prefix, repeats included. Comparing a count before
        // and after an open shows whether anything new was downloaded.
        return server.getRequests().stream().filter(p -> p.startsWith(prefix)).count();
    }

    // Waits until the stand-in has been asked for each path and every download callback has returned.
    void arrived(String... paths) throws Exception {
        // The server logs a path before it answers, so seeing the path is not enough. The client's
        // dispatcher is read by reflection so the wait also covers callbacks still running. Called
        // with no paths, it waits only for running calls to end.
        Field field = DownloadUtil.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) field.get(DownloadUtil.getInstance())).dispatcher();
        assertTrue(TestSupport.idleUntil(() -> server.getRequests().containsAll(Arrays.asList(paths)) && calls.runningCallsCount() == 0));
    }

    int saved(String id) {
        // Gives -1 when nothing is saved under id.
        return SharedPreferencesTool.getShare(app, id, -1);
    }

    @Test
    public void downloadsUnpacksLoadsAndSavesThenOpensLocally() throws Exception {
        // An older saved version than the 7 that a finished download stores, so this open
        // downloads.
        SharedPreferencesTool.saveShare(app, "1", 0);
        ActivityController<CaptureActivity> c = open(tapRex());
        arrived(REX_FILES);
        assertTrue(REX.exists() && EAT.exists() && MP3.exists());
        assertEquals(PAGE, page(c.get()));
        // The version is only checked after pause and stop, which is when the test expects it to
        // be written.
        c.pause().stop();
        assertEquals(7, saved("1"));

        // Second open with version 7 and files present. The 300 ms sleep gives any background
        // download time to reach the log, and an unchanged count shows none started.
        long asked = fetched("/var/");
        assertEquals(PAGE, page(open(tapRex()).get()));
        Thread.sleep(300);
        assertEquals(asked, fetched("/var/"));

        // Closed before a download arrives: the unpacking that follows leaves the closed page be.
        Intent intent = tapRex();
        // The download callback is delivered by hand to a destroyed activity. It must return
        // normally, and REX must stay in place.
        open(intent).pause().stop().destroy().get().onDownloadSuccess(intent.getStringExtra("zipUri"));
        assertTrue(REX.exists());
    }

    @Test
    public void localOrDownloadDecision() throws Exception {
        // No cartoon package, nothing on disk: the HT page first, loadModel once the model unpacks.
        RecyclerView htRow = shelf.findViewById(R.id.fourList);
        // fourList is empty before the first open of this book.
        assertEquals(0, htRow.getAdapter().getItemCount());
        // Only create() runs, so the URL loaded during creation can be checked before start and
        // resume trigger anything more.
        ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, tapCached(3)).create();
        assertEquals(HT_PAGE + "true", page(c.get()));
        c.start().resume();
        arrived("/var/zip/15_tiangong1_laya.zip", "/var/audio/tiangongyihao.mp3");
        // After the model zip and audio arrive, the page is driven by a javascript: URL that calls
        // loadModel() instead of being reloaded.
        assertTrue(page(c.get()).startsWith("javascript:") && page(c.get()).contains("loadModel();"));
        assertTrue(new File("/sdcard/alva/var/models/tiangong1.jpg").exists());
        c.pause().stop();
        // 359 is the id saved for the book that row 3 opens. Its version is stored on stop as for
        // Rex.
        assertEquals(2, saved("359"));
        ((MainActivity) shelf).refreshView();
        // After the first finished download, the shelf's refreshed fourList shows the book.
        assertEquals(1, htRow.getAdapter().getItemCount());
        // Saved version current and files there: local.
        assertEquals(HT_PAGE + "false", page(open(tapCached(3)).get()));

        // Saved version current but Rex's files missing: download.
        SharedPreferencesTool.saveShare(app, "1", 7);
        open(tapRex());
        arrived(REX_FILES);
        // Saved version older but the unpacked folder there: local.
        SharedPreferencesTool.saveShare(app, "1", 0);
        // Version 0 with the unpacked folder on disk: PAGE loads and no /var/ request follows
        // within 300 ms.
        long asked = fetched("/var/");
        assertEquals(PAGE, page(open(tapRex()).get()));
        Thread.sleep(300);
        assertEquals(asked, fetched("/var/"));
        // Cartoon package missing: download.
        SharedPreferencesTool.saveShare(app, "1", 7);
        // Only the cartoon folder is deleted, so the model and audio are still local.
        FileUtils.delFolder(EAT.getParent());
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, tapRex()).create().get();
        // With a part missing, no URL has been loaded right after create.
        assertNull(page(a));
        // Exactly three more /var/ requests are expected, so the whole Rex set is fetched again,
        // not just the cartoon. arrived() with no paths then lets the callbacks end before PAGE is
        // checked.
        assertTrue(TestSupport.idleUntil(() -> fetched("/var/") == asked + 3));
        arrived();
        assertTrue(EAT.exists());
        assertEquals(PAGE, page(a));
    }

    @Test
    public void versionSavedOnlyWhenEveryDownloadArrived() throws Exception {
        // With the server stopped, every download fails.
        server.stop();
        SharedPreferencesTool.saveShare(app, "1", 0);
        Files.write(REX_ZIP.toPath(), new byte[]{1, 2});
        Intent intent = tapRex();
        ActivityController<CaptureActivity> c = open(intent);
        // The planted zip disappears after the failed download, so a leftover file is not treated
        // as a finished one.
        assertTrue(TestSupport.idleUntil(() -> !REX_ZIP.exists()));
        arrived();
        c.pause().stop();
        // A failed download leaves the saved version at 0, and nothing has been written where the
        // cartoon zip would go.
        assertEquals(0, saved("1"));
        assertFalse(new File("/sdcard/alva/var/zip/LayaScene_Rex_eat.zip").exists());

        // Success callbacks are delivered by hand. restart() followed by pause and stop re-runs
        // the save step each time.
        c.get().onDownloadSuccess(intent.getStringExtra("zipUri"));
        c.get().onDownloadSuccess(intent.getStringExtra("introdAdo"));
        c.restart().pause().stop();
        // Two of the three parts, model and audio, are not enough: the version stays 0.
        assertEquals(0, saved("1"));
        c.get().onDownloadSuccess(intent.getStringExtra("cartoonZip"));
        c.restart().pause().stop();
        // With the cartoon zip delivered too, all three parts are in and 7 is saved.
        assertEquals(7, saved("1"));
    }

    @Test
    public void narrationPlaysPausesSeeksAndHides() throws Exception {
        server.stop();
        // The audio is copied from the server's folder into place, and the server is stopped so
        // nothing is fetched.
        Files.copy(Paths.get("stubs/server/var/audio/kl/bawanglong.mp3"), MP3.toPath());
        // ShadowMediaPlayer needs registered info for a data source before it will prepare it.
        // This gives a 90000 ms track with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP3.getPath()), new ShadowMediaPlayer.MediaInfo(90000, 0));
        CaptureActivity a = open(tapRex()).get();
        a.playBakMusic("/var/audio/kl/bawanglong.mp3");
        TestSupport.idle();
        assertEquals(View.VISIBLE, a.audioGroup.getVisibility());
        // The time label reads 00:00/00:00 before playback starts.
        assertEquals("00:00/00:00", a.showTime.getText().toString());
        // The button background tracks the player: the play image while paused, the pause image
        // while playing.
        assertEquals(R.mipmap.play, shadowOf(a.audioBut.getBackground()).getCreatedFromResId());
        a.audioBut.performClick();
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.pause, shadowOf(a.audioBut.getBackground()).getCreatedFromResId());
        a.audioBut.performClick();
        assertFalse(a.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.play, shadowOf(a.audioBut.getBackground()).getCreatedFromResId());
        // The seek bar works in milliseconds. Progress 30000 followed by the release of touch
        // seeks the player to 30000.
        a.seekBar.setProgress(30000);
        shadowOf(a.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(a.seekBar);
        TestSupport.idle();
        assertEquals(30000, a.mediaPlayer.getCurrentPosition());
        // Despite its name, pauseBakMusic hides the audio controls and leaves the player in the
        // STOPPED state, not paused.
        a.pauseBakMusic();
        TestSupport.idle();
        assertEquals(View.GONE, a.audioGroup.getVisibility());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(a.mediaPlayer).getState());
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        server.stop();
        Intent intent = tapRex();
        CaptureActivity a = open(intent).get();
        // getPathJson hands the page the same jsonUri the shelf put in the Intent.
        assertEquals(intent.getStringExtra("jsonUri"), a.getPathJson());
        // Links: the app's own pages open, others not.
        WebView web = a.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/");
        // The last loaded URL is still PAGE, so the outside link was not loaded into the WebView.
        assertEquals(PAGE, page(a));
        View spinner = a.findViewById(R.id.capture_spin_kit);
        // idle() after each call lets posted UI work run before the views are checked. Both the
        // background and the spinner are toggled together.
        a.startAnimation();
        TestSupport.idle();
        assertTrue(a.animBak.getVisibility() == View.VISIBLE && spinner.getVisibility() == View.VISIBLE);
        a.stopAnimation();
        TestSupport.idle();
        assertTrue(a.animBak.getVisibility() == View.GONE && spinner.getVisibility() == View.GONE);
        a.showGif("Dinosaur");
        assertEquals("抓住个大家伙...", a.gifTexTip.getText().toString());
        a.onBackPressed();
        // Back press goes to the page's return handler through evaluateJavascript instead of
        // finishing the activity.
        assertEquals("javascript:sceneInit.onReturnClick()", shadowOf((WebView) a.findViewById(R.id.webView)).getLastEvaluatedJavascript());

        // goCapture takes "Rex" from the tapped book and goCaptures uses its argument. Both start
        // CameraActivity with type take_photo plus web_url, jsonUri and subName. goCatch starts it
        // with type capture.
        Runnable[] calls = {a::goCapture, () -> a.goCaptures("tiangong1"), a::goCatch};
        String[] subNames = {"Rex", "tiangong1"};
        for (int i = 0; i < 3; i++) {
            calls[i].run();
            TestSupport.idle();
            Intent camera = shadowOf(a).getNextStartedActivity();
            assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
            assertEquals(i < 2 ? "take_photo" : "capture", camera.getStringExtra("type"));
            if (i < 2) {
                // The camera page is the shelf's url with "&isphoto=1" appended.
                assertEquals(intent.getStringExtra("url") + "&isphoto=1", camera.getStringExtra("web_url"));
                assertEquals(intent.getStringExtra("jsonUri"), camera.getStringExtra("jsonUri"));
                assertEquals(subNames[i], camera.getStringExtra("subName"));
            }
        }
        // With CAMERA refused, each of the three calls must show the refusal toast and start
        // nothing but permission request intents, which carry no component.
        shadowOf(app).denyPermissions(CAMERA);
        for (Runnable call : calls) {
            ShadowToast.reset();
            call.run();
            // The pending permission request is answered as refused before the toast is checked.
            TestSupport.answerPermissions(a, false);
            assertEquals("没有访问相机权限,请授权", ShadowToast.getTextOfLatestToast());
            for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null; ) {
                assertNull(next.getComponent()); // only the permission requests
            }
        }
        // goBack finishes the activity.
        a.goBack();
        TestSupport.idle();
        assertTrue(a.isFinishing());
        CaptureActivity b = open(tapRex()).get();
        // Unlike onBackPressed, a KEYCODE_BACK key-down finishes the activity.
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.idle();
        assertTrue(b.isFinishing());
    }
}
