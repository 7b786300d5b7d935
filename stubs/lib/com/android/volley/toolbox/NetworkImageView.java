/*
 * Stand-in for the modified Volley library the app is written against (com.android.volley).
 * NetworkImageView: an ImageView that shows the image of an ImageLoader.ImageUrl. Until a bitmap
 * has arrived it shows its default drawable. Once the image has arrived (or failed) it loads the
 * ImageUrl's follow-up images and shows each that arrives. Binding another URL cancels the loads
 * still running for the previous one.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class NetworkImageView extends ImageView {

    private Drawable defaultImageDrawable;

    /** True while a loaded bitmap (not the default drawable) is shown. */
    private boolean showingLoadedImage;

    private ImageLoader imageLoader;

    /** Counts bindings, so answers for an earlier URL are ignored. */
    private int binding;

    private final List<Request<?>> pendingRequests = new ArrayList<>();

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Drawable getDefaultImageDrawable() {
        return defaultImageDrawable;
    }

    /** Shown while no loaded image is; takes the view's place at once if none is shown now. */
    public void setDefaultImageDrawable(Drawable drawable) {
        defaultImageDrawable = drawable;
        if (!showingLoadedImage) {
            setImageDrawable(drawable);
        }
    }

    public void setImageUrl(ImageLoader.ImageUrl imageUrl, ImageLoader imageLoader) {
        cancelPendingRequests();
        binding++;
        this.imageLoader = imageLoader;
        showingLoadedImage = false;
        setImageDrawable(defaultImageDrawable);
        if (imageUrl != null) {
            load(imageUrl, binding);
        }
    }

    private void load(ImageLoader.ImageUrl imageUrl, final int forBinding) {
        if (TextUtils.isEmpty(imageUrl.getUrl())) {
            loadFollowUps(imageUrl, forBinding);
            return;
        }
        Bitmap cached = imageLoader.getCached(imageUrl);
        if (cached != null) {
            showLoadedImage(cached);
            loadFollowUps(imageUrl, forBinding);
            return;
        }
        pendingRequests.add(imageLoader.load(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onImage(ImageLoader.ImageUrl loaded, Bitmap bitmap) {
                if (forBinding == binding) {
                    showLoadedImage(bitmap);
                    loadFollowUps(loaded, forBinding);
                }
            }

            @Override
            public void onError(ImageLoader.ImageUrl failed, VolleyError error) {
                if (forBinding == binding) {
                    loadFollowUps(failed, forBinding);
                }
            }
        }));
    }

    private void loadFollowUps(ImageLoader.ImageUrl imageUrl, int forBinding) {
        for (ImageLoader.ImageUrl followUp : imageUrl.getFollowUps()) {
            load(followUp, forBinding);
        }
    }

    private void showLoadedImage(Bitmap bitmap) {
        showingLoadedImage = true;
        setImageBitmap(bitmap);
    }

    private void cancelPendingRequests() {
        for (Request<?> request : pendingRequests) {
            request.cancel();
        }
        pendingRequests.clear();
    }
}
