/*
 * Chat screen whose title is the chat_name string extra of the intent that started it.
 */
package br.com.beltebex.project.Activity.Pages;

import android.os.Bundle;

public class ChatActivity extends AppBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("chat_name"));
    }
}
