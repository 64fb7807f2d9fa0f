/*
 * Lists chat threads and, when one is tapped, offers to email its history with or without media.
 * onCreate binds the list, sets the action bar and row click handler, then registers this activity
 * with the chat, group chat and presence listener managers. Each row click opens a two-button
 * dialog; either button starts a ChatThreadTask.ShareEmail for that row's jid, differing only in
 * the media flag. Back marks "Settings" as the current fragment and slides back with RESULT_OK.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.OnRowListClick;
import com.milenex.rhmessenger.listener.manager.ChatListenerManager;
import com.milenex.rhmessenger.listener.manager.GroupChatListenerManager;
import com.milenex.rhmessenger.listener.manager.PresenceListenerManager;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.rhmessenger.task.ChatThreadTask;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMListChat;
import com.milenex.rhmessenger.widget.RHMToast;

import java.lang.ref.WeakReference;

public class ImportContactFragmentActivity extends RHMFragmentActivity
{
    /**
     * Constant utils for logger
     */
    static private final Logger logger = LoggerFactory.getLogger(ImportContactFragmentActivity.class);

    /**
     * Components
     */
    private WeakReference<ChatThreadTask.ShareEmail> shareEmailReference;

    /**
     * Ui
     */
    private RHMListChat chatListView;

    /**
     * Override method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ui_import_chat_history);
        findViewUIId();
    }

    @Override
    public void findViewUIId() 
    {
        super.findViewUIId();
        // Bound before setPreCondition, which dereferences it straight away.
        chatListView = (RHMListChat)findViewById(R.id.chat_thread_view);
        setPreCondition();
        createListener();
    }

    /**
     * To initiate ui behavior and used as main layout
     * Call super class to initiate action bar behavior.
     */
    public void setPreCondition()
    {
        super.initiateActionBar(R.string.action_title_import_conversation, 0, null, null);
        // Row taps are delivered to onRowListClick below.
        chatListView.initiateContent(false, R.string.chat_email_no_result, null, onRowListClick);

        chatListView.setBaseListener();
    }
    
    /**
     * Only onRowClick acts; icon taps and swipe-delete do nothing on this screen.
     */
    private OnRowListClick<ChatThreadData> onRowListClick = new OnRowListClick<ChatThreadData>() 
    {
        @Override
        public void onIconClick(ChatThreadData object) {}

        @Override
        public void onSwipeDeleteClicked(ChatThreadData object) {}

        @Override
        public void onRowClick(final ChatThreadData object) 
        {
            // Posts the dialog to the main thread, so it is built there whichever thread reports
            // the click.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Left button label is the no-media choice and the right one the with-media
                    // choice, matching the false and true flags passed to the two tasks below.
                    ErrorMessage errorMessage = new ErrorMessage(ImportContactFragmentActivity.this, 
                            getString(R.string.alert_dialog_import_title), null, true,  RHMToast.ToastButtonType.Double,
                            getString(R.string.alert_dialog_import_no_media),
                            getString(R.string.alert_dialog_import_with_media),
                            new View.OnClickListener()
                    {   
                        @Override
                        public void onClick(View v)
                        {
                            // The last argument says whether media is included. The field is
                            // replaced on every click, and the task is held in a local variable
                            // while it is started.
                            ChatThreadTask.ShareEmail shareEmail = new ChatThreadTask.ShareEmail(ImportContactFragmentActivity.this, getString(R.string.chat_history_title), getString(R.string.chat_history_body), false, object.getJid());
                            shareEmailReference = new WeakReference<ChatThreadTask.ShareEmail>(shareEmail);
                            AsynctaskUtils.executeAsyncTaskParallel(shareEmail, new Void[0]);
                        }
                    }, 
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Same as the first button except that media is included.
                            ChatThreadTask.ShareEmail shareEmail = new ChatThreadTask.ShareEmail(ImportContactFragmentActivity.this, getString(R.string.chat_history_title), getString(R.string.chat_history_body), true, object.getJid());
                            shareEmailReference = new WeakReference<ChatThreadTask.ShareEmail>(shareEmail);
                            AsynctaskUtils.executeAsyncTaskParallel(shareEmail, new Void[0]);
                        }
                    });
                    // Nothing starts until one of the two buttons is pressed.
                    errorMessage.show();
                }
            });
        }
    };

    /**
     * Create listener
     */
    private void createListener()
    {
        // Makes this activity the current implementation in each of the three listener manager
        // singletons.
        ChatListenerManager.getInstance().setCurrentImplementation(this);
        GroupChatListenerManager.getInstance().setCurrentImplementation(this);
        PresenceListenerManager.getInstance().setCurrentImplementation(this);
    }

    /**
     * Its View parameter fits a click handler declared in the layout; it reuses the same back path
     * as the system back key.
     */
    public void doLeft(View view)
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed() 
    {
        // "Settings" is recorded before sliding back with RESULT_OK.
        ContextUtils.setCurrentFragment("Settings");
        slideBack(RESULT_OK);
    }
}
