/*
 * Displays a contact shared as a vCard string, passed in the "vcard" extra, and offers to save it
 * on the device. A LoadContact task parses the string with VcardParser off the UI thread and
 * flattens it into ChooseContact rows: phones, emails, notes, addresses, IM names, events, then
 * URLs. It stores the result in the shared contact and listContact fields, and its onPostExecute
 * fills in the name, photo, organization and list on the UI thread. onCreate wires the views
 * before setPreCondition, because setPreCondition uses btnAdd and starts the load. The add button
 * hands the contact field to ContactsMaker; that field stays null until parsing finishes.
 */
package com.milenex.rhmessenger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.sharingfile.contact.ContactsMaker;
import com.milenex.inphochat.sharingfile.contact.VcardParser;
import com.milenex.inphochat.sharingfile.contact.modeldata.Address;
import com.milenex.inphochat.sharingfile.contact.modeldata.Contact;
import com.milenex.inphochat.sharingfile.contact.modeldata.Email;
import com.milenex.inphochat.sharingfile.contact.modeldata.Event;
import com.milenex.inphochat.sharingfile.contact.modeldata.IM;
import com.milenex.inphochat.sharingfile.contact.modeldata.Organization;
import com.milenex.inphochat.sharingfile.contact.modeldata.Phone;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.adapter.ShareContactListAdapter;
import com.milenex.rhmessenger.data.ChooseContact;
import com.milenex.rhmessenger.fragmentactivity.RHMFragmentActivity;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.util.PhoneUtil;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.widget.RHMButton;
import com.milenex.rhmessenger.widget.RHMCircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ViewContactActivity extends RHMFragmentActivity {
	private static final Logger logger = LoggerFactory.getLogger(ViewContactActivity.class);
	/**
	 * Raw vCard text from the Intent; it feeds the parser and the photo cache key.
	 */
	private String vcardFormat;
	private LoadContact taskLoadContact;
	private ShareContactListAdapter cAdapter;
	private ListView mListView;
	private RHMButton btnAdd;
	/**
	 * Rebuilt on each LoadContact run; filled on the background thread and handed to the adapter
	 * in onPostExecute.
	 */
	private List<ChooseContact> listContact;
	private RHMCircleImageView contactImg;
	private TextView contactName;
	private TextView contactCompany;
	private Contact contact;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getInstance().getCurrentTheme());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_shared_contact_viewer);
		findViewUIId();
		setPreCondition();
		createListener();
	}

	@Override
	public void findViewUIId() {
		super.findViewUIId();
		contactImg = (RHMCircleImageView) findViewById(R.id.contact_img);
		contactName = (TextView) findViewById(R.id.contact_name);
		contactCompany = (TextView) findViewById(R.id.contact_company);
		mListView = (ListView) findViewById(R.id.list_status);
		btnAdd = (RHMButton) findViewById(R.id.btnAdd);
	}

	public void setPreCondition() {
		intent = getIntent();
		vcardFormat = intent.getStringExtra("vcard");
		super.initiateActionBar(R.string.action_title_contact_info, 0, null, null);
		btnAdd.setVisibility(View.VISIBLE);
		loadData();
	}

	public void loadData() {
		// A new task is always created before execution. A task that is still RUNNING blocks a new
		// load, so a second call during parsing does nothing.
		if (taskLoadContact == null) {
			taskLoadContact = new LoadContact();
		}
		if (taskLoadContact.getStatus() == AsyncTask.Status.PENDING
				|| taskLoadContact.getStatus() == AsyncTask.Status.FINISHED) {
			taskLoadContact = new LoadContact();
			// vcardFormat is the single parameter; it arrives as vcards[0] in doInBackground.
			AsynctaskUtils.executeAsyncTaskParallel(taskLoadContact, new String[] { vcardFormat });
		}
	}

	public void setContactListItem(List<ChooseContact> listItem) {
		// A null list leaves any adapter already on the ListView in place.
		if (listItem != null) {
			cAdapter = new ShareContactListAdapter(ViewContactActivity.this, listItem, false);
			mListView.setAdapter(cAdapter);
		}
	}

	public void createListener() {
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactsMaker.getInstance().createContact(contact, ViewContactActivity.this);
			}
		});
	}
	
	/**
	 * Any exception, such as a null contact, is logged and the name view is left unchanged.
	 */
	public void setDisplayName(Contact contact) {
		try {
			contactName.setText(contact.getDisplayName());
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception in display name", e);
		}
	}

	/**
	 * Each non-empty URL becomes a row whose text and tag are the same string. An NPE is logged
	 * and keeps the rows already added.
	 */
	private void addURL(Contact contact) {
		try {
			if (contact.getUrl().size() > 0) {
				for (int i = 0; i < contact.getUrl().size(); i++) {
					if (contact.getUrl().get(i).length() > 0) {
						listContact.add(new ChooseContact(true, "URL", contact.getUrl().get(i),
								R.drawable.ic_organization, contact.getUrl().get(i)));
					}
				}
			}
		} catch (NullPointerException npe) {
			LoggerUtils.getInstance().writeLogInfo(logger, "Null Pointer in URL", npe);
		}
	}

	private void setOrganization(Contact contact) {
		try {
			Organization org = contact.getOrganization();
			// The company line is shown only for non-empty text; an NPE hides it with INVISIBLE so
			// it still takes up layout space.
			if (org != null && org.getOrganization().length() > 0) {
				contactCompany.setText(org.getOrganization());
				contactCompany.setVisibility(View.VISIBLE);
			}

		} catch (NullPointerException npe) {
			LoggerUtils.getInstance().writeLogInfo(logger, "Null Pointer in Organization");
			contactCompany.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Events are listed by date text only; empty dates are skipped.
	 */
	private void addEvents(Contact contact) {
		try {
			for (Event event : contact.getEvents()) {
				if (event.getDate().length() > 0) {
					listContact.add(new ChooseContact(true, "Events", event.getDate(), R.drawable.ic_events, event
							.getDate()));
				}
			}
		} catch (NullPointerException npe) {
			LoggerUtils.getInstance().writeLogInfo(logger, "Null Pointer in Events", npe);
		}
	}

	private void addIMAddress(Contact contact) {
		try {
			for (IM im : contact.getImAddresses()) {
				if (im.getName().length() > 0) {
					listContact.add(new ChooseContact(true, "IM", im.getName(), R.drawable.ic_im, im.getName()));
				}
			}
		} catch (NullPointerException npe) {
			LoggerUtils.getInstance().writeLogInfo(logger, "Null Pointer in IM", npe);
		}
	}

	/**
	 * Each address becomes one multi-line row listing its non-null fields in a fixed order. For
	 * example, city "Rome" and country "Italy" give "City : Rome\nCountry : Italy\n". An address
	 * with every field null adds no row; an empty but non-null field still adds its label.
	 */
	private void addAddress(Contact contact) {
		try {
			for (Address address : contact.getAddresses()) {
				String addressInfo = "";

				if (address.getCity() != null) {
					addressInfo += "City : " + address.getCity();
					addressInfo += "\n";
				}

				if (address.getCountry() != null) {
					addressInfo += "Country : " + address.getCountry();
					addressInfo += "\n";
				}

				if (address.getPoBox() != null) {
					addressInfo += "PoBox : " + address.getPoBox();
					addressInfo += "\n";
				}

				if (address.getPostalCode() != null) {
					addressInfo += "PostalCode " + address.getPostalCode();
					addressInfo += "\n";
				}

				if (address.getRegion() != null) {
					addressInfo += "Region : " + address.getRegion();
					addressInfo += "\n";
				}

				if (address.getStreet() != null) {
					addressInfo += "Street : " + address.getStreet();
					addressInfo += "\n";
				}

				// The tag joins the same fields without labels or separators, so the example above
				// gives "RomeItaly".
				String tag = getTagAddres(address);

				if (addressInfo.length() > 0) {
					listContact.add(new ChooseContact(true, "Address", addressInfo, R.drawable.ic_organization, tag));
				}
			}

		} catch (NullPointerException npe) {
			LoggerUtils.getInstance().writeLogInfo(logger, "Null Pointer in Address", npe);
		}
	}

	/**
	 * Returns "" when all six fields are null.
	 */
	public String getTagAddres(Address item) {
		String tag = "";
		if (item.getCity() != null) {
			tag += item.getCity();
		}

		if (item.getCountry() != null) {
			tag += item.getCountry();
		}

		if (item.getPoBox() != null) {
			tag += item.getPoBox();
		}

		if (item.getPostalCode() != null) {
			tag += item.getPostalCode();
		}

		if (item.getRegion() != null) {
			tag += item.getRegion();
		}

		if (item.getStreet() != null) {
			tag += item.getStreet();
		}
		return tag;
	}

	private void addNotes(Contact contact) {
		try {
			// Unlike the other sections, a null notes list is checked here instead of being caught
			// as an NPE.
			if (contact.getNotes() != null && contact.getNotes().size() > 0) {
				for (int i = 0; i < contact.getNotes().size(); i++) {
					if (contact.getNotes().get(i).length() > 0) {
						listContact.add(new ChooseContact(true, "Notes", contact.getNotes().get(i),
								R.drawable.ic_organization, contact.getNotes().get(i)));
					}
				}
			}
		} catch (NullPointerException npe) {
			LoggerUtils.getInstance().writeLogInfo(logger, "Null Pointer in Notes", npe);
		}
	}

	private void addEmail(Contact contact) {
		try {
			for (Email email : contact.getEmail()) {
				if (email.getAddress().length() > 0) {
					listContact.add(new ChooseContact(true, "Email", email.getAddress(), R.drawable.ic_email, email
							.getAddress()));
				}
			}
		} catch (NullPointerException npe) {
			LoggerUtils.getInstance().writeLogInfo(logger, "Null Pointer in Email", npe);
		}
	}

	private void addPhone(Contact contact) {
		try {
			for (Phone phone : contact.getPhone()) {
				if (phone.getNumber().length() > 0) {
					// The row label comes from PhoneUtil for the phone's type; empty numbers are
					// skipped.
					listContact.add(new ChooseContact(true, PhoneUtil.getInstance().getPhoneStatus(phone.getType()),
							phone.getNumber(), R.drawable.ic_phone, phone.getNumber()));
				}
			}
		} catch (NullPointerException npe) {
			LoggerUtils.getInstance().writeLogInfo(logger, "Null Pointer in Phone", npe);
		}
	}

	/**
	 * The cache key pairs the display name with the hash of the whole vCard string. Two contacts
	 * with the same name but different cards therefore get separate entries; String.valueOf turns
	 * a null vCard into "null" before hashing.
	 */
	private void setPhoto(Contact contact) {
		Bitmap bitmap = null;
		try {
			if (contact.getPhotoview() != null) {
				String cacheKey = contact.getDisplayName() + "_" + String.valueOf(vcardFormat).hashCode();
				bitmap = BitmapCache.getInstance().getBitmapFromMemCache(cacheKey);
				if (bitmap == null) {
					// On a cache miss the photo data is decoded through BitmapLoader and stored
					// under the key for later views.
					bitmap = BitmapLoader.loadBitmap(contact.getPhotoview(), 100, 100, true);
					BitmapCache.getInstance().addBitmapToMemoryCache(cacheKey, bitmap);
				} else {
					bitmap = BitmapCache.getInstance().getBitmapFromMemCache(cacheKey);
				}
			}
			// With no photo, or a decode that yields null, the default single-contact image is
			// shown; an NPE also falls back to it.
			if (bitmap == null) {
				contactImg.setImageDrawable(DefaultDrawable.getInstance().getSingleImage());
			} else {
				contactImg.setImageBitmap(bitmap);
			}
		} catch (NullPointerException npe) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in Contact Photo", npe);
			contactImg.setImageDrawable(DefaultDrawable.getInstance().getSingleImage());
		}
	}

	private class LoadContact extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... vcards) {
			try {
				// Sections are added in this order, which is the row order on screen. Each add
				// method catches its own NullPointerException, so a missing section does not stop
				// the rest.
				contact = VcardParser.getInstance().createContact(vcards[0]);
				if (contact != null) {
					listContact = new ArrayList<ChooseContact>();
					addPhone(contact);
					addEmail(contact);
					addNotes(contact);
					addAddress(contact);
					addIMAddress(contact);
					addEvents(contact);
					addURL(contact);
				} else {
					// false, from a null parse result or any caught exception, makes onPostExecute
					// leave the views as they are.
					return false;
				}
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger, "Exception in populating contact", e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Views are touched only here, on the UI thread, after the fields have been filled in
			// the background.
			if (result) {
				setDisplayName(contact);
				setPhoto(contact);
				setOrganization(contact);
				setContactListItem(listContact);
			}
		}
	}
}
