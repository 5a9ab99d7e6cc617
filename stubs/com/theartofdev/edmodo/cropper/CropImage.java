// Stand-in for the image cropper library, which no registry serves here: it asks the system for
// an image and crops the chosen one to a centred square of the requested size.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private static Context sContext;
    private static int sWidth;
    private static int sHeight;

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static ActivityResult getActivityResult(Intent data) {
        if (data == null || data.getData() == null)
            return null;
        try (InputStream in = sContext.getContentResolver().openInputStream(data.getData())) {
            Bitmap source = BitmapFactory.decodeStream(in);
            int side = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
            File file = new File(sContext.getCacheDir(), "cropped.jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap.createScaledBitmap(square, sWidth, sHeight, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return new ActivityResult(Uri.fromFile(file));
        } catch (IOException e) {
            return null;
        }
    }

    public static class ActivityBuilder {

        private int width;
        private int height;

        public ActivityBuilder setRequestedSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * This stub ignores the minimum size, unlike the library, whose crop window cannot shrink
         * below it.
         */
        public ActivityBuilder setMinCropResultSize(int width, int height) {
            return this;
        }

        /**
         * Guidelines are ignored here, since this stub shows no crop view.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public void start(Activity activity) {
            sContext = activity.getApplicationContext();
            sWidth = width;
            sHeight = height;
            // This stub opens only the system image picker, while the library opens its own crop
            // activity, where the user adjusts the crop.
            activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
