/*
 * Checks that ZipUtils.zip followed by unZip restores a nested folder with non-ASCII names byte
 * for byte, and that unZip of a missing archive throws.
 */
package com.dorlevo.arhudongbaike.Tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipThenUnZipGivesTheSameNamesAndBytes() throws Exception {
        File src = tmp.newFolder("书");
        File nested = new File(src, "恐龙/霸王龙.txt");
        nested.getParentFile().mkdirs();
        byte[] bytes = "霸王龙 Rex".getBytes(StandardCharsets.UTF_8);
        Files.write(nested.toPath(), bytes);
        File zip = new File(tmp.getRoot(), "book.zip");

        ZipUtils.zip(src, zip);
        File out = tmp.newFolder("out");
        ZipUtils.unZip(zip.getAbsolutePath(), out.getAbsolutePath());

        // The zipped folder's own name becomes the top entry, so the output lies under out/书.
        assertArrayEquals(bytes, Files.readAllBytes(new File(out, "书/恐龙/霸王龙.txt").toPath()));
    }

    @Test
    public void unZipOfAMissingArchiveThrows() {
        assertThrows(Exception.class, () -> ZipUtils.unZip(new File(tmp.getRoot(), "none.zip").getPath(), tmp.getRoot().getPath()));
    }
}
