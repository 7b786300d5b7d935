/*
 * Returns an empty placeholder drawable at once for each image in an HTML text and starts a
 * background task to load the image. When the bitmap arrives on the main thread, the task sizes it
 * to fit the text view and gives the placeholder its bounds and drawable. It then sets the view's
 * text again so the layout picks up the new size.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.meldavo.service.LoadImageManager;

import java.lang.ref.WeakReference;

/**
 * Supplies the images of an HTML text: an empty drawable at once, filled when the image has
 * loaded, after which the text view lays out its text again.
 */
public class URLImageParser implements Html.ImageGetter {

    private final Context context;
    /**
     * Held weakly so a pending load does not keep the text view alive; if the view is gone when
     * the load ends, the result is dropped.
     */
    private final WeakReference<TextView> textView;

    public URLImageParser(Context context, TextView textView) {
        this.context = context.getApplicationContext();
        this.textView = new WeakReference<TextView>(textView);
    }

    @Override
    public Drawable getDrawable(String source) {
        URLDrawable urlDrawable = new URLDrawable();
        new ImageGetterTask(urlDrawable).execute(source);
        return urlDrawable;
    }

    private class ImageGetterTask extends AsyncTask<String, Void, Bitmap> {
        private final URLDrawable urlDrawable;

        ImageGetterTask(URLDrawable urlDrawable) {
            this.urlDrawable = urlDrawable;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return LoadImageManager.loadImage(context, params[0], null, 0, false);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            TextView view = textView.get();
            // A failed load leaves the placeholder empty, with zero size.
            if (bitmap == null || view == null) {
                return;
            }
            BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Wider images are scaled down to the text view's width.
            int maxWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            if (maxWidth > 0 && width > maxWidth) {
                // Keeps the aspect ratio in integer maths, e.g. 1200x800 into 600 gives 600x400; a
                // view not yet laid out, with maxWidth 0 or less, keeps the image's own size.
                height = height * maxWidth / width;
                width = maxWidth;
            }
            drawable.setBounds(0, 0, width, height);
            urlDrawable.setBounds(0, 0, width, height);
            urlDrawable.drawable = drawable;
            // Setting the same text again makes the view lay out its spans with the placeholder's
            // new bounds.
            view.setText(view.getText());
        }
    }

    private static class URLDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
