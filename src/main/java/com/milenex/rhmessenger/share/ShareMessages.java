/*
 * Forwards an existing chat message to a given jid. sendMessage stamps a sent time, then init
 * splits the message by its bubble type into a text part, a media Bundle, or both. For incoming
 * media, the received file is copied into the chat upload folder under a new name, and that name
 * goes into the Bundle. ChatManager then sends the text and the media as two separate sends with
 * the same sent time.
 */
package com.milenex.rhmessenger.share;

import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.json.model.MessageJsonBundle;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.ObjectMapperUtils;
import com.milenex.inphochat.utils.StringHelper;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.util.ChatUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *transfer the Message
 *
 */
public class ShareMessages {

	private final Logger logger = LoggerFactory.getLogger(ShareMessages.class);

	/**
	 * Media extras; stays null for text-only bubble types, so only text is sent.
	 */
	private Bundle bundle;

	private String jid;

	private ChatManager.Type type;

	/**
	 * Suppresses only the text send; a media Bundle is still sent.
	 */
	private boolean isImageOnly;

	private String message;

	/**
	 * Set in sendMessage before init, because copyIncomingFile uses it to name copied files.
	 */
	private Date sentTime;

	private Message sourceMessage;

	/**
	 * Matches a trailing number in parentheses, such as "(3)" at the end of "report(3)".
	 */
	private static final Pattern pattern = Pattern.compile("[(]\\d+[)]$");

	/**
	 * Only stores its arguments; nothing is built or sent until sendMessage.
	 */
	public ShareMessages(Message message, String jid,
			ChatManager.Type type, boolean isImageOnly) {
		this.jid = jid;
		this.type = type;
		sourceMessage = message;
		this.isImageOnly = isImageOnly;
	}


	/**
	 * initialize the message
	 * 
	 * @param message
	 * */
	private void init(Message message) {
		String body = ChatUtils.populateBroadcastMessage(message.getBroadcast(),
				message.getPacketID(), message.getText());
		ChattingData.BubbleType bubble = ChatUtils.getBubbleType(message.getBroadcast(), body, message.getBundleExtra());
		init(body, bubble, message.getIncoming(), message.getBundleExtra());
	}

	/**
	 * initialize the message
	 * 
	 * @param type
	 * */
	private void init(String message, ChattingData.BubbleType type, boolean isIn, String extra) {
		// Text bubble types fill message, media types fill bundle, and combined types fill both.
		switch (type) {
		case ONLY_MESSAGE:
		case ONLY_CONTACT:
		case ONLY_STICKERS:
		case COMB_MESSAGE_CONTACT:
			this.message = message;
			break;
		case ONLY_PHOTO:
		case ONLY_AUDIO:
		case ONLY_VIDEO:
		case ONLY_FILE_TRANSFER:
			bundle = getMediaExtra(message, isIn, extra);
			break;
		case COMB_MESSAGE_AUDIO:
		case COMB_MESSAGE_PHOTO:
		case COMB_MESSAGE_VIDEO:
		case COMB_MESSAGE_FILE_TRANSFER:
			// Without body tags, a combined message leaves the text null, so only the media is
			// sent.
			if (message.contains("<body>") && message.contains("</body>")) {
				CustomMessageConverter converter = CustomMessageConverter
						.getInstance();
				this.message = converter.getBody(message);
			}
			bundle = getMediaExtra(message, isIn, extra);
			break;
		}
	}
	/**
	 * Generate the media extra
	 * 
	 *@param message
	 *@param isIn
	 *@param extra
	 *@return The Bundle extra
	 *  
	 * */
	public Bundle getMediaExtra(String message, boolean isIn, String extra) {
		// A file is copied only for incoming media whose extras hold both fileName and uploadType.
		// On success fileName becomes the copied name; on IOException, including a path outside
		// the allowed folder, the original name stays.
		Bundle extras = ChatManager.getInstance().buildBundleMedia(message);
		if (!extras.isEmpty()) {
			if (isIn) {
				if (extras.containsKey("fileName")
						&& extras.containsKey("uploadType")) {
					String filename = extras
							.getString("fileName");
					String fileType = extras
							.getString("uploadType");
					if (filename != null) {
						try {
							String sentFilename = copyIncomingFile(sentTime, filename,
									fileType, extra);
							extras.putString("fileName",
									sentFilename);
						} catch (IOException e) {
							logger.error("Excpetion in copying incoming file",
									e);
						}
					}
				}
			}
		}
		return extras;
	}

