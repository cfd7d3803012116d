/*
 * Rewrites an image file as PNG. The one-argument form checks the source and its parent folder,
 * creates photohead.png beside it and calls the two-argument form, which decodes the source and
 * compresses it into the target.
 */
package com.velvatia.errands.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * bitmap转png工具类
 */

public class BitmapUtils
{
    //将bitmap图片(jpg)转成png格式
    public static void toPNG(String newPath,String oldPath) {
        Bitmap bitmap= BitmapFactory.decodeFile(oldPath);
        try (BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(newPath))) {
            // PNG is lossless, so the quality value 80 is ignored; the stream is flushed only if
            // compression succeeds, and the try block closes it either way.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos)) {
                fos.flush();
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static  File toPNG(String oldPath){
        File file=new File(oldPath);
        if(!file.exists()){
            return null;
        }
        File fileParent=file.getParentFile();//父目录
        if(!fileParent.exists()|| !fileParent.isDirectory()) {
            return null;
        }
        // The name is fixed, so each call replaces the previous output in that folder.
        File newFile=new File(fileParent.getAbsoluteFile()+"/photohead.png");//注意这里后缀问题
        try
        {
            newFile.createNewFile();
            Log.d("CHEN", "toPNG: 正常的");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.d("CHEN", "toPNG: 报错了");
        }
        toPNG(newFile.getAbsolutePath(),file.getAbsolutePath());

        return newFile;
    }

}
