/*
 * Shows a row of chat header buttons for call, info, edit and load, chosen by the chat's view
 * type. initiateContent stores the JID and view type, wires call and info to internal handlers and
 * edit and load to listeners the caller supplies, then sets visibility: single chats show call and
 * hide load, groups show load and hide call. For info, groups open the group info screen, and
 * single chats open the contact viewer with an argument of the JID, phone type, contact ID and a
 * title string joined by '?'. detach clears the view type, which makes the info handler do nothing
 * until initiateContent runs again.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.milenex.inphochat.data.ContactRepository;
import com.milenex.inphochat.modeldata.Contact;
import com.milenex.inphochat.sharingfile.contact.ShareContact;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ContactViewerFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.GroupInfoFragmentActivity;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.util.handler.FeatureUtils;

public class RHMActionChatCall extends LinearLayout {
    private RHMButton chatCall;
    private RHMButton chatInfo;
    private RHMButton chatEdit;
    private RHMButton chatLoad;

    private String jid;
    private ChatUtils.ChatViewType chatViewType;

    public RHMActionChatCall(Context context) {
        super(context, null);
        // Inflation is skipped in the layout editor preview, which leaves the buttons null there.
        if (!this.isInEditMode())
            init(context);
    }

    public void detach(){
        chatViewType = null;
    }

    public RHMActionChatCall(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode())
            init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ui_chat_info_setting, this, true);
        chatCall = (RHMButton) view.findViewById(R.id.chat_call);
        chatInfo = (RHMButton) view.findViewById(R.id.chat_info);
        chatEdit = (RHMButton) view.findViewById(R.id.chat_edit);
        chatLoad = (RHMButton) view.findViewById(R.id.chat_load);
        // Load starts hidden; only the Group view type shows it.
        chatLoad.setVisibility(GONE);
    }

    public void initiateContent(String jid, ChatUtils.ChatViewType chatViewType, View.OnClickListener onEditClick, View.OnClickListener onLoadClick) {
        this.jid = jid;
        this.chatViewType = chatViewType;
        chatCall.setOnClickListener(callClick);
        chatInfo.setOnClickListener(infoClick);
        chatEdit.setOnClickListener(onEditClick);
        chatLoad.setOnClickListener(onLoadClick);
        updateView();
    }

    private void updateView() {
        // A null or other view type leaves both buttons as they were.
        if (chatViewType != null) {
            switch (chatViewType) {
                case Single:
                case Single_Block:
                    chatCall.setVisibility(VISIBLE);
                    chatLoad.setVisibility(GONE);
                    break;
                case Group:
                    chatLoad.setVisibility(VISIBLE);
                    chatCall.setVisibility(GONE);
                    break;
                default:
                    break;
            }
        }
    }

    public void updateBlock(boolean isBlocked) {
        // Blocking hides the whole row, not just the call button.
        if (isBlocked) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    private final View.OnClickListener callClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The call uses the stored JID even after detach, because detach clears only
            // chatViewType.
            FeatureUtils.call(getContext(), jid);
        }
    };

    private final View.OnClickListener infoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (chatViewType != null && jid != null) {
                switch (chatViewType) {
                    case Group:
                        IntentUtils.justSlide(getContext(), GroupInfoFragmentActivity.class, jid, true, Constant.GROUP_INFO_REQUEST);
                        break;
                    case Single:
                    case Single_Block:
                        // The phone number is the part of the JID before '@', so 12345@server
                        // gives 12345. A JID without '@' makes indexOf return -1, and substring
                        // then throws.
                        Contact contact = ContactRepository.getInstance().getContactbyPhoneNumberFormatted(jid.substring(0, jid.indexOf("@")));
                        // With no matching contact, the type stays work and the ID stays 0.
                        String type = "work";
                        int contactID = 0;
                        if (contact != null) {
                            type = ShareContact.getInstance().getTypePhone(String.valueOf(contact.getContactID()), contact.getPhoneNumber());
                            contactID = contact.getContactID();
                        }
                        // Any type other than work, compared ignoring case, is sent as mobile, so
                        // the viewer only ever receives these two values.
                        if (!type.equalsIgnoreCase("WORK")) {
                            type = "mobile";
                        }
                        // Example: JID 12345@server with no matching contact gives
                        // 12345@server?work?0? followed by the chats title string.
                        IntentUtils.justSlide(getContext(), ContactViewerFragmentActivity.class, jid + "?" + type + "?" + contactID + "?" + getContext().getString(R.string.action_title_chats), true, Constant.CONTACT_INFO_REQUEST);
                        break;
                    default:
                        break;
                }
            }
        }
    };

}
