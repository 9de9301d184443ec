/*
 * Checks how BookBean.getLocalPath rewrites server paths into /sdcard/alva paths and returns them
 * as one JSON object. It covers semicolon-separated lists, null or empty fields, a cover given as
 * a full URL on the passed host, and a null cover.
 */
package com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

public class BookBeanTest {

    @Test
    public void localPathExpandsSemicolonParts() {
        BookBean book = new BookBean();
        book.setCoverUri("/var/models/Rex/Rex.jpg");
        // playUri "/p1;;/p3" keeps its empty middle part and prefixes both paths. In
        // cartoonPlayUri ";/c2;/c3;/c4", the empty first part and /c4 stay as given, while /c2 and
        // /c3 are prefixed.
        book.setPlayUri("/p1;;/p3");
        book.setEffectPlayUri("/e1;");
        book.setCartoonPlayUri(";/c2;/c3;/c4");
        JsonObject path = JsonParser.parseString(book.getLocalPath("http://host")).getAsJsonObject();
        assertEquals("/sdcard/alva/var/models/Rex/Rex.jpg", path.get("coverUri").getAsString());
        assertEquals("/sdcard/alva/p1;;/sdcard/alva/p3", path.get("playUri").getAsString());
        assertEquals("/sdcard/alva/e1;", path.get("effectPlayUri").getAsString());
        assertEquals(";/sdcard/alva/c2;/sdcard/alva/c3;/c4", path.get("cartoonPlayUri").getAsString());
        // sceneUri was never set and comes back as an empty string.
        assertEquals("", path.get("sceneUri").getAsString());
        book.setPlayUri(null);
        book.setEffectPlayUri("");
        book.setCartoonPlayUri(null);
        path = JsonParser.parseString(book.getLocalPath("http://host")).getAsJsonObject();
        // Null and empty inputs all come back empty.
        assertEquals("", path.get("playUri").getAsString() + path.get("effectPlayUri").getAsString()
                + path.get("cartoonPlayUri").getAsString());
    }

    @Test
    public void localPathOfARemoteShortOrMissingCover() {
        BookBean book = new BookBean();
        book.setCoverUri("http://host/var/models/Rex/Rex.jpg");
        assertEquals("/sdcard/alva/var/models/Rex/Rex.jpg", cover(book));
        book.setCoverUri("/a.jpg");
        assertEquals("/sdcard/alva/a.jpg", cover(book));
        book.setCoverUri(null);
        assertEquals("/sdcard/alvanull", cover(book));
    }

    static String cover(BookBean book) {
        return JsonParser.parseString(book.getLocalPath("http://host")).getAsJsonObject().get("coverUri").getAsString();
    }
}
