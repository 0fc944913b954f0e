/*
 * Launches a content chooser for images and, when the result comes back through the hosting
 * activity, checks it and stores its uri. The host calls pickImage, then routes its
 * onActivityResult into handleActivityResult and reads getPickedUri afterwards; the request code
 * 1154 ties the two calls together.
 */
package com.garmelin.snowglobe.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.garmelin.snowglobe.R;

public final class ImagePicker {

    /**
     * Picked uri.
     */
    private Uri pickedUri;

    /**
     * Hosting activity.
     */
    private Activity activity;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public final Uri getPickedUri() {
        return pickedUri;
    }

    /**
     * Own activityResult handling.
     *
     * @return true if the request code belongs to image picking
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = true;

        switch (requestCode) {
            // image picking request
            case 1154:
                if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                    String type = data.getType();
                    boolean supported = type != null && type.contains("image/");
                    // check uri
                    if (!supported) {
                        String fname = data.getData().toString().toLowerCase();
                        supported = fname.startsWith("content://") || fname.endsWith(".png")
                                || fname.endsWith(".bmp") || fname.endsWith(".jpeg")
                                || fname.endsWith(".jpg") || fname.endsWith(".gif");
                    }
                    if (!supported) {
                        Toast.makeText(activity, R.string.unsupported_file_format, Toast.LENGTH_LONG).show();
                        break;
                    }

                    pickedUri = data.getData();
                }
                break;

            default:
                handled = false;
        }

        return handled;
    }

    /**
     * Initiate image picking.
     */
    public final void pickImage() {
        // Cleared first so a cancelled or rejected pick leaves getPickedUri null rather than the
        // previous choice.
        pickedUri = null;
        // start image choosing activity
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*");
        activity.startActivityForResult(intent, 1154);
    }
}
