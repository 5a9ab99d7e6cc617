/*
 * Builds Retrofit clients and the per-request headers. Each call to retrofit reads the api.url
 * system property afresh and falls back to localhost port 8080, so a value set before a client is
 * built takes effect for that client.
 */
package br.com.beltebex.project.Utils;

import android.content.Context;

import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.Team;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    public static final Team male = new Team(1, "Masculino");
    public static final Team female = new Team(2, "Feminino");

    public static Retrofit retrofit() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static Retrofit retrofit(Class<?> type) {
        return retrofit();
    }

    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        // The only header is UsuarioId, the stored user's Id as text; a user has to be stored
        // first, or getAuthenticated returns null and this throws NullPointerException.
        headers.put("UsuarioId", String.valueOf(Authentication.getAuthenticated(context).Id));
        return headers;
    }
}
