/*
 * Shows the markable entity types for listType, which defaults to MY_FAVORITES, and keeps them
 * current by reloading on resume and on each "BROADCAST_ENTITY_ITEM_FAVORITED" broadcast while
 * resumed. Tapping a row builds a query and a meglink for that entity type and pushes a favorites
 * list fragment onto the back stack. The options menu either exports favorites through
 * ExportFavoritesXml or opens the scanner, whose scanned text is handed to
 * ImportFavoritesXmlScannerTask. setListType should be called before the fragment is created,
 * because onCreate and onCreateView already read listType for the first list and the title.
 */
package com.meldavo.favorites;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.ScannerActivity;
import com.meldavo.utils.MeglinkUtils;

import java.util.List;

public class FavoritesListViewFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private FavoritesListViewAdapter adapter;
	private int listLayout = R.layout.favorites_list_view_fragment;
	private DatabaseEntityHelper.DatabaseEntityAliases listType = DatabaseEntityHelper.DatabaseEntityAliases.MY_FAVORITES;

	private BroadcastReceiver favoritesBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The receiver is registered only for this action, so this check passes for every
			// delivered intent.
			if (intent.getAction().equals("BROADCAST_ENTITY_ITEM_FAVORITED")) {
				adapter.replaceEntityList(getEntityList());
			}
		}
	};

	/*
	 * LIFECYCLE
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter is made once per fragment instance, so it outlives view re-creation;
		// onCreateView attaches the same adapter again.
		adapter = new FavoritesListViewAdapter(getActivity(), getEntityList());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(listLayout, container, false);

		getActivity().setTitle(MeglinkUtils.getTitleForEntity(listType, null));

		ListView listView = (ListView) rootView.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setItemsCanFocus(true);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The receiver is off while the fragment is paused, so this reload picks up favorites
		// changed elsewhere in the meantime.
		adapter.replaceEntityList(getEntityList());

		registerFavoritesReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with the registration in onResume, so broadcasts reach the adapter only while the
		// fragment is resumed.
		unregisterFavoritesReceiver();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Entity entity = adapter.getItem(position);
		String query = EntityUtils.getListQuery(getActivity(), entity.getDatabaseEntityAlias(), listType);

		String meglink = "meglink://favorites/" + entity.getDatabaseEntityAlias().name();
		FavoritesFilterItem.FavoritesFilterType filterType = FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY;

		// Gives a breadcrumb title in the form "<list type title> / <entity title>".
		final String FRAGMENT_TITLE = MeglinkUtils.getTitleForEntity(listType, null)
				.concat(" / ")
				.concat(MeglinkUtils
						.getTitleForEntity(entity.getDatabaseEntityAlias(), null));

		BaseFragment f = ListViewFragmentFactory.getFavoritesListFragment(getActivity(),
				entity.getDatabaseEntityAlias(), query, false, meglink, filterType, listType);
		f.setTitle(FRAGMENT_TITLE);

		FragmentLauncher.replaceFragmentToBackStack(getActivity(), f, meglink);
	}

	/*
	 * OPTIONS MENU
	 */

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.add(0, R.id.favorites_export_email, 0, LocalizationManager.getString("export_text"));
		menu.add(0, R.id.km_favorites_import, 1, LocalizationManager.getString("import_dialog_title"));
	}

	/**
	 * Request code sent with the scanner intent.
	 */
	private final int SCANNER_RESULT = 1;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isActionPerformed = false;

		if (item.getItemId() == R.id.favorites_export_email) {
			ExportFavoritesXml exportFavoritesXml = new ExportFavoritesXml(getActivity());
			exportFavoritesXml.generateAndSendXml();
			isActionPerformed = true;
		} else if (item.getItemId() == R.id.km_favorites_import) {

			Intent qrCodeIntent = new Intent(getActivity(), ScannerActivity.class);
			startActivityForResult(qrCodeIntent, SCANNER_RESULT);
		}

		// Only the export branch reports the item as handled; the import branch and unknown items
		// return false.
		return isActionPerformed;
	}

	/*
	 * SCANNER RESULT
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful scan starts the import. The scanned string, read from extra
		// "scanner_result_key", is the task's single parameter.
		if (resultCode == Activity.RESULT_OK) {

			ImportFavoritesXmlScannerTask scannerTask = new ImportFavoritesXmlScannerTask(getActivity());
			scannerTask.execute(new String[] { data.getStringExtra("scanner_result_key") });
		}
	}

	/*
	 * HELPER METHODS
	 */

	public void registerFavoritesReceiver() {
		getActivity().registerReceiver(favoritesBroadcastReceiver,
				new IntentFilter("BROADCAST_ENTITY_ITEM_FAVORITED"));
	}

	public void unregisterFavoritesReceiver() {
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
		// the exception is caught and logged so onPause keeps going.
		try {
			if (favoritesBroadcastReceiver != null) {
				getActivity().unregisterReceiver(favoritesBroadcastReceiver);
			}
		} catch (Exception e) {
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}

	public void setListType(DatabaseEntityHelper.DatabaseEntityAliases listType) {
		this.listType = listType;
	}

	/**
	 * Called in onCreate, in onResume and on every favorite broadcast, each time reloading from
	 * EntityUtils for the current listType.
	 */
	private List<Entity> getEntityList() {
		return EntityUtils.getMarkableEntitiesKM(getActivity(), listType);
	}
}
