/*
 * Reads a failed Retrofit response's error body as JSON holding an Errors array of messages, and
 * shows those messages joined by newlines in a long toast.
 */
package br.com.beltebex.project.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ErrorUtils {

    public List<String> Errors = new ArrayList<>();

    public static ErrorUtils parseError(Response<?> response) {
        try {
            // ErrorUtils has a no-argument constructor, so Gson keeps the empty Errors list when
            // the body has no Errors key; an IOException while reading also gives an empty list,
            // whose toast text is empty.
            return new Gson().fromJson(response.errorBody().string(), ErrorUtils.class);
        } catch (IOException e) {
            return new ErrorUtils();
        }
    }

    public void ShowErrors(Context context) {
        Toast.makeText(context, TextUtils.join("\n", Errors), Toast.LENGTH_LONG).show();
    }
}
