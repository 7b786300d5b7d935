/*
 * Renders one row of up to seven action buttons for an attendee detail screen, fed by a cursor
 * whose first row describes the attendee. getCount reports that single row whenever the cursor has
 * data, and getView reads the first row into mAttendee and mContactDetail, then chooses one of two
 * button sets depending on whether that attendee is the logged-in user. Each setUp method loads an
 * icon, tints it, sets a localized label and click handler, and shows the slot or hides it when
 * the icon is missing. The connection flag is read when the row is bound, while the loop-avoidance
 * flag and meeting listener are read only when a button is clicked.
 */
package com.meldavo.detailview.sections;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;

public class NetworkingButtonsAdapter extends MegCursorAdapter {

    /**
     * Kept for inflation and drawable lookups. Several click handlers cast it to FragmentActivity,
     * so those clicks only work when the adapter is built with a FragmentActivity context.
     */
    Context context;
    int layout;

    private View.OnClickListener mNoteClickListener;
    private ContactDetail mContactDetail;
    private Attendee mAttendee;
    /**
     * Drives setEnabled on the edit, availability, LinkedIn import and message buttons at bind
     * time. It defaults to false, so those buttons stay disabled until setIsConntected(true) is
     * called and the row is bound again.
     */
    private boolean mIsConected;
    /**
     * When true, the message button pops the back stack instead of opening a new conversation
     * screen.
     */
    private boolean avoidLooping;

    /**
     * May stay null; the meeting button then does nothing when tapped.
     */
    private OnMeetingRequestListener mMeetingRequestListener;

    public NetworkingButtonsAdapter(Context context, int layout, View.OnClickListener noteClicklistener, Cursor c, String[] from,
                                    int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;

        // Gives add-to-contacts an initial value from the constructor's cursor; getView replaces
        // it on every bind from the cursor's first row.
        mContactDetail = ContactDetail.getContactDetailsForEntityFromCursor(c, DatabaseEntityAliases.ATTENDEES);
        this.mNoteClickListener = noteClicklistener;
    }

    public void setAvoidLooping(boolean avoidLooping) {
        this.avoidLooping = avoidLooping;
    }


