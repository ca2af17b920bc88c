/*
 * Stand-in for EasyImage (pl.aprilapps.easyphotopicker), a library that no registry serves: opens
 * the camera or the gallery for a picture, and turns the result into a File handed to a callback.
 * The camera writes into a file of the app's cache through a FileProvider with the authority
 * "<package>.easyphotopicker.fileprovider" (declared in the manifest, paths in
 * res/xml/easyimage_paths.xml).
 */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {

    /**
     * Where a picture came from.
     */
    public enum ImageSource {
        GALLERY,
        CAMERA
    }

    // Request codes stay within 16 bits, as FragmentActivity asks.
    private static final int REQ_CAMERA = 0x3471;
    private static final int REQ_GALLERY = 0x3472;

    // The type and the camera's file are kept in preferences, as the app may be stopped while the
    // camera or the gallery is open.
    private static final String PREFS = "easy_image";
    private static final String KEY_TYPE = "type";
    private static final String KEY_PHOTO = "photo";

    private EasyImage() {
    }

    /**
     * Starts the camera, which writes its photo into a new file in the cache folder.
     */
    public static void openCamera(Activity activity, int type) {
        File photo = newFile(activity);
        Uri uri = FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".easyphotopicker.fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.setClipData(ClipData.newRawUri("", uri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        remember(activity, type, photo.getPath());
        activity.startActivityForResult(intent, REQ_CAMERA);
    }

    /**
     * Starts a picker for an image.
     */
    public static void openGallery(Activity activity, int type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        remember(activity, type, null);
        activity.startActivityForResult(intent, REQ_GALLERY);
    }

    /**
     * Handles the results of openCamera and openGallery and ignores all others. A taken photo is
     * handed on as the camera's file, a picked image as a copy of it in the cache folder. A
     * cancelled pick calls nothing.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data,
                                            Activity activity, DefaultCallback callbacks) {
        if ((requestCode != REQ_CAMERA && requestCode != REQ_GALLERY)
                || resultCode != Activity.RESULT_OK) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int type = prefs.getInt(KEY_TYPE, 0);
        ImageSource source = requestCode == REQ_CAMERA ? ImageSource.CAMERA : ImageSource.GALLERY;
        File file;
        try {
            if (source == ImageSource.CAMERA) {
                file = new File(prefs.getString(KEY_PHOTO, ""));
                if (file.length() == 0) {
                    throw new IOException("The camera wrote no photo");
                }
            } else {
                file = newFile(activity);
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
            return;
        }
        callbacks.onImagePicked(file, source, type);
    }

    private static File newFile(Context context) {
        File folder = new File(context.getCacheDir(), "EasyImage");
        folder.mkdirs();
        return new File(folder, System.currentTimeMillis() + ".jpg");
    }

    private static void remember(Context context, int type, String photoPath) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_TYPE, type).putString(KEY_PHOTO, photoPath).apply();
    }
}
