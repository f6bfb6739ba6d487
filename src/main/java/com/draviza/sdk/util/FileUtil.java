/*
 * Prepares picked images for upload. compressImage reads the image size, picks a sample size,
 * decodes the image and writes it as JPEG into a fresh temp file made by createImageUri, in a
 * package-named folder on external storage. On Android P and above the image is read from the Uri
 * through the content resolver, and below that from the file path, so callers need to pass the one
 * that matches the device. getRealPathFromUri maps a content Uri to a path through the MediaStore
 * data column.
 */
package com.draviza.sdk.util;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

    /**
     * 对图片进行压缩
     *
     * @return 压缩后的File
     */
    public static File compressImage(Uri fileUri, Context context, String filePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass decodes only the bounds, filling outWidth and outHeight without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                ParcelFileDescriptor parcelFileDescriptor =
                        context.getContentResolver().openFileDescriptor(fileUri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
                // An unreadable Uri ends the method with null before any output file exists.
                return null;
            }
        } else {
            // 根据路径获得Bitmap信息
            BitmapFactory.decodeFile(filePath, options);
        }
        int rawHeight = options.outHeight;
        int rawWidth = options.outWidth;
        // 缩放比
        double ratio = rawWidth / 1080;
        if (ratio > 1) {
            options.outHeight = (int) (rawHeight / ratio);
            options.outWidth = (int) (rawWidth / ratio);
            options.inSampleSize = (int) ratio;
        } else {
            options.inSampleSize = 1;
        }
        // This must be reset, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        // 根据路径获得图片
        File outputFile = null;
        try {
            Bitmap bitmap = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ParcelFileDescriptor parcelFileDescriptor =
                        context.getContentResolver().openFileDescriptor(fileUri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                parcelFileDescriptor.close();
            } else {
                // 根据路径获得Bitmap信息
                bitmap = BitmapFactory.decodeFile(filePath, options);
            }
            // Each call creates a new temp file; if createImageUri returns null, getPath throws
            // and the catch below returns null.
            outputFile = new File(createImageUri(context).getPath());
            FileOutputStream fos = new FileOutputStream(outputFile);
            // 格式压缩
            try {
                // Writes JPEG at quality 70, and the stream is closed in finally even if
                // compression throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            } finally {
                fos.close();
            }
            Log.d("UploadUtil", "OutputFile.length" + outputFile.length());
            // Frees the bitmap's pixel memory once the file is written; the copy branch runs only
            // when the bitmap was already recycled.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            } else {
                File copiedFile = new File(createImageUri(context).getPath());
                copyFile(outputFile, copiedFile);
                outputFile = copiedFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
            outputFile = null;
        }
        return outputFile;
    }

    /**
     * 获取真实URI路径
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String result = "";
        String[] proj = new String[]{MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        // loadInBackground runs the query directly on the calling thread, so this method blocks.
        Cursor cursor = loader.loadInBackground();
        try {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // An empty or null cursor makes the read throw, and the catch turns that into the
            // empty-string result.
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 创建图片地址uri
     */
    public static Uri createImageUri(Context context) {
        String imageName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File outDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), context.getPackageName());
        Uri uri = null;
        File imageFile = null;
        try {
            if (outDir.exists()) {
                imageFile = File.createTempFile(imageName, "", outDir);
            } else if (outDir.mkdir()) {
                imageFile = File.createTempFile(imageName, "", outDir);
            } else {
                return uri;
            }
            uri = Uri.fromFile(imageFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * 复制图片
     */
    public static void copyFile(File source, File target) {
        FileChannel in = null;
        FileChannel out = null;
        try {
            in = new FileInputStream(source).getChannel();
            out = new FileOutputStream(target).getChannel();
            // Copies the whole source from position 0. Errors are printed and not rethrown, so the
            // method returns normally either way.
            out.transferFrom(in, 0, in.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
