/*
 * Shows a contact screen: localized texts, two phone numbers and three buttons, with every tap
 * handled by this fragment's single onClick. onCreateView inflates the layout, sets labels from
 * LocalizationManager keys and registers the fragment as click listener on five views. onClick
 * tells those views apart by id, logs the tap with both analytics calls, and then starts a dialer,
 * an email composer, an in-app link or a contact-insert intent. The fragment declares no fields,
 * so nothing is shared between calls beyond what BaseFragment holds.
 */
package com.meldavo.fragments;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The annotation only tells lint to check the API calls here against that level instead of the
 * minimum SDK; it adds no runtime version check.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContactMEGFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to the screen logs another view, while the open event
		// in onCreateView fires only when the view is inflated again.
		LoggingUtils.logViewInGA("Contact MEG screen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		LoggingUtils.logInAnalytics("contact_meg_opened|");
		final View view = inflater.inflate(R.layout.contact_meg_fragment_layout, container, false);

		
		// The cast assumes the layout declares this id as a MegTextView; a missing id gives null
		// and setText then throws.
		final MegTextView txtVwContactMEGText = (MegTextView) view.findViewById(R.id.txtVwContactPageText);
		txtVwContactMEGText.setText(LocalizationManager.getString("meg_contact_page_text"));
		

		final Button btnContactMEGContact = (Button) view.findViewById(R.id.btnContactPageContactUs);
		btnContactMEGContact.setText(LocalizationManager.getString("meg_contact_page_contact"));
		// All five clickable views share this fragment as their listener, so a view whose id has
		// no branch in onClick does nothing when tapped.
		btnContactMEGContact.setOnClickListener(this);

		final Button btnVisitWebsite = (Button) view.findViewById(R.id.btnContactPageVisitWebSite);
		btnVisitWebsite.setText(LocalizationManager.getString("meg_contact_page_visit"));
		btnVisitWebsite.setOnClickListener(this);

		Button footer = (Button) view.findViewById(R.id.meg_save_to_contacts);
		footer.setText(LocalizationManager.getString("meg_contact_page_contacts"));
		footer.setOnClickListener(this);

		final TextView txGermanPhone = (TextView) view.findViewById(R.id.meg_phone_germany);
		// Both number views are clickable, and their ids alone decide which number onClick dials.
		final TextView txUsaPhone = (TextView) view.findViewById(R.id.meg_phone_uk);
		txGermanPhone.setOnClickListener(this);
		txUsaPhone.setOnClickListener(this);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The home item is added only when EventsManager reports the home button as visible across
		// the app.
		if (EventsManager.getInstance().isHomeButtonVisibleInApp()) {
			addHomeMenuItem(menu);
		}
	}

	@Override
	public void onResume() {
		// The title is set before super.onResume, and only when the base fragment allows title
		// updates.
		if (isTitleUpdateAllowed()) {
			getActivity().setTitle(LocalizationManager.getString("menu_section_meg"));
		}
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		// Ids are checked in one chain, so an unmatched id falls through without logging or
		// starting anything.
		if (v.getId() == R.id.meg_phone_germany) {
			LoggingUtils.logInAnalytics("contact_meg_dial|");

			LoggingUtils.logEventInGA("Contact MEG", "Phone Germany", null);
			String phone = "+49 (0)30 55 50 00 0 0";
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call,
			// so no call permission is needed; spaces and parentheses are passed into the tel: uri
			// unchanged.
			getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		} else if (v.getId() == R.id.meg_phone_uk) {
			LoggingUtils.logInAnalytics("contact_meg_dial|");
			LoggingUtils.logEventInGA("Contact MEG", "Phone USA", null);
			String phone = "+49 (0)30 55 50 00 0 24";
			getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		} else if (v.getId() == R.id.btnContactPageContactUs) {
			LoggingUtils.logInAnalytics("contact_meg_email_send|");
			LoggingUtils.logEventInGA("Contact MEG", "Send email", null);
			// Passes the address to Utils.sendEmail with null for the other two arguments.
			Utils.sendEmail(getActivity(), "info@events.example", null, null);
		} else if (v.getId() == R.id.btnContactPageVisitWebSite) {
			LoggingUtils.logInAnalytics("contact_meg_website_opened|");
			LoggingUtils.logEventInGA("Contact MEG", "Open website", null);
			// getLanguage returns only the language part, so de_DE and de_AT both give "de" and
			// get the first site, while en_GB gives "en" and gets the second.
			String currentLanguageId = Locale.getDefault().getLanguage();
			FragmentLauncher.handleMeglink(getActivity(), LocalizationManager.getString("menu_section_meg"), currentLanguageId.equals("de") ? "http://www.events.example/" : "http://www.guide.example/",0, null);

		} else if (v.getId() == R.id.meg_save_to_contacts) {
			LoggingUtils.logInAnalytics("contact_meg_save_to_contacts|");
			LoggingUtils.logEventInGA("Contact MEG", "Add to contacts", null);
			addMegToContacts11AndAbove();
		}
	}

	/**
	 * Builds one ACTION_INSERT_OR_EDIT intent, which lets the user add a new contact or merge into
	 * an existing one, prefilled with a name and seven data rows: two phones, one email, two
	 * websites and two postal addresses.
	 */
	private void addMegToContacts11AndAbove() {
		final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		// With the contact item type, the intent resolves to the contacts app's insert-or-edit
		// screen.
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

		intent.putExtra(ContactsContract.Intents.Insert.NAME, "Example Events GmbH");

		ArrayList<ContentValues> data = new ArrayList<ContentValues>();

		ContentValues row = new ContentValues();
		// Every row needs its MIMETYPE so the contacts app knows which data kind the other columns
		// belong to.
		row.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		// Both numbers use TYPE_WORK, so the contact shows two work numbers.
		row.put(Phone.TYPE, Phone.TYPE_WORK);
		row.put(Phone.NUMBER, "+49 (0)30 55 50 00 0 0");
		data.add(row);

		// row gets a new object instead of being cleared, because the list holds the reference;
		// reusing one object would make every entry carry the last row's values.
		row = new ContentValues();
		row.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		row.put(Phone.TYPE, Phone.TYPE_WORK);
		row.put(Phone.NUMBER, "+49 (0)30 55 50 00 0 24");
		data.add(row);

		row = new ContentValues();
		row.put(Email.MIMETYPE, Email.CONTENT_ITEM_TYPE);
		row.put(Email.TYPE, Email.TYPE_WORK);
		row.put(Email.DATA, "info@events.example");
		data.add(row);

		row = new ContentValues();
		row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
		row.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK);
		row.put(ContactsContract.CommonDataKinds.Website.URL, "http://www.events.example/");
		data.add(row);

		row = new ContentValues();
		row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
		row.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK);
		row.put(ContactsContract.CommonDataKinds.Website.URL, "http://www.guide.example/");
		data.add(row);

		// The two address strings are only joined into FORMATTED_ADDRESS below, so each postal row
		// stores one whole line with no separate street, city or country fields.
		String address1 = "Musterstr. 1";
		String address2 = "Example Studios, 1";

		row = new ContentValues();
		row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		row.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address1 + ", 10000 Sample City, Germany");
		data.add(row);

		row = new ContentValues();
		row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		row.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address2 + ", Sample Road London AB1 2CD, UK");
		data.add(row);

		// ContentValues is Parcelable, so the whole list travels as a single extra under
		// Insert.DATA.
		intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
		getActivity().startActivity(intent);
	}

}
