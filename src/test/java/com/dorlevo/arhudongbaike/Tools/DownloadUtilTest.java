/*
 * Runs DownloadUtil against a StandInServer on a free port. A queue collects how each download
 * ended, and an array keeps the highest progress seen. Three downloads in a row check success with
 * identical bytes and progress 100, a failure for a missing path that leaves no file, and a
 * failure once the server has stopped.
 */
package com.dorlevo.arhudongbaike.Tools;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.server.StandInServer;

public class DownloadUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void reportsProgressThenSuccessAndFailureWhenTheServerIsGone() throws Exception {
        StandInServer server = new StandInServer(new File("stubs/server"), 1);
        String url = server.start(0) + "/var/zip/Rex.zip";
        BlockingQueue<String> ends = new LinkedBlockingQueue<>();
        // A one-element array, so the anonymous listener can update it. It keeps the largest
        // progress reported.
        int[] top = {0};
        DownloadUtil.OnDownloadListener listener = new DownloadUtil.OnDownloadListener() {
            public void onDownloadSuccess(String u) { ends.add("success " + u); }
            public void onDownloading(String u, int progress) { top[0] = Math.max(top[0], progress); }
            public void onDownloadFailed(String u) { ends.add("failed " + u); }
        };
        DownloadUtil.getInstance().download(url, tmp.getRoot().getPath(), listener);
        // poll waits up to ten seconds and returns null if no download ended, which fails the
        // assertion.
        assertEquals("success " + url, ends.poll(10, TimeUnit.SECONDS));
        assertEquals(100, top[0]);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/var/zip/Rex.zip").toPath()),
                Files.readAllBytes(new File(tmp.getRoot(), "Rex.zip").toPath()));
        String missing = server.getUrl() + "/var/zip/none.zip";
        DownloadUtil.getInstance().download(missing, tmp.getRoot().getPath(), listener);
        assertEquals("failed " + missing, ends.poll(10, TimeUnit.SECONDS));
        // A failed download must not leave a partial file named after the URL.
        assertFalse(new File(tmp.getRoot(), "none.zip").exists());

        server.stop();
        DownloadUtil.getInstance().download(url, tmp.getRoot().getPath(), listener);
        assertEquals("failed " + url, ends.poll(10, TimeUnit.SECONDS));
    }
}
