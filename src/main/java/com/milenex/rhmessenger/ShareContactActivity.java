package com.milenex.rhmessenger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.sharingfile.contact.ShareContact;
import com.milenex.inphochat.sharingfile.contact.VcardBuilder;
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
import com.milenex.rhmessenger.data.ChatStatus;
import com.milenex.rhmessenger.data.ChooseContact;
import com.milenex.rhmessenger.fragmentactivity.RHMFragmentActivity;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.util.PhoneUtil;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.widget.RHMCircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity for viewing contact<Br>
 * Applied to viewing of sharing contact
 *
 */
public class ShareContactActivity extends RHMFragmentActivity {
	/**
	 * Class logger; error and info output from this screen goes through LoggerUtils with it.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ShareContactActivity.class);

	private Intent intent;
	private LinearLayout mWrapper;
	private RHMCircleImageView contactImg;
	private TextView contactName, contactCompany;
	private ListView mListView;
	private ShareContactListAdapter cAdapter;
	private Contact contact = null;
	private int resultCode = 0, requestCode = 0;
	private String jid = "";
	private LoadContact taskLoadContact;
	private List<ChooseContact> listContact;
	private Boolean isBroadcast;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView, otherwise the layout
		// is inflated with the previous theme.
		setTheme(ThemeUtils.getInstance().getCurrentTheme());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_shared_contact_viewer);
		// Views must be looked up before setPreCondition, which hides mWrapper and starts the load
		// whose result fills these views.
		findViewUIId();
		setPreCondition();
		createListener();
	}

	/**
	 * Finding views <Br>
	 * Applied in findviews.
	 */
	@Override
	public void findViewUIId() {
		super.findViewUIId();
		contactImg = (RHMCircleImageView) findViewById(R.id.contact_img);
		contactName = (TextView) findViewById(R.id.contact_name);
		contactCompany = (TextView) findViewById(R.id.contact_company);
		mListView = (ListView) findViewById(R.id.list_status);

		mWrapper = (LinearLayout) findViewById(R.id.wrapper_button);
	}

	/**
	 * Setting preset data.
	 */
	public void setPreCondition() {
		intent = getIntent();
		resultCode = intent.getIntExtra("resultCode", 0);
		requestCode = intent.getIntExtra("requestCode", 0);
		// jid is the recipient of the vcard when this is not a broadcast.
		jid = intent.getStringExtra("jid");
		isBroadcast = intent.getBooleanExtra("broadcast", false);
		// May yield null; the load task then returns false and no contact data is shown.
		contact = ShareContact.getInstance().getContactData(requestCode, intent);

		super.initiateActionBar(R.string.action_title_share_contact, R.string.chatting_send, null, onDoneClick);

		loadData();

		mWrapper.setVisibility(View.GONE);
	}

	/**
	 * Populating data to asynctask<Br>
	 * Done for loading contact task.
	 */
	public void loadData() {
		// An AsyncTask instance can execute only once, so a fresh LoadContact is created for each
		// run. A task that is still RUNNING is left alone, so only one load runs at a time.
		if (taskLoadContact == null) {
			taskLoadContact = new LoadContact();
		}
		if (taskLoadContact.getStatus() == AsyncTask.Status.PENDING || taskLoadContact.getStatus() == AsyncTask.Status.FINISHED) {
			taskLoadContact = new LoadContact();
			AsynctaskUtils.executeAsyncTaskParallel(taskLoadContact);
		}
	}

	/**
	 * Setting contact adapter.<Br>
	 * Applied for setting all listcontact.
	 * 
	 * @param contactView displaying listcontact
	 */
	public void setContactListItem(List<ChooseContact> contactView) {
		if (contactView != null) {
			// Rows are kept as they come in; contactView is null only if the list was never built.
			cAdapter = new ShareContactListAdapter(ShareContactActivity.this, contactView, true);
			mListView.setAdapter(cAdapter);
		}
	}

	/**
	 * Creating listener for this activity.
	 */
	public void createListener() {

	}

