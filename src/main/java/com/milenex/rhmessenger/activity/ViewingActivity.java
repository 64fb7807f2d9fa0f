/*
 * Opens a one-to-one chat for the contact that the launching intent's data Uri points to.
 * ContactUtils resolves the Uri to a synced contact. When that contact has a jid, this screen
 * starts ChattingFragmentActivity in single-chat mode and finishes. Otherwise it shows a global
 * error whose button goes back.
 */
package com.milenex.rhmessenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.utils.ContactUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.ChatStatus;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.sync.contact.model.FindFriendResult;

/**
 * Opens a single chat for a contact picked from the synced contacts.
 */
public class ViewingActivity extends Activity {

    private void showErrorOpenChat(){
        ResponseErrorUtils.showGlobalError(this, getString(R.string.information_title), "Unable to open chat view", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_activity);

        if(getIntent().getData()!=null){
            FindFriendResult findFriendResult=ContactUtils.getContactSyncDetail(this, getIntent().getData());
            if(findFriendResult!=null&&findFriendResult.getJid()!=null){
                Bundle bundle = new Bundle();
                bundle.putString("name",findFriendResult.getName());
                // The contact's stored jid is converted with getJIDofUserID before it is passed to
                // the chat screen.
                bundle.putString("jid", XMPPClientConnection.getInstance().getJIDofUserID(findFriendResult.getJid()));
                bundle.putString("type","Chats");
                bundle.putString("sidebarDirection","Chats");
                // Single-chat mode is set in ChatStatus before the chat screen starts.
                ChatStatus.getInstance().setSingleChat();
                IntentUtils.justSlide(this, ChattingFragmentActivity.class, bundle, true, Constant.CHATS_REQUEST);
                // Finishing and returning here keeps the error dialog from showing once the chat
                // has opened.
                finish();
                return;
            }
        }

        // Reached when there is no data Uri, no matching contact, or a contact without a jid.
        showErrorOpenChat();
    }
}
