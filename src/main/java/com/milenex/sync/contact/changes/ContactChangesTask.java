/*
 * Reconciles phone-book contacts with the stored contact table on an AsyncTask background thread.
 * doInBackground loads both collections and uses HashSet arithmetic, so ContactListInfo equality
 * decides what counts as the same contact. It then deletes the entries found only in the database
 * and inserts the entries found only in the phone book, which also triggers a friend lookup.
 * Finally it flags as registered every number the user table lists as registered but the contact
 * table does not. Exceptions are logged, and the class is abstract, so it must be subclassed to
 * run.
 */
package com.milenex.sync.contact.changes;

import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.ContactRepository;
import com.milenex.inphochat.data.DatabaseHelper;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.listener.ContactChangeListener;
import com.milenex.inphochat.model.ContactListInfo;
import com.milenex.inphochat.modeldata.Contact;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.serverservices.FindFriends;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.RetrieveContact;
import com.milenex.inphochat.utils.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class ContactChangesTask extends AsyncTask<Void, Void, Boolean> {

	private final Logger logger = LoggerFactory
			.getLogger(ContactChangesTask.class);

	public ContactChangesTask() {
	}

	/**
	 * For each removed entry that has an id and a number, the number is formatted and turned into
	 * a JID to find a user. Any user found is set to type others. It is renamed to the user part
	 * of its JID, and the listener is told the contact id. The users are then written back in one
	 * UPDATE batch and the contact rows deleted by id.
	 */
	private void deleteContactRepository(
			Collection<ContactListInfo> DBExistPhoneNotExist) {

		if (DBExistPhoneNotExist != null && !DBExistPhoneNotExist.isEmpty()) {

			// A set, so a contact id seen twice is deleted only once.
			Set<Integer> contactIDs = new HashSet<Integer>();
			List<User> deletedUsers = new ArrayList<User>();

			for (ContactListInfo contact : DBExistPhoneNotExist) {

				if (contact != null && contact.getId() != null && contact.getNumber() != null) {
					
					contactIDs.add(contact.getId());
					
					String formatPhoneNumber = RetrieveContact.getInstance().getPhoneNumber(contact.getNumber());
					
					User user = UserRepository.getInstance().getUserByJID(XMPPClientConnection.getInstance().getJIDofUserID(formatPhoneNumber));
					
					if (user != null) {
						
						user.setType(User.UserType.others);
						
						// The rename and the listener call happen only when the user has a
						// non-empty JID.
						if(user.getType() != null && user.getType().equals(User.UserType.others) && !StringHelper.isNull(user.getUserJID())) {
							
							String number = XMPPClientConnection.getInstance().getUserIDfromJID(user.getUserJID());
							user.setName(number);							
							ContactChangeListener contactChangeListener = RetrieveContact.getInstance().getContactChangeListener();
							
							if(contactChangeListener != null)
								contactChangeListener.onContactUpdate(contact.getId());
							
						}
						
						// The user joins the batch even without a JID, so its type change is still
						// saved.
						deletedUsers.add(user);
						
					}  
					
				}
			}

			if (!deletedUsers.isEmpty())
				UserRepository.getInstance().updateAllUserList(deletedUsers,
						DatabaseHelper.DDLType.UPDATE);

			if (!contactIDs.isEmpty())
				ContactRepository.getInstance().deleteListContactbyContactID(
						contactIDs);

		}

	}

	/**
	 * Each entry with an id becomes a Contact whose registered flag is true when a user exists for
	 * its formatted JID. The list is saved with INSERT_UPDATE.
	 */
	private void addContactRepository(
			Collection<ContactListInfo> PhoneExistDBNotExist) {

		if (PhoneExistDBNotExist != null && !PhoneExistDBNotExist.isEmpty()) {

			List<Contact> contacts = new ArrayList<Contact>();

			for (ContactListInfo contact : PhoneExistDBNotExist) {

				if (contact != null && contact.getId() != null) {

					String formatPhoneNumber = RetrieveContact
							.getInstance()
							.getPhoneNumber(contact.getNumber());

					User user = UserRepository
							.getInstance()
							.getUserByJID(
									XMPPClientConnection
											.getInstance()
											.getJIDofUserID(formatPhoneNumber));

					contacts.add(new Contact(contact.getId(), contact.getName(),
							(user != null), formatPhoneNumber, contact
									.getType(), contact.getNumber()));
					
				}
			}

			if (!contacts.isEmpty())
				ContactRepository.getInstance().updateAllContactList(contacts,
						DatabaseHelper.DDLType.INSERT_UPDATE);

			// Receives the whole collection, including entries skipped above for a null id. The
			// language is the first two characters of the default locale, e.g. "en_US" gives "en".
			FindFriends.getInstance().findFriendRespond(
					ContextUtils.getContext(), PhoneExistDBNotExist,
					Locale.getDefault().toString().substring(0, 2));

		}
	}

	private void updateContactRegistered(
			Collection<String> differentFromTableUsers) {

		// Null or empty input does nothing, so no repository call is made.
		if (differentFromTableUsers != null
				&& !differentFromTableUsers.isEmpty()) {

			ContactRepository.getInstance().updateContactToRegistered(
					differentFromTableUsers);

		}

	}

	
	/**
	 * Every failure below is logged, and null is returned either way, so the caller's Boolean
	 * result is null on success and on failure.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			logger.info("[SyncContact] Contact Change Service is Running");

			// get the phone book contact and db saved contact
			Collection<ContactListInfo> phoneBooks = RetrieveContact.getInstance().getContactFromPhoneBook();
			Collection<ContactListInfo> contactDB = ContactRepository.getInstance().getContactComparatorList();
	
			// find intersection contact/phone contacts
			Collection<ContactListInfo> similar = new HashSet<ContactListInfo>(phoneBooks);
		
			// difference is the contacts that are different in either one of
			// the sets
			Collection<ContactListInfo> different = new HashSet<ContactListInfo>();
			different.addAll(phoneBooks);
			different.addAll(contactDB);
		
			// get the different contact and db contact
			similar.retainAll(contactDB);
			// Example: phone {A,B} and db {B,C} give similar {B} and different {A,C}. The two sets
			// below then become {C} (db only) and {A} (phone only).
			different.removeAll(similar);

			/*
			 * contacts that exist in db but no longer in the phonebook,
			 * to be removed from contactDB
			 */		
			Collection<ContactListInfo> DBExistPhoneNotExist = new HashSet<ContactListInfo>();
			DBExistPhoneNotExist.addAll(contactDB);
			// Equivalent to contactDB minus the phone book, because different holds only elements
			// that are not in both.
			DBExistPhoneNotExist.retainAll(different);

			/*
			 * compare the contact from phone and db, that is not exist in db and
			 * add all this data to contactDB
			 */
			Collection<ContactListInfo> PhoneExistDBNotExist = new HashSet<ContactListInfo>();
			PhoneExistDBNotExist.addAll(phoneBooks);
			PhoneExistDBNotExist.retainAll(different);

			/* remove the data from contactDB */
			deleteContactRepository(DBExistPhoneNotExist);

			/* add all this data to contactDB */
			addContactRepository(PhoneExistDBNotExist);

			/*
			 * mark contacts as registered for registered users not yet flagged in contactDB
			 */
			recheckRegisteredUser();
			
		} catch (Exception e) {
			logger.error("Exception in syncing contact", e);
		}
		return null;
	}

	/**
	 * Example: user table registered {111,222} and contact table registered {111} give {222},
	 * which is then flagged. Numbers must match as exact strings.
	 */
	private void recheckRegisteredUser() {

		Collection<String> contactDBRegister = ContactRepository.getInstance()
				.getRegisteredPhoneNumber();

		Collection<String> userRegister = UserRepository.getInstance()
				.getRegisteredUser();

		Collection<String> differentFromUser = new HashSet<String>();
		differentFromUser.addAll(userRegister);
		differentFromUser.removeAll(contactDBRegister);

		updateContactRegistered(differentFromUser);
		
	}
}
