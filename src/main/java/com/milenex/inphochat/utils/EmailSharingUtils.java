/*
 * Builds an email share intent that exports one chat as a text transcript, with optional media and
 * contact attachments. creatingEmailIntent resolves the JID to a user or a group and loads its
 * messages. getTextImport then turns each message into a transcript entry through
 * convertingFlagtoText and expandText. While doing so it fills the vCard and image-path lists it
 * was given. emailIntent writes the transcript, each image and each vCard out through
 * FilesUtils.createEmailFile and attaches their file URIs. Those lists are shared by reference, so
 * emailIntent sees them only after getTextImport has filled them.
 */
package com.milenex.inphochat.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.data.BroadcastRepository;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.sharingfile.contact.VcardParser;
import com.milenex.inphochat.stickers.Stickers;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class EmailSharingUtils {

	/**
	 * Eagerly created singleton; the class keeps no mutable state, so one shared instance serves
	 * every caller.
	 */
	private static final EmailSharingUtils Instance = new EmailSharingUtils();
	private static final Logger logger = LoggerFactory.getLogger(EmailSharingUtils.class);

	private EmailSharingUtils() {
	}

	public static EmailSharingUtils getInstance() {
		return Instance;
	}

	/**
	 * A non-null textImport means a transcript is attached: its name is appended to the body, and
	 * it is written to its own file. Null imagePath or contactPath skips that kind of attachment;
	 * empty lists add nothing.
	 */
	public Intent emailIntent(String subject, String bodyEmail, List<String> imagePath, List<VCard> contactPath,
			String textImport, String nameEmail) {
		if (textImport != null) {
			// Keeps only ASCII letters, digits and spaces, so "Ann-Marie!" becomes "AnnMarie" and
			// the body gains "AnnMarie.txt". nameEmail must be non-null here.
			nameEmail = nameEmail.replaceAll("[^A-Za-z0-9 ]", "");
			bodyEmail = MessageFormat.format("{0}{1}.txt", bodyEmail, nameEmail);
		}

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, bodyEmail);

		// The action is switched to SEND_MULTIPLE because EXTRA_STREAM below carries a list of
		// URIs rather than a single one.
		emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);

		ArrayList<Uri> uriList = new ArrayList<Uri>();

		if (imagePath != null) {
			for (String imagePaths : imagePath) {
				uriList.add(Uri.fromFile(FilesUtils.getInstance().createEmailFile(null, imagePaths, null, false)));
			}
		}

		if (textImport != null) {
			uriList.add(Uri.fromFile(FilesUtils.getInstance().createEmailFile(nameEmail, null, textImport, false)));
		}

		if (contactPath != null) {
			for (VCard contactPaths : contactPath) {
				// Each contact is serialised as a vCard 3.0 string and named after its formatted
				// name, so a card without a formatted name fails here.
				uriList.add(Uri.fromFile(FilesUtils.getInstance().createEmailFile(
						contactPaths.getFormattedName().getValue(), null,
						Ezvcard.write(contactPaths).version(VCardVersion.V3_0).go(), true)));
			}
		}
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
		return emailIntent;
	}

	/**
	 * If the JID matches no user, it must match a group, or group.getGroupName() fails. The empty
	 * lists are passed both as attachment targets and into getTextImport. Java evaluates the
	 * arguments left to right, but the same list objects are filled before emailIntent reads them.
	 */
	public Intent creatingEmailIntent(String subject, String bodyEmail, boolean isSelectedPhoto, String JID) {
		User user = UserRepository.getInstance().getUserByJID(JID);
		List<VCard> vCards = new ArrayList<VCard>();
		List<String> pathImages = new ArrayList<String>();
		String nameEmail;
		List<Message> messageList;
		Group group = null;

		if (user != null) {
			nameEmail = user.getName();
			messageList = MessageRepository.getInstance().getMessageSinglechat(user.getUserID());
		} else {
			group = GroupRepository.getInstance().getGroupByGroupJID(JID);
			nameEmail = group.getGroupName();
			messageList = MessageRepository.getInstance().getMessageGroupchat(group.getGroupID());
		}

		return getInstance().emailIntent(subject, bodyEmail, isSelectedPhoto ? pathImages : null,
				isSelectedPhoto ? vCards : null,
				getTextImport(user, messageList, vCards, pathImages, group), nameEmail);
	}

	/**
	 * Returns the concatenated transcript and, as side effects, appends parsed vCards and media
	 * paths to the given lists. The flag marks each message as 0 for plain text, 1 for a contact
	 * card or 2 for a media file.
	 */
	private String getTextImport(User user, List<Message> messageList, List<VCard> vCards, List<String> pathImages,
			Group group) {
		String textImport = "";
		// Declared outside the loop, so it keeps the last parsed card. It is read only when the
		// flag is 1, which reassigns it in the same iteration.
		VCard vCard = null;
		for (Message message : messageList) {
			String text = null, fileName = null, extension = null, body = null;
			Integer flag = 0;
			String[] bodyParts = new String[2];
			// For an outgoing broadcast, the stored broadcast body replaces the message text when
			// one exists. Otherwise the message's own text is used.
			if (message.getBroadcast()) {
				Broadcast broadcast = BroadcastRepository.getInstance().getBroadcastByID(message.getPacketID());
				if (message.getIncoming() == false && broadcast.getBody() != null) {
					body = broadcast.getBody();
				}
			}
			if (body == null) {
				body = message.getText();
			}

			if (CustomMessageConverter.getInstance().checkFormatCustomMessageMedia(body)) {
				// For a broadcast, the caption part of the media message is kept as the text
				// prefix. Otherwise it is null, which convertingFlagtoText blanks anyway for flag
				// 2.
				bodyParts[0] = !message.getBroadcast() ? null : CustomMessageConverter.getInstance().getBody(body);
				fileName = CustomMessageConverter.getInstance().getFileName(body);
				extension = CustomMessageConverter.getInstance().getType(body);
				flag = 2;
			} else {
				if (message.getBroadcast()) {
					bodyParts = CustomMessageConverter.getInstance().splitDelimiter(body);
				} else {
					// With a null bodyParts, the text passed below falls back to message.getText().
					bodyParts = null;
				}
				// Broadcast text is split into a prefix and content, and only the content part is
				// tested for a vCard. A non-broadcast message is tested on its whole body.
				if (!message.getBroadcast() || (bodyParts != null && bodyParts[1] != null)) {
					if (message.getBroadcast() && bodyParts != null) {
						body = bodyParts[1];
					}
					if (VcardParser.getInstance().isVcard(body)) {
						vCard = Ezvcard.parse(body).first();
						vCards.add(vCard);
						flag = 1;
					}
				}
			}
			// extension must be the exact name of a FileType constant, or Enum.valueOf throws.
			Bundle bundles = convertingFlagtoText(flag, bodyParts != null ? bodyParts[0] : message.getText(),
					extension != null ? FilesUtils.FileType.valueOf(extension) : null, message, fileName, vCard,
					message.getBroadcast());

			text = bundles.getString("text");
			if (bundles.getString("ImagesPath") != null) {
				pathImages.add(bundles.getString("ImagesPath"));
			}

			textImport = expandText(message, group, user, text, textImport);
		}
		return textImport;
	}

	/**
	 * Appends one entry shaped as "date name:text" plus a blank line. For example, "" with date D,
	 * name Ann and text hi gives "D Ann:hi\n\n". Incoming messages with no sender user are skipped
	 * and leave textImport unchanged.
	 */
	public String expandText(Message message, Group group, User user, String text, String textImport) {
		if (message.getIncoming()) {
			if (group != null && message.getUser() != null) {
				// In a group, the sender is looked up per message. In a one-to-one chat, the
				// chat's own user is the sender.
				user = UserRepository.getInstance().getUserByUserID(message.getUser().getUserID());
			}
			if (message.getUser() != null) {
				textImport = MessageFormat.format("{0}{1} {2}:{3}\n\n", textImport,
						CalendarUtils.getInstance().formatingDate(message.getTimestamp()), user.getName(), text);
			}
		} else {
			// Outgoing messages are attributed to the active account's nickname.
			textImport = MessageFormat.format("{0}{1} {2}:{3}\n\n", textImport,
					CalendarUtils.getInstance().formatingDate(message.getTimestamp()),
					Cache.getActiveAccount().getNickname(), text);
		}
		return textImport;
	}

	/**
	 * Returns a Bundle with "text" for the transcript line and, for media only, "ImagesPath" with
	 * the file's local path.
	 */
	public Bundle convertingFlagtoText(Integer flag, String message, FilesUtils.FileType extension, Message chatMessage,
			String fileName, VCard vCard, boolean broadCast) {
		Bundle bundles = new Bundle();
		String text = "";
		// Non-broadcast attachments drop the prefix, while every broadcast gets a comma after it.
		// A broadcast prefix "Hi" with card name Ann thus yields "Hi,Ann.vcf".
		if (broadCast == false && (flag == 1 || flag == 2)) {
			message = "";
		} else if (broadCast) {
			message = MessageFormat.format("{0},", message);
		}
		if (flag == 1) {
			text = MessageFormat.format("{0}{1}.vcf", message, vCard.getFormattedName().getValue());
		} else if (flag == 2) {
			// Received media is looked up in the download folder and sent media in the upload
			// folder, with the file name appended to the directory from makeDir.
			if (chatMessage.getIncoming()) {
				bundles.putString("ImagesPath",
						MessageFormat.format("{0}{1}", FilesUtils.getInstance().makeDir(extension,
								FilesUtils.MediaType.chat, FilesUtils.FolderType.download), fileName));
			} else {
				bundles.putString("ImagesPath",
						MessageFormat.format("{0}{1}", FilesUtils.getInstance().makeDir(extension,
								FilesUtils.MediaType.chat, FilesUtils.FolderType.upload), fileName));
			}
			text = MessageFormat.format("{0}{1}", message, fileName);
		} else if (CustomMessageConverter.getInstance().checkFormatChannelRecommendation(message)) {
			text = ContextUtils.getString(R.string.label_recommend_channel);
		} else if (Stickers.getInstance().isStickers(message)) {
			text = ContextUtils.getString(R.string.label_share_stickers);
		} else {
			text = message;
		}
		bundles.putString("text", text);
		return bundles;
	}

}
