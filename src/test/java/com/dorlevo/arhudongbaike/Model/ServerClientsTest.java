/*
 * Calls the network helpers against a StandInServer whose recognition answers with id 96, using a
 * token that setUp gets from LoginDevice.postDeviceID. Recognition, model search and login succeed
 * only with a non-empty image, the issued token, a known model and a non-empty device id. Rex's
 * archive is downloaded and unzipped. Once the server is stopped, each of the three helpers
 * returns null.
 */
package com.dorlevo.arhudongbaike.Model;

import static org.junit.Assert.*;

import android.app.Application;

import com.dorlevo.arhudongbaike.TestSupport;
import com.dorlevo.arhudongbaike.Tools.DeviceUtil;
import com.dorlevo.arhudongbaike.Tools.DownloadUtil;
import com.dorlevo.arhudongbaike.Tools.FileUtils;
import com.dorlevo.arhudongbaike.Tools.ZipUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerClientsTest {

    /**
     * A short non-empty image body. The empty array used below is rejected.
     */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Device id used both to log in and in each recognition call.
     */
    private final String dsn = DeviceUtil.getUniquePsuedoID();
    private final Contents urls = Contents.getInstance();
    private StandInServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(96);
        token = LoginDevice.postDeviceID(dsn, app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void answersOnlyWhatTheServerIssuedAndKnows() throws Exception {
        assertEquals(96, RecognizeImage.startRecognize(JPEG, urls.getRecognizeUrl(app), token, dsn).getData().getId());
        // An empty image or a token the server never issued gives code -1.
        assertEquals(-1, RecognizeImage.startRecognize(new byte[0], urls.getRecognizeUrl(app), token, dsn).getCode());
        assertEquals(-1, RecognizeImage.startRecognize(JPEG, urls.getRecognizeUrl(app), "forged", dsn).getCode());
        assertEquals("successful", SearchModelDetail.startSearch(1, urls.getModuleInfoUrl(app), token, app).getMessage());
        assertEquals("Rex", SearchModelDetail.startSearch(1, urls.getModuleInfoUrl(app), token, app).getData().getSubName());
        // The server does not know model 2, so the message is anything but "successful".
        assertNotEquals("successful", SearchModelDetail.startSearch(2, urls.getModuleInfoUrl(app), token, app).getMessage());
        assertNull(LoginDevice.postDeviceID("", app));

        // Clears the var folder so the archive really has to be downloaded.
        FileUtils.delFolder(Contents.pulicVarDirPath);
        // The download reports on another thread. The latch lets the test wait up to ten seconds
        // for the success callback before unzipping.
        CountDownLatch done = new CountDownLatch(1);
        DownloadUtil.getInstance().download(urls.getServerUrl(app) + "/var/zip/Rex.zip", Contents.modelZipFilePath,
                new DownloadUtil.OnDownloadListener() {
                    public void onDownloadSuccess(String url) {
                        done.countDown();
                    }

                    public void onDownloading(String url, int progress) {
                    }

                    public void onDownloadFailed(String msg) {
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        ZipUtils.unZip(Contents.modelZipFilePath + "Rex.zip", Contents.modelFilePath);
        // A non-empty scene file proves the archive was complete and was extracted under the model
        // folder.
        assertTrue(new File(Contents.modelFilePath + "Rex/LayaScene_Rex/Rex.ls").length() > 0);
    }

    @Test
    public void aServerThatIsDownGivesNull() {
        // With nothing listening, each helper returns null instead of throwing.
        server.stop();
        assertNull(RecognizeImage.startRecognize(JPEG, urls.getRecognizeUrl(app), token, dsn));
        assertNull(SearchModelDetail.startSearch(1, urls.getModuleInfoUrl(app), token, app));
        assertNull(LoginDevice.postDeviceID(dsn, app));
    }
}
