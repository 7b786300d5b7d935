/*
 * Shows a matching score as a small progress bar plus a percentage label, and keeps the highest
 * score seen in the app's shared preferences. setSmallProgressStyle tints both views with the
 * event primary color and sets the bar range to 0–100, which matches the clamp applied in
 * setSmallProgress. getHighestGlobalMatchingResult reads the stored maximum and raises it when
 * given a larger value, so through this method the stored value only grows.
 */
package com.meldavo.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldavo.ApplicationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

public class MatchingScoreUtils {
	public final static String HIGHEST_MATCHING_SCORE = "HIGHEST_MATCHING_SCORE";

	public static void setSmallProgressStyle(ProgressBar progressBar, TextView progressText){
		if(progressBar != null){
			// mutate() gives this bar its own drawable state, so the tint does not spread to other
			// bars that share the same resource.
			Drawable progressDrawable = progressBar.getProgressDrawable().mutate();
			progressDrawable.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
			progressBar.setProgressDrawable(progressDrawable);
			progressBar.setMax(100);
		}
		if(progressText != null){
			progressText.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
			progressText.setTextColor(ContextCompat.getColor(progressText.getContext(), R.color.white));
		}
	}

	public static void setSmallProgress(ProgressBar progressBar, final TextView progressText, Integer matchingScore, int fontSize, boolean isNetworking){
		// A null score fails unboxing inside Math.min, and the catch turns it into null so both
		// views are hidden. Scores above 100 are clamped, e.g. 150 becomes 100.
		try{
			matchingScore = Math.min(matchingScore, 100);
		} catch (Exception ex){
			matchingScore = null;
		}
		if(progressBar != null){
			if(matchingScore != null && matchingScore > -1){
				if(isNetworking) {
					// Animates from the bar's current progress to the score over 500 ms.
					ObjectAnimator.ofInt(progressBar, "progress", matchingScore).setDuration(500).start();
				} else {
					progressBar.setProgress(matchingScore);
				}
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
		if(progressText != null){
			if(matchingScore != null && matchingScore > -1){
				// The label counts up from 0 only while it is not yet visible, so refreshing a
				// label that is already shown just sets the new text.
				if(isNetworking && progressText.getVisibility() != View.VISIBLE) {
					ValueAnimator valueAnimator = ValueAnimator.ofInt(0, matchingScore);
					valueAnimator.setDuration(500);
					valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							progressText.setText((String.format("%1$02d", (Integer) (animation.getAnimatedValue()))) + "%");
						}
					});
					valueAnimator.start();
				} else {
					// Pads to two digits: 7 shows as "07%" and 100 as "100%".
					progressText.setText(String.format("%1$02d", matchingScore) + "%");
				}
				progressText.setTextSize(fontSize);
				progressText.setVisibility(View.VISIBLE);
			} else {
				progressText.setVisibility(View.GONE);
			}
		}
	}

	public static float getHighestGlobalMatchingResult(Context context, int localHighestMatchingResult){
		SharedPreferences sharedPreferences = ApplicationManager.getAppSharedPreferences(context);
		// 5 is the floor before any score is stored. E.g. with 5 stored and a local 12, it writes
		// 12 and returns 12.0; a later local 8 still returns 12.0.
		int highestMatchingScore = sharedPreferences.getInt(HIGHEST_MATCHING_SCORE, 5);
		if(localHighestMatchingResult > highestMatchingScore){
			highestMatchingScore = localHighestMatchingResult;
			sharedPreferences.edit().putInt(HIGHEST_MATCHING_SCORE, localHighestMatchingResult).apply();
		}
		return highestMatchingScore;
	}
}
