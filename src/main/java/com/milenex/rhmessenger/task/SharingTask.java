/*
 * Runs on its own thread to send the content of a share intent's extras into one chat, identified
 * by JID and chat type. It resets SharingMessage first. Then, depending on the intent action, it
 * hands streams, vCards, texts, contact strings or stored message packet IDs to SharingUtils,
 * followed by any strings under the fileSharing key. Any exception is logged and ends the thread.
 */
package com.milenex.rhmessenger.task;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.rhmessenger.data.SharingMessage;
import com.milenex.rhmessenger.util.SharingUtils;

import java.util.ArrayList;

public class SharingTask extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(SharingTask.class);

	private final String jid;
	private final String action;
	private final String type;
	private final Bundle extras;
	private final ChatManager.Type chatType;

	public SharingTask(String chatJID, String action, String type, Bundle extras, ChatManager.Type chatType) {
		this.jid = chatJID;
		this.action = action;
		this.type = type;
		this.extras = extras;
		this.chatType = chatType;
	}

	@Override
	public void run() {
		try {
			// Runs before any sharing, so this run starts from SharingMessage's reset state.
			SharingMessage.getInstance().destroy();
			
			if (Intent.ACTION_SEND.equals(action)) {
				// extras must be non-null here; a null Bundle throws, and the catch logs it.
				if (extras.containsKey(Intent.EXTRA_STREAM)) {
					Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
					// A null stream ends the run, which skips the text and fileSharing steps
					// below.
					if (uri == null) {
						return;
					}
					// vCard streams go to contact sharing, with the MIME type matched
					// case-insensitively; every other type is sent as a single file.
					if (type != null && type.equalsIgnoreCase("text/x-vcard")) {
						SharingUtils.shareContacts(uri, jid, chatType);
					} else {

						ArrayList<Uri> files = new ArrayList<Uri>();
						files.add(uri);
						SharingUtils.shareFiles(files, jid, chatType);
					}
				}

				if (extras.containsKey(Intent.EXTRA_TEXT)) {
					String text = extras.getString(Intent.EXTRA_TEXT);
					// A null text also returns early and skips justForwardFile.
					if (text == null) {
						return;
					}
					ArrayList<String> texts = new ArrayList<String>();
					texts.add(text);
					SharingUtils.shareTexts(jid, texts, chatType);
				}
				
				// If there are files to forward
				justForwardFile();
				
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {

				// Packet IDs take priority: when present, none of the other extras are shared,
				// fileSharing included.
				if (extras.containsKey("packetIDs")) {
					ArrayList<String> packetIDs = extras.getStringArrayList("packetIDs");
					SharingUtils.shareMessagesFromPacketIDs(packetIDs, jid, chatType, false);
				} else {
					
					if (extras.containsKey("imageOnly")) {
						ArrayList<String> packetIDs = extras.getStringArrayList("imageOnly");
						// The true flag marks the imageOnly case; the same helper handles both
						// packet ID lists.
						SharingUtils.shareMessagesFromPacketIDs(packetIDs, jid, chatType, true);
					}
					
					if (extras.containsKey(Intent.EXTRA_TEXT)) {
						ArrayList<String> texts = extras.getStringArrayList(Intent.EXTRA_TEXT);
						SharingUtils.shareTexts(jid, texts, chatType);
					}
					
					if (extras.containsKey("Contact")) {
						// Contact strings are sent through the text path, like EXTRA_TEXT.
						ArrayList<String> texts = extras.getStringArrayList("Contact");
						SharingUtils.shareTexts(jid, texts, chatType);
					}

					if (extras.containsKey(Intent.EXTRA_STREAM)) {
						ArrayList<Uri> files = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
						SharingUtils.shareFiles(files, jid, chatType);
					}

					// If there are files to forward, do it
					justForwardFile();
				}
			}

		} catch (Exception e) {
			logger.error("Exception ", e);
		}
	}
	
	private void justForwardFile() {
		// Shares the string list under fileSharing, if present, after the other content of the
		// same intent.
		if (extras != null && extras.containsKey("fileSharing")) {
			
			ArrayList<String> strings = extras.getStringArrayList("fileSharing");
			
			SharingUtils.shareFilesOnly(strings, jid, chatType);
		}
	}
}
