/*
 * Shows one list row holding a button for each configured entity column whose value in the
 * cursor's first row is non-empty, and opens the link stored in that column when its button is
 * tapped. getView copies the first cursor row into contentValues, filters entityColumnTitles into
 * columnsWithValues, then rebuilds the LinearLayout by calling addButtonToSection for each kept
 * column. Each button carries its column name as its tag, and onClick reads it back to choose the
 * link and analytics label from the same contentValues snapshot. setEntityColumnsForButtonsSection
 * must be called before the row is drawn; with the default empty list no buttons appear.
 */
package com.meldavo.detailview.sections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;

/**
 * This adapter shows the given entity columns of the Detail View as a section of buttons, one for each column that
 * has a value.
 * 
 * Clicking a SURVEY_LINK, QUESTION_LINK, VOTING_LINK or DOCUMENTS button opens the link stored in that column.
 * 
 */
public class ButtonsAdapter extends MegCursorAdapter implements OnClickListener {

	private Context context;
	private int layout;
	private ArrayList<String> entityColumnTitles = new ArrayList<String>();
	/**
	 * Snapshot of the cursor's first row, rebuilt on each getView; onClick returns early while it
	 * is still null, that is before the first bind.
	 */
	private ContentValues contentValues;
	/**
	 * The entries of entityColumnTitles, kept in their order, whose values are non-empty;
	 * addButtonToSection reads its size to find the last button.
	 */
	private ArrayList<String> columnsWithValues = new ArrayList<String>();

	public ButtonsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		this.layout = layout;
	}

	/**
	 * Stores the caller's list reference rather than a copy, so later changes to that list take
	 * effect on the next getView.
	 */
	public void setEntityColumnsForButtonsSection(ArrayList<String> entityColumnTitles) {
		this.entityColumnTitles = entityColumnTitles;

	}

	@Override
	public int getCount() {
		Cursor cursor = getCursor();
		if (cursor != null && cursor.getCount() > 0) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(layout, null);
			viewHolder = new ViewHolderItem();
			viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.button_section_layout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		Cursor cursor = getCursor();
		// moveToFirst positions the cursor for the copy below; if any check fails, a recycled view
		// keeps the buttons from its previous bind.
		if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && cursor.moveToFirst()) {

			contentValues = new ContentValues();
			DatabaseUtils.copyCursorToContentValues(cursor, contentValues);

			// Cleared before refilling so repeated getView calls do not accumulate duplicate
			// columns.
			columnsWithValues.clear();
			for (String entityColumn : entityColumnTitles) {
				if (valueExistsForColumn(entityColumn)) {
					columnsWithValues.add(entityColumn);
				}
			}
			// A recycled convertView still holds the buttons of its previous bind, so they are
			// removed before new ones are added.
			viewHolder.linearLayout.removeAllViews();
			for (int i = 0; i < columnsWithValues.size(); i++) {
				String entityColumn = columnsWithValues.get(i);
				addButtonToSection(i, entityColumn, viewHolder.linearLayout);
			}

		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		String viewTag = (String) v.getTag();
		if (viewTag == null || contentValues == null) {
			return;
		}
		String meglink = null;
		String loggingString = null;
		// Tags are compared case-insensitively; a tag matching none of the four columns leaves
		// meglink and loggingString null, and they are passed on unchanged.
		if (viewTag.equalsIgnoreCase(EntityColumns.SURVEY_LINK)) {
			meglink = contentValues.getAsString(EntityColumns.SURVEY_LINK);
			loggingString = "opened_survey_page";
		} else if (viewTag.equalsIgnoreCase(EntityColumns.VOTING_LINK)) {
			meglink = contentValues.getAsString(EntityColumns.VOTING_LINK);
			loggingString = "opened_live_voting_page";
		} else if (viewTag.equalsIgnoreCase(EntityColumns.QUESTION_LINK)) {
			meglink = contentValues.getAsString(EntityColumns.QUESTION_LINK);
			loggingString = "opened_ask_question_page";
		} else if (viewTag.equalsIgnoreCase(EntityColumns.DOCUMENTS)) {
			meglink = contentValues.getAsString(EntityColumns.DOCUMENTS);
			loggingString = "opened_eposter_page";
		}
		handleMeglink(meglink, loggingString);

	}

	private void handleMeglink(String meglink, String loggingString) {
		// The analytics entry is the label, a pipe and the link, for example opened_survey_page
		// followed by a pipe and the stored survey URL.
		LoggingUtils.logInAnalytics(String.format(loggingString + "|%s", meglink));
		// The cast requires the context given to the constructor to be a FragmentActivity.
		FragmentLauncher.handleMeglink((FragmentActivity) context, "", meglink, 0, null);
	}

	/**
	 * Returns true only for a non-null, non-empty string; it returns false while contentValues has
	 * not been built yet.
	 */
	private boolean valueExistsForColumn(String entityColumn) {
		String columnString = null;
		if (contentValues != null) {
			columnString = contentValues.getAsString(entityColumn);
			if (!TextUtils.isEmpty(columnString)) {
				return true;
			}
		}
		return false;
	}

	private void addButtonToSection(int positionInList, String entityColumn, LinearLayout layout) {

		// The height is converted from 48dp, while the margins below are raw pixels.
		int buttonHeight = Utils.dpToPx(48, context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
		// The last button gets a 40px bottom margin to close the section. With three buttons,
		// positions 0 and 1 get 5 and position 2 gets 40. A single button is also the last one.
		if ((positionInList == columnsWithValues.size() - 1) || columnsWithValues.size() == 1) {
			params.setMargins(40, 5, 40, 40);
		} else {
			params.setMargins(40, 5, 40, 5);
		}

		Button button = new Button(context);
		button.setLayoutParams(params);
		button.setGravity(Gravity.CENTER);
		button.setTag(entityColumn);
		button.setText(getButtonTextForEntityColumn(entityColumn));

		// With shading on, the alpha comes from the button's position so that neighbouring buttons
		// differ; otherwise 255 makes the background fully opaque.
		final int animationAlphaValue = CurrentEventConfigurationProvider.isSectionHeaderShadingEnabled() ? ColorUtils.getGroupBackgroundAlpha(positionInList, 0) : 255;
		button.setBackgroundDrawable(ColorUtils.getGroupBackground(animationAlphaValue));
		// The text colour is chosen to contrast with the event's primary colour.
		button.setTextColor(ColorUtils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColorString()));

		button.setOnClickListener(this);

		layout.addView(button);

	}

	/**
	 * Two columns use fixed localization keys; every other column uses its own name as the key.
	 */
	private String getButtonTextForEntityColumn(String entityColumn) {
		return (entityColumn.equalsIgnoreCase(EntityColumns.QUESTION_LINK)) ? LocalizationManager.getString("ask_a_question") : ((entityColumn
				.equalsIgnoreCase(EntityColumns.DOCUMENTS) ? LocalizationManager.getString("E poster") : LocalizationManager.getString(entityColumn)));
	}

	static class ViewHolderItem {
		LinearLayout linearLayout;
	}
}
