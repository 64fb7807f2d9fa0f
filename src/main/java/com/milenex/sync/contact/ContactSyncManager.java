/*
 * Singleton front for ContactSyncedRepository that looks up, adds and deletes stored
 * synced-contact records by phone number. Repository exceptions from delete or add are logged, not
 * thrown.
 */
package com.milenex.sync.contact;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.data.ContactSyncedRepository;
import com.milenex.inphochat.modeldata.ContactSynced;

public class ContactSyncManager {

	private static final Logger logger = LoggerFactory.getLogger(ContactSyncManager.class);

	private static final ContactSyncManager instance = new ContactSyncManager();

	private ContactSyncManager() {

	}

	public static ContactSyncManager getInstance() {
		return instance;
	}

	public ContactSynced getContactSynced(String number) {
		return ContactSyncedRepository.getInstance().getContactSyncedNumber(number);
	}

	/**
	 * Failures are only logged, so the caller cannot tell whether the record was deleted.
	 */
	public void removeContactSynced(String number) {
		try {
			ContactSyncedRepository.getInstance().deleteContactSyncedByNumber(number);
		} catch (Exception e) {
			logger.error("Exception ", e);
		}
	}

	public void removeAllContact() {
		try {
			ContactSyncedRepository.getInstance().deleteAll();
		} catch (Exception e) {
			logger.error("Exception ", e);
		}
	}

	/**
	 * Returns the stored record when one exists for the number, and its name is left unchanged.
	 * Otherwise it creates and returns a new record. Returns null if the lookup or the create
	 * throws.
	 */
	public ContactSynced addContactSynced(String number, String name) {
		ContactSynced contactSynced = null;

		try {

			contactSynced = getContactSynced(number);
			if (contactSynced == null) {

				contactSynced = new ContactSynced(name, number);
				ContactSyncedRepository.getInstance().create(contactSynced);
			}

		} catch (Exception e) {
			logger.error("Exception ", e);
			contactSynced = null;
		}

		return contactSynced;
	}

}
