package cn.qy.wyb.util;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Camera, crop and image file helpers. Camera shots go to the app's external files folder
 * "Pictures" (falling back to cache/camera), crop results to cache/crop; both are shared through
 * the FileProvider <package>.fileprovider (res/xml/file_paths.xml: external-files-path and
 * cache-path).
 */
public class ImageUtils {
    /**
     * The request codes the print fragments match in onActivityResult.
     */
    public static final int REQUEST_TAKE_PHOTO = 3;
    public static final int REQUEST_CROP = 6;

    /**
     * Starts the camera writing to a new file; returns that file's Uri (the camera's result
     * carries no image).
     *
     * @param fileName the picture's file name, or null for a time-stamped one
     */
    public static Uri takePhoto(Fragment fragment, String fileName) {
        Context context = fragment.requireContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getCacheDir(), "camera");
        }
        dir.mkdirs();
        if (TextUtils.isEmpty(fileName)) {
            fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        }
        Uri uri = getUri(context, new File(dir, fileName));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.setClipData(ClipData.newRawUri("output", uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        return uri;
    }

    /**
     * Starts the system crop of uri at aspectX:aspectY, scaled to outX x outY; returns the Uri the
     * cropped JPEG is written to.
     */
    public static Uri cropImg(Fragment fragment, Uri uri, int aspectX, int aspectY, int outX, int outY) {
        Context context = fragment.requireContext();
        File dir = new File(context.getCacheDir(), "crop");
        dir.mkdirs();
        Uri outUri = getUri(context, new File(dir, "CROP_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outX);
        intent.putExtra("outputY", outY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // the grant flags cover the data Uri and the clip's: the output Uri goes in the clip
        intent.setClipData(ClipData.newRawUri("output", outUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQUEST_CROP);
        return outUri;
    }

    /**
     * A JPEG copy of the image at path scaled down to fit width x height (never scaled up), in the
     * temporary folder; returns its path.
     */
    public static String compressToFile(String path, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return writeJpeg(bitmap, "compress_", 90);
    }

    /**
     * Writes bitmap as a JPEG in the temporary folder (the app's cache on a device); returns its
     * path, "" for null or on failure.
     */
    public static String bitmapToFile(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        try {
            return writeJpeg(bitmap, "upload_", 95);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * A JPEG of bitmap in the temporary folder; returns its path.
     */
    private static String writeJpeg(Bitmap bitmap, String prefix, int quality) throws IOException {
        File file = File.createTempFile(prefix, ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return file.getAbsolutePath();
    }

    private static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
