/*
 * Packs a file or directory tree into a zip archive by walking it recursively, and unpacks
 * archives through AntZipUtils with GBK entry names. zip opens the output stream and hands it to
 * zipFile, which recurses into directories and writes one entry per regular file under its
 * relative path. Errors while zipping are printed and swallowed, leaving whatever entries were
 * already written; unZip lets its exceptions reach the caller.
 */
package com.dorlevo.arhudongbaike.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

import org.apache.tools.zip.ZipEntry;

//文件的压缩与解压
public class ZipUtils {

    //压缩文件
    public static void zip(File resSrc, File Zipout){
        ZipOutputStream zos=null;
        try {
            zos=new ZipOutputStream(new FileOutputStream(Zipout));
            // An empty base path makes the source's own name the top prefix: zipping directory "a"
            // that holds "b.txt" gives the entry "a/b.txt". Directories get no entries of their
            // own, so empty ones do not appear.
            zipFile(zos,resSrc,"");
            zos.flush();
            zos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (zos!=null){
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void zipFile(ZipOutputStream zos, File file, String basePath) {//zos：压缩输出流，file：要压缩的文件，basePath：条目的上级路径
        //可能是文件，也可能是文件夹
        if(file.isDirectory()){
            try {
                // listFiles returns null if the directory cannot be listed; the loop then throws
                // NullPointerException, which the catch prints, and that directory is skipped.
                File[] files=file.listFiles();//将文件夹中的所有文件列出，包括文件，文件夹
                String curPath=basePath+(basePath.length()==0?"":"/")+file.getName();
                for (File subf:files){
                    zipFile(zos,subf,curPath);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {//文件
            /**
             * 按路径为文件创建压缩条目，再把文件内容写入该条目
             */
            FileInputStream fis=null;
            try {
                String filePath=basePath+(basePath.length()==0?"":"/")+file.getName();//路径的搭建
                // Ant's ZipEntry extends java.util.zip.ZipEntry, so the JDK ZipOutputStream
                // accepts it.
                ZipEntry ze=new ZipEntry(filePath);//按路径创建压缩条目
                zos.putNextEntry(ze);//开始写入该条目
                fis=new FileInputStream(file);
                // Copies in 8 KB chunks and writes only the r bytes each read returned. The entry
                // is closed by the next putNextEntry or by close.
                byte[] buffers=new byte[8192];//缓存器
                int r=0;
                while((r=fis.read(buffers,0,buffers.length))!=-1){
                    zos.write(buffers,0,r);
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if (fis!=null){
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }

    /**
     * 解压缩（使用GBK编码）
     */
    public static int unZip(String zipPath, String descDir) throws Exception{
        // Returns AntZipUtils.unZip's result unchanged and lets its exceptions propagate.
        return AntZipUtils.unZip(zipPath,descDir,"GBK");
    }
}
