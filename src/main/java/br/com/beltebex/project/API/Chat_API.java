/*
 * Retrofit declaration of the GET chats request, which returns a list of ChatRoom for the headers
 * the caller passes.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.ChatRoom;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

public interface Chat_API {

    @GET("chats")
    Call<List<ChatRoom>> listChatRooms(@HeaderMap Map<String, String> headers);
}
