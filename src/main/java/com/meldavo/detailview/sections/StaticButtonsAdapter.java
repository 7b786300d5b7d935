/*
 * Renders one row of up to four action buttons for a detail screen, chosen by the inherited entity
 * field. getView inflates the row once and caches its twelve views in a ViewHolderItem. On every
 * bind it switches on entity to pick which buttons appear. Each setUp method loads an icon, sets
 * the label and click handler and shows the button, or hides it. Favorite, calendar, contact and
 * share clicks go to the inherited listener manager, while the note button uses the listener
 * passed to the constructor; favorite state comes from FavoritesManager, keyed by the inherited
 * entity and uuid.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;

public class StaticButtonsAdapter extends MegCursorAdapter {

    private Context context;
    private int layout;

    public StaticButtonsAdapter(Context context,
                                int layout,
                                View.OnClickListener onNoteClickListener,
                                String[] from,
                                int[] to,
                                int flags) {
        // The superclass gets no cursor: the row's content comes from entity, uuid and the
        // favorites and networking managers, not from cursor columns.
        super(context, layout, null, from, to, flags);
        this.context = context;
        this.layout = layout;
        // Stored as given and attached to the note button on each bind, so a null here leaves that
        // button with no click action of its own.
        this.onNoteClickListener = onNoteClickListener;
    }

    private View.OnClickListener onNoteClickListener;

    @Override
    public int getCount() {
        // Always exactly one row, whatever the cursor holds; for an entity no case handles, the
        // row is still returned but set to GONE.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // not used
        return null;
    }

    @Override
    public long getItemId(int position) {
        // not used
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView is expected to be one built here, because its tag is cast to
        // ViewHolderItem below.
        View rowView = convertView;
        ViewHolderItem viewHolder;
        // reuse views
        if (rowView == null) {
            // The row is inflated against parent with attachToRoot false, so the list, not this
            // method, adds it to the parent.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // configure view holder
            viewHolder = new ViewHolderItem();
            if (inflater != null) {
                rowView = inflater.inflate(layout, parent, false);
                viewHolder.parentViewFirstButton = (ViewGroup) rowView.findViewById(R.id.first_button);
                viewHolder.firstButtonImage = (ImageView) rowView.findViewById(R.id.first_button_image);
                viewHolder.firstButtonText = (TextView) rowView.findViewById(R.id.first_button_text);

                viewHolder.parentViewSecondButton = (ViewGroup) rowView.findViewById(R.id.second_button);
                viewHolder.secondButtonImage = (ImageView) rowView.findViewById(R.id.second_button_image);
                viewHolder.secondButtonText = (TextView) rowView.findViewById(R.id.second_button_text);

                viewHolder.parentViewThirdButton = (ViewGroup) rowView.findViewById(R.id.third_button);
                viewHolder.thirdButtonImage = (ImageView) rowView.findViewById(R.id.third_button_image);
                viewHolder.thirdButtonText = (TextView) rowView.findViewById(R.id.third_button_text);

                viewHolder.parentViewForthButton = (ViewGroup) rowView.findViewById(R.id.forth_button);
                viewHolder.forthButtonImage = (ImageView) rowView.findViewById(R.id.forth_button_image);
                viewHolder.forthButtonText = (TextView) rowView.findViewById(R.id.forth_button_text);

                // Storing the holder on the row lets later binds of the recycled view skip all
                // twelve findViewById lookups.
                rowView.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolderItem) rowView.getTag();
        }
        // configure button adapter according to entity
        configureViewAccordingToEntity(rowView, viewHolder);

        return rowView;
    }

    private void configureViewAccordingToEntity(View rowView, ViewHolderItem viewHolder) {
        if (rowView != null) {
            // Reset first: an earlier bind that fell into the default case set this row to GONE,
            // and a recycled view would otherwise stay hidden.
            rowView.setVisibility(View.VISIBLE);
        }
        // BOOTH, PRODUCT and MORE_TAB all get the same four buttons as SESSION: favorite,
        // calendar, note and share.
        switch (entity) {
            case BOOTH:
            case PRODUCT: {
                configureForProduct(viewHolder);
                break;
            }
            case  MORE_TAB: {
                configureForProduct(viewHolder);
                break;
            }
            case LOCATION: {
                configureForLocation(viewHolder);
                break;
            }
            case SESSION: {
                configureForSession(viewHolder);
                break;
            }
            case PERSON: {
                configureForPerson(viewHolder);
                break;
            }
            default: {
                // not defined entity
                if (rowView != null) {
                    rowView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The favorite state is read once per bind here; later taps redraw the star through
     * onFavoriteClick without a rebind.
     */
    private void configureForProduct(ViewHolderItem viewHolder) {
        // First button - Favorite
        setUpFavoriteButton(viewHolder.parentViewFirstButton, viewHolder.firstButtonImage, viewHolder.firstButtonText, FavoritesManager.getInstance(viewHolder.parentViewFirstButton.getContext()).itemIsInFavorites(entity, uuid));
        // Second button:  Calendar
        setUpCalendarButton(viewHolder.parentViewSecondButton, viewHolder.secondButtonImage, viewHolder.secondButtonText);
        // Third button:  Notes
        setUpNoteButton(viewHolder.parentViewThirdButton, viewHolder.thirdButtonImage, viewHolder.thirdButtonText);
        // Fourth button:  Share
        setUpShareButton(viewHolder.parentViewForthButton, viewHolder.forthButtonImage, viewHolder.forthButtonText);
    }

    /**
     * Locations show only the note button. The other three are hidden explicitly because the
     * holder's views are reused, and other entities' setUp calls make them visible.
     */
    private void configureForLocation(ViewHolderItem viewHolder) {
        // First button - Favorite
        viewHolder.parentViewFirstButton.setVisibility(View.GONE);
        // Second button:  Calendar
        viewHolder.parentViewSecondButton.setVisibility(View.GONE);
        // Third button:  Notes
        setUpNoteButton(viewHolder.parentViewThirdButton, viewHolder.thirdButtonImage, viewHolder.thirdButtonText);
        // Fourth button:  Share
        viewHolder.parentViewForthButton.setVisibility(View.GONE);
    }

    private void configureForSession(ViewHolderItem viewHolder) {
        // First button - Favorite
        setUpFavoriteButton(viewHolder.parentViewFirstButton, viewHolder.firstButtonImage, viewHolder.firstButtonText, FavoritesManager.getInstance(viewHolder.parentViewFirstButton.getContext()).itemIsInFavorites(entity, uuid));
        // Second button:  Calendar
        setUpCalendarButton(viewHolder.parentViewSecondButton, viewHolder.secondButtonImage, viewHolder.secondButtonText);
        // Third button:  Notes
        setUpNoteButton(viewHolder.parentViewThirdButton, viewHolder.thirdButtonImage, viewHolder.thirdButtonText);
        // Fourth button:  Share
        setUpShareButton(viewHolder.parentViewForthButton, viewHolder.forthButtonImage, viewHolder.forthButtonText);
    }

    private void configureForPerson(ViewHolderItem viewHolder) {
        // For the logged-in attendee's own record, favorite and calendar are hidden and only note
        // and share remain. For anyone else the second slot becomes add-to-contacts instead of
        // calendar. A null uuid always takes the second branch.
        if (uuid != null && NativeNetworkingManager.getInstance(context).isLoggedAttendee(uuid)) {
            // First button - Favorite
            viewHolder.parentViewFirstButton.setVisibility(View.GONE);
            // Second button:  Calendar
            viewHolder.parentViewSecondButton.setVisibility(View.GONE);
            // Third button:  Notes
            setUpNoteButton(viewHolder.parentViewThirdButton, viewHolder.thirdButtonImage, viewHolder.thirdButtonText);
            // Fourth button:  Share
            setUpShareButton(viewHolder.parentViewForthButton, viewHolder.forthButtonImage, viewHolder.forthButtonText);
        } else {
            // First button - Favorite
            setUpFavoriteButton(viewHolder.parentViewFirstButton, viewHolder.firstButtonImage, viewHolder.firstButtonText, FavoritesManager.getInstance(viewHolder.parentViewFirstButton.getContext()).itemIsInFavorites(entity, uuid));
            // Second button - Contact
            setUpContactsButton(viewHolder.parentViewSecondButton, viewHolder.secondButtonImage, viewHolder.secondButtonText);
            // Third button:  Notes
            setUpNoteButton(viewHolder.parentViewThirdButton, viewHolder.thirdButtonImage, viewHolder.thirdButtonText);
            // Fourth button:  Share
            setUpShareButton(viewHolder.parentViewForthButton, viewHolder.forthButtonImage, viewHolder.forthButtonText);
        }
    }


    /**
     * The share and contacts callbacks pass no arguments; only the calendar callback is given
     * entity.
     */
    private void shareClickListener() {
        getOnClickListenersManager().onShareClickListener();
    }

    private void addToContactsClickListener() {
        getOnClickListenersManager().onAddToContactsClickListener();
    }

    private void addToCalendarClickListener() {
        getOnClickListenersManager().onAddToCalendarClickListener(entity);
    }

    /**
     * The star is redrawn with the opposite of what FavoritesManager reports at tap time, before
     * the listener manager is notified. For example, an item stored as favorite is redrawn grey
     * and unselected at once.
     */
    private void onFavoriteClick(ViewGroup parentView, ImageView imageView, TextView textView) {
        boolean isFavorited = FavoritesManager.getInstance(context).itemIsInFavorites(entity, uuid);
        setUpFavoriteButton(parentView, imageView, textView, !isFavorited);
        getOnClickListenersManager().onFavoritesClickListener();
    }

    /**
     * When the image or text view is null, this does nothing at all, not even making the button
     * visible or clickable. itemIsInFavorites picks both the star drawable and its tint: the event
     * primary colour when true, the system darker_gray when false.
     */
    private void setUpFavoriteButton(final ViewGroup parentView, final ImageView imageView, TextView textView, boolean itemIsInFavorites) {
        if (imageView != null && textView != null) {
            Drawable mDrawable;
            // set up color accordingly of state
            if (itemIsInFavorites) {
                mDrawable = ContextCompat.getDrawable(context, R.drawable.we_star_selected);
            } else {
                mDrawable = ContextCompat.getDrawable(context, R.drawable.we_star_unselected);
            }
            // set up color
            if (mDrawable != null) {
                // mutate gives this drawable its own state, so the colour filter does not tint
                // other drawables loaded from the same resource.
                mDrawable = mDrawable.mutate();
                // MULTIPLY multiplies each pixel's colour channels by the tint, so the star's own
                // shading is kept rather than flattened to one colour.
                mDrawable.setColorFilter(new PorterDuffColorFilter(itemIsInFavorites ? CurrentEventConfigurationProvider.getEventPrimaryColor() : context.getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.MULTIPLY));
            }
            imageView.setImageDrawable(mDrawable);
            // A second filter with the same colour is set on the ImageView, which applies on top
            // of the drawable's own filter.
            imageView.setColorFilter(itemIsInFavorites ? CurrentEventConfigurationProvider.getEventPrimaryColor() : context.getResources().getColor(android.R.color.darker_gray));
            // set text and onClick event
            textView.setText(LocalizationManager.getString("Favorites"));
            // A final copy of textView for the anonymous listener; the other two views are already
            // declared final.
            final TextView tView = textView;
            // The listener passes the same three views back, so a tap can redraw this button in
            // place.
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFavoriteClick(parentView, imageView, tView);
                }
            });
            // show button
            parentView.setVisibility(View.VISIBLE);
        }
    }

    private void setUpContactsButton(ViewGroup parentView, ImageView imageView, TextView textView) {
        Drawable mDrawable = ContextCompat.getDrawable(context, R.drawable.we_add_contact);
        // Besides a failed drawable load, the button is hidden when getContactDetails() returns
        // null at bind time; it is not re-checked on click.
        if (mDrawable != null && getOnClickListenersManager().getContactDetails() != null) {
            // SRC_IN keeps the icon's alpha shape and paints every visible pixel solid black.
            mDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            // These icons are set as the background, stretched to the view's bounds, unlike the
            // favorite star, which is set as the image drawable.
            imageView.setBackground(mDrawable);
            textView.setText(LocalizationManager.getString("contacts"));
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToContactsClickListener();
                }
            });
            parentView.setVisibility(View.VISIBLE);
        } else {
            // hide button
            parentView.setVisibility(View.GONE);
        }
    }

    private void setUpShareButton(ViewGroup parentView, ImageView imageView, TextView textView) {
        // Hidden only if the drawable resource fails to load; otherwise always shown and wired to
        // the share callback.
        Drawable mDrawable = ContextCompat.getDrawable(context, R.drawable.we_share);
        if (mDrawable != null) {
            mDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            imageView.setBackground(mDrawable);
            textView.setText(LocalizationManager.getString("share"));
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareClickListener();
                }
            });
            parentView.setVisibility(View.VISIBLE);
        } else {
            // hide button
            parentView.setVisibility(View.GONE);
        }
    }

    private void setUpNoteButton(ViewGroup parentView, ImageView imageView, TextView textView) {
        // Hidden only if the drawable fails to load; the label comes from the "note" localization
        // key.
        Drawable mDrawable = ContextCompat.getDrawable(context, R.drawable.we_notes);
        if (mDrawable != null) {
            mDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            imageView.setBackground(mDrawable);
            textView.setText(LocalizationManager.getString("note"));
            // The constructor's listener is used here rather than the listener manager, so note
            // handling is decided by whoever created this adapter.
            parentView.setOnClickListener(onNoteClickListener);
            parentView.setVisibility(View.VISIBLE);
        } else {
            // hide button
            parentView.setVisibility(View.GONE);
        }
    }

    private void setUpCalendarButton(ViewGroup parentView, ImageView imageView, TextView textView) {
        // The calendar callback receives entity, so the listener manager can tell, for example, a
        // session from a product.
        Drawable mDrawable = ContextCompat.getDrawable(context, R.drawable.we_add_calender);
        if (mDrawable != null) {
            mDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            imageView.setBackground(mDrawable);
            textView.setText(LocalizationManager.getString("add_to_calendar"));
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToCalendarClickListener();
                }
            });
            parentView.setVisibility(View.VISIBLE);
        } else {
            // hide button
            parentView.setVisibility(View.GONE);
        }
    }

    // View holder helper class for reusing views
    private static class ViewHolderItem {
        /**
         * Slots are named by position in the row, not by action: the second slot holds calendar or
         * contacts depending on the entity.
         */
        ViewGroup parentViewFirstButton;
        ImageView firstButtonImage;
        TextView firstButtonText;
        ViewGroup parentViewSecondButton;
        ImageView secondButtonImage;
        TextView secondButtonText;
        ViewGroup parentViewThirdButton;
        ImageView thirdButtonImage;
        TextView thirdButtonText;
        ViewGroup parentViewForthButton;
        ImageView forthButtonImage;
        TextView forthButtonText;
    }
}