	/**
	 * Click listener for done button.<Br>
	 * Drops the unticked entries and sends the contact as vcard.
	 */
	private View.OnClickListener onDoneClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing is sent until the contact rows have been loaded and shown.
			if (cAdapter == null) {
				return;
			}
			// Unticked rows are removed from the contact model before the vcard is built, so the
			// vcard holds only the ticked entries.
			for (int i = 0; i < cAdapter.getCount(); i++) {
				if (!cAdapter.getItem(i).getTick()) {
					String title = cAdapter.getItem(i).getTitle();
					String body = cAdapter.getItem(i).getBody();
					String tag = cAdapter.getItem(i).getTag();

					validate(title, body, tag);
				}
			}

			// Built after the removals above; the model is changed in place, not copied.
			String result = VcardBuilder.getInstance().createVcard(contact, ShareContactActivity.this);

			if (!isBroadcast) {
				ChatManager.getInstance().sendMessage(result, jid, ChatStatus.getInstance().getType(), null, false, null);
			} else {
				Intent intent = new Intent();
				intent.putExtra("vcard", result);
				intent.putExtra("type", "Contact");
				// In broadcast mode the caller sends the vcard, found
				// under the "vcard" and "type" extras.
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	};

	/**
	 * Back button listener method.
	 */
	@Override
	public void onBackPressed() {
		slideBack(RESULT_CANCELED);
	}

	/**
	 * Setting displayname to xml.<Br>
	 * Applied in inflating displayname from vcard.
	 * 
	 * @param contact model data of contact.
	 */
	public void setDisplayName(Contact contact) {
		try {
			contactName.setText(contact.getDisplayName());
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception in display name", e);
		}
	}