	/**
	 * Get the SentTime
	 * 
	 *@return SentTime 
	 * */
	public Date getSentTime() {
		return CalendarUtils.getInstance().getSentTime();
	}

	/**
	 * Sending the Message
	 * 
	 * */ 
	public void sendMessage() {
		// Must come before init, since the copy step names files from this time.
		sentTime = getSentTime();
		init(sourceMessage);
		System.out.println("[Send] Message : " + message);
		// Text is sent only when not image-only and non-empty. A combined message therefore makes
		// two sends: text first, then media.
		if (!this.isImageOnly && this.message != null
				&& !StringHelper.isNull(this.message))
			ChatManager.getInstance().sendMessage(this.message, this.jid,
					this.type, null, false, sentTime);
		if (this.bundle != null)
			ChatManager.getInstance().sendMessage(null, this.jid, this.type,
					this.bundle, false, sentTime);
	}
	/**
	 * Copy the incoming File
	 * 
	 * @param sentTime
	 * @param filename
	 * @param fileType
	 * @param extra
	 * @return 
	 **/
	private String copyIncomingFile(Date sentTime, String filename,
			String fileType, String extra) throws IOException {
		if (filename == null || fileType == null)
			return null;
		String filePath, fileExtension;
		fileExtension = FilesUtils.getFileExtension(new File(filename));
		FilesUtils.FileType type;
		// uploadType picks the received folder, compared case-insensitively. A name without an
		// extension gets .jpg, .wav or .mp4; any other type is treated as a document and gets no
		// extension.
		if (fileType.equalsIgnoreCase(FilesUtils.FileType.image.name())) {
			if (fileExtension == null || fileExtension.equalsIgnoreCase(""))
				filename += ".jpg";
			type = FilesUtils.FileType.image;
			filePath = FilesUtils.getPathReceivedImage();
		} else if (fileType.equalsIgnoreCase(FilesUtils.FileType.audio.name())) {
			if (fileExtension == null || fileExtension.equalsIgnoreCase(""))
				filename += ".wav";
			type = FilesUtils.FileType.audio;
			filePath = FilesUtils.getPathReceivedAudio();
		} else if (fileType.equalsIgnoreCase(FilesUtils.FileType.video.name())) {
			if (fileExtension == null || fileExtension.equalsIgnoreCase(""))
				filename += ".mp4";
			type = FilesUtils.FileType.video;
			filePath = FilesUtils.getPathReceivedVideo();
		} else {
			type = FilesUtils.FileType.document;
			filePath = FilesUtils.getPathReceivedDocument();
		}

		String baseDir = filePath;
		filePath += filename;
		File sourceFile = new File(filePath), destinationFile;
		// A name resolving outside the received folder (for example through "../") throws here.
		checkInside(new File(baseDir), sourceFile);
		if (type == FilesUtils.FileType.document) {
			// For documents, imageLocalName from the extra JSON can replace the source, confined
			// to the documents folder. JSON errors and a failed check are caught and logged,
			// keeping the received-folder source.
			if (!StringHelper.isNull(extra)) {
				try {
					MessageJsonBundle bundle = ObjectMapperUtils.getInstance()
							.getObjectMapper()
							.readValue(extra, MessageJsonBundle.class);
					if (bundle != null
							&& !StringHelper.isNull(bundle.getImageLocalName())) {
						String documentDir = FilesUtils.getPathReceivedDocument();
						File localFile = new File(documentDir + bundle.getImageLocalName());
						checkInside(new File(documentDir), localFile);
						filePath = documentDir + bundle.getImageLocalName();
						sourceFile = localFile;
					}
				} catch (Exception e) {
					logger.error("Exception in getting extra ", e);
				}
			}
			// A document keeps its original name in the canonical upload folder, then is renamed
			// if that name is taken, so existing files are not overwritten.
			File uploadDir = new File(FilesUtils.getInstance().makeDir(type,
					FilesUtils.MediaType.chat, FilesUtils.FolderType.upload), ".").getCanonicalFile();
			destinationFile = new File(uploadDir, filename);
			checkInside(uploadDir, destinationFile);
			
			destinationFile = getAppropiateDocumentSentFilename(destinationFile);
			filename = destinationFile.getName();
		} else {
			// Other media are renamed to "RHMessenger_" plus the formatted sent time and the
			// extension; an existing file of that name is deleted first.
			String sentTimeFormat = CalendarUtils.getInstance().getSentTime(
					sentTime);
			fileExtension = FilesUtils.getFileExtension(new File(filename));
			filename = "RHMessenger_" + sentTimeFormat + fileExtension;

			destinationFile = new File(FilesUtils.getInstance().makeDir(type,
					FilesUtils.MediaType.chat, FilesUtils.FolderType.upload), filename);
			if (destinationFile.exists()) {
				destinationFile.delete();
			}
		}

		System.out.println("[Copy] ===============================\n[Copy] From :  "
				+ sourceFile.getAbsolutePath() + "\n[Copy] To   :  "
				+ destinationFile.getAbsolutePath());
		FilesUtils.getInstance().copyFile(sourceFile, destinationFile);
		// Only the bare name is returned; it replaces fileName in the extras.
		return filename;
	}

