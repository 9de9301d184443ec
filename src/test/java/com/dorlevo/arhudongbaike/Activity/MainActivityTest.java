/*
 * Drives the launcher activity under Robolectric against a StandInServer. Each shelf test starts
 * the activity through TestSupport, then checks the files under /sdcard/alva/var, the captions
 * bound in each RecyclerView row, and the intents, dialogs and toasts that clicks produce. The
 * server starts before every test and stops after it. The captions and rex helpers read the
 * activity from the shelf field, so a test must set that field before calling them. touch creates
 * extra files under VAR, which makes the shelf show or delete books.
 */
package com.dorlevo.arhudongbaike.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlevo.arhudongbaike.R;
import com.dorlevo.arhudongbaike.TestSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavivo.activity.CaptureActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Root of the data on the emulated card. Every path the tests build or compare is appended to
     * it, so it must keep its trailing slash.
     */
    private static final String VAR = "/sdcard/alva/var/";
    private StandInServer server;
    /**
     * Set by each test that starts an activity. captions and rex call get() on it, so calling them
     * before it is set throws a NullPointerException.
     */
    private ActivityController<? extends Activity> shelf;

    @Before
    public void setUp() throws Exception {
        // The argument is the id the server's recognition answers with. The value 1 matches the
        // Rex book that the shelf tests open.
        server = TestSupport.startServer(1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Joins the bookCaption text of every item in a row by creating and binding a fresh holder for
     * each position, so it also covers items that are not laid out. A missing adapter gives the
     * empty string, and so does an empty one.
     */
    private String captions(int row) {
        RecyclerView list = shelf.get().findViewById(row);
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            text.append(((TextView) holder.itemView.findViewById(R.id.bookCaption)).getText());
        }
        return text.toString();
    }

    private View rex() {
        RecyclerView list = shelf.get().findViewById(R.id.dinosaurList);
        // Takes the first dinosaur item from the views already laid out. The list must show at
        // least one book, or the holder lookup returns null.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * Clicks a button on the latest shown dialog and runs the main looper so that the posted
     * dismiss work completes. It asserts that the dialog was open before the click and closed
     * after it.
     */
    private static void click(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Creates an empty file below VAR and makes its parent folders. createNewFile returns false
     * when the file already exists, so touching the same path twice in one test fails.
     */
    private static File touch(String path) throws Exception {
        File file = new File(VAR + path);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    /**
     * Sends a down event at (50, 50), then a move event to (x, y) ten milliseconds later. It
     * reports only the answer to the move.
     */
    private static boolean intercepts(ScrollViews view, int x, int y) {
        view.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        return view.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
    }

    @Test
    public void start() throws Exception {
        shelf = TestSupport.startShelf();
        // The bundled setup leaves the two web pages and the audio file on the card before the
        // shelf is returned.
        assertTrue(new File(VAR + "web/index.html").exists());
        assertTrue(new File(VAR + "web-hangtian/index.html").exists());
        assertTrue(new File(VAR + "audio/tiangongyihao.mp3").exists());
        assertEquals("霸王龙", captions(R.id.dinosaurList));
        assertEquals("绿龟", captions(R.id.fishList));
        assertEquals("闪蝶", captions(R.id.butterflyList));
        // The last two rows show no book until their covers exist on the card. The shelf test adds
        // one.
        assertEquals("", captions(R.id.fourList) + captions(R.id.fovList));
    }

    @Test
    public void startRefused() throws Exception {
        // The activity is built directly instead of through startShelf, so the card is not wiped
        // first and the permission can be refused.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // A leftover file under /sdcard/alva. The assertions below expect the refusal to remove
        // the whole folder.
        new File("/sdcard/alva").mkdirs();
        assertTrue(new File("/sdcard/alva/stale").createNewFile());
        shelf = Robolectric.buildActivity(MainActivity.class, launch).setup();
        TestSupport.answerPermissions(shelf.get(), false);
        // The sleep gives background work time to finish before the looper is drained.
        Thread.sleep(500);
        TestSupport.idle();
        assertFalse(new File("/sdcard/alva").exists());
        // With storage refused, no ceshi.txt is written in app storage and all three rows stay
        // empty.
        assertFalse(new File(shelf.get().getFilesDir(), "ceshi.txt").exists());
        assertEquals("", captions(R.id.dinosaurList) + captions(R.id.fishList) + captions(R.id.butterflyList));
    }

    @Test
    public void shelf() throws Exception {
        shelf = TestSupport.startShelf();
        assertEquals("", captions(R.id.fourList));
        touch("models/tiangong1.jpg");
        // Pausing and resuming makes the activity read the shelf again, so the newly touched cover
        // appears in the fourth row.
        shelf.pause().resume();
        assertEquals("天宫一号", captions(R.id.fourList));
    }

    @Test
    public void scrollLetsSidewaysMovesThrough() {
        ScrollViews view = new ScrollViews(RuntimeEnvironment.getApplication());
        View rows = new View(RuntimeEnvironment.getApplication());
        rows.setMinimumHeight(1000);
        view.addView(rows);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        // From (50, 50), a move to (110, 80) is dx 60, dy 30 and is not intercepted. A move to
        // (60, 90) is dx 10, dy 40 and is intercepted. So a mostly sideways move passes through,
        // and a mostly vertical one is taken.
        assertFalse(intercepts(view, 110, 80));
        assertTrue(intercepts(view, 60, 90));
    }

    @Test
    public void openBook() throws Exception {
        shelf = TestSupport.startShelf();
        rex().performClick();
        Intent intent = shadowOf(shelf.get()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the zip URL, the id, version 7 from the seeded shelf and the type
        // name. jsonUri is a JSON string holding the card paths of the model and the cover.
        assertTrue(intent.getStringExtra("zipUri").endsWith("/var/zip/Rex.zip"));
        assertEquals(1, intent.getIntExtra("modelId", 0));
        assertEquals(7, intent.getIntExtra("version", 0));
        assertEquals("Dinosaur", intent.getStringExtra("mainName"));
        JsonObject paths = JsonParser.parseString(intent.getStringExtra("jsonUri")).getAsJsonObject();
        assertEquals(VAR + "models/Rex/LayaScene_Rex/Rex.ls", paths.get("modelUri").getAsString());
        assertEquals(VAR + "models/Rex/Rex.jpg", paths.get("coverUri").getAsString());
    }

    @Test
    public void deleteBook() throws Exception {
        shelf = TestSupport.startShelf();
        // Rex's model folder plus every zip, cartoon and audio file for it. A delete must remove
        // all of them.
        File[] files = {new File(VAR + "models/Rex"), touch("zip/Rex.zip"), touch("zip/LayaScene_Rex_eat.zip"),
                touch("cartoons/LayaScene_Rex_eat/Rex_eat.ls"), touch("audio/bawanglong.mp3")};
        rex().performLongClick();
        // Cancel keeps every file. Only the ensure button deletes.
        click(R.id.cancel_btn);
        for (File file : files) {
            assertTrue(file.getPath(), file.exists());
        }
        rex().performLongClick();
        click(R.id.ensure_btn);
        for (File file : files) {
            assertFalse(file.getPath(), file.exists());
        }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", captions(R.id.dinosaurList));
    }

    @Test
    public void leave() throws Exception {
        shelf = TestSupport.startShelf();
        Activity activity = shelf.get();
        // Back is pressed twice. The first time the leave dialog is cancelled and the activity
        // keeps running. The second time it is confirmed and the activity finishes.
        for (int button : new int[]{R.id.cancel_btn, R.id.ensure_btn}) {
            assertFalse(activity.isFinishing());
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            click(button);
        }
        assertTrue(activity.isFinishing());
    }
}
