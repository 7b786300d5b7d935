/*
 * Renders the first row of the cursor as a single image section. getCount reports at most one
 * item. getView binds a cached ViewHolderItem, copies the row into contentValues, loads the detail
 * image, and makes the image clickable when a full-size URL exists. The loaded bitmap is posted
 * through WeakHandler, which sets it on the view found under R.id.image in the most recently bound
 * holder. The click listener reads the same contentValues snapshot and pushes a
 * DetailImageViewFragment onto the support back stack, so getView must have run before a click can
 * work.
 */
package com.meldavo.detailview.sections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailImageViewFragment;
import com.meldavo.main.BaseFragment;
import com.meldavo.service.LoadImageManager;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.widget.TwoImageView;

import java.lang.ref.WeakReference;

public class ImageSectionAdapter extends MegCursorAdapter {
    Context context;
    int layout;
    /**
     * Holder from the latest getView call. WeakHandler reads this field to find where to put a
     * loaded bitmap, so only the most recently bound view is updated.
     */
    ViewHolderItem viewHolderItem;
    /**
     * Snapshot of the cursor's first row. Each bind replaces it, and imageClickListener reads it
     * later.
     */
    ContentValues contentValues;
    private int[] to;
    private WeakHandler handler;

    public ImageSectionAdapter(
            Context context,
            int layout,
            Cursor c,
            String[] from,
            int[] to,
            int flags
    ) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;
        this.to = to;
        // The handler holds the adapter only through a weak reference, so a queued image message
        // does not keep the adapter reachable. Its no-argument constructor ties it to the
        // constructing thread's looper.
        handler = new WeakHandler();
        handler.weakOuterInstance = new WeakReference<ImageSectionAdapter>(this);
    }

    @Override
    public int getCount() {
        Cursor cursor = this.getCursor();
        // However many rows the cursor has, the section shows one item; a null or empty cursor
        // shows none.
        if (cursor != null && cursor.getCount() > 0) {
            return 1;
        }
        return 0;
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
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layout, null);

            viewHolderItem = new ViewHolderItem();
            viewHolderItem.img0 = (TwoImageView) convertView.findViewById(to[0]);
            viewHolderItem.image = (TwoImageView) convertView.findViewById(R.id.image);

            convertView.setTag(viewHolderItem);
        } else
            viewHolderItem = (ViewHolderItem) convertView.getTag();

        Cursor cursor = this.getCursor();
        // moveToFirst runs before the copy, so every bind reads row 0.
        if (cursor != null &&
                !cursor.isClosed() &&
                cursor.getCount() > 0 &&
                cursor.moveToFirst()
        ) {
            contentValues = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
            configureImage(viewHolderItem.img0, contentValues);
            configureFullImage(viewHolderItem.image, contentValues);
        }
        return convertView;
    }

    private void configureFullImage(TwoImageView image, ContentValues contentValues) {
        String imageUrl = contentValues.getAsString(EntityColumns.MEG_FULL_IMAGE_FULL_URL);
        // Without a full-size URL, the image gets no click listener and no enlarge button.
        if (!TextUtils.isEmpty(imageUrl)) {
            image.setOnClickListener(imageClickListener);
            image.showEnlargeButton(true);
        }
    }


    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener acts only for a view whose id is R.id.image.
            if (v.getId() == R.id.image) {
                final String fullLink = contentValues.getAsString(EntityColumns.MEG_FULL_IMAGE_FULL_URL);
                if (fullLink != null) {
                    String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(getMeglink());
                    DatabaseEntityHelper.DatabaseEntityAliases alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(getMeglink());
                    BaseFragment imageFragment = DetailImageViewFragment.newInstance(
                            context, fullLink, alias, uuid, false, null);
                    // The back-stack entry is named with the meglink plus "/image". The cast
                    // requires context to be a FragmentActivity.
                    BaseFragment.pushDetailsFragmentToBackStack(
                            ((FragmentActivity) context).getSupportFragmentManager(),
                            imageFragment,
                            getMeglink() + "/image",
                            context);
                }
            }
        }
    };

    private void configureImage(ImageView view, ContentValues contentValues) {
        if (view != null) {
            String fieldValue;
            DatabaseEntityHelper.DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(getMeglink());
            // MORE_TAB entities keep the image URL in the VALUE column. All other entities use the
            // detail image URL, and fall back to the basic detail image URL when that is null or
            // empty.
            if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB.name())) {
                fieldValue = contentValues.getAsString(EntityColumns.MORE_TAB.VALUE);
            } else {
                fieldValue = contentValues.getAsString(EntityColumns.MEG_DETAIL_IMAGE_FULL_URL);
                if (TextUtils.isEmpty(fieldValue))
                    fieldValue = contentValues.getAsString(EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL);
            }
            if (!TextUtils.isEmpty(fieldValue)) {
                // loadImage may return null. The message is sent anyway, and handleMessage ignores
                // any obj that is not a Bitmap.
                Bitmap image = LoadImageManager.loadImage(context, fieldValue, handler, 0, true);
                Message msg = Message.obtain();
                msg.obj = image;
                handler.sendMessage(msg);
            }
        }
    }

    private static class ViewHolderItem {
        TwoImageView image;
        TwoImageView img0;
    }

    private static class WeakHandler extends Handler {
        private WeakReference<ImageSectionAdapter> weakOuterInstance;

        public void handleMessage(Message msg) {
            // Each link is checked because the weakly held adapter may be gone, or not yet bound,
            // when the message arrives.
            if (weakOuterInstance != null && weakOuterInstance.get() != null && weakOuterInstance.get().viewHolderItem != null && weakOuterInstance.get().viewHolderItem.image != null) {
                ImageView image = (ImageView) weakOuterInstance.get().viewHolderItem.image.findViewById(R.id.image);
               if (image != null && msg.obj instanceof Bitmap) {
                    image.setVisibility(View.VISIBLE);
                    image.setImageBitmap((Bitmap) msg.obj);
                }
            }
        }
    }
}
