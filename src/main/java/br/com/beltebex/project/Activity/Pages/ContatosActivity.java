/*
 * Lists the user's chat rooms and opens a conversation when a room is tapped. onCreate builds the
 * views through constructor(). Each onStart empties the shown list, requests the rooms through
 * Chat_API and builds the views again. When the asynchronous response arrives, rooms that have a
 * last message go into mList, and a new ContatosAdapter is attached with this activity as its
 * click listener. onAdapterOnClickListener then reads rooms back through that adapter, and the add
 * button starts NovoChatActivity.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import br.com.beltebex.project.API.Chat_API;
import br.com.beltebex.project.Adapter.ContatosAdapter;
import br.com.beltebex.project.Adapter.NovoChatActivity;
import br.com.beltebex.project.Classes.ChatRoom;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ContatosActivity extends AppBaseActivity implements AdapterOnClickListener {

    private RecyclerView mRecycler;
    private ContatosAdapter mAdapter;
    private ImageView btnAdd;
    private List<ChatRoom> mList;
    private Boolean started = false;

    @Override
    protected void onStart() {
        super.onStart();

        // onCreate always runs before onStart, so mList already exists here; clearing it and
        // notifying the old adapter empties the screen before the new fetch fills it.
        mList.clear();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        fetchChatsRooms();
        // Runs after the request is enqueued and gives mList a new list; the callback adds to
        // whichever list the field holds when the response arrives.
        constructor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_contatos);
        constructor();
    }


    /**
     * Finds the add button and the recycler, gives the recycler a vertical linear layout and
     * starts an empty mList.
     */
    private void constructor() {
        btnAdd = findViewById(R.id.add_chat);

        mList = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler = findViewById(R.id.rv_users);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(layoutManager);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContatosActivity.this, NovoChatActivity.class);
                ContatosActivity.this.startActivity(intent);
            }
        });
    }

    private void fetchChatsRooms() {
        // Shown before the request and hidden in both callbacks, whether or not a body came back.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        Retrofit retrofit = ServiceGenerator.retrofit(ChatRoom.class);
        Chat_API api = retrofit.create(Chat_API.class);
        Call<List<ChatRoom>> call = api.listChatRooms(ServiceGenerator.getHeaders(this));
        call.enqueue(new Callback<List<ChatRoom>>() {
            @Override
            public void onResponse(Call<List<ChatRoom>> call, Response<List<ChatRoom>> response) {
                if (response.body() != null) {
                    List<ChatRoom> list = response.body();

                    // Only rooms that already have a message are listed
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).LastMessage != null)
                            mList.add(list.get(i));
                    }

                    // A new adapter is built on every successful response, so the click listener
                    // is attached again each time.
                    mAdapter = new ContatosAdapter(ContatosActivity.this, mList);
                    mAdapter.setmAdapterOnClickListener(ContatosActivity.this);
                    mRecycler.setAdapter(mAdapter);
                } else {
                    Log.d("chatLog", "Error:" + response.code());
                }

                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<ChatRoom>> call, Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Log.d("chatLog", "Error:" + t.getMessage());
            }
        });
    }

    @Override
    public void onAdapterOnClickListener(View parent, int position) {
        // position indexes the adapter's rooms, which are only the rooms with a last message; the
        // guest's numeric id travels as a string extra.
        ChatRoom chatRoom = mAdapter.getChatRoom(position);

        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("UsuarioId", Integer.toString(chatRoom.Guest.Id));
        intent.putExtra("chat_token", chatRoom.HashToken);
        intent.putExtra("chat_name", chatRoom.Guest.Name);
        startActivity(intent);
    }
}