    /**
     * Only the first cursor row is ever shown, so the count is 0 or 1. A cursor with 3 rows still
     * yields 1, and a null, closed or empty cursor yields 0, which hides the bar.
     */
    @Override
    public int getCount() {
        boolean hasValues = false;
        Cursor cursor = getCursor();
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.getCount() > 0) {
                hasValues = true;
            }
        }
        return hasValues ? 1 : 0;
    }

    /**
     * The single row has no backing item object, so callers asking for one get null.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every position reports id 0, matching the single-row model.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;

        // Views are looked up once per inflated row and cached in the tag, so recycled rows skip
        // the findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolderItem();
            if (inflater != null) {
                convertView = inflater.inflate(layout, parent, false);

                viewHolder.moreButtonsLayout = (ViewGroup) convertView.findViewById(R.id.more_buttons_layout);

                viewHolder.firstParentViewButton = (ViewGroup) convertView.findViewById(R.id.first_button);
                viewHolder.firstButtonImage = (ImageView) convertView.findViewById(R.id.first_button_image);
                viewHolder.firstButtonText = (TextView) convertView.findViewById(R.id.first_button_text);

                viewHolder.secondParentViewButton = (ViewGroup) convertView.findViewById(R.id.second_button);
                viewHolder.secondButtonImage = (ImageView) convertView.findViewById(R.id.second_button_image);
                viewHolder.secondButtonText = (TextView) convertView.findViewById(R.id.second_button_text);

                viewHolder.thirdParentViewButton = (ViewGroup) convertView.findViewById(R.id.third_button);
                viewHolder.thirdButtonImage = (ImageView) convertView.findViewById(R.id.third_button_image);
                viewHolder.thirdButtonText = (TextView) convertView.findViewById(R.id.third_button_text);

                viewHolder.forthParentViewButton = (ViewGroup) convertView.findViewById(R.id.forth_button);
                viewHolder.forthButtonImage = (ImageView) convertView.findViewById(R.id.forth_button_image);
                viewHolder.forthButtonText = (TextView) convertView.findViewById(R.id.forth_button_text);

                viewHolder.fifthParentViewButton = (ViewGroup) convertView.findViewById(R.id.fifth_button);
                viewHolder.fifthButtonImage = (ImageView) convertView.findViewById(R.id.fifth_button_image);
                viewHolder.fifthButtonText = (TextView) convertView.findViewById(R.id.fifth_button_text);

                viewHolder.sixthParentViewButton = (ViewGroup) convertView.findViewById(R.id.sixth_button);
                viewHolder.sixthButtonImage = (ImageView) convertView.findViewById(R.id.sixth_button_image);
                viewHolder.sixthButtonText = (TextView) convertView.findViewById(R.id.sixth_button_text);

                viewHolder.seventhParentViewButton = (ViewGroup) convertView.findViewById(R.id.seventh_button);
                viewHolder.seventhButtonImage = (ImageView) convertView.findViewById(R.id.seventh_button_image);
                viewHolder.seventhButtonText = (TextView) convertView.findViewById(R.id.seventh_button_text);

                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        // The attendee and contact detail are rebuilt from the first row on each bind. If the
        // cursor is null, closed or empty, the values from the previous bind are kept.
        Cursor cursor = getCursor();
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                mAttendee = Attendee.attendeeFromCursor(cursor);
                mContactDetail = ContactDetail.getContactDetailsForEntityFromCursor(cursor, DatabaseEntityAliases.ATTENDEES);
            }
        }

        // Both flags are read on every bind, so configuration changes show up the next time the
        // row is drawn.
        boolean isNetworkingMeetingsEnabled = CurrentEventConfigurationProvider.isNetworkingMeetingsEnabled();
        boolean isNetworkingMessagesEnabled = CurrentEventConfigurationProvider.isNetworkingMessagesEnabled();

        // For the logged-in attendee's own profile, the bar shows edit, availability, LinkedIn
        // import, more, note and share. Favorite, message, meeting and contacts are not set up in
        // this branch.
        if (NativeNetworkingManager.getInstance(context).isLoggedAttendee(mAttendee)) {
            // The favorite branch sets this ImageView's source with setImageDrawable, while the
            // edit button sets only its background. Clearing the source stops a recycled row from
            // drawing the star on top of the edit icon.
            viewHolder.firstButtonImage.setImageDrawable(null);
            setUpAttendeeEditButton(viewHolder.firstParentViewButton, viewHolder.firstButtonImage, viewHolder.firstButtonText);

            // The availability slot exists only when networking meetings are enabled; otherwise
            // the second slot is hidden.
            if (isNetworkingMeetingsEnabled) {
                setUpAttendeeAvailabilityButton(viewHolder.secondParentViewButton, viewHolder.secondButtonImage, viewHolder.secondButtonText);
            } else {
                viewHolder.secondParentViewButton.setVisibility(View.GONE);
            }

            setUpAttendeeImportButton(viewHolder.thirdParentViewButton, viewHolder.thirdButtonImage, viewHolder.thirdButtonText);
            setMoreButton(viewHolder.moreButtonsLayout, viewHolder.forthParentViewButton, viewHolder.forthButtonImage, viewHolder.forthButtonText);
            setUpNoteButton(viewHolder.fifthParentViewButton, viewHolder.fifthButtonImage, viewHolder.fifthButtonText);
            setUpShareButton(viewHolder.seventhParentViewButton, viewHolder.seventhButtonImage, viewHolder.seventhButtonText);

        } else {

            // With no attendee there is no uuid to check, so the first slot is left as it was from
            // any earlier bind.
            if (mAttendee != null) {
                // Favorite state is queried from FavoritesManager by the attendee's uuid on each
                // bind rather than cached.
                setUpFavoriteButton(viewHolder.firstParentViewButton, viewHolder.firstButtonImage, viewHolder.firstButtonText, FavoritesManager.getInstance(viewHolder.firstParentViewButton.getContext()).itemIsInFavorites(DatabaseEntityAliases.ATTENDEES, mAttendee.getUuid()));
            }

            // The second slot is the message button here, and it is hidden when networking
            // messages are disabled.
            if (isNetworkingMessagesEnabled) {
                setUpMessageButton(viewHolder.secondParentViewButton, viewHolder.secondButtonImage, viewHolder.secondButtonText);
            } else {
                viewHolder.secondParentViewButton.setVisibility(View.GONE);
            }

            // The meetings flag is not consulted for this slot; the meeting button shows whenever
            // its icon loads.
            setUpMeetingButton(viewHolder.thirdParentViewButton, viewHolder.thirdButtonImage, viewHolder.thirdButtonText);
            setMoreButton(viewHolder.moreButtonsLayout, viewHolder.forthParentViewButton, viewHolder.forthButtonImage, viewHolder.forthButtonText);

            setUpNoteButton(viewHolder.fifthParentViewButton, viewHolder.fifthButtonImage, viewHolder.fifthButtonText);
            setUpContactsButton(viewHolder.sixthParentViewButton, viewHolder.sixthButtonImage, viewHolder.sixthButtonText);
            setUpShareButton(viewHolder.seventhParentViewButton, viewHolder.seventhButtonImage, viewHolder.seventhButtonText);
        }

        return convertView;
    }

    /**
     * Does nothing unless both imageView and textView are present. A selected star is tinted with
     * the event's primary color and an unselected one with darker gray. The tint is applied to the
     * drawable with MULTIPLY and again on the ImageView, whose setColorFilter uses SRC_ATOP.
     * mutate() gives this drawable its own state, so tinting it does not change other drawables
     * loaded from the same resource.
     */
    private void setUpFavoriteButton(final ViewGroup parentView, final ImageView imageView, final TextView textView, boolean itemIsFavorite) {
        if (imageView != null && textView != null) {
            Drawable mDrawable;

            if (itemIsFavorite) {
                mDrawable = ContextCompat.getDrawable(this.context, R.drawable.we_star_selected);
            } else {
                mDrawable = ContextCompat.getDrawable(context, R.drawable.we_star_unselected);
            }

            if (mDrawable != null) {
                mDrawable = mDrawable.mutate();
                mDrawable.setColorFilter(new PorterDuffColorFilter(itemIsFavorite ? CurrentEventConfigurationProvider.getEventPrimaryColor() : context.getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.MULTIPLY));
            }
            imageView.setImageDrawable(mDrawable);
            imageView.setColorFilter(itemIsFavorite ? CurrentEventConfigurationProvider.getEventPrimaryColor() : context.getResources().getColor(android.R.color.darker_gray));
            textView.setText(LocalizationManager.getString("Favorites"));
            // Each call replaces the listener. onFavoriteClick calls this method again with the
            // flipped state, so the icon and the next click stay in step without a full rebind.
            parentView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onFavoriteClick(parentView, imageView, textView);
                }
            });
            parentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the listener passed to the constructor, so the host decides what a note tap does. The
     * icon is set as the ImageView background and painted solid black by SRC_IN. The slot is
     * hidden if the drawable cannot be loaded.
     */
    private void setUpNoteButton(ViewGroup parentView, ImageView imageView, TextView textView) {
        Drawable mNoteDrawable = ContextCompat.getDrawable(context, R.drawable.we_notes);
        if (mNoteDrawable != null) {
            mNoteDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            imageView.setBackground(mNoteDrawable);
            textView.setText(LocalizationManager.getString("note"));
            parentView.setOnClickListener(mNoteClickListener);
            parentView.setVisibility(View.VISIBLE);
        } else {
            parentView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the profile editor for the logged-in attendee. The button is clickable only while
     * mIsConected was true at bind time.
     */
    private void setUpAttendeeEditButton(ViewGroup parentView, ImageView imageView, TextView textView) {
        Drawable mAttendeeDrawable = ContextCompat.getDrawable(context, R.drawable.we_edit);
        if (mAttendeeDrawable != null) {
            mAttendeeDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            imageView.setBackground(mAttendeeDrawable);
            textView.setText(LocalizationManager.getString("attendee_details_button_title_edit"));
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentUtils.openEditProfileScreen((FragmentActivity) context, false, false, null);
                }
            });
            parentView.setEnabled(mIsConected);
            parentView.setVisibility(View.VISIBLE);
        } else {
            parentView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the availability screen. It is set up only when meetings are enabled and is gated by
     * mIsConected like the edit button.
     */
    private void setUpAttendeeAvailabilityButton(ViewGroup parentView, ImageView imageView, TextView textView) {
        Drawable mAttendeeDrawable = ContextCompat.getDrawable(context, R.drawable.we_availability);
        if (mAttendeeDrawable != null) {
            mAttendeeDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            imageView.setBackground(mAttendeeDrawable);
            textView.setText(LocalizationManager.getString("attendee_details_button_title_availability"));
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentUtils.openAvailabilityScreen((FragmentActivity) context, false, null);
                }
            });
            parentView.setEnabled(mIsConected);
            parentView.setVisibility(View.VISIBLE);
        } else {
            parentView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the LinkedIn login through performLinkedInImport. It is enabled only while connected
     * at bind time.
     */
    private void setUpAttendeeImportButton(ViewGroup parentView, ImageView imageView, TextView textView) {
        Drawable mAttendeeDrawable = ContextCompat.getDrawable(context, R.drawable.we_social_linkedin);
        if (mAttendeeDrawable != null) {
            mAttendeeDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            imageView.setBackground(mAttendeeDrawable);
            textView.setText(LocalizationManager.getString("import_linkedin_profile"));
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performLinkedInImport();
                }
            });
            parentView.setEnabled(mIsConected);
            parentView.setVisibility(View.VISIBLE);
        } else {
            parentView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds and sends share text for the current attendee; the slot is shown for both own and
     * other profiles.
     */
    private void setUpShareButton(ViewGroup parentView, ImageView imageView, TextView textView) {
        Drawable mShareDrawable = ContextCompat.getDrawable(context, R.drawable.we_share);
        if (mShareDrawable != null) {
            mShareDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            imageView.setBackground(mShareDrawable);
            textView.setText(LocalizationManager.getString("share"));
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareClickListener();
                }
            });
            parentView.setVisibility(View.VISIBLE);
        } else {
            parentView.setVisibility(View.GONE);
        }
    }

    /**
     * The handler reads mAttendee at click time, so it targets whichever attendee was last bound.
     * With avoidLooping set it returns to the previous screen instead of stacking another
     * conversation screen on top.
     */
    private void setUpMessageButton(ViewGroup parentView, ImageView imageView, TextView textView) {
        Drawable mShareDrawable = ContextCompat.getDrawable(context, R.drawable.we_message);
        if (mShareDrawable != null) {
            mShareDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            imageView.setBackground(mShareDrawable);
            textView.setText(LocalizationManager.getString("attendee_details_button_title_message"));
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Attendee remoteParticipant = mAttendee;
                    if (!avoidLooping) {
                        FragmentUtils.openConversationScreen((FragmentActivity) context, remoteParticipant.getUuid());

                    } else {
                        ((FragmentActivity) context).getSupportFragmentManager().popBackStack();
                    }
                }
            });
            parentView.setEnabled(mIsConected);
            parentView.setVisibility(View.VISIBLE);
        } else {
            parentView.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host to handle a meeting request for the attendee shown in this row.
     */
    public interface OnMeetingRequestListener {
        void onMeetingRequest(Attendee attendee);
    }

    /**
     * Unlike the message button, this one is never disabled by the connection flag. Taps forward
     * the currently bound attendee to the listener, if one is set.
     */
    private void setUpMeetingButton(ViewGroup parentView, ImageView imageView, TextView textView) {
        Drawable mShareDrawable = ContextCompat.getDrawable(context, R.drawable.we_meeting);
        if (mShareDrawable != null) {
            mShareDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            imageView.setBackground(mShareDrawable);
            textView.setText(LocalizationManager.getString("attendee_details_button_title_meeting"));
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMeetingRequestListener != null) {
                        mMeetingRequestListener.onMeetingRequest(mAttendee);
                    }
                }
            });
            parentView.setVisibility(View.VISIBLE);
        } else {
            parentView.setVisibility(View.GONE);
        }
    }

    /**
     * Exports the attendee's contact detail to the address book. The slot is set up only for other
     * attendees' profiles.
     */
    private void setUpContactsButton(ViewGroup parentView, ImageView imageView, TextView textView) {
        Drawable mShareDrawable = ContextCompat.getDrawable(context, R.drawable.we_add_contact);
        if (mShareDrawable != null) {
            mShareDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            imageView.setBackground(mShareDrawable);
            textView.setText(LocalizationManager.getString("contacts"));
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToContactsClickListener();
                }
            });
            parentView.setVisibility(View.VISIBLE);
        } else {
            parentView.setVisibility(View.GONE);
        }
    }

    /**
     * The handler flips only between GONE and VISIBLE. VISIBLE becomes GONE, and INVISIBLE also
     * becomes GONE because only GONE maps to VISIBLE.
     */
    private void setMoreButton(final ViewGroup moreButtons, ViewGroup parentView, ImageView imageView, TextView textView) {
        Drawable mShareDrawable = ContextCompat.getDrawable(context, R.drawable.we_more);
        if (mShareDrawable != null) {
            mShareDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            imageView.setBackground(mShareDrawable);
            textView.setText(LocalizationManager.getString("more"));
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreButtons != null) {
                        moreButtons.setVisibility(moreButtons.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                    }
                }
            });
            parentView.setVisibility(View.VISIBLE);
        } else {
            parentView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without an attendee or a current event. The event name fills the format
     * string's placeholder. With full name F, position P and company C, the text becomes base + "
     * \nF, \nP C". With no full name, only a space is appended and the position/company part is
     * dropped even if present. With company but no position, the company part starts with a space,
     * e.g. " C".
     */
    private void shareClickListener() {
        if (mAttendee != null) {
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            if (currentEvent != null) {
                ContentValues selectedEvent = currentEvent.getSelectedEvent(context);

                String shareMainText = LocalizationManager.getString("sharing_main_text_with_event_title");
                String sharedText = String.format(shareMainText, selectedEvent.getAsString(EntityColumns.NAME));
                String fullName = mAttendee.getAttendeeFullName();
                if (!TextUtils.isEmpty(fullName)) {
                    sharedText = sharedText.concat(" \n").concat(fullName);
                } else {
                    sharedText = sharedText.concat(" ");
                }

                String company = "";
                if (!TextUtils.isEmpty(mAttendee.getPosition())) {
                    company = company.concat(mAttendee.getPosition());
                }
                if (!TextUtils.isEmpty(mAttendee.getCompany())) {
                    company = company.concat(" " + mAttendee.getCompany());
                }

                // Position and company are appended only alongside a non-empty full name.
                if (!TextUtils.isEmpty(company) && !TextUtils.isEmpty(fullName)) {
                    sharedText = sharedText.concat(", \n").concat(company);
                } else {
                    sharedText = sharedText.concat("");
                }

                Utils.share(context, sharedText, null);
            }
        }
    }

    /**
     * Needs both the bound attendee and the contact detail read from the cursor; otherwise the tap
     * is ignored.
     */
    private void addToContactsClickListener() {
        if (mAttendee != null && mContactDetail != null) {
            Utils.exportToAddressBook(context, mContactDetail);
        }
    }

    /**
     * The preference key marks a LinkedIn authorization as in progress before the login flow
     * starts.
     */
    private void performLinkedInImport() {
        String socialNetworkLoginFlag = "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS";
        NativeNetworkingManager.NetworkingAuthenticationService service =
                NativeNetworkingManager.NetworkingAuthenticationService.LINKEDIN;

        loginToServiceServer(socialNetworkLoginFlag, service);
    }

    private void loginToServiceServer(String sharedPrefKey,
                                      NativeNetworkingManager.NetworkingAuthenticationService service) {
        // mark the login to the service server as in progress
        SharedPreferences sharedPreferences = ApplicationManager.getAppSharedPreferences(context);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the flag is already visible inside the process before the login call below runs.
        sharedPreferences.edit().putBoolean(sharedPrefKey, true).apply();

        NativeNetworkingManager.NetworkingAuthenticationType authenticationType =
                NativeNetworkingManager.NetworkingAuthenticationType.LOGIN;

        NativeNetworkingManager.getInstance(context).loginToSocialNetworkAndReturnToApplication(context, service,
                authenticationType, null);
    }

    /**
     * Reads the current state again from FavoritesManager instead of trusting the drawn icon,
     * toggles it, and broadcasts the change. It then redraws with !isFavorite without a second
     * query. For example, an attendee not yet in favorites is added, and the star is redrawn as
     * selected.
     */
    private void onFavoriteClick(ViewGroup parentView, ImageView imageView, TextView textView) {
        boolean isFavorite = FavoritesManager.getInstance(context).itemIsInFavorites(DatabaseEntityAliases.ATTENDEES, mAttendee.getUuid());
        if (!isFavorite) {
            FavoritesManager.getInstance(context).addItemToFavorites(DatabaseEntityAliases.ATTENDEES, mAttendee.getUuid());
        } else {
            FavoritesManager.getInstance(context).removeItemFromFavorites(DatabaseEntityAliases.ATTENDEES, mAttendee.getUuid());
        }

        // notify that favorites status has been changed
        FragmentUtils.sendFavoritesBroadcast(context);

        setUpFavoriteButton(parentView, imageView, textView, !isFavorite);
    }

    /**
     * Holds the seven button slots plus the "more" container. A slot's role depends on the branch:
     * the first slot is edit on the user's own profile and favorite otherwise, the second is
     * availability or message, and the third is LinkedIn import or meeting.
     */
    private static class ViewHolderItem {

        ViewGroup moreButtonsLayout;

        ViewGroup firstParentViewButton;
        ImageView firstButtonImage;
        TextView firstButtonText;

        ViewGroup secondParentViewButton;
        ImageView secondButtonImage;
        TextView secondButtonText;

        ViewGroup thirdParentViewButton;
        ImageView thirdButtonImage;
        TextView thirdButtonText;

        ViewGroup forthParentViewButton;
        ImageView forthButtonImage;
        TextView forthButtonText;

        ViewGroup fifthParentViewButton;
        ImageView fifthButtonImage;
        TextView fifthButtonText;

        ViewGroup sixthParentViewButton;
        ImageView sixthButtonImage;
        TextView sixthButtonText;

        ViewGroup seventhParentViewButton;
        ImageView seventhButtonImage;
        TextView seventhButtonText;
    }

    /**
     * Affects only buttons set up after this call. Buttons already drawn keep their enabled state
     * until the row is bound again.
     */
    public void setIsConntected(boolean isConntected) {
        this.mIsConected = isConntected;
    }

    /**
     * Read when the meeting button is tapped, so it can be set before or after the row is bound.
     */
    public void setMeetingRequestListener(OnMeetingRequestListener meetingRequestListener) {
        this.mMeetingRequestListener = meetingRequestListener;
    }
}
