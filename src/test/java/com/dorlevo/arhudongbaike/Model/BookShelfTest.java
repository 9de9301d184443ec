/*
 * Exercises BookShelf.getBookList without a server. On an empty cache, the first call seeds five
 * book types, keeps only books whose cover exists on the card, and stores each model's version in
 * shared preferences. A cached three-type shelf gains the last two types exactly once. setUp wipes
 * /sdcard/alva so that covers left by other tests cannot change the result.
 */
package com.dorlevo.arhudongbaike.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean.BookResult;
import com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean.BookTypeList;
import com.dorlevo.arhudongbaike.Tools.FileUtils;
import com.dorlevo.arhudongbaike.Tools.SharedPreferencesTool;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FileUtils.delFolder("/sdcard/alva");
    }

    private static void touch(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        assertTrue(new File(path).createNewFile());
    }

    /**
     * Turns each type into its name, plus "=" and the first model's cover when the type has any
     * model. Types are separated by spaces and the trailing space is trimmed.
     */
    private static String shelf(BookResult result) {
        StringBuilder text = new StringBuilder();
        for (BookTypeList type : result.getData()) {
            text.append(type.getName()).append(type.getModels().isEmpty() ? "" : "=" + type.getModels().get(0).getCoverUri()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void firstCallSeedsAndKeepsBooksWithCovers() throws Exception {
        // Covers are touched for Rex, tiangong1 and ENZO. The result shows the first two under
        // Dinosaur and HT, while Fish, Butterfly and CHE show no first model.
        touch(Contents.modelFilePath + "Rex/Rex.jpg");
        touch(Contents.modelFilePath + "tiangong1.jpg");
        touch(Contents.modelFilePath + "ENZO/ENZO.jpg");
        BookResult result = BookShelf.getBookList(null, context);
        assertEquals("successful", result.getMessage());
        assertEquals("Dinosaur=/sdcard/alva/var/models/Rex/Rex.jpg Fish Butterfly HT=/sdcard/alva/var/models/tiangong1.jpg CHE",
                shelf(result));
        // Each pair is a model id and the version stored under that id as a string key. The
        // default -1 would mean nothing was stored.
        int[][] versions = {{1, 7}, {359, 2}, {96, 0}, {47, 0}, {348, 0}};
        for (int[] version : versions) {
            assertEquals("id " + version[0], version[1], (int) SharedPreferencesTool.getShare(context, "" + version[0], -1));
        }
    }

    @Test
    public void threeTypeCacheGainsHtAndCheOnce() {
        BookResult cache = new BookResult(0, "successful");
        for (String name : new String[]{"Dinosaur", "Fish", "Butterfly"}) {
            cache.getData().add(new BookTypeList(name, name));
        }
        SharedPreferencesTool.saveShelfCache(context, new Gson().toJson(cache));
        assertEquals("Dinosaur Fish Butterfly HT CHE", shelf(BookShelf.getBookList(null, context)));
        // Calling twice gives the same five names, and the stored cache holds five types, so HT
        // and CHE are appended only once.
        assertEquals("Dinosaur Fish Butterfly HT CHE", shelf(BookShelf.getBookList(null, context)));
        assertEquals(5, new Gson().fromJson(SharedPreferencesTool.getShelfCache(context, ""), BookResult.class).getData().size());
    }
}
