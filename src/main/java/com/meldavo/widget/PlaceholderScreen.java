/*
 * Wraps a placeholder layout found inside a parent view: it looks up a container, text, image and
 * button once, colors the button with the current event's primary color and white text, then
 * exposes the views and toggles their visibility. The show and hide methods use the stored views,
 * so a parent must have been bound first, either through the one-argument constructor or through
 * initProfileView.
 */
package com.meldavo.widget;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

public class PlaceholderScreen {
    private View placeholderContainer;
    private TextView placeholderText;
    private ImageView placeholderImage;
    private TextView placeholderButton;

    public PlaceholderScreen() {
    }

    public PlaceholderScreen(View parentView) {
        initProfileView(parentView);
    }

    /**
     * A null parent is ignored and leaves every field unset; calling this again rebinds all four
     * views to the new parent.
     */
    public void initProfileView(View mParentView) {
        if (mParentView != null) {
            placeholderContainer = mParentView.findViewById(R.id.placeholder_screen_container);
            placeholderText = (TextView) mParentView.findViewById(R.id.placeholder_screen_text);
            placeholderImage = (ImageView) mParentView.findViewById(R.id.placeholder_screen_image);
            placeholderButton = (TextView) mParentView.findViewById(R.id.placeholder_screen_button);

            // The event color is read only at bind time, so a later change of event does not
            // recolor an already bound button.
            placeholderButton.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
            placeholderButton.setTextColor(Color.WHITE);
        }
    }

    public TextView getPlaceholderText() {
        return placeholderText;
    }

    public ImageView getPlaceholderImage() {
        return placeholderImage;
    }

    public TextView getPlaceholderButton() {
        return placeholderButton;
    }

    public void hidePlaceholder() {
        placeholderContainer.setVisibility(View.GONE);
    }

    public void showPlaceholder() {
        placeholderContainer.setVisibility(View.VISIBLE);
    }

    public void hideButton() {
        placeholderButton.setVisibility(View.GONE);
    }

    public void hideImage() {
        placeholderImage.setVisibility(View.GONE);
    }

    public void showImage() {
        placeholderImage.setVisibility(View.VISIBLE);
    }

    public void showButton() {
        placeholderButton.setVisibility(View.VISIBLE);
    }
}
