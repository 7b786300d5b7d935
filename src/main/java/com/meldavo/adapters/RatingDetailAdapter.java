/*
 * Shows a single star-rating row for one entity and saves each change through RatingQueries. The
 * constructor loads the stored rating or creates a fresh one for the uuid. getView binds that
 * rating to a five-star bar and a title, and the bar's listener writes the new score back and
 * persists it. Scores are kept as 0 to 100 in steps of 20 and shown as 0 to 5 stars. The row
 * appears only after setShowRate(true).
 */
package com.meldavo.adapters;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.nativenetworking.database.Rating;
import com.meldavo.nativenetworking.database.RatingQueries;

public class RatingDetailAdapter extends MegCursorAdapter
{
    /**
     * Gates getCount; false by default, so the row stays hidden until setShowRate(true).
     */
    private boolean showRate;
    private Context context;
    /**
     * Shared by getView and the bar listener; never null after construction.
     */
    private Rating rating;

    /**
     * Passes layout 0 and no cursor to the superclass, since getView inflates its own layout and
     * the data comes from the rating; the entity goes into the inherited field that picks the
     * title wording.
     */
    public RatingDetailAdapter(Context context, String[] from, int[] to, int flags, String entityUUID,
                               DatabaseEntityAliases entity)
    {
        super(context, 0, null, from, to, flags);

        this.context = context;
        rating = RatingQueries.getInstance(context).getRating(entityUUID);
        rating = rating == null ? new Rating(entityUUID) : rating;
        this.entity = entity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolderItem item;
        View view = convertView;

        if (convertView == null) {
            item = new ViewHolderItem();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.rate_me_layout, null);

            item.textView = (TextView) view.findViewById(R.id.rate_me_title);
            item.ratingBar = (RatingBar) view.findViewById(R.id.rate_me_bar);
            view.setTag(item);
        } else {
            item = (ViewHolderItem) view.getTag();

        }

        // Tints the bar's third layer with the event primary color and sets the score on every
        // bind, so a recycled row shows this adapter's rating.
        if (item.ratingBar != null) {
            item.ratingBar.setNumStars(5);
            LayerDrawable drawable = (LayerDrawable) item.ratingBar.getProgressDrawable();
            DrawableCompat.setTint(drawable.getDrawable(2),
                    CurrentEventConfigurationProvider.getEventPrimaryColor());

            // Turns the stored score into stars by dividing by 20, e.g. 60 shows 3 stars.
            item.ratingBar.setRating(rating.getRating() / 20);
            item.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
            {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b)
                {
                    // Turns stars back into a score by truncating to whole stars and multiplying
                    // by 20, e.g. 4.0 stores 80; submitted is reset to 0, the title refreshed and
                    // the rating saved at once.
                    rating.setRating(((int) v) * 20);
                    rating.setSubmitted(0);
                    item.textView.setText(getTitleForRating(rating, entity));
                    submitRate();
                }
            });
        }

        if (item.textView != null) {
            item.textView.setText(getTitleForRating(rating, entity));
        }

        return view;
    }

    /**
     * One row when a rating exists and showRate is set, otherwise none.
     */
    @Override
    public int getCount()
    {
        return rating != null && showRate ? 1 : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    private void submitRate()
    {
        RatingQueries.getInstance(context).insertOrUpdateRating(rating);
    }

    /**
     * Maps a score to a localized title key by entity: sessions use rating_session_N and people,
     * person, moderator and speaker use rating_person_N, where N is the score divided by 20, e.g.
     * a speaker at 60 gives rating_person_3; any other score or entity falls back to
     * rating_session_0.
     */
    public static String getTitleForRating(Rating rating, DatabaseEntityAliases entity)
    {
        String titleId;

        switch (entity) {
            case SESSION:
                switch (rating.getRating()) {
                    case 0:
                        titleId = "rating_session_0";
                        break;
                    case 20:
                        titleId = "rating_session_1";
                        break;
                    case 40:
                        titleId = "rating_session_2";
                        break;
                    case 60:
                        titleId = "rating_session_3";
                        break;
                    case 80:
                        titleId = "rating_session_4";
                        break;
                    case 100:
                        titleId = "rating_session_5";
                        break;
                    default:
                        titleId = "rating_session_0";
                        break;
                }
                break;
            case PEOPLE:
            case PERSON:
            case MODERATOR:
            case SPEAKER:
                switch (rating.getRating()) {
                    case 0:
                        titleId = "rating_person_0";
                        break;
                    case 20:
                        titleId = "rating_person_1";
                        break;
                    case 40:
                        titleId = "rating_person_2";
                        break;
                    case 60:
                        titleId = "rating_person_3";
                        break;
                    case 80:
                        titleId = "rating_person_4";
                        break;
                    case 100:
                        titleId = "rating_person_5";
                        break;
                    default:
                        titleId = "rating_session_0";
                        break;
                }
                break;
            default:
                titleId = "rating_session_0";
                break;
        }

        return LocalizationManager.getString(titleId);
    }

    public void setShowRate(boolean showRate)
    {
        this.showRate = showRate;
    }

    /**
     * Caches the title and bar of an inflated row so recycled views skip findViewById.
     */
    static class ViewHolderItem
    {
        RatingBar ratingBar;
        TextView textView;
    }
}
