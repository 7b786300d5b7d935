/*
 * Renders a header from the cursor's first row using one cached view that holds an image, text
 * fields, a matching-score progress bar and a row of action buttons. getView inflates that view
 * once. On every bind it copies the row into ContentValues and calls configureImage,
 * configureProgressBar, configureTitle and configureActionBar. An image goes either to a Volley
 * NetworkImageView through the supplied ImageLoader, or through LoadImageManager, whose bitmap
 * comes back via WeakHandler. Button taps are forwarded to ActionBarCallbacks, and the favorite
 * star's state is kept in isFavorite. The setters for loader, placeholder text, title and entity
 * alias take effect only for binds that run after them.
 */
package com.meldavo.detailview.sections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.detailview.ActionBarCallbacks;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.service.LoadImageManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MatchingScoreUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.TextRotated;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class ImageTitleSectionAdapter extends MegCursorAdapter
{
    private Context context;
    private int layout;
    /**
     * Placeholder text passed to Utils.setupItemImageUrlWithPlaceHolder for NetworkImageView
     * images.
     */
    private String imagePlaceHolderText;
    private String[] from;
    private int[] to;
    private ActionBarCallbacks actionBarCallbacks;
    private ImageLoader imageLoader;
    private String meglink;
    private DatabaseEntityHelper.DatabaseEntityAliases alias;
    /**
     * The only row view this adapter returns; getView ignores convertView and reuses it.
     * WeakHandler also looks up the image inside it.
     */
    View view;
    /**
     * When non-empty, this replaces the column value of every text field in configureTitle.
     */
    private String title;
    /**
     * Favorite state, read from FavoritesManager on each bind and flipped on each tap of the
     * favorite control.
     */
    private boolean isFavorite;

    private WeakHandler handler;

    public ImageTitleSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, ActionBarCallbacks actionBarCallbacks, String meglink)
    {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;
        this.from = from;
        this.to = to;
        this.actionBarCallbacks = actionBarCallbacks;
        this.meglink = meglink;
        handler = new WeakHandler();
        handler.weakOuterInstance = new WeakReference<ImageTitleSectionAdapter>(this);
    }

    public int getCount()
    {
        // hasDataToDisplay is a superclass method; true gives one item, false none.
        return super.hasDataToDisplay() ? 1 : 0;
    }

    public Object getItem(int position)
    {
        return null;
    }

    public long getItemId(int position)
    {
        return 0;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        // The view is inflated only on the first call. Later calls rebind the same instance.
        if (this.view == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null)
                this.view = inflater.inflate(layout, null);

            ProgressBar pBar = (ProgressBar) this.view.findViewById(R.id.progress_bar);
            TextView progressText = (TextView) this.view.findViewById(R.id.progress_text);
            // The progress bar style is applied once, at inflation.
            Utils.setProgressBarStyle(pBar);
        }

        Cursor cursor = this.getCursor();
        // moveToFirst runs before the copy, so each bind reads row 0.
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            ContentValues contentValues = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
            configureImage(this.view, contentValues);
            configureProgressBar(this.view, contentValues);
            configureTitle(this.view, contentValues, title);
            configureActionBar(this.view);
        }
        return this.view;
    }

    private void configureImage(View view, ContentValues contentValues)
    {
        ImageView imageView = (ImageView) view.findViewById(to[0]);
        if (imageView != null)
        {
            // A NetworkImageView loads through the ImageLoader set by setImageLoader. Any other
            // ImageView gets a bitmap posted through the handler.
            if (imageView instanceof NetworkImageView)
            {
                // from[0] names the image URL column and to[0] its view. Entries from index 1 on
                // are text fields.
                String imageUrl = contentValues.getAsString(from[0]);
                String tableImageUrlValue = contentValues.getAsString("TABLE_IMAGE_URL");
                ImageLoader.ImageUrl image;
                // A non-empty TABLE_IMAGE_URL becomes the requested URL, with the from[0] URL
                // attached as its single base image unless that value is empty or the literal
                // "null". Without a table URL, only the from[0] URL is requested.
                if (!TextUtils.isEmpty(tableImageUrlValue))
                {
                    // low-resolution table image first, full image as follow-up
                    List<ImageLoader.ImageUrl> baseImages = null;
                    if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equalsIgnoreCase("null"))
                    {
                        baseImages = Collections.singletonList(new ImageLoader.ImageUrl(imageUrl, null, 20, 20, true));
                    }

                    image = new ImageLoader.ImageUrl(tableImageUrlValue, baseImages, 5, 5, true);
                }
                else
                {
                    image = new ImageLoader.ImageUrl(imageUrl, true);
                }
                Utils.setupItemImageUrlWithPlaceHolder(imageLoader, (NetworkImageView) imageView, imagePlaceHolderText, image, 42);
            }
            else
            {
                String fieldValue = contentValues.getAsString(from[0]);
                // The literal string "null" is treated the same as an empty value.
                if (!TextUtils.isEmpty(fieldValue) && !fieldValue.equalsIgnoreCase("null"))
                {
                    // loadImage may return null. The message is still sent, and handleMessage
                    // skips any obj that is not a Bitmap.
                    Bitmap image = LoadImageManager.loadImage(context, fieldValue, handler, 0, true);
                    Message msg = Message.obtain();
                    msg.obj = image;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    private void configureProgressBar(View view, ContentValues cursor)
    {
        ProgressBar pBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        TextView progressText = (TextView) view.findViewById(R.id.progress_text);
        // The score comes from MATCHING_SCORE. Afterwards the bar and its label are hidden when
        // isLoggedAttendee is true for the row's UUID.
        MatchingScoreUtils.setSmallProgress(pBar, progressText, cursor.getAsInteger("MATCHING_SCORE"), 16, true);
        if (pBar != null && NativeNetworkingManager.getInstance(context).isLoggedAttendee(cursor.getAsString("UUID")))
        {
            pBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
    }

    private void configureActionBar(View view) {
        if (view != null) {
            ImageButton btnAddToContacts = (ImageButton) view.findViewById(R.id.btnAddToContacts);
            ImageButton btnSendMessage = (ImageButton) view.findViewById(R.id.btnSendMessage);
            ImageButton btnNotes = (ImageButton) view.findViewById(R.id.btnNotes);
            ImageButton btnShare = (ImageButton) view.findViewById(R.id.btnShare);
            TextView textAddToFavorites = (TextView) view.findViewById(R.id.textAddToFavorites);

            // Each button is optional in the layout. When present, it is tinted with the event
            // primary color, made visible, and forwards its tap to its callback. A tap does
            // nothing if no callbacks were supplied.
            if (btnAddToContacts != null) {
                btnAddToContacts.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
                btnAddToContacts.setVisibility(View.VISIBLE);
                btnAddToContacts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionBarCallbacks != null) {
                            actionBarCallbacks.addToContacts();
                        }
                    }
                });
            }

            if (btnSendMessage != null) {
                btnSendMessage.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
                btnSendMessage.setVisibility(View.VISIBLE);
                btnSendMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionBarCallbacks != null) {
                            actionBarCallbacks.emailContact();
                        }
                    }
                });
            }

            if (btnNotes != null) {
                btnNotes.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
                btnNotes.setVisibility(View.VISIBLE);
                btnNotes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionBarCallbacks != null) {
                            actionBarCallbacks.notes();
                        }
                    }
                });
            }

            if (btnShare != null) {
                btnShare.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
                btnShare.setVisibility(View.VISIBLE);
                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionBarCallbacks != null) {
                            actionBarCallbacks.shareContact();
                        }
                    }
                });
            }

            if (textAddToFavorites != null) {
                // The favorite control's visibility depends on the UUID taken from meglink, not
                // from the cursor row. INVISIBLE keeps its space in the layout.
                if (!NativeNetworkingManager.getInstance(context).isLoggedAttendee(MeglinkUtils.getUuidFromDetailViewMeglink(meglink))) {
                    textAddToFavorites.setVisibility(View.VISIBLE);
                    // alias is whatever setEntity stored, or null if setEntity was never called.
                    isFavorite = FavoritesManager.getInstance(context).itemIsInFavorites(alias, MeglinkUtils.getUuidFromDetailViewMeglink(meglink));
                    Drawable mDrawable;
                    if (isFavorite) {
                        mDrawable = StylesAndThemesUtils.getDrawableWithEventColorFilling(context, R.drawable.we_star_selected);
                    } else {
                        mDrawable = ContextCompat.getDrawable(context, R.drawable.we_star_unselected);
                    }
                    if (mDrawable != null) {
                        // The selected star is multiplied with the event primary color; the
                        // unselected star with dark gray.
                        mDrawable.setColorFilter(new PorterDuffColorFilter(isFavorite ? CurrentEventConfigurationProvider.getEventPrimaryColor() : context.getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.MULTIPLY));
                        textAddToFavorites.setCompoundDrawablesRelativeWithIntrinsicBounds(mDrawable, null, null, null);
                    }
                    // A fresh listener is attached on every bind. It captures textAddToFavorites
                    // so it can redraw the star itself.
                    textAddToFavorites.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionBarCallbacks != null) {
                                actionBarCallbacks.addToFavorites();
                                // The flag is flipped locally after the callback instead of being
                                // reread from FavoritesManager. The icon therefore follows the
                                // assumption that addToFavorites toggled the state.
                                isFavorite = !isFavorite;
                                Drawable mDrawable;
                                if (isFavorite) {
                                    mDrawable = StylesAndThemesUtils.getDrawableWithEventColorFilling(context, R.drawable.we_star_selected);
                                } else {
                                    mDrawable = ContextCompat.getDrawable(context, R.drawable.we_star_unselected);
                                }
                                if (mDrawable != null) {
                                    mDrawable.setColorFilter(new PorterDuffColorFilter(isFavorite ? CurrentEventConfigurationProvider.getEventPrimaryColor() : ContextCompat.getColor(context, android.R.color.darker_gray), PorterDuff.Mode.MULTIPLY));
                                    textAddToFavorites.setCompoundDrawablesRelativeWithIntrinsicBounds(mDrawable, null, null, null);
                                }
                            }
                        }
                    });
                } else {
                    textAddToFavorites.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void configureTitle(View view, ContentValues contentValues, String title)
    {
        // The loop starts at 1 because index 0 is the image. Example: with to = {image, name,
        // position} and title "Guest", both name and position show "Guest"; with no title, each
        // shows its own column value.
        for (int i = 1; i < to.length; i++)
        {
            TextView titleTextView = (TextView) view.findViewById(to[i]);
            if (titleTextView != null)
            {
                String fieldValue = "";
                if (TextUtils.isEmpty(title))
                    fieldValue = contentValues.getAsString(from[i]);
                else
                    fieldValue = title;
                // An empty value leaves the view's current text and visibility as they were.
                if (!TextUtils.isEmpty(fieldValue))
                {
                    titleTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(fieldValue);
                }
                // Only the field bound to profile_header_position is colored, using the event
                // primary color.
                if (to[i] == R.id.profile_header_position)
                {
                    configurePositionStyle(titleTextView);
                }
            }
        }
    }

    private void configurePositionStyle(TextView titleTextView)
    {
        if (titleTextView != null)
        {
            titleTextView.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        }
    }

    /**
     * Shows the localized "recurring_session" label on the event primary color when FragmentUtils
     * finds recurring sessions for alias in the cursor; otherwise the label is hidden. mContext is
     * inherited from the superclass.
     */
    private void configureTrack(View view, Cursor cursor)
    {
        TextRotated trackTextView = (TextRotated) view.findViewById(R.id.trackColor);
        if (trackTextView != null)
        {
            if (FragmentUtils.entityHasRecurringSessions(alias, cursor))
            {
                trackTextView.setVisibility(View.VISIBLE);
                trackTextView.setText(LocalizationManager.getString("recurring_session"), mContext.getResources().getColor(android.R.color.white));
                trackTextView.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
            }
            else
                trackTextView.setVisibility(View.GONE);
        }
    }

    public void setImagePlaceHolderText(String imagePlaceHolderText)
    {
        this.imagePlaceHolderText = imagePlaceHolderText;
    }

    /**
     * Read on the next getView. A non-empty title replaces every column value in configureTitle.
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Used only when the image view is a NetworkImageView.
     */
    public void setImageLoader(ImageLoader imageLoader)
    {
        this.imageLoader = imageLoader;
    }

    /**
     * Stored alias, used for the favorites lookup and by configureTrack.
     */
    public void setEntity(DatabaseEntityHelper.DatabaseEntityAliases aliases)
    {
        alias = aliases;
    }

    private static class WeakHandler extends Handler {
        private WeakReference<ImageTitleSectionAdapter> weakOuterInstance;

        public void handleMessage(Message msg) {
            // Only the adapter's cached view is searched for R.id.image. Before the first getView,
            // view is null and the bitmap is dropped.
            if (weakOuterInstance != null && weakOuterInstance.get() != null && weakOuterInstance.get().view != null) {
                ImageView image = (ImageView) weakOuterInstance.get().view.findViewById(R.id.image);
                if (image != null && msg.obj instanceof Bitmap) {
                    image.setVisibility(View.VISIBLE);
                    image.setImageBitmap((Bitmap) msg.obj);
                }
            }
        }
    }
}
