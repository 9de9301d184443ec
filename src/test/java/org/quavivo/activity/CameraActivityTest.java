/*
 * Drives CameraActivity under Robolectric with two registered shadow cameras and a StandInServer.
 * It covers recognition of a captured frame, the AR photo screen with share, save and camera
 * switch, and the output size of ImageUtil.mergeBitmap. start builds the activity with permissions
 * granted, drops earlier intents and reopens camera 0 through the CameraInterface singleton.
 * current reads that singleton's private camera field. Clicks and waits advance a paused
 * choreographer in 20 ms steps. tearDown stops the camera so that the next test opens a fresh one.
 */
package org.quavivo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorlevo.arhudongbaike.Model.LoginDevice;
import com.dorlevo.arhudongbaike.R;
import com.dorlevo.arhudongbaike.TestSupport;
import com.dorlevo.arhudongbaike.Tools.DeviceUtil;
import com.dorlevo.arhudongbaike.Tools.SharedPreferencesTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavivo.camera.CameraInterface;
import org.quavivo.util.ImageUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Data URL that shoot passes to savehtml.
     */
    private static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private CameraActivity activity;
    /**
     * Camera that start opens. Preview frames are fed to it through its shadow.
     */
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        // Registers cameras 0 and 1, so that opening either one and switching between them both
        // work.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        server = TestSupport.startServer(1);
    }

    @After
    public void tearDown() {
        CameraInterface.getInstance().doStopCamera();
        server.stop();
    }

    @Test
    public void catchSendsAFrameAndOpensTheRecognisedBook() throws Exception {
        Activity shelf = TestSupport.startShelf().get();
        shelf.findViewById(R.id.gotoCatch).performClick();
        // Refusing camera and location shows a toast. After both are granted, a second click
        // starts the camera screen with type "capture".
        TestSupport.answerPermissions(shelf, false);
        assertEquals("没有相机和位置权限，请授权", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        shelf.findViewById(R.id.gotoCatch).performClick();
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals("capture", intent.getStringExtra("type"));
        // Recognition needs a token that the server issued, saved where the activity reads it.
        SharedPreferencesTool.saveToken(app, LoginDevice.postDeviceID(DeviceUtil.getUniquePsuedoID(), app));

        start(intent);
        click(R.id.camera_textureview);
        // One frame of 640 × 480 × 3 / 2 = 460800 bytes, the size of a 4:2:0 frame at that
        // resolution.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(1, book.getIntExtra("modelId", 0));
        assertEquals("Dinosaur", book.getStringExtra("mainName"));
        // The recognised id 1 opens Rex with the archive URL on this server, and the camera screen
        // finishes.
        assertEquals(server.getUrl() + "/var/zip/Rex.zip", book.getStringExtra("zipUri"));
        assertTrue(server.getRequests().contains("/api/recognize"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unrecognisedFrameShowsTheTipAgain() throws Exception {
        // Started directly rather than from the shelf. After the recognition request, the tip
        // shows again, the spinner is hidden and the screen stays open.
        start(new Intent(app, CameraActivity.class).putExtra("type", "capture"));
        click(R.id.camera_textureview);
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertTrue(waitFor(() -> activity.findViewById(R.id.catch_image_tips).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.spin_kit).getVisibility());
        assertTrue(server.getRequests().contains("/api/recognize"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void arPhotoShowsSavesSharesAndSwitches() throws Exception {
        // The saved photo is expected in this folder, so the folder has to exist.
        File dcim = new File("/sdcard/DCIM/Camera");
        dcim.mkdirs();
        start(takePhoto("tiangong1"));
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("file:///mnt/sdcard/alva/var/web-hangtian/index.html?isphoto=1&name=tiangong1", shadowOf(web).getLastLoadedUrl());
        // Asking the page's client to load another address leaves the last loaded URL unchanged.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/");
        assertEquals("file:///mnt/sdcard/alva/var/web-hangtian/index.html?isphoto=1&name=tiangong1", shadowOf(web).getLastLoadedUrl());

        shoot();
        click(R.id.btn_shareCapture);
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does. The photo
        // is offered as a content URI of the app's FileProvider.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.dorlevo.arhudongbaike.fileprovider", stream.getAuthority());
        assertEquals("image/jpeg", share.getType());
        // Going back to preview hides the photo view and restarts the camera preview.
        click(R.id.preview_btn);
        assertEquals(View.GONE, activity.findViewById(R.id.take_photo_view).getVisibility());
        assertTrue(shadowOf(camera).isPreviewing());

        shoot();
        click(R.id.btn_saveCapture);
        // Saving broadcasts a media scan request for the new file in DCIM/Camera.
        assertTrue(waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty()));
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertEquals(dcim, saved.getParentFile());
        assertTrue(saved.length() > 0);
        saved.delete();

        // Sizes are added to camera 1 before the activity opens it: 320 × 960 has a
        // width-to-height ratio of about 0.33, and 480 × 640 has 0.75.
        Camera second = Camera.open(1);
        shadowOf(second.getParameters()).addSupportedPreviewSize(320, 960);
        shadowOf(second.getParameters()).addSupportedPreviewSize(480, 640);
        second.release();
        // The switch releases the first camera and opens id 1. Switching again reopens id 0.
        click(R.id.switch_camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isReleased());
        // the preview size nearest the view's own shape (portrait here)
        assertEquals(480, current().getParameters().getPreviewSize().width);
        click(R.id.switch_camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Pressing preview while no photo is shown finishes the screen.
        click(R.id.preview_btn);
        assertTrue(activity.isFinishing());

        // A second start with Rex loads the other web page.
        start(takePhoto("Rex"));
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("file:///mnt/sdcard/alva/var/web/index.html?"));
        // the page never answers savehtml: the camera frame alone is shown
        click(R.id.btn_shutter);
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // The photo view still appears without the page's answer.
        assertTrue(waitFor(() -> activity.findViewById(R.id.take_photo_view).getVisibility() == View.VISIBLE));
    }

    @Test
    public void mergeKeepsTheBackgroundSize() {
        // A 100 × 20 overlay merged onto a 64 × 48 background gives a 64 × 48 result.
        Bitmap merged = ImageUtil.mergeBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888));
        assertEquals(64, merged.getWidth());
        assertEquals(48, merged.getHeight());
    }

    private Intent takePhoto(String subName) {
        // The extras the photo screen is started with here. subName is also appended to jsonUri as
        // the model folder.
        return new Intent(app, CameraActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("fromLocal", true)
                .putExtra("jsonUri", "/sdcard/alva/var/models/" + subName).putExtra("type", "take_photo")
                .putExtra("web_url", "x&isphoto=1").putExtra("subName", subName);
    }

    private void start(Intent intent) throws Exception {
        // the tip's animations swap each other for ever: run frames only when the clock is advanced
        ShadowChoreographer.setPaused(true);
        // Granted up front so that the activity has no permission request to make.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // One frame lets the posted work of onCreate run. Then every intent started so far is
        // removed, so that later peeks see only new ones.
        frame();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops what the earlier screens started
        }
        // Reopens camera 0 with a 4/3 ratio and null as the first argument, and keeps the new
        // Camera so that callbacks can be fed to it.
        CameraInterface.getInstance().doStopCamera();
        CameraInterface.getInstance().doOpenCamera(0);
        CameraInterface.getInstance().doStartPreview(null, 4f / 3);
        camera = current();
    }

    private static Camera current() throws Exception {
        // The singleton keeps its Camera in a private field named camera, which is read by
        // reflection. Renaming that field breaks this helper.
        Field field = CameraInterface.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(CameraInterface.getInstance());
    }

    /**
     * Shutter plus one preview frame must stop the preview. savehtml then supplies the page's
     * image, after which the photo view must show a drawable.
     */
    private void shoot() throws InterruptedException {
        click(R.id.btn_shutter);
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertFalse(shadowOf(camera).isPreviewing());
        activity.savehtml(PNG);
        assertTrue(waitFor(() -> activity.findViewById(R.id.take_photo_view).getVisibility() == View.VISIBLE));
        assertNotNull(((ImageView) activity.findViewById(R.id.showCameraPhoto)).getDrawable());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        frame();
    }

    /**
     * Advances the paused clock by 20 ms and runs whatever has become due.
     */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** TestSupport.idleUntil, but running frames: a pending layout holds back the posted work. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of one frame plus a 100 ms sleep, which is about 20 s of wall time
        // before the condition is reported as it stands.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            frame();
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }
}