	/**
	 * Compares canonical paths. The trailing separator stops a sibling such as "/d/docs2/x" from
	 * passing as inside "/d/docs".
	 */
	private static void checkInside(File baseDir, File file) throws IOException {
		String base = baseDir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		if (!file.getCanonicalPath().startsWith(base))
			throw new IOException("File is outside of " + base + ": " + file.getPath());
	}

	/**
	 * Get the appropriate filename for document
	 * @param file
	 * 		document file
	 * @return file with available filename
	 * */
	public static File getAppropiateDocumentSentFilename(File file) {
		// A null or not-yet-existing file is returned unchanged.
		if (file == null || !file.exists())
			return file;

		String filePath = file.getAbsolutePath();
		while (file.exists()) {
			String filename = null;
			String fileExtension = null;
			// Splits only at the last dot: "/up/a.b.pdf" gives "/up/a.b" and "pdf".
			String[] tokens = filePath.split("\\.(?=[^\\.]+$)");
			for (String token : tokens) {
				if (filename == null)
					filename = token;
				else if (fileExtension == null)
					fileExtension = token;
			}

			// Repeats until a free name is found: if "/up/report.pdf" exists, it tries
			// "/up/report(1).pdf", then "/up/report(2).pdf".
			filePath = getIncrementFilename(filename);
			if (fileExtension != null)
				filePath += "." + fileExtension;

			file = new File(filePath);
		}

		return file;
	}
	/**
	 * Get the increment filename
	 * @param filename
	 * 
	 * @return 
	 * 		increment filename
	 * */
	public static String getIncrementFilename(String filename) {
		// Only a number in parentheses at the very end counts: "a(2)" becomes "a(3)", but "a(2)b"
		// becomes "a(2)b(1)". Digits too large for an int make parseInt throw.
		Matcher m = pattern.matcher(filename);
		// The return inside the loop means at most one match is used.
		while (m.find()) {
			String name = m.group();
			System.out.println("Name : " + name);
			if (name != null) {
				name = name.replace("(", "");
				name = name.replace(")", "");
				int number = Integer.parseInt(name);
				System.out.println("Number : " + number);
				return filename.substring(0, m.start()) + "(" + (number + 1)
						+ ")";
			}

		}
		return filename + "(1)";
	}
}
