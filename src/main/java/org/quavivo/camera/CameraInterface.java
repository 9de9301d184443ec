/*
 * Keeps one android.hardware.Camera behind a lazily made shared instance. Every camera method is
 * synchronized on that instance, so calls from the GL thread and the UI thread run one at a time.
 * The expected order is doOpenCamera, then doStartPreview, then any number of doGetPreView, pause
 * and resume calls, and doStopCamera last. doStopCamera nulls the camera, so a later open gets a
 * fresh one. cameraID only chooses which camera the next open uses.
 */
package org.quavivo.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.List;

/**
 * One shared camera (android.hardware.Camera): open, preview on a SurfaceTexture, hand one preview
 * frame to a callback, pause, resume and release. Every call is safe when no camera is open.
 */
public class CameraInterface {

    private static final String TAG = "CameraInterface";

    private static CameraInterface cameraInterface;

    private Camera camera;

    /**
     * Id 0 is the first camera. A new id set here only takes effect after the open camera is
     * stopped and reopened.
     */
    private int cameraID = 0;

    private CameraInterface() {
    }

    public static synchronized CameraInterface getInstance() {
        if (cameraInterface == null) {
            cameraInterface = new CameraInterface();
        }
        return cameraInterface;
    }

    public void setCameraID(int cameraID) {
        this.cameraID = cameraID;
    }

    public int getCameraID() {
        return cameraID;
    }

    public synchronized void doOpenCamera(int id) {
        // An open call made while a camera is held is ignored, even if it asks for a different id.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(id);
            Logger.i(TAG, "open camera " + id);
        } catch (RuntimeException e) {
            Logger.i(TAG, "open camera " + id + " failed: " + e.getMessage());
        }
    }

    /**
     * 在 surfaceTexture 上开启预览：NV21 帧，预览尺寸取宽高比最接近 previewRate 的一个
     */
    public synchronized void doStartPreview(SurfaceTexture surfaceTexture, float previewRate) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // For a 1080x1920 view the rate is 0.5625, so 640x480 (ratio 1.333, off by 0.77)
                // beats 1920x1080 (ratio 1.778, off by 1.21). Because the test is a strict <, the
                // earlier size in the list wins a tie.
                if (best == null || Math.abs((float) size.width / size.height - previewRate)
                        < Math.abs((float) best.width / best.height - previewRate)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        // Format and size must be set before startPreview. NV21 is the layout of the bytes that
        // preview callbacks receive.
        camera.setParameters(parameters);
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            Logger.i(TAG, "setPreviewTexture failed: " + e.getMessage());
        }
        camera.startPreview();
    }

    /**
     * 把下一帧预览交给 callback，只交一次
     */
    public synchronized void doGetPreView(Camera.PreviewCallback callback) {
        if (camera != null) {
            // The callback fires for one frame and is then removed, so each further frame needs
            // another call.
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public synchronized void doPausePreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public synchronized void doResumePreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public synchronized void doStopCamera() {
        if (camera != null) {
            // The preview callback is cleared before release so no frame is delivered to a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
