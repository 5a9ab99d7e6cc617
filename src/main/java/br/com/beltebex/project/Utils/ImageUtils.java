/*
 * Two image helpers. LoadImageByUrl downloads and decodes a bitmap on a new thread and hands it
 * back to the view's UI thread. ConvertBitmapTo64 turns an image file into base64 text of a JPEG.
 */
package br.com.beltebex.project.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtils {

    public static void LoadImageByUrl(Context context, final String url, final ImageView imageView) {
        // A null or empty URL returns at once, leaving whatever image the view already shows.
        if (url == null || url.isEmpty())
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // A stream that does not decode gives a null bitmap, and the view is then left
                    // as it was; an IOException on the connection is dropped the same way.
                    if (bitmap != null)
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                } catch (IOException e) {
                }
            }
        }).start();
    }

    public static String ConvertBitmapTo64(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The decoded file is compressed again as JPEG at quality 90 of 100, whatever its original
        // format.
        BitmapFactory.decodeFile(path).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP keeps the base64 text on one line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
