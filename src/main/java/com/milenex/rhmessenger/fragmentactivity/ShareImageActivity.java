/*
 * Builds three index-aligned lists of share targets, friends first and then groups, and maps a
 * tapped row's position straight to the same index in each list. share reads the starting intent's
 * action, type and extras into a SharingTask, switches the shared ChatStatus to match the target,
 * and passes the target's jid, name and type name to the chat screen.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.User;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.SimpleAdapter;
import com.milenex.rhmessenger.data.ChatStatus;
import com.milenex.rhmessenger.task.SharingTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards messages or shares files and text into a chat: lists my friends and groups, and the
 * one tapped gets the content of the starting intent (SEND or SEND_MULTIPLE, see SharingTask).
 * The chat then opens and RESULT_OK goes back to the caller.
 */
public class ShareImageActivity extends RHMFragmentActivity {

    /**
     * jids, names and types always grow together through add, so position p in the list view means
     * the same p in all three.
     */
    private final List<String> jids = new ArrayList<String>();
    private final List<String> names = new ArrayList<String>();
    private final List<ChatManager.Type> types = new ArrayList<ChatManager.Type>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_share_chooser);
        super.findViewUIId();
        super.initiateActionBar(R.string.share_to, 0, null, null);

        List<User> users = UserRepository.getInstance().getUsersByAccountID(User.UserType.friend);
        // A null result from either repository leaves that kind of target out instead of failing.
        if (users != null) {
            for (User user : users) {
                add(user.getUserJID(), user.getName(), ChatManager.Type.singlechat);
            }
        }
        List<Group> groups = GroupRepository.getInstance().getGroupByAccountID();
        if (groups != null) {
            for (Group group : groups) {
                add(group.getGroupJID(), group.getGroupName(), ChatManager.Type.groupchat);
            }
        }

        ListView list = (ListView) findViewById(R.id.share_target_list);
        // The adapter gets the names as they stand after both loops, so row order, friends then
        // groups, matches the index order of the three lists.
        list.setAdapter(new SimpleAdapter(this, names.toArray(new String[0])));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                share(position);
            }
        });
    }

    private void add(String jid, String name, ChatManager.Type type) {
        // A target without a jid is skipped in all three lists at once, so it never shows and the
        // lists stay aligned.
        if (jid != null) {
            jids.add(jid);
            // Falls back to the jid when the name is null or empty; for example, a friend named ""
            // is shown by its jid.
            names.add(name != null && name.length() > 0 ? name : jid);
            types.add(type);
        }
    }

    private void share(int position) {
        Intent intent = getIntent();
        ChatManager.Type type = types.get(position);
        // Action, type and extras are read from this activity's starting intent and handed to the
        // task before the screen finishes.
        new SharingTask(jids.get(position), intent.getAction(), intent.getType(), intent.getExtras(), type).start();

        Bundle bundle = new Bundle();
        bundle.putString("jid", jids.get(position));
        bundle.putString("name", names.get(position));
        // type.name() gives the enum constant's name, for example "groupchat".
        bundle.putString("type", type.name());
        // The shared ChatStatus is switched to match the target before the chat screen is started.
        if (type == ChatManager.Type.groupchat) {
            ChatStatus.getInstance().setGroupChat();
        } else {
            ChatStatus.getInstance().setSingleChat();
        }
        // The result is set before finish so the caller receives RESULT_OK, and the chat screen is
        // then started from this finishing activity.
        setResult(RESULT_OK);
        finish();
        Intent chat = new Intent(this, ChattingFragmentActivity.class);
        chat.putExtras(bundle);
        startActivity(chat);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_CANCELED, so the caller can tell a back press from a share.
        slideBack(RESULT_CANCELED);
    }
}
