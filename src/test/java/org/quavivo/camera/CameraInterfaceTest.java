/*
 * Tests the CameraInterface singleton against Robolectric's ShadowCamera. Every call must be
 * harmless while no camera is open. Once camera 0 is open, a 16:9 request picks 1280x720 over
 * 640x480 with NV21 format, and the preview pauses, resumes and is released on stop.
 */
package org.quavivo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CameraInterfaceTest {

    /**
     * The singleton is shared by every test, so tearDown stops the camera to keep an open one from
     * leaking into the next test.
     */
    private final CameraInterface cameras = CameraInterface.getInstance();

    @After
    public void tearDown() {
        cameras.doStopCamera();
    }

    @Test
    public void pauseResumeStopAndCallsWithNoCameraOpen() throws Exception {
        // No camera is open yet, and none of these calls may throw or leave a camera behind.
        cameras.doStopCamera();
        cameras.doStartPreview(null, 1f);
        cameras.doGetPreView((data, camera) -> { });
        cameras.doPausePreview();
        cameras.doResumePreview();
        cameras.doStopCamera();
        assertNull(camera());

        // Camera 0 must be registered with ShadowCamera before it can be opened.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        cameras.doOpenCamera(0);
        Camera camera = camera();
        Camera.Parameters parameters = camera.getParameters();
        // The preview sizes are added to the shadow's parameters before the preview starts, so
        // doStartPreview chooses among them.
        shadowOf(parameters).addSupportedPreviewSize(640, 480);
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        cameras.doStartPreview(null, 16f / 9);
        assertEquals(1280, camera.getParameters().getPreviewSize().width);
        assertEquals(ImageFormat.NV21, camera.getParameters().getPreviewFormat());
        assertTrue(shadowOf(camera).isPreviewing());

        cameras.doPausePreview();
        assertFalse(shadowOf(camera).isPreviewing());
        cameras.doResumePreview();
        assertTrue(shadowOf(camera).isPreviewing());
        // Opening while a camera is already open keeps the same instance.
        cameras.doOpenCamera(0);
        assertSame(camera, camera());
        cameras.doStopCamera();
        assertTrue(shadowOf(camera).isReleased());
        // Resuming after stop does not restart the released camera.
        cameras.doResumePreview();
        assertFalse(shadowOf(camera).isPreviewing());
    }

    /**
     * Reads the private camera field by reflection. It is null while no camera is open.
     */
    private Camera camera() throws Exception {
        Field field = CameraInterface.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(cameras);
    }
}
