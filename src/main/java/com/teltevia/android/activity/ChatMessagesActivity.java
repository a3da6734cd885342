/*
 * Hosts a single conversation screen: it puts its toolbar in place and, on a first creation, adds
 * the message list fragment to the container.
 */
package com.teltevia.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.teltevia.android.R;
import com.teltevia.android.fragment.ChatMessagesFragment;

/**
 * One conversation. ChatMessagesFragment reads this activity's extras chatId, userId and chatName.
 */
public class ChatMessagesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_messages);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The home button is shown as an up arrow so the toolbar can send the user back.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from the chatName extra of the intent that opened this screen.
        getSupportActionBar().setTitle(getIntent().getStringExtra("chatName"));

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.chatMessagesContainer, new ChatMessagesFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back, so it returns to whichever screen opened the chat rather than
            // to a fixed parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
