/*
 * Unpacks a zip archive into a folder with Apache Ant's zip reader, which takes the encoding used
 * to read entry names.
 */
package com.dorlevo.arhudongbaike.Tools;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

//用 ant 的 ZipFile 解压，可指定文件名编码
public class AntZipUtils {

    /**
     * 把压缩包中的每个条目解压到 descDir 下，按需创建文件夹
     *
     * @return 0 when every entry is written; throws when the archive can't be read
     */
    public static int unZip(String zipPath, String descDir, String encoding) throws Exception {
        try (ZipFile zipFile = new ZipFile(new File(zipPath), encoding)) {
            Enumeration<ZipEntry> entries = zipFile.getEntries();
            // One 8 KB buffer is reused for every entry.
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are resolved under descDir, so an entry a/b.png is written to
                // descDir/a/b.png.
                File out = new File(descDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry can come before its folder's entry, or the folder may have no entry
                // at all, so its parent folders are made here.
                out.getParentFile().mkdirs();
                try (InputStream is = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        }
        return 0;
    }
}
