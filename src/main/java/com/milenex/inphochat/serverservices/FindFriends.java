/*
 * Uploads the phone's contacts to the server in pages to find which of them are chat users, and
 * stores the matches as friends. sendFindFriend starts group and channel fetches, then, on a
 * thread named sendFindFriend, pages contacts 1000 at a time and passes each page to
 * findFriendRespond until a page fails or the network drops. findFriendRespond serialises the page
 * with getXMLFormat and posts it. It turns each returned contact element into a User saved through
 * UserRepository, starts the contact sync service with the matches and reports a Bundle to the
 * AddFriendListener. The shared count field lets a later run continue from the page that failed.
 */
package com.milenex.inphochat.serverservices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.inphochat.client.group.services.GroupServices;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.DatabaseHelper;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.AddFriendListener;
import com.milenex.inphochat.model.ContactListInfo;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.ContactSyncUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.DocumentXMLUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.inphochat.utils.RetrieveContact;
import com.milenex.inphochat.utils.Tag;
import com.milenex.inphochat.utils.ThreadDetection;
import com.milenex.sync.contact.model.FindFriendResult;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class FindFriends {
	private static final Logger logger = LoggerFactory.getLogger(FindFriends.class);
	private static final FindFriends instance = new FindFriends();
	/**
	 * Optional; while it is null, the result bundles and the finish notice are dropped.
	 */
	private AddFriendListener addFriendListener;
	/**
	 * Index of the next contact page to send. It is kept across sendFindFriend calls, so a
	 * later run resumes after the last page that succeeded; it starts again at 0 once no page is left.
	 */
	private int count = 0;

	private FindFriends() {
	}

	public static FindFriends getInstance() {
		return instance;
	}
	
	public void setAddFriendListener(AddFriendListener addFriendListener) {
		this.addFriendListener = addFriendListener;
	}

	/**
	 * Builds an input document with locale, appID and deviceID elements and one contact element
	 * per entry, carrying id and msisdn attributes. On a serializer error the error is logged and
	 * whatever was written so far is returned.
	 */
	private String getXMLFormat(String appID, String devicesResources,
			Iterable<ContactListInfo> contactList, String locale) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "input");

			serializer.startTag(null, "locale");
			serializer.text(locale);
			serializer.endTag(null, "locale");

			serializer.startTag(null, "appID");
			serializer.text(appID);
			serializer.endTag(null, "appID");

			serializer.startTag(null, "deviceID");
			serializer.text(devicesResources);
			serializer.endTag(null, "deviceID");

			serializer.startTag(null, "contactList");

			for (ContactListInfo cli : contactList) {
				serializer.startTag(null, "contact");
				serializer
						.attribute(null, "id", String.valueOf(cli.getId()));
				serializer.attribute(null, "msisdn", cli.getNumber());
				serializer.endTag(null, "contact");
			}

			serializer.endTag(null, "contactList");
			serializer.endTag(null, "input");
			serializer.endDocument();
			serializer.flush();
		} catch(Exception e) {
			LoggerUtils.getInstance().writeLogDebug(logger,"FindFriends getXMLFormat Error", e);
		}
		return writer.toString();
	}

	/**
	 * Returns true on error, which makes sendFindFriend stop paging; a null context falls back to
	 * the application context.
	 */
	public Boolean findFriendRespond(Context context, Iterable<ContactListInfo> contactListInfoIterables, String locale) {
		if (context == null) {
			context = ContextUtils.getContext();
		}

		String url = MessageFormat.format("{0}{1}", Config.ACTION_URL,
				context.getResources().getString(R.string.find_friends));

		String feed = GetServerResponse.getInstance().getResponseFromServer(
				url,
				getXMLFormat(
						PreferenceManager.getInstance().getAppID(),
						OSInfo.getInstance().getDevicesResources(),
						contactListInfoIterables, locale), context);
		
		logger.debug("FindFriend - Feed : " + feed);

		// The success test looks in the raw feed text for this status element holding exactly 0.
		String statusTag = context.getString(R.string.response_status);

		// Anything but a status of 0 counts as an error
		Boolean errorFlag = feed == null || feed.indexOf(MessageFormat.format("{0}0{1}",
				Tag.getHeadTag(statusTag), Tag.getEndTag(statusTag))) <= 0;

		Bundle bundle = new Bundle();

		// A null or empty feed means there was no reply; the network check below picks the
		// no-connection or the timeout title.
		if (feed != null && !feed.equals("")) {

			// The bundle parsed from the feed is kept and extended with the contact and status
			// keys below.
			bundle = GetServerResponse.getInstance().getMessage(feed, context);

			if (feed.indexOf(MessageFormat.format("{0}0{1}",
					Tag.getHeadTag(statusTag), Tag.getEndTag(statusTag))) > 0) {
				String nodeName = "contact";
				final ArrayList<String> contactID = new ArrayList<>();
				// If this returns null, the next line throws a NullPointerException. It is caught
				// below, so no users are saved, but the empty contactID list is still synced and
				// success is reported.
				final Document doc = DocumentXMLUtils.getInstance().getDomElement(feed);
				try {
					final NodeList nList = doc.getElementsByTagName(nodeName);

					final List<User> users = new ArrayList<>();
					ArrayList<FindFriendResult> syncList = new ArrayList<>();

					for (int i = 0; i < nList.getLength(); i++) {
						Node node = nList.item(i);

						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element e = (Element) node;

							final String ID = e.getAttribute("id");
							final String msisdn = e.getAttribute("msisdn");
							final String jID = e.getAttribute("jid");
							
							// The display name comes from the local address book, looked up by the
							// returned msisdn.
							final String phoneName = RetrieveContact.getInstance().getLocalContactName(e.getAttribute("msisdn"));
							
							final String userStatus = e.getAttribute("status");
							boolean usePhoneNo = false;
							String contactName = phoneName;
							// Fall back to the phone number when the contact has no local name
							if(phoneName == null || phoneName.equals(""))
							{
								contactName = e.getAttribute("msisdn");
								usePhoneNo = true;
							}
								

							// Every returned msisdn is collected, whether or not a user is stored,
							// and is later synced and returned under the "contact" key.
							contactID.add(msisdn);

							// The jid attribute is used unchanged for the lookup, but a new user
							// gets it passed through getJIDofUserID.
							User user = UserRepository.getInstance().getUserByJID(e.getAttribute("jid"));
							if (user == null) {
								// New users are created with the friend type, and an empty server
								// status is replaced by a fixed default text.
								user = new User(Cache.getActiveAccount(),XMPPClientConnection.getInstance().getJIDofUserID(e.getAttribute("jid")),
											contactName,
											"N",
											(userStatus.equals("")) ? "Right Here, Right Now!": userStatus, User.UserType.friend);
							} else {
								// A phone number only replaces an empty name
								if(user != null && (!usePhoneNo || (usePhoneNo && (user.getName() == null || user.getName().length()<=0))))
									user.setName(contactName);	

								// An existing user found here is always turned into a friend, even
								// if its name is kept.
								user.setType(User.UserType.friend);
							}
							users.add(user);
							
							if(user != null) {
								// Each match is passed to the sync service with the user ID taken
								// from the stored user's JID.
								FindFriendResult syncContact =  new FindFriendResult(ID, msisdn , user.getName(), XMPPClientConnection.getInstance().getUserIDfromJID(user.getUserJID()), user.getStatus());
								syncList.add(syncContact);
							}
						}
					}
					logger.debug("FindFriend - User Find Friends : " + users.size());
					// All users of the page are written in one batch as insert-or-update.
					UserRepository.getInstance().updateAllUserList(users, DatabaseHelper.DDLType.INSERT_UPDATE);
					
					
					ContactSyncUtils.addNewAccount(context);
					
					
					try {
						// The sync service class is loaded by name from Config.SERVICE_SYNC; if it
						// is missing, the error is logged and the method goes on.
						Intent intent = new Intent(context, Class.forName(Config.SERVICE_SYNC));
						intent.putParcelableArrayListExtra("SyncContactsData",
								syncList);
						context.startService(intent);						
					} catch (Exception err) {
						logger.error("Service Sync Contact not found", err);
					}
				} catch (NullPointerException ne) {
					LoggerUtils.getInstance().writeLogError(logger, "Null pointer", ne);
				}
				
				final ArrayList<String> contactIDList = contactID;
				
				// The msisdns from the reply are sent back to the server through RetrieveContact.
				RetrieveContact.getInstance().syncContactToServer(contactIDList);
				
				bundle.putStringArrayList("contact", contactID);
				bundle.putString("status", "success");
			} else if (feed.indexOf(MessageFormat.format("{0}1{1}",
					Tag.getHeadTag(statusTag), Tag.getEndTag(statusTag))) > 0) {
				// Status 1 marks an error; any other non-zero status leaves the bundle without a
				// status key.
				bundle.putString("status", "error");
			}
		} else
			if (!NetworkManager.getInstance().isConnectingToInternet()) {
				bundle.putString("title", context.getString(R.string.no_connection_title));
				bundle.putString("message", context.getString(R.string.error_message_body));
				bundle.putString("status", "error");
			} else {
				bundle.putString("title", context.getString(R.string.server_timeout_title));
				bundle.putString("message", context.getString(R.string.error_message_body));
				bundle.putString("status", "error");
			}
		
		// The listener gets one bundle per page, on the paging thread.
		if(addFriendListener != null)
			addFriendListener.onAddFriendResponse(bundle);

		return errorFlag;
	}

	/**
	 * Starts a group fetch only while the first-get-channel flag is set and no thread named
	 * requestMygroups is running.
	 */
	public void sendRequestGroups() {
		if(PreferenceManager.getInstance().isFirstGetChannel() && !ThreadDetection.getInstance().isThreadExist("requestMygroups")) {
			Runnable run = new Runnable(){
 				@Override
 				public void run() {
 					GroupServices.getInstance().getGroups();
 				}
 	        };
 	        Thread thread = new Thread(run);
 	        thread.setName("requestMygroups");
 	        thread.start();
		}
	}

	/**
	 * Same guard as for groups: the first-get-channel flag and no running thread named
	 * requestMyChannel.
	 */
	public void sendRequestChannel() {
		if(PreferenceManager.getInstance().isFirstGetChannel() && !ThreadDetection.getInstance().isThreadExist("requestMyChannel")) {
			Runnable run = new Runnable(){
 				@Override
 				public void run() {
 					ChannelManager.getInstance().requestAllMyChannel();
 				}
 	        };
 	        Thread thread = new Thread(run);
 	        thread.setName("requestMyChannel");
 	        thread.start();
		}
	}

	public void sendFindFriend(final Context context) 
	{
		sendRequestGroups();
		sendRequestChannel();
		
		// Only one paging run at a time; a call while the sendFindFriend thread is running starts
		// nothing new for contacts.
		if (!ThreadDetection.getInstance().isThreadExist("sendFindFriend")) {
			Runnable run = new Runnable() {
				@Override
				public void run() {

					// Pages of up to 1000 contacts; the first-find flag is passed so the first run
					// can select contacts differently.
					List<List<ContactListInfo>> listContactInfo = RetrieveContact.getInstance().getContactUsingPaging(1000, PreferenceManager.getInstance().isFirstFindFriend());
					
					int size = listContactInfo.size();
					Boolean errorFlag=false;
					// Restarts at the first page when the saved index is past the end, for example
					// after all 3 pages were sent (count 3, size 3) or when the list has shrunk.
					if (count >= size)
						count = 0;
					// Send one page of contacts at a time until an error or loss of connection
					while (count < size && NetworkManager.getInstance().isConnectingToInternet()) {
						// The language part of the default locale is sent, for example "en" from
						// "en_US".
						errorFlag = getInstance().findFriendRespond(context, listContactInfo.get(count),
								Locale.getDefault().toString().substring(0, 2));
						
						// A failed page is not counted, so the next run starts again with that
						// same page.
						if (errorFlag)
							break;
						
						count++;
						
						// The first-find flag is cleared after the first page that succeeds.
						if(PreferenceManager.getInstance().isFirstFindFriend()) {
							PreferenceManager.getInstance().setFirstFindFriend(false);
						}
					}
					// Reports the last page's result; if no page was sent, because of no pages or
					// no connection, it reports false.
					if(addFriendListener != null)
						addFriendListener.onFinishNotification(errorFlag);								
				}
			};
			Thread thread = new Thread(run);
			thread.setName("sendFindFriend");
			thread.start();

		}
	}
}
