package com.bralenex.ithermie.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.bralenex.ithermie.MainActivity;

import java.io.File;

/**
 * Starts the camera, the picture library and the crop step for result. The results come back to
 * MainActivity with its request codes, which it passes on to the current tab.
 */
public class PhotoIntentHelper {

    /**
     * The camera writes the picture into the given file. Returns false if no camera app exists.
     */
    public static boolean startPhotoTakeFromCamera(Activity activity, String file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(file)));
        return startForResult(activity, intent, MainActivity.REQUEST_TAKE_PHOTO_CAMERA);
    }

    public static boolean startPhotoChooseFromLibrary(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        return startForResult(activity, intent, MainActivity.REQUEST_TAKE_PHOTO_LIBRARY);
    }

    /**
     * Crops the file to a square in place. Returns false if no crop activity exists.
     */
    public static boolean startPhotoCrop(Activity activity, String file) {
        Uri uri = Uri.fromFile(new File(file));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return startForResult(activity, intent, MainActivity.REQUEST_CROP_PHOTO);
    }

    private static boolean startForResult(Activity activity, Intent intent, int requestCode) {
        if (intent.resolveActivity(activity.getPackageManager()) == null)
            return false;
        activity.startActivityForResult(intent, requestCode);
        return true;
    }
}