	/**
	 * Setting URL in view.
	 * 
	 * @param contact model data type contact.
	 */
	private void addURL(Contact contact) {
		try {
			if (contact.getUrl().size() > 0) {
				for (int i = 0; i < contact.getUrl().size(); i++) {
					if (contact.getUrl().get(i).length() > 0) {
						// The URL text is both the body and the tag, so validate matches URLs by
						// body text.
						listContact.add(new ChooseContact(true, "URL", contact.getUrl().get(i), R.drawable.ic_organization, contact.getUrl().get(i)));
					}
				}
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogInfo(logger, "Null Pointer in URL", e);
		}
	}

	/**
	 * setting organizatin from model to xml.
	 * 
	 * @param contact model data of contact.
	 */
	private void setOrganization(Contact contact) {
		try {
			Organization org = contact.getOrganization();
			if (org != null) {
				if (org.getOrganization().length() > 0) {
					contactCompany.setText(org.getOrganization());
					contactCompany.setVisibility(View.VISIBLE);
				}
			}
		} catch (NullPointerException e) {
			// Only a NullPointerException is caught. The company view is hidden then, while an
			// empty organization keeps the layout's visibility.
			LoggerUtils.getInstance().writeLogInfo(logger, "Null Pointer in Organization");
			contactCompany.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Setting events from vcard to xml<br>
	 * Applied for model event.
	 * 
	 * @param contact model data of contact.
	 */
	private void addEvents(Contact contact) {
		try {
			// A null list or a null date stops this section. Events added before the exception
			// stay in the list.
			for (Event item : contact.getEvents()) {
				if (item.getDate().length() > 0) {
					listContact.add(new ChooseContact(true, "Events", item.getDate(), R.drawable.ic_events, item.getDate()));
				}
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogInfo(logger, "Null Pointer in Events", e);
		}
	}

	/**
	 * Adding im adress to xml.
	 * 
	 * @param contact model data of contact.
	 */
	private void addIMAddress(Contact contact) {
		try {
			for (IM item : contact.getImAddresses()) {
				if (item.getName().length() > 0) {
					listContact.add(new ChooseContact(true, "IM", item.getName(), R.drawable.ic_im, item.getName()));
				}
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogInfo(logger, "Null Pointer in IM", e);
		}

	}

	/**
	 * Setting address to xml.
	 * 
	 * @param contact model data of contact.
	 */
	private void addAddress(Contact contact) {
		try {
			for (Address item : contact.getAddresses()) {
				// body is the labelled, line-separated text shown in the row. For city "Paris" and
				// country "France" it is "City : Paris\nCountry : France\n". The tag is
				// "ParisFrance".
				String body = "";
				if (item.getCity() != null) {
					body += "City : " + item.getCity();
					body += "\n";
				}

				if (item.getCountry() != null) {
					body += "Country : " + item.getCountry();
					body += "\n";
				}

				if (item.getPoBox() != null) {
					body += "PoBox : " + item.getPoBox();
					body += "\n";
				}

				if (item.getPostalCode() != null) {
					body += "PostalCode " + item.getPostalCode();
					body += "\n";
				}

				if (item.getRegion() != null) {
					body += "Region : " + item.getRegion();
					body += "\n";
				}

				if (item.getStreet() != null) {
					body += "Street : " + item.getStreet();
					body += "\n";
				}

				// The tag, not the body, is what validate uses to find this address again.
				String tag = getTagAddres(item);
				// An address with every field null gives no row.
				if (body.length() > 0) {
					listContact.add(new ChooseContact(true, "Address", body, R.drawable.ic_organization, tag));
				}
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogInfo(logger, "Null Pointer in Address", e);
		}
	}

	/**
	 * Getting tag Address from vcard.
	 * 
	 * @param item model of contact.
	 * @return all set address fields joined together.
	 */
	public String getTagAddres(Address item) {
		// Set fields are joined with no separator, in the same order as addAddress. validate
		// removes the first address whose tag equals this one, ignoring case.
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

	/**
	 * method for setting note data.<Br>
	 * Applied in getting note vcard.
	 * 
	 * @param contact forwarded vcard.
	 */
	private void addNotes(Contact contact) {
		try {
			// Only entries with text become rows; empty notes are skipped.
			if (contact.getNotes() != null) {
				if (contact.getNotes().size() > 0) {
					for (int i = 0; i < contact.getNotes().size(); i++) {
						if (contact.getNotes().get(i).length() > 0) {
							listContact.add(new ChooseContact(true, "Notes", contact.getNotes().get(i), R.drawable.ic_organization, contact.getNotes().get(i)));
						}
					}
				}
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogInfo(logger, "Null Pointer in Notes", e);
		}
	}

	/**
	 * Setting email address to xml.
	 * 
	 * @param contact from vcard parsing.
	 */
	private void addEmail(Contact contact) {
		try {
			for (Email item : contact.getEmail()) {
				if (item.getAddress().length() > 0) {
					listContact.add(new ChooseContact(true, "Email", item.getAddress(), R.drawable.ic_email, item.getAddress()));
				}
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogInfo(logger, "Null Pointer in Email", e);
		}
	}

	/**
	 * populating phone data to ui.
	 * 
	 * @param contact model data of contact.
	 */
	private void addPhone(Contact contact) {
		try {
			for (Phone item : contact.getPhone()) {
				if (item.getNumber().length() > 0) {
					// The row title comes from PhoneUtil for the phone type rather than a fixed
					// string.
					listContact.add(new ChooseContact(true, PhoneUtil.getInstance().getPhoneStatus(item.getType()), item.getNumber(), R.drawable.ic_phone, item.getNumber()));
				}
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogInfo(logger, "Null Pointer in Phone", e);
		}
	}

	/**
	 * Setting photo from vcard to bitmap.
	 * 
	 * @param contact model data of contact.
	 */
	private void setPhoto(Contact contact) {
		try {
			Bitmap bitmap = null;

			// Photoview is preferred over photo and is loaded at 100 x 100.
			if (contact.getPhotoview() != null) {
				// The cache is keyed by display name and photo, so contacts with the same display
				// name but different photos do not share one cached bitmap.
				String cacheKey = contact.getDisplayName() + "_" + Arrays.hashCode(contact.getPhotoview());
				if (BitmapCache.getInstance().getBitmapFromMemCache(cacheKey) == null) {
					bitmap = BitmapLoader.loadBitmap(contact.getPhotoview(), 100, 100, false);
					BitmapCache.getInstance().addBitmapToMemoryCache(cacheKey, bitmap);
				} else {
					bitmap = BitmapCache.getInstance().getBitmapFromMemCache(cacheKey);
				}
			} else if (contact.getPhoto() != null) {
				String cacheKey = contact.getDisplayName() + "_" + Arrays.hashCode(contact.getPhoto());
				if (BitmapCache.getInstance().getBitmapFromMemCache(cacheKey) == null) {
					bitmap = BitmapLoader.loadBitmap(contact.getPhoto(), this, false);
					BitmapCache.getInstance().addBitmapToMemoryCache(cacheKey, bitmap);
				} else {
					bitmap = BitmapCache.getInstance().getBitmapFromMemCache(cacheKey);
				}
			}

			// No photo, or a load that returned null, falls back to the default single image.
			if (bitmap == null) {
				contactImg.setImageDrawable(DefaultDrawable.getInstance().getSingleImage());
			} else {
				contactImg.setImageBitmap(bitmap);
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer", e);
			contactImg.setImageDrawable(DefaultDrawable.getInstance().getSingleImage());
		}
	}

	/**
	 * Removes the entry matching the title and body (or tag) from the contact.
	 * 
	 * @param title model data title from vcard.
	 * @param body message string model.
	 * @param tag tag of the entry
	 */
	public void validate(String title, String body, String tag) {
		// Titles are compared ignoring case, and only the first matching entry is removed. Each
		// loop stops right after its removal because the list is being iterated.
		if (title.equalsIgnoreCase("Phone") || isPhoneRow(title, body)) {
			for (Phone item : contact.getPhone()) {
				if (item.getNumber().equalsIgnoreCase(body)) {
					contact.getPhone().remove(item);
					break;
				}
			}
		} else if (title.equalsIgnoreCase("Email")) {
			for (Email item : contact.getEmail()) {
				if (item.getAddress().equalsIgnoreCase(body)) {
					contact.getEmail().remove(item);
					break;
				}
			}
		} else if (title.equalsIgnoreCase("Notes")) {
			for (int i = 0; i < contact.getNotes().size(); i++) {
				if (contact.getNotes().get(i).equalsIgnoreCase(body)) {
					contact.getNotes().remove(i);
					break;
				}
			}
		} else if (title.equalsIgnoreCase("Address")) {
			for (Address item : contact.getAddresses()) {
				if (tag.equalsIgnoreCase(getTagAddres(item))) {
					contact.getAddresses().remove(item);
					break;
				}
			}
		} else if (title.equalsIgnoreCase("IM")) {
			for (IM item : contact.getImAddresses()) {
				if (item.getName().equalsIgnoreCase(body)) {
					contact.getImAddresses().remove(item);
					break;
				}
			}
		} else if (title.equalsIgnoreCase("Events")) {
			for (Event item : contact.getEvents()) {
				if (item.getDate().equalsIgnoreCase(body)) {
					contact.getEvents().remove(item);
					break;
				}
			}
		} else if (title.equalsIgnoreCase("Structure Name")) {
			contact.setStructureName(null);
			contact.getStructureName().setFamilyName(null);
			contact.getStructureName().setGivenName(null);
			contact.getStructureName().setPrefix(null);
			contact.getStructureName().setSuffix(null);
		} else if (title.equalsIgnoreCase("Organization")) {
			contact.getOrganization().setOrganization(null);
		} else if (title.equalsIgnoreCase("URL")) {
			// Notes and URLs are plain strings, so they are removed by index.
			for (int i = 0; i < contact.getUrl().size(); i++) {
				if (contact.getUrl().get(i).equalsIgnoreCase(body)) {
					contact.getUrl().remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Tells whether the row title and body belong to a phone entry of the contact.
	 * 
	 * @param title row title, a phone-type label for phone rows.
	 * @param body row body, the number for phone rows.
	 * @return true if a phone of the contact has this label and number.
	 */
	private boolean isPhoneRow(String title, String body) {
		if (contact.getPhone() == null) {
			return false;
		}
		for (Phone item : contact.getPhone()) {
			if (body.equalsIgnoreCase(item.getNumber()) && title.equals(PhoneUtil.getInstance().getPhoneStatus(item.getType()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asynctask class for loading contact<Br>
	 * cretaed for loaading the details contact.
	 */
	private class LoadContact extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (contact != null) {
					// A new list on each run; the call order below sets the order of the rows.
					listContact = new ArrayList<ChooseContact>();

					addPhone(contact);
					addEmail(contact);
					addNotes(contact);
					addAddress(contact);
					addIMAddress(contact);
					addEvents(contact);
					addURL(contact);

					return true;
				}
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger, "Exception in populating contact", e);
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean loaded) {
			super.onPostExecute(loaded);
			// On false (no contact or an exception) the views keep their layout defaults.
			if (loaded) {
				setDisplayName(contact);
				setPhoto(contact);
				setOrganization(contact);
				setContactListItem(listContact);
			}
		}
	}
}
