package com.meldavo.licenses;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.main.BaseFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LicenseFragment extends BaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.license_fragment_layout, container, false);
		
		try {
			// Any exception from reading or parsing skips the text setup and is caught below.
			List<LicenseItem> licenseItems = LicenseFragment.parseLicenseItems(LicenseFragment.readJsonFromRaw(getActivity(), R.raw.licenses));
			StringBuilder sbBuilder = new StringBuilder();
			sbBuilder.append(""); 
			for (LicenseItem item: licenseItems) {
				
				sbBuilder.append(item.getTitle());
				sbBuilder.append("\n\n");
				sbBuilder.append("Copyright (C) ").append(item.getCopyright());
				sbBuilder.append("\n\n");
				sbBuilder.append(item.getText());
				sbBuilder.append("\n\n\n\n");
			}
			
			TextView licenseText = (TextView)view.findViewById(R.id.license_text);
			licenseText.setText(sbBuilder.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
        // Runs even when parsing fails, so the options menu is recreated for this screen either
        // way.
        getActivity().supportInvalidateOptionsMenu();  
		return view;
	}

	@Override
	public void onResume() {
		// The title is set only when the base fragment allows it.
		if (isTitleUpdateAllowed()) {
			getActivity().setTitle("Licenses");
		}
		super.onResume();
	}
	
	public static String readJsonFromRaw(Context context, int raw) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {

			InputStream inputStream = context.getResources().openRawResource(raw);
			int i;
			// Reads one byte at a time until read returns -1 at the end of the stream.
			i = inputStream.read();
			while (i != -1) {
				byteArrayOutputStream.write(i);
				i = inputStream.read();
			}
			inputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Decodes the bytes with the platform default charset; after an IOException it returns
		// whatever was read before the failure.
		return byteArrayOutputStream.toString();
	}
	
	public static ArrayList<LicenseItem> parseLicenseItems(String jString) throws Exception {
		ArrayList<LicenseItem> list = new ArrayList<LicenseItem>();
		// Empty or null input gives an empty list instead of throwing.
		if (!TextUtils.isEmpty(jString)) {

			JSONObject object = new JSONObject(jString);
			JSONArray licences = object.getJSONArray("licences");
			JSONArray licencesItems = new JSONArray();
			// Starts at index 1, so the first element of the array never becomes an item; an array
			// of 4 entries yields 3 items.
			for (int i = 1; i < licences.length(); i++) {
				licencesItems.put(licences.get(i));
			}

			for (int j = 0; j < licencesItems.length(); j++) {
				// getJSONObject and getString throw if an entry is not an object or lacks any of
				// the three keys, which ends the whole parse.
				JSONObject menuItemObject = licencesItems.getJSONObject(j);

				String title = menuItemObject.getString("title");
				String copyright = menuItemObject.getString("copyright");
				String text = menuItemObject.getString("text");
				LicenseItem menuItem = new LicenseItem(title, copyright, text);
				list.add(menuItem);
			}

		}
		return list;
	}
	
}
