package com.elrivik.photo.template;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SaveShareClass {

    /** A new, empty .jpg file in the public pictures folder, for the camera to write to. */
    public static File createImageFile()
    {
        return newImageFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    private static File newImageFile(File folder)
    {
        folder.mkdirs();
        try {
            return File.createTempFile("IMG_", ".jpg", folder);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The sample size that brings the picture down towards the requested box while keeping the
     * side that is nearest to it at least as large: 1 when the picture already fits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        return Math.max(1, Math.min(options.outWidth / reqWidth, options.outHeight / reqHeight));
    }

    public static boolean isPowerOfTwo(int number)
    {
        return number > 0 && (number & (number - 1)) == 0;
    }

    /** Writes what the view shows as a JPEG file into the folder and asks the media scanner to index it. */
    public static void SavePic(String folder, View view, Context context)
    {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = newImageFile(new File(folder));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
