/*
 * Keeps the signed-in Usuario as one JSON string under the key usuario in private shared
 * preferences; setAuthenticated writes it and getAuthenticated reads it back.
 */
package br.com.beltebex.project.POJO;

import android.content.Context;

import br.com.beltebex.project.Classes.Usuario;

import com.google.gson.Gson;

public class Authentication {

    private static final String PREFS = "authentication";

    public static Usuario getAuthenticated(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("usuario", null);
        // Before anything is stored the string is null, and Gson returns null for it, so callers
        // get no user.
        return new Gson().fromJson(json, Usuario.class);
    }

    public static void setAuthenticated(Context context, Usuario usuario) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("usuario", new Gson().toJson(usuario)).apply();
    }
}
