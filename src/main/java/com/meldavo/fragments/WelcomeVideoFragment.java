/*
 * Plays a downloaded welcome video full screen as a dialog and records in the event's shared
 * preferences that it was shown, so shouldDisplayWelcomeVideo then returns false. onCreateView
 * checks the configured file path and plays the file if it exists; otherwise it ends at once
 * through onCompletion. Completion, the back key and the missing-file case all go through
 * onCompletion, which sets the flag and dismisses. onDismiss then forwards to the listener given
 * to newInstance.
 */
package com.meldavo.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;

import java.io.File;

public class WelcomeVideoFragment extends BaseFragment implements MediaPlayer.OnCompletionListener
{
    /**
     * Preference key for the shown flag: onActivityCreated and onCompletion write it, and
     * shouldDisplayWelcomeVideo reads it.
     */
    public static final String EVENT_WELCOME_VIDEO_DISPLAYED = "EVENT_WELCOME_VIDEO_DISPLAYED";
    /**
     * Not kept with saved state, so a re-created instance has no listener and onDismiss skips it.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public WelcomeVideoFragment()
    {
        setLayout(R.layout.welcome_video_fragment);
        setStyle(STYLE_NO_TITLE,android.R.style.Theme_Black_NoTitleBar_Fullscreen);

    }

    public static WelcomeVideoFragment newInstance(DialogInterface.OnDismissListener onDismissListener)
    {
        WelcomeVideoFragment welcomeVideoFragment = new WelcomeVideoFragment();
        welcomeVideoFragment.onDismissListener = onDismissListener;
        return welcomeVideoFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Setting the flag on creation means the video counts as shown even when playback is cut
        // short.
        EventsManager.getEventSharedPreferences(getActivity()).edit().putBoolean(EVENT_WELCOME_VIDEO_DISPLAYED, true).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = View.inflate(getActivity(), R.layout.welcome_video_fragment, null);

        // Stays false for a null or empty path, so no File is built from it.
        boolean isVideoDownloaded = false;
        String welcomeVideoPath = CurrentEventConfigurationProvider.getWelcomeVideoFilePath();
        if(!TextUtils.isEmpty(welcomeVideoPath))
        {
            File welcomeVideoFile = new File(welcomeVideoPath);
            isVideoDownloaded = welcomeVideoFile.exists();
        }

        if(isVideoDownloaded)
        {
            final VideoView videoView = (VideoView) view.findViewById(R.id.videoView);
            videoView.setVideoURI(Uri.parse(welcomeVideoPath));
            videoView.setOnCompletionListener(this);
            videoView.setMediaController(new MediaController(getActivity()));
            videoView.start();
        }
        else
        {
            // Without a file the dialog marks itself shown and dismisses while its view is still
            // being created.
            onCompletion(null);
        }

        return view;
    }

    @Override
    protected int getFragmentOrientation()
    {
        return 2;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        EventsManager.getEventSharedPreferences(getActivity()).edit().putBoolean(EVENT_WELCOME_VIDEO_DISPLAYED, true).apply();

        dismiss();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Any back key event, down or up, ends the video, and the event still goes on to the base
        // handler.
        if(keyCode == KeyEvent.KEYCODE_BACK)
            onCompletion(null);

        return super.onKey(v, keyCode, event);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if(onDismissListener!=null)
            onDismissListener.onDismiss(dialog);
        super.onDismiss(dialog);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        if (EventsManager.getInstance().isHomeButtonVisibleInApp())
            addHomeMenuItem(menu);
    }

    public static boolean shouldDisplayWelcomeVideo(Context context)
    {
        //video enabled in the event configuration and not yet watched
        return CurrentEventConfigurationProvider.isWelcomeVideoEnabled() && !EventsManager.getEventSharedPreferences(context).getBoolean(EVENT_WELCOME_VIDEO_DISPLAYED, false);
    }
}
