/*
 * Turns raw chat message strings into short display text: tagged payloads such as contact cards,
 * file transfers and stickers become localized labels, and plain text goes through emoticon
 * conversion with an optional per-packet cache. getTextSpannable and getTextString classify in the
 * same order, and the spannable path hands ordinary text to getEmoticonOnly. The other methods are
 * small helpers for broadcast bodies, presence codes, count phrases and clipboard copying, all
 * reached through one eagerly created instance.
 */
package com.milenex.rhmessenger.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.data.BroadcastRepository;
import com.milenex.inphochat.emoticon.EmoticonUIData;
import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.inphochat.model.SpannableCacheMessage;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.stickers.Stickers;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;

import java.lang.ref.WeakReference;

public class TextLabel {
	private static TextLabel instance = new TextLabel();

	public static TextLabel getInstance() {
		return instance;
	}

	private static final Logger logger = LoggerFactory
			.getLogger(TextLabel.class);

	/**
	 * Checks run in a fixed order: a message containing VCARD anywhere wins over file tags, and
	 * file tags win over stickers. A file payload whose type tag is missing or names something
	 * other than image, audio or video leaves the result null, while a null message yields an
	 * empty span.
	 */
	public Spannable getTextSpannable(String message) {
		Spannable result = null;
		if (message != null) {

			if (message.contains("VCARD")) {
				result = new SpannableString(ContextUtils.getString(R.string.label_share_contact));
			} else if (message.contains("<thumbnail>")
					&& message.contains("</thumbnail>")
					|| message.contains("<transfer>")
					&& message.contains("</transfer>")) {
				// Reached when both thumbnail tags or both transfer tags are present, since &&
				// binds tighter than ||; the media kind comes from the type element and is matched
				// case-insensitively against the FileType names.
				if (message.contains("<type>") && message.contains("</type>")) {
					String imageType = CustomMessageConverter.getInstance()
							.getType(message);
					if (imageType.equalsIgnoreCase(FilesUtils.FileType.image.name())) {
						result = new SpannableString(ContextUtils.getString(R.string.label_share_image));
					} else if (imageType.equalsIgnoreCase(FilesUtils.FileType.audio
							.name())) {
						result = new SpannableString(ContextUtils.getString(R.string.label_share_audio));
					} else if (imageType.equalsIgnoreCase(FilesUtils.FileType.video
							.name())) {
						result = new SpannableString(ContextUtils.getString(R.string.label_share_video));
					}
				}
			} else if (Stickers.getInstance().isStickers(message)) {
				result = new SpannableString(ContextUtils.getString(R.string.label_share_stickers));
			} else {
				// The body element is extracted only when both body tags exist; the null packet ID
				// means this result is never cached.
				result = getEmoticonOnly(
						null,
						message.contains("<body>")
								&& message.contains("</body>") ? CustomMessageConverter
								.getInstance().getBody(message) : message);
			}
		} else {
			result = new SpannableString("");
		}
		return result;
	}

	/**
	 * A cached entry for packetID takes precedence, and message is then ignored. Only text
	 * containing a colon goes through emoticon conversion, and only that path is written back to
	 * the cache, so colon-free text is rebuilt on every call. Returns null when there is no cache
	 * hit and message is null.
	 */
	public Spannable getEmoticonOnly(String packetID, String message) {
		Spannable result = null;
		int count = 0;
		int emoLength = 0;
		if (packetID != null) {
			SpannableCacheMessage temp = Cache.getSpannableMessage(packetID);
			if (temp != null) {
				result = temp.getEmoticon();
				count = temp.getCount();
				emoLength = temp.getEmoLength();
			}
		}
		if (result == null && message != null) {
			if (message.contains(":")) {
				EmoticonUIData emo = EmoticonUtils.convertEmoticon(message);
				if (emo != null) {
					result = emo.getEmoticon();
					count = emo.getCount();
					emoLength = emo.getEmoLength();
				} else {
					result = new SpannableString(message);
				}
				// When conversion returned null, count and emoLength stay 0, so the cache holds a
				// plain span with no emoticons.
				if (packetID != null) {
					Cache.setCacheMessageList(result, packetID, count,
							emoLength);
				}
			} else {
				result = new SpannableString(message);
			}
		}
		return result;
	}

	/**
	 * String counterpart of getTextSpannable: unmatched media types and null input give the empty
	 * string instead of null, and plain text is returned whole, body tags included, with no
	 * emoticon conversion.
	 */
	public String getTextString(String message) {
		String result = "";
		if (message != null) {

			if (message.contains("VCARD")) {
				result = ContextUtils.getString(R.string.label_share_contact);
			} else if (message.contains("<thumbnail>")
					&& message.contains("</thumbnail>")
					|| message.contains("<transfer>")
					&& message.contains("</transfer>")) {
				if (message.contains("<type>") && message.contains("</type>")) {
					String imageType = CustomMessageConverter.getInstance()
							.getType(message);
					if (imageType.equalsIgnoreCase(FilesUtils.FileType.image.name())) {
						result = ContextUtils.getString(R.string.label_share_image);
					} else if (imageType.equalsIgnoreCase(FilesUtils.FileType.audio
							.name())) {
						result = ContextUtils.getString(R.string.label_share_audio);
					} else if (imageType.equalsIgnoreCase(FilesUtils.FileType.video
							.name())) {
						result = ContextUtils.getString(R.string.label_share_video);
					}
				}
			} else if (Stickers.getInstance().isStickers(message)) {
				result = ContextUtils.getString(R.string.label_share_stickers);
			} else {
				result = message;
			}
		}
		return result;
	}

	/**
	 * For broadcasts, the stored broadcast body looked up by tag replaces message when present; a
	 * NullPointerException during lookup is logged and the original message is returned.
	 */
	public String getTextMessage(String tag, String message, boolean broadcast) {
		if (broadcast) {
			try {
				Broadcast br = BroadcastRepository.getInstance().getBroadcastByID(
						tag);
				if (br != null && br.getBody() != null) {
					message = br.getBody();
				}
			} catch (NullPointerException e) {
				LoggerUtils
						.getInstance()
						.writeLogError(logger, "Error in get Broadcast message", e);
			}
		}
		return message;
	}

	/**
	 * Case-insensitive: Available gives 1, Away 2, Busy 3, and any other string also gives 3. A
	 * null status throws.
	 */
	public int getStatus(String status) {
		int i = 3;
		if (status.equalsIgnoreCase("Available")) {
			i = 1;
		} else if (status.equalsIgnoreCase("Away")) {
			i = 2;
		} else if (status.equalsIgnoreCase("Busy")) {
			i = 3;
		}
		return i;
	}

	/**
	 * The suffix follows the count with no separator, so count 3 with " items" gives "3 items";
	 * zero or negative counts give an empty buffer.
	 */
	public StringBuffer getSingularPlural(int count, String singular,
			String plural) {
		StringBuffer temp = new StringBuffer();
		if (count == 1) {
			temp.append(count).append(singular);
		} else if (count > 1) {
			temp.append(count).append(plural);
		} else {
			temp.append("");
		}
		return temp;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void buildClipboard(WeakReference<Context> contextRef, String text) {

		// Below Honeycomb only the text-based clipboard exists; newer devices get a plain-text
		// ClipData. The referenced Context must still be alive, because get() is dereferenced
		// without a check.
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) contextRef
					.get().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) contextRef
					.get().getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData
					.newPlainText("label", text);
			clipboard.setPrimaryClip(clip);

		}
	}

}
