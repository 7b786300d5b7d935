/*
 * Shows one image from a URL inside an InteractiveMapView, with a loading indicator and a retry
 * view around it. Each onResume starts a background thread that strips any query string from the
 * URL and asks LoadImageManager for the bitmap. Results return to the UI thread through a Handler
 * built in onCreateView, either posted by setValues or delivered as LoadImageManager's error and
 * loaded messages. The paused flag, and onPause and onStop clearing the map, keep bitmaps out of a
 * hidden fragment. onDestroy nulls the URL, handler and view so late work finds nothing to do,
 * while the title and action bar flag live in static fields set by newInstance.
 */
package com.meldavo.detailview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.map.MapAnnotation;
import com.meldavo.service.LoadImageManager;
import com.meldavo.widget.InteractiveMapView;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegTextView;

import java.util.Vector;

/**
 * Silences lint's warning about the anonymous Handler subclass in onCreateView, which holds an
 * implicit reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class DetailImageViewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * URL
     */
    private String url;

    /**
     * Built without a Looper argument during the first onCreateView, so it is bound to the UI
     * thread and work posted from setValues's background thread runs there; nulled in onDestroy.
     */
    Handler mHandler;

    /**
     * The map view
     */
    private InteractiveMapView mapView;

    /**
     * Indicates that the fragment was put on pause
     */
    private boolean paused;
    /**
     * Root view inflated once and handed back by later onCreateView calls; getContext depends on
     * it and onDestroy clears it.
     */
    private View view;

    /**
     * Only stores the URL; nothing loads until the next onResume or retry click.
     */
    public void setImageUrl(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate and build the handler only once; a later view creation reuses the same hierarchy
        // and handler.
        if (view == null) {
            view = View.inflate(getActivity(), R.layout.detail_image_view_fragment, null);

            view.findViewById(R.id.retryButton).setOnClickListener(this);

            MegTextView txtVwDetailImageLoadingText = (MegTextView) view.findViewById(R.id.txtVwDetailImageLoadingText);
            txtVwDetailImageLoadingText.setText(LocalizationManager.getString("loading_image"));

            MegButton retryButton = (MegButton) view.findViewById(R.id.retryButton);
            retryButton.setText(LocalizationManager.getString("retry"));

            MegTextView txtVwDetailImageErrorText = (MegTextView) view.findViewById(R.id.txtVwDetailImageErrorText);
            txtVwDetailImageErrorText.setText(LocalizationManager.getString("error_downloading_image"));

            /**
             * Handler used to handle messages between this thread and the main UI thread
             */
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // MESSAGE_IMAGE_ERROR switches to the retry view and shows a toast only while
                    // visible; MESSAGE_IMAGE_LOADED carries a Bitmap in obj to display.
                    switch (msg.what) {
                        case LoadImageManager.MESSAGE_IMAGE_ERROR:
                            errorLoadingImage();
                            if (isVisible()) {
                                Toast.makeText(getContext(), LocalizationManager.getString("error_occured"),
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case LoadImageManager.MESSAGE_IMAGE_LOADED:
                            switch (msg.what) {
                                case LoadImageManager.MESSAGE_IMAGE_LOADED:
                                    // onPause has already cleared the map, so a bitmap arriving
                                    // while paused is recycled to free its pixels instead of being
                                    // displayed.
                                    if (paused) {
                                        if (msg.obj != null)
                                            ((Bitmap) msg.obj).recycle();

                                        super.handleMessage(msg);
                                        return;
                                    }
                                    // setImageBitmap still recycles the bitmap if the activity or
                                    // view has gone by now.
                                    setImageBitmap((Bitmap) msg.obj);
                                    super.handleMessage(msg);
                                    return;

                                default:
                                    super.handleMessage(msg);
                                    return;
                            }
                    }
                    super.handleMessage(msg);
                }
            };

        } else {
            // The cached view may still be attached to the previous container, and a view cannot
            // be added to a second parent, so it is detached first.
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read the saved URL only when newInstance set none, such as when the system recreates the
        // fragment without going through newInstance.
        if (url == null && savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            setImageUrl(url);
        }
        // Runs after onCreateView, so getView() exists when initViews looks up the map view.
        onCreate();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        // Stored under "url", the key that restoreInstanceState and onActivityCreated read back.
        if (url != null) {
            outState.putString("url", url);
        }
    }

    @Override
    protected void restoreInstanceState(final Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            final String url = savedInstanceState.getString("url");
            this.url = url;
        }
    }

    @Override
    public void onResume() {

        // Cleared before loading starts so a bitmap arriving through the handler is shown rather
        // than recycled.
        paused = false;

        if (isTitleUpdateAllowed())
            if (titleString != null)
                getActivity().setTitle(titleString);

        // The spinner comes back on each resume because onPause emptied the map; the retry view
        // keeps whatever state it had.
        findViewById(R.id.loading).setVisibility(View.VISIBLE);

        // The load runs off the UI thread; any exception is only printed, which leaves the spinner
        // showing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setValues();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        super.onResume();

    }

    /**
     * Static, so every instance shares it: each newInstance call overwrites the title and bar flag
     * for all fragments of this class.
     */
    static String titleString;

    /**
     * Whether the action bar should be displayed
     */

    static boolean displayBar;

    @Override
    public boolean shouldDisplayActionBar() {
        return displayBar;
    }

    @Override
    public void onPause() {
        // Set before clearing so an image message still in the queue is recycled by the handler
        // instead of being put back on screen.
        paused = true;
        // A null bitmap takes the else branch of setImageBitmap, which clears the map view.
        setImageBitmap(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        setImageBitmap(null);
        super.onStop();
    }

    /**
     * Called from onActivityCreated; resets paused and binds the map view.
     */
    protected void onCreate() {
        paused = false;
        initViews();
    }

    /**
     * Replaces the loading indicator with the retry view while the fragment is visible.
     */
    void errorLoadingImage() {

        try {
            // Acts only while visible; a hidden fragment keeps its current views, and any
            // exception, such as from a missing view, is printed.
            if (isVisible()) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.retry).setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        mapView = (InteractiveMapView) findViewById(R.id.mapView);
    }

    private View findViewById(int id) {
        return getView().findViewById(id);
    }

    /**
     * Needs the view from onCreateView; once onDestroy nulls it, this call throws
     * NullPointerException.
     */
    @Override
    public Context getContext() {
        return view.getContext();
    }

    private void setValues() {
        // Fields are copied to locals because this runs on a background thread while onDestroy may
        // null them; the copies give one consistent set for the whole load.
        final String imageUrl = url;
        final Handler handler = mHandler;
        final View rootView = view;
        if (imageUrl != null && handler != null && rootView != null) {
            // Drops any query string: "a/b.png?w=200" becomes "a/b.png", and a URL without "?"
            // passes through unchanged.
            String name = imageUrl.contains("?") ? imageUrl.substring(0, imageUrl.indexOf("?")) : imageUrl;
            // Blocks the calling thread until LoadImageManager returns; the handler is passed to
            // it along with the root view's context.
            final Bitmap bitmap = LoadImageManager.loadImage(rootView.getContext(), name, handler, 0,
                    true);
            if (bitmap != null) {
                // Hands the bitmap to the handler's thread, where setImageBitmap chooses between
                // displaying and recycling it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setImageBitmap(bitmap);
                    }
                });
            } else {
                // With no bitmap, only the retry view is hidden; the getView check and catch cover
                // a fragment whose view is already gone.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (DetailImageViewFragment.this.getView() != null)
                                findViewById(R.id.retry).setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets the image
     *
     * @param bitmap bitmap to be set
     */
    public void setImageBitmap(Bitmap bitmap) {
        // Display needs a bitmap plus a live activity and view; any other case falls through to
        // recycle and clear.
        if (bitmap != null && getActivity() != null && getView() != null) {
            if (mapView != null) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.retry).setVisibility(View.GONE);
                final Vector<MapAnnotation> annotations = null;
                mapView.setBitmap(bitmap, annotations, null, true);
                // Resizing is queued to run after this call returns rather than straight after
                // setBitmap.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mapView != null)
                            mapView.resizeAndReposition();
                    }
                });

            }
        } else {
            // A bitmap that cannot be shown is recycled to free its pixel memory; with null this
            // branch only clears the map.
            if (bitmap != null)
                bitmap.recycle();
            if (mapView != null)
                mapView.clear();
        }
    }

    /**
     * Acts on clicks
     */
    @Override
    public void onClick(View v) {
        // Retry reruns setValues on the calling thread, which for a click is the UI thread.
        switch (v.getId()) {
            case R.id.retryButton:
                try {
                    setValues();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // With these nulled, any later setValues call, from a lingering thread or a click, fails
        // its null check and skips the load.
        mHandler = null;
        url = null;
        view = null;
        super.onDestroy();
    }

    public static DetailImageViewFragment newInstance(Context context, String imageURL, DatabaseEntityHelper
            .DatabaseEntityAliases entityType, String entityID, boolean displayActionBar, String title) {

        // The URL goes into the instance, while the title and bar flag go into the shared static
        // fields.
        DetailImageViewFragment mapDetail = new DetailImageViewFragment();

        // Logs the view as a meglink URI made of the entity type and ID, then records the same
        // pair as a detail-image event.
        LoggingUtils.logInAnalytics("show_image|meglink://" + entityType + "/" + entityID);

        LoggingUtils.logEventInGA("Detail view", "Detail image", "(" + entityType + "):" + entityID);

        mapDetail.setImageUrl(imageURL);
        DetailImageViewFragment.titleString = title;
        DetailImageViewFragment.displayBar = displayActionBar;

        return mapDetail;
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu optionsMenu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(optionsMenu, menuInflater);

        // Adds the home item only when EventsManager reports the home button as visible in the
        // app.
        if (EventsManager.getInstance().isHomeButtonVisibleInApp()) {
            addHomeMenuItem(optionsMenu);
        }

    }

}
