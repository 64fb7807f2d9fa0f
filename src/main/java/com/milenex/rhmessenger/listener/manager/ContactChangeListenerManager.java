/*
 * Collects contact-change events from two producers, RetrieveContact and CheckFriendUtils, and
 * forwards them to one weakly held ContactChangeListener. The singleton hooks itself into both
 * producers when created and again whenever a new target is set. If the target is unset or has
 * been collected, both processing-status and contact-update events are discarded.
 */
package com.milenex.rhmessenger.listener.manager;

import com.milenex.inphochat.listener.ContactChangeListener;
import com.milenex.inphochat.utils.CheckFriendUtils;
import com.milenex.inphochat.utils.RetrieveContact;

import java.lang.ref.WeakReference;

public class ContactChangeListenerManager implements ContactChangeListener {

	private final static ContactChangeListenerManager instance = new ContactChangeListenerManager();
	public WeakReference<ContactChangeListener> contactChangeRef;

	private ContactChangeListenerManager() {
		RetrieveContact.getInstance().setContactChangeListener(this);
		CheckFriendUtils.getInstance().setContactChangeListener(this);
	}

	public static ContactChangeListenerManager getInstance() {
		return instance;
	}

	public void setCurrentImplementation(ContactChangeListener onContactChangeListener) {
		RetrieveContact.getInstance().setContactChangeListener(this);
		CheckFriendUtils.getInstance().setContactChangeListener(this);
		contactChangeRef = new WeakReference<ContactChangeListener>(onContactChangeListener);
	}

	public ContactChangeListener getCurrentActiveContactChangeListener() {
		if (contactChangeRef != null && contactChangeRef.get() != null)
			return contactChangeRef.get();
		return null;
	}

	@Override
	public void onContactChangeStatus(Boolean isProccessing) {
		// The Boolean is passed on boxed, so a null status reaches the target as null and is not
		// unboxed here.
		ContactChangeListener temp = getCurrentActiveContactChangeListener();
		if (temp != null)
			temp.onContactChangeStatus(isProccessing);
	}

	@Override
	public void onContactUpdate(Integer contactID) {
		// The contact ID is also passed on as a boxed Integer without any check.
		ContactChangeListener temp = getCurrentActiveContactChangeListener();
		if (temp != null)
			temp.onContactUpdate(contactID);
	}
}
