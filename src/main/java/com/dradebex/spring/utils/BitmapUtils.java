/*
 * Gathers static helpers that load, resize and save bitmaps within a memory budget.
 * getFreeMemorySize turns the large heap class into a pixel budget. When no target size is given,
 * getBitmapToPath uses that budget to choose a sample size and a final scale, applied together
 * with the EXIF rotation. The two resize methods shrink in steps and recycle each bitmap they
 * replace. The save helpers write to the app cache or external storage; the cache write and the
 * media scan run on new threads.
 */
package com.dradebex.spring.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class BitmapUtils {

    /**
     * Returns a pixel count, not bytes, which getBitmapToPath compares with width times height.
     * For example, a 256 MB large class gives 268435456 bytes; divided by 8 that is 33554432, and
     * divided by 3 about 11184810 pixels. On the two listed models the byte count is quartered
     * first.
     */
    @SuppressLint("DefaultLocale")
    public static long getFreeMemorySize(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        int memory = activityManager.getLargeMemoryClass() * 1024 * 1024;

        String modelName = Build.MODEL.toLowerCase();
        if (modelName.contains("shv-e300") || modelName.contains("sm-n910"))
            memory /= 4;

        return (long) ((memory / 8) / 3.0f);
    }

    /**
     * Names the file from the current time to the second, so two calls in one second give the same
     * Uri; no file is created here.
     */
    public static Uri createCacheFile(Context context) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date now = new Date();
        String fileName = formatter.format(now);

        String filePath = "tmp_" + fileName + ".jpg";
        return Uri.fromFile(new File(context.getExternalCacheDir(), filePath));
    }

    /**
     * Creates the folder under the internal cache if needed, but returns null when the file is
     * absent. mkdir makes only the last folder level.
     */
    public static File getFileCache(Context context, String folderName, String fileName) {
        File cacheDir = new File(context.getCacheDir(), folderName);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        File cacheFile = new File(cacheDir, fileName);
        if (!cacheFile.exists())
            return null;

        return cacheFile;
    }

    /**
     * Returns the file at once while a new thread compresses into it, so the file may still be
     * empty, partly written or later deleted when the caller opens it. Quality 100 selects PNG;
     * any other value selects JPEG.
     */
    public static File BitmapSaveToFileCache(Context context, String folderName, String fileName, final Bitmap bitmap,
            final int quality) {
        File cacheDir = new File(context.getCacheDir(), folderName);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        final File cacheFile = new File(cacheDir, fileName);
        try {
            cacheFile.createNewFile();

            final FileOutputStream fos = new FileOutputStream(cacheFile);

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // A bitmap recycled before the thread runs can't be compressed, so the empty
                    // file is closed and deleted instead.
                    if (!bitmap.isRecycled()) {

                        Bitmap.CompressFormat foramt = Bitmap.CompressFormat.PNG;
                        if (quality != 100) {
                            foramt = Bitmap.CompressFormat.JPEG;
                        }

                        // A failed compression leaves no cache file to be taken for a valid one.
                        if (!bitmap.compress(foramt, quality, fos)) {
                            cacheFile.delete();
                        }

                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            Log.e("BitmapUtils", "Error when Flush and close the output stream. ", e);
                        }
                    } else {
                        Log.e("BitmapUtils", "BitmapSaveToFileCache Bitmap recycled! ");
                        try {
                            fos.close();
                        } catch (IOException e) {
                            Log.e("BitmapUtils", "Error when closing the output stream. ", e);
                        }
                        cacheFile.delete();
                    }
                }
            }).start();
        } catch (Exception e) {
            // If creating or opening the file fails, no writer thread starts, but the File is
            // still returned.
            Log.e("BitmapUtils", "Error when saving image to cache. ", e);
            return cacheFile;
        }

        return cacheFile;
    }

    public static Bitmap getBitmapToPath(final Context context, final String imageUri) {
        return getBitmapToPath(context, imageUri, 0, 0);
    }
    
    /**
     * Decodes imageUri as a file path. It reads the bounds first to pick inSampleSize, then
     * rotates per EXIF and scales in one createBitmap call. maxWidth and maxHeight must be both
     * zero, to use the memory budget, or both positive; a single zero makes the budget 0 and the
     * division below throws. Returns null if the file doesn't decode or createBitmap runs out of
     * memory.
     */
    public static Bitmap getBitmapToPath(final Context context, final String imageUri, final int maxWidth, int maxHeight) {
        ExifInterface exif = null;
        File f = new File(imageUri);

        try {
            exif = new ExifInterface(f.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An unreadable file has no EXIF data and counts as upright.
        int orientation = exif == null ? ExifInterface.ORIENTATION_NORMAL : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: // 90
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180: // 180
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270: // 270
                matrix.postRotate(-90);
                break;
            default:
                break;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(f.toString(), options);

        int bitampSize = (options.outWidth * options.outHeight);
        
        long bitmapMaxSize = 0;
        if (maxHeight == 0 && maxWidth == 0) {
            bitmapMaxSize = getFreeMemorySize(context);
        } else {
            // For example, a 1000x800 target gives a budget of 800000 pixels.
            bitmapMaxSize = maxWidth * maxHeight;
        }
        
        options.inJustDecodeBounds = false;

        if (bitampSize > bitmapMaxSize) {
            // The ratio is truncated by long division before the root is taken. For example,
            // 12000000 pixels over an 800000 budget gives 15, root 3.87, ceil 4, so inSampleSize
            // is 4 and the estimate is 750000 pixels.
            double root = Math.ceil(Math.sqrt(bitampSize / bitmapMaxSize));
            options.inSampleSize = (int) (root);
            bitampSize = (int) (bitampSize / (root * root));
        }

        Bitmap bitmap = BitmapFactory.decodeFile(f.toString(), options);
        // A file that does not decode as an image gives no bitmap.
        if (bitmap == null)
            return null;
        
        float scale = 1;
        if (maxHeight == 0 && maxWidth == 0) {
            // Scales by the root of the area ratio so the result fits the budget; for example,
            // 750000 over 600000 gives sqrt(0.8), about 0.894 per side.
            if (bitmapMaxSize < bitampSize) {
                scale = bitmapMaxSize / (float) (bitampSize);
                scale = (float) Math.sqrt(scale);

                matrix.postScale(scale, scale);
            }
        } else {
            int sw, sh;
            // After the real decode, the out sizes describe the sampled bitmap. A 90 or 270 degree
            // turn swaps them so the target fits the rotated result.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270 || orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                sw = options.outHeight;
                sh = options.outWidth;
            } else {
                sw = options.outWidth;
                sh = options.outHeight;
            }
            
            // Fits the image inside the target, keeping its aspect ratio, and may enlarge it. For
            // example, 1000x750 into 800x800 gives min(1.067, 0.8) = 0.8, so 800x600.
            scale = Math.min(maxHeight / (float) sh, maxWidth / (float) sw); 
            matrix.postScale(scale, scale);
        }

        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // createBitmap may return the source itself when nothing changes, so the source is
            // recycled only when a scale was applied, even if it was rotated.
            if (scale != 1)
                bitmap.recycle();
        } catch (OutOfMemoryError e) {
            Toast.makeText(context, "out of Memory! :-(", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        return resizedBitmap;

    }

    /**
     * Sets the longer side to its max and scales the other to match, which can also enlarge; a
     * square uses maxHeight. For example, 4000x3000 with maxWidth 1000 gives rate 0.25 and
     * 1000x750.
     */
    public static Bitmap resizeBitmapMaxSize(Bitmap bitmap, int maxWidth, int maxHeight) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float rate;

        if (w > h) {
            rate = maxWidth / (float) w;
            w = maxWidth;
            h = (int) (h * rate);
        } else {
            rate = maxHeight / (float) h;
            w = (int) (w * rate);
            h = maxHeight;
        }

        return resizeBitmapToSmooth(bitmap, w, h);
    }

    /**
     * Shrinks in passes. Each pass scales to the target times the current ratio minus 0.5, never
     * below the target, then recurses until either side matches. For example, 4000x3000 to
     * 1000x750 goes 3500x2625, then 3000x2250, and so on down to 1000x750. When enlarging, the
     * clamp reaches the target in one pass.
     */
    public static Bitmap resizeBitmapToSmooth(Bitmap bitmap, int width, int height) {
        float scale;
        if (width > height) {
            scale = bitmap.getWidth() / (float) width;
        } else {
            scale = bitmap.getHeight() / (float) height;
        }

        float reScale = scale - 0.5f;

        if (bitmap.getWidth() != width && bitmap.getHeight() != height) {
            Bitmap beforeBitmap = bitmap;
            int w = (int) (width * reScale);
            int h = (int) (height * reScale);

            if (w < width) {
                w = width;
            }
            if (h < height) {
                h = height;
            }

            bitmap = Bitmap.createScaledBitmap(beforeBitmap, w, h, true);
            // Every pass recycles its input, including the caller's original bitmap.
            beforeBitmap.recycle();

            bitmap = resizeBitmapToSmooth(bitmap, width, height);
        }

        return bitmap;
    }

    public static File saveBitmap(final Context context, Bitmap bitmap) {
        return saveBitmap(context, "Spring", bitmap);
    }

    /**
     * A null folderName saves into DCIM/Camera; otherwise the file goes under the external storage
     * root. It writes a quality 100 JPEG named by the time to the second, so two saves in one
     * second share a name. It then requests a media scan on a new thread and recycles the bitmap,
     * which the caller must not use afterwards.
     */
    public static File saveBitmap(final Context context, String folderName, Bitmap bitmap) {
        File dir = null;
        if (folderName == null) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        } else {
            dir = new File(Environment.getExternalStorageDirectory(), folderName);
        }
        
        if (!dir.exists()) {
            dir.mkdirs();
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date now = new Date();

        String filePath = formatter.format(now) + ".jpg";

        final File file = new File(dir, filePath);
        try {
            // A failure here is only logged; opening the stream below either creates the file or
            // returns null.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Nothing was saved.
            return null;
        }

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        new Thread(new Runnable() {

            @Override
            public void run() {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                context.sendBroadcast(mediaScanIntent);
            }
        }).start();

        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        bitmap.recycle();
        return file;
    }

    /**
     * Changes the given Rect in place and returns it. Each compound assignment truncates back to
     * int; for example, 15 at 0.5 gives 7.
     */
    public static Rect scaleToRect(Rect rect, float scale) {
        rect.top *= scale;
        rect.bottom *= scale;
        rect.left *= scale;
        rect.right *= scale;

        return rect;
    }

    /**
     * Copies the pixels into one width*height array of ARGB ints with a row stride equal to width,
     * so pixel (x, y) is at y * width + x.
     */
    public static int[] bitmapToIntArray(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int[] colors = new int[bitmapWidth * bitmapHeight];
        bitmap.getPixels(colors, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);

        return colors;
    }
}
