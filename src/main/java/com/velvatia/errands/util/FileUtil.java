/*
 * Static storage helpers: they check for mounted external storage, measure free space, and create
 * app folders under external storage or the system root. They also read and write text, decode
 * images at a reduced power-of-two sample size, save bitmaps as PNG, size and empty folders, and
 * copy files. Most methods print or log I/O errors instead of throwing them.
 */
package com.velvatia.errands.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.velvatia.errands.control.PublicVariable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    public static String path = "/exampleco/albums/save/";

    /**
     * 判断是否存在sdcard
     *
     * @return
     */
    public static boolean isSdcard() {
        try {
            return android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getSDCardPath(){
        File sdcardDir = Environment.getExternalStorageDirectory();
        return sdcardDir.getAbsolutePath() + File.separator;
    }

    // SDCard容量
    public static long getSDCardAllSize() {
        // Returns free, not total, space: available blocks minus a reserve of 4, times block size;
        // for example 1000 free blocks of 4096 bytes give 996 × 4096 = 4079616. Returns 0 when
        // storage is not mounted.
        if (isSdcard()) {
            StatFs stat = new StatFs(getSDCardPath());
            // 获取空闲的数据块的数量
            long availableBlocks = (long) stat.getAvailableBlocks() - 4;
            // 再乘以每个数据块的大小
            availableBlocks = availableBlocks * stat.getBlockSize();
            return availableBlocks;
        }
        return 0;
    }
    public static int freeSpaceOnSd() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free bytes divided by 1048576 and truncated: 2000000 blocks of 4096 bytes are 8192000000
        // bytes, or 7812.5, returned as 7812 MB. Unlike getSDCardAllSize, this method does not
        // check that storage is mounted.
        double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / 1048576;
        return (int) sdFreeMB;
    }

    /**
     * Overwrites the file with the string's bytes in the platform default charset; errors
     * propagate to the caller.
     */
    public static  void saveToSDCard(String filename, String content) throws Exception {
        File file = new File(filename);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
    }


    public static String readString(String filename) {
        String fileSrting = null;
        File f = new File(filename);
        try (FileInputStream bis = new FileInputStream(f)) {
            // Reads available() bytes in one read call and decodes them as UTF-8; returns null
            // when the file cannot be opened or read.
            int size = bis.available();
            byte[] buffer = new byte[size];
            bis.read(buffer);
            fileSrting = new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileSrting;
    }





    /**
     * 创建目录
     *
     * @return
     */
    public static String createFilePath(String Name) {
        // Builds the path as storage root + PublicVariable.filePath + "Save/" + Name + "/", using
        // the system root when external storage is not mounted. A mkdirs failure is not reported,
        // so the returned folder may not exist.
        if (isSdcard()) {
            File file = new File(Environment.getExternalStorageDirectory() + PublicVariable.filePath + "Save/" + Name + "/");
            if (file.exists() || file.isDirectory()) {
            } else {
                file.mkdirs();
            }

            return Environment.getExternalStorageDirectory() + PublicVariable.filePath + "Save/" + Name + "/";
        } else {
            File file = new File(Environment.getRootDirectory() + PublicVariable.filePath + "Save/" + Name + "/");
            if (file.exists() || file.isDirectory()) {
            } else {
                file.mkdirs();
            }
            return Environment.getRootDirectory() + PublicVariable.filePath + "Save/" + Name + "/";
        }
    }


    /**
     * 创建目录
     * 不清理的
     *
     * @return
     */
    public static String createNotClearFilePath(String Name) {
        // Same layout as createFilePath but under "noClear/" instead of "Save/", keeping these
        // folders apart from the Save tree that getBufferPath returns.
        if (isSdcard()) {
            File file = new File(Environment.getExternalStorageDirectory() + PublicVariable.filePath + "noClear/" + Name + "/");
            if (file.exists() || file.isDirectory()) {
            } else {
                file.mkdirs();
            }
            return Environment.getExternalStorageDirectory() + PublicVariable.filePath + "noClear/" + Name + "/";
        } else {
            File file = new File(Environment.getRootDirectory() + PublicVariable.filePath + "noClear/" + Name + "/");
            if (file.exists() || file.isDirectory()) {
            } else {
                file.mkdirs();
            }
            return Environment.getRootDirectory() + PublicVariable.filePath + "noClear/" + Name + "/";
        }
    }


    /**
     * 获取目录
     *
     * @return
     */
    public static String getBufferPath() {
        if (isSdcard()) {
            return Environment.getExternalStorageDirectory() + PublicVariable.filePath + "Save/";
        }
        return Environment.getRootDirectory() + PublicVariable.filePath + "Save/";
    }

    public static Bitmap getLoacalBitmap(String url) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds is cleared again before any decode, so the stream below is fully
            // decoded, scaled by the sample size from PublicVariable.AppLayout.SCALE_ZOOM_Y
            // truncated to int.
            options.inJustDecodeBounds = true;

            options.inSampleSize = (int) PublicVariable.AppLayout.SCALE_ZOOM_Y;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;// 同时设置才会有效
            options.inInputShareable = true;// 同时设置才会有效
            try (FileInputStream fis = new FileInputStream(url)) {
                return BitmapFactory.decodeStream(fis, null, options); // /把流转化为Bitmap图片
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }





    /**
     * 解析文件为图片，指定大小
     *
     * @param f
     * @param IMAGE_MAX_SIZE
     * @return
     */
    public static Bitmap decodeFile(File f, int IMAGE_MAX_SIZE) {
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so no pixels are allocated for the size
            // check.
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            // Find the correct scale value. It should be the power of 2.

            int width_tmp = o.outWidth
                    , height_tmp = o.outHeight;
            int scale = 1;
            // Halves while both halves stay at least IMAGE_MAX_SIZE. Example: 4000×3000 with 500
            // goes to 2000×1500 (scale 2), then 1000×750 (scale 4), then stops because 375 < 500,
            // so the image decodes at about 1000×750.
            while (true) {
                if (width_tmp / 2 >= IMAGE_MAX_SIZE
                        && height_tmp / 2 >= IMAGE_MAX_SIZE) {
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                } else {
                    break;
                }
            }
            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            try (FileInputStream in = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(in, null, o2);
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveBitmap(String filename, Bitmap bit) {
        File file = new File(filename);

        // Any existing file is deleted first. Failures are printed, not thrown, so callers cannot
        // tell whether the file was written.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            bit.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            Log.i("Bitmap", "已经保存");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same sampling as decodeFile with MAX as the minimum side, then saves the result as
     * PNG at filepath through saveBitmap; I/O errors are dropped without any trace.
     */
    public static void saveFile(File file, String filepath, int MAX) {
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            // Find the correct scale value. It should be the power of 2.


            int width_tmp = o.outWidth
                    , height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 >= MAX
                        && height_tmp / 2 >= MAX) {
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                } else {
                    break;
                }
            }
            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            try (FileInputStream in = new FileInputStream(file)) {
                saveBitmap(filepath, BitmapFactory.decodeStream(in, null, o2));
            }
        } catch (IOException e) {
        }
    }

    // 文件夹
    public static long getFolderSize(File file) throws Exception {
        // file must be a directory, since listFiles returns null otherwise; sizes of nested
        // folders are added recursively, and folders themselves add nothing.
        long size = 0;
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]);

            } else {
                size = size + fileList[i].length();

            }
        }
        return size;
    }


    /**
     * 删除指定目录下的所有文件
     *
     * @param dir
     */
    public static void deleteFilesByDirectory(File dir) {
        // Deletes files at every depth but keeps dir and its subfolders; null, missing or
        // non-directory input does nothing.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            for (File item : dir.listFiles()) {
                if (item.isDirectory()) {
                    deleteFilesByDirectory(item);
                } else {
                    item.delete();
                }
            }
        }
    }

    public static String getTemporary() {
        // Creates the nested folders noClear/dealed/photos/ under the chosen root if they are
        // missing, and returns that path.
        return FileUtil.createNotClearFilePath("dealed/photos");

    }


    public static void copyfile(File fromFile, File toFile, Boolean rewrite) {

        // Missing, non-regular or unreadable sources end the call silently, as does an existing
        // target when rewrite is false.
        if (!fromFile.exists()) {
            return;
        }

        if (!fromFile.isFile()) {
            return;
        }
        if (!fromFile.canRead()) {
            return;
        }
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        if (toFile.exists() && !rewrite) {
            return;
        }
        if (toFile.exists() && rewrite) {
            toFile.delete();
        }

        try (FileInputStream fosfrom = new FileInputStream(fromFile);
             FileOutputStream fosto = new FileOutputStream(toFile)) {

            byte bt[] = new byte[1024];
            int c;
            // Copies in 1024-byte chunks until read returns -1 at end of file; errors are only
            // logged under the tag readfile, possibly leaving a partial target.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c); //将内容写到新文件当中
            }

        } catch (Exception ex) {
            Log.e("readfile", String.valueOf(ex));
        }
    }


}
