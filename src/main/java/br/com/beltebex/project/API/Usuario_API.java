/*
 * Retrofit declarations for the profile form and its save: states, the cities of one state, the
 * options of a numbered dropbox level and the POST of the completed Usuario, each sent with the
 * caller's headers and read back as JSON through the Gson converter that ServiceGenerator
 * installs.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Team;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Usuario_API {

    @GET("states")
    Call<List<Team>> getStates(@HeaderMap Map<String, String> headers);

    @GET("states/{stateId}/cities")
    Call<List<Team>> getCities(@HeaderMap Map<String, String> headers, @Path("stateId") String stateId);

    /**
     * This overload sends parentId as a query parameter; the one below requests the same path with
     * no query at all.
     */
    @GET("dropbox/{positionId}")
    Call<List<Team>> fetchDynamicDropbox(@HeaderMap Map<String, String> headers, @Path("positionId") int positionId, @Query("parentId") int parentId);

    @GET("dropbox/{positionId}")
    Call<List<Team>> fetchDynamicDropbox(@HeaderMap Map<String, String> headers, @Path("positionId") int positionId);

    /**
     * The Usuario body is written as JSON by Gson, so its capitalised field names become the JSON
     * keys.
     */
    @POST("users/complete")
    Call<Usuario> RegisterComplete(@HeaderMap Map<String, String> headers, @Body Usuario usuario);
}
