/*
 * Gives the app's screens a shared DialogFragment base. It inflates the screen's layout resource,
 * which a nonzero "layout" value in the parameters Bundle can override, and keeps that Bundle
 * across state save and restore. It registers a network broadcast receiver for each view lifetime
 * and forwards lifecycle calls to an image component backed by its own MemoryCache. Two static
 * helpers put fragments on the back stack, tagged and named by meglink. It also builds a search
 * view styled with the event's colours and fonts, and reports list scroll direction to the host's
 * ads title bar listener at most once per second.
 */
package com.meldavo.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.actionbar.ActionBarMenuItem;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.imagesmanager.ImageServiceActivityComponent;
import com.meldavo.interfaces.OnAdsTitleBarListener;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.list.VolleyNetworkQueue;
import com.meldavo.permissions.ContentPermissionsUpdateListener;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.utils.MemoryCache;
import com.meldavo.utils.Utils;
import com.meldavo.widget.TypefaceSpan;

import java.util.Hashtable;

/**
 * Base class for the app's fragments.
 *
 */

public abstract class BaseFragment extends DialogFragment implements View.OnClickListener, DrawerLayout.DrawerListener, View.OnKeyListener, MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener, Response.ErrorListener, Response.Listener, ContentPermissionsUpdateListener {

    /**
     * Minimum gap in milliseconds between two scroll-direction notifications; onDetectedListScroll
     * compares lastTitleBarAnimation against the current time minus this value.
     */
    private static final long SUSPEND_TITLE_BAR_DURATION = 1000l;
    public DatabaseEntityHelper.DatabaseEntityAliases entity;
    public Drawable listDrawable;
    public SearchView searchView;
    protected ActionBarMenuItem searchMenuItem;
    /**
     * Per-fragment switch; isTitleBarAdsEnabled also requires the event configuration flag, so
     * both must be true.
     */
    boolean titleBarAdsEnabled = true;
    /**
     * Assigned only in onAttach when the host is MainActivity; for any other host it stays null,
     * so every use checks for null first.
     */
    OnAdsTitleBarListener onAdsTitleBarListener;
    protected String title;
    protected ImageServiceActivityComponent activityComponent;
    protected MemoryCache memoryCache;
    /**
     * Set to an empty Bundle in the constructor; saveInstanceState copies it into the saved state,
     * and restoreInstanceState replaces it with the whole saved Bundle.
     */
    private Bundle parameters;
    /**
     * Set to true by both static back-stack helpers and written to saved state under
     * "titleUpdateAllowed".
     */
    private boolean titleUpdateAllowed;
    /**
     * Layout inflated by onCreateView; it comes from setLayout unless the parameters carry a
     * nonzero "layout" value when onCreate runs.
     */
    private int layoutResource;
    private int navigationMode;
    private VolleyNetworkQueue volley;
    private String searchBoxHint;
    /**
     * Previous first visible position and its pixel offset, the baseline that
     * triggerScrollingDirection compares against; onPause resets both to 0.
     */
    private int oldFirstVisibleItem;
    private int oldTop;
    /**
     * Time of the last scroll notification; starting at 0 lets the first qualifying scroll notify
     * at once.
     */
    private long lastTitleBarAnimation = 0l;
    private String emptyListText;
    private String meglink;
    private String redirectMeglink;
    private Hashtable<String, String> megLinkParameters;
    private boolean drawerIndicatorVisibility = true;
    /**
     * Any broadcast matching the filter registered in onViewCreated is sent on to
     * handledNetworkStateChange, which reads the actual states from NetworkStateManager.
     */
    private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            handledNetworkStateChange();
        }
    };

    /**
     * Starting with an empty Bundle keeps getParameters non-null before any caller supplies
     * parameters.
     */
    public BaseFragment() {

        setParameters(new Bundle());
        navigationMode = 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The queue is fetched with the application context, which outlives the hosting activity;
        // onDestroy clears this reference, so getVolley returns null afterwards.
        volley = VolleyNetworkQueue.getInstance(getActivity().getApplicationContext());
        // The localized default applies only when no hint was set before onCreate, for example
        // through setSearchBoxHint.
        if (TextUtils.isEmpty(searchBoxHint)) {
            searchBoxHint = LocalizationManager.getString("search");
        }

        // The ListView is built only to read the platform's default divider drawable; the list
        // itself is never shown.
        ListView listView = new ListView(getActivity());
        listDrawable = listView.getDivider();

        memoryCache = new MemoryCache();

        // The image component shares this fragment's cache, and its onCreate, onResume, onPause
        // and onDestroy are called from the matching fragment callbacks.
        activityComponent = new ImageServiceActivityComponent(getActivity().getApplicationContext(), memoryCache);

        activityComponent.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The OR keeps a true value set by a back-stack helper; a saved value can turn the
            // flag on but never off.
            titleUpdateAllowed = titleUpdateAllowed || savedInstanceState.getBoolean("titleUpdateAllowed");
        }

        // Restoring first matters: the saved Bundle becomes the parameters, so the "layout" read
        // below sees the value saved through saveInstanceState after the fragment is recreated.
        restoreInstanceState(savedInstanceState);

        int layout = 0;
        if (getParameters() != null)
            layout = getParameters().getInt("layout");
        // getInt returns 0 for a missing key, so a zero here leaves whatever setLayout stored.
        if (layout != 0) {
            layoutResource = layout;
        }
        // As written here this only stores the current flag again.
        configureDrawerIndicatorVisibility(drawerIndicatorVisibility);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no view yet, the layout is inflated with no parent. An existing view is detached
        // from its old parent first, because a view that already has a parent cannot be added to
        // another.
        if (getView() == null) {
            //setup view (based on layout id) only if view has not been already inflated
            final View view = View.inflate(getActivity(), layoutResource, null);
            return view;
        } else {
            final View view = getView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;


        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Each onViewCreated registration is paired with the unregistration in onDestroyView, so a
        // detach and attach cycle registers the receiver exactly once per view.
        getActivity().registerReceiver(networkStateBroadcastReceiver, new IntentFilter(
                        "BROADCAST_NETWORK_STATE_CHANGED")
        );
    }

    @Override
    public void onResume() {

        // Orientation is applied on every resume and defaults to portrait through
        // getFragmentOrientation.
        getActivity().setRequestedOrientation(getFragmentOrientation());
        // The activity options menu is rebuilt only when this fragment occupies
        // fragment_container.
        if (getId() == R.id.fragment_container) {
            getActivity().supportInvalidateOptionsMenu();
        }
        activityComponent.onResume();

        // Marks the shortcut whose meglink matches this fragment's meglink, when one is set.
        if(getFragmentMegLink()!=null){
            KMShortcutsManager.getInstance(getActivity()).setShortcutSelected(getFragmentMegLink());
        }

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {

            // Unregistering a receiver that is not registered throws; that failure is logged
            // instead of propagated.
            if (networkStateBroadcastReceiver != null) {
                getActivity().unregisterReceiver(networkStateBroadcastReceiver);
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    @Override
    public void onDestroy() {
        activityComponent.onDestroy();
        super.onDestroy();
        // Cleared after super.onDestroy; later getVolley calls return null.
        volley = null;
    }

    @Override
    public void onPause() {

        activityComponent.onPause();
        // Resetting the baseline means the next scroll starts comparing from position 0, offset 0.
        // The listener receives an up-scroll call whenever ads are enabled.
        oldTop = 0;
        oldFirstVisibleItem = 0;
        if (onAdsTitleBarListener != null && isTitleBarAdsEnabled()) {
            onAdsTitleBarListener.onUpScrolling();
        }

        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only MainActivity hosts are cast. If such a host lacks the interface, the exception is
        // rethrown with a message naming the context.
        if (context instanceof MainActivity) {
            try {
                onAdsTitleBarListener = (OnAdsTitleBarListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString()
                        + " must implement OnAdsTitleBarListener");
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Returning false leaves every key event unconsumed.
        return false;
    }

    /**
     * Final so that subclasses add state through saveInstanceState. A failure there is printed,
     * and super.onSaveInstanceState still runs.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {

        try {
            outState.putBoolean("titleUpdateAllowed", titleUpdateAllowed);

            saveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }


    public void configureDrawerIndicatorVisibility(boolean visibility) {
        this.drawerIndicatorVisibility = visibility;
    }

    /**
     * Replace fragment in back stack.
     *
     *
     * @param fragmentManager to use for managing fragments
     * @param label meglink used as fragment tag and back stack name
     * @param context
     */
    public static void replaceFragmentInBackStack(FragmentManager fragmentManager, BaseFragment fragment, String label, Context context) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        final String currentLabel;
        if (fragmentManager.getBackStackEntryCount() >= 1) {
            // The top entry sits at index count - 1; with an empty stack currentLabel stays null,
            // so the push always proceeds.
            FragmentManager.BackStackEntry currentEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
            currentLabel = currentEntry.getName();
        } else {
            currentLabel = null;
        }

        if (currentLabel == null || !currentLabel.equals(label)) {
            if (fragment != null) {
                fragment.setFragmentMegLink(label);
                fragment.setTitleUpdateAllowed(true);
            } else {
                fragment = new HomeScreenFragment();
            }
            /*
            if fragment previously used, was found in backstack - remove it
             */
                if(fragmentManager.findFragmentByTag(label)!=null){
                    // Removing an older fragment with the same tag keeps the tag unique before the
                    // new one is added under it.
                    transaction.remove(fragmentManager.findFragmentByTag(label));
                }
            /*
            now add updated fragment to backstack
             */
            transaction.replace(R.id.fragment_container, fragment, label).setTransition(
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(label);

            // commitAllowingStateLoss lets the commit run even after the activity saved its state,
            // at the cost of the transaction being lost if that state is restored.
            transaction.commitAllowingStateLoss();

        }

    }

    /**
     * Unlike replaceFragmentInBackStack, this sets the meglink on the fragment before checking the
     * stack, uses add so the current fragment stays underneath, and commits whether or not
     * anything was added.
     */
    public static void pushDetailsFragmentToBackStack(FragmentManager fragmentManager,
                                                      BaseFragment fragment, String meglink,
                                                      Context context) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (fragment != null) {
            fragment.setFragmentMegLink(meglink);
            fragment.setTitleUpdateAllowed(true);
        } else {
            fragment = new HomeScreenFragment();
        }
if(meglink!=null&&meglink.contains("home_screen")){
    meglink = "meglink://home_screen/collection";
}
        final String currentLabel;
        if (fragmentManager.getBackStackEntryCount() >= 1) {
            FragmentManager.BackStackEntry currentEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
            currentLabel = currentEntry.getName();
        } else {
            currentLabel = null;
        }

        // The same top-of-stack check as in replaceFragmentInBackStack, run against the normalized
        // meglink.
        if (currentLabel == null || !currentLabel.equals(meglink)) {
            /*
            if fragment previously used, was found in backstack - remove it
             */
            if(fragmentManager.findFragmentByTag(meglink)!=null){
                transaction.remove(fragmentManager.findFragmentByTag(meglink));
                        }
            /*
            now add updated fragment to backstack
             */
               transaction.add(R.id.fragment_container, fragment, meglink).setTransition(
                       FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(meglink);

        }
        // Runs unconditionally, so the transaction is empty when the top entry already matched.
        transaction.commitAllowingStateLoss();

    }

    public final Bundle getParameters() {

        return parameters;
    }

    public void setParameters(Bundle parameters) {

        this.parameters = parameters;
    }

    public View getBottomActionBar() {
        return getActivity().findViewById(R.id.bottomActionBar);
    }

    /**
     * Default answer for every fragment that does not override it.
     */
    public boolean shouldDisplayActionBar() {
        return true;
    }

    /**
     * Copies every parameter into the saved Bundle next to "titleUpdateAllowed".
     */
    public void saveInstanceState(Bundle outState) {

        outState.putAll(getParameters());
    }

    /**
     * The saved Bundle replaces the parameters as a whole rather than being merged into them; a
     * null Bundle leaves them as they are.
     */
    protected void restoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            setParameters(savedInstanceState);
        }
    }

    public boolean isTitleUpdateAllowed() {

        return titleUpdateAllowed;
    }

    public void setTitleUpdateAllowed(boolean titleUpdateAllowed) {

        this.titleUpdateAllowed = titleUpdateAllowed;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public String getTitle() {

        return title;
    }

    public final int getLayout() {

        return layoutResource;
    }

    public final void setLayout(int layout) {

        this.layoutResource = layout;
    }

    /**
     * Applied in onResume; override to allow other orientations.
     */
    protected int getFragmentOrientation() {

        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Final, so subclasses cannot replace the platform Menu callback; the ActionBarMenu overload
     * below hands its menu to the superclass's Menu callback.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The platform home id acts as back, home_image opens the home screen, and search_icon calls
     * toggleSearchBoxVisibility. Any other id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            result = true;

        } else if (item.getItemId() == R.id.home_image) {

            // Logs the switch to the home screen for analytics.
            LoggingUtils.logEventInGA("Base screen", "Home", null);
            LoggingUtils.logInAnalytics("switched_to_screen|meglink://home_screen/");

            // The activity is null once the fragment is detached; navigation is skipped, but the
            // item still counts as handled.
            Activity context = getActivity();
            if (context != null) {
                FragmentUtils.openHomeScreeenFragment((FragmentActivity) context);
            }
            result = true;

        } else if (item.getItemId() == R.id.search_icon) {
            toggleSearchBoxVisibility();
            result = true;
        } else {

            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Does nothing here, so a tap on the search icon has no effect unless a subclass overrides
     * this.
     */
    public void toggleSearchBoxVisibility() {
    }

    /**
     * Adds the home button to the menu.
     */
    public void addHomeMenuItem(ActionBarMenu menu) {
        // Group 1, order 1, always shown in the bar; the literal "Home" title is replaced by the
        // localized "home" string.
        ActionBarMenuItem homeShItem = menu.add(1, R.id.home_image, 1, "Home").setIcon(R.drawable.we_home).setTitle(LocalizationManager.getString("home"));
        homeShItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    /**
     * Does nothing while the fragment has no context. Otherwise it builds a styled SearchView,
     * registers this fragment for query callbacks, and adds a search item shown if there is room,
     * with a collapsible action view.
     */
    public void addSearchView(ActionBarMenu menu) {

        Context context = getContext();
        if (context != null) {

            searchView = getCustomizedSearchView(getSearchBoxHint());
            searchView.setOnQueryTextListener(this);
        /*
        Add search menu item
         */
            searchMenuItem = menu.add(1,
                    R.id.search_icon, 1,
                    LocalizationManager.getString("search"));
            searchMenuItem.setIcon(ContextCompat.getDrawable(context, R.drawable.action_search))
                    .setTitle(LocalizationManager.getString("search"));
            searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                    MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);


        }
    }

    /**
     * Each call creates a new SearchView, stores it in the searchView field and returns the field.
     * Without a context, nothing is built and the previous value, possibly null, is returned.
     */
    public SearchView getCustomizedSearchView(String hint) {
        Context context = getContext();
        if (context != null) {

            searchView = new SearchView(context);
            searchView.setQuery("", true);


            ImageView closeButtonImage = (ImageView) searchView.findViewById(R.id.search_close_btn);
            // The close icon is tinted with the event font colour using SRC_IN, so only the icon's
            // shape keeps its alpha.
            Drawable cancelDrawable = new BitmapDrawable(context.getResources(), Utils.getDecodedBitmapFromResources(context, R.drawable.action_cancel));
            cancelDrawable.setColorFilter(CurrentEventConfigurationProvider.getEventFontColor(), PorterDuff.Mode.SRC_IN);
            closeButtonImage.setImageDrawable(cancelDrawable);


            String searchHint = LocalizationManager.getString("search");
            // The localized default is replaced by the hint argument whenever the stored
            // searchBoxHint is non-empty.
            if (!TextUtils.isEmpty(getSearchBoxHint())) {
                searchHint = hint;
            }
            SpannableString ss = new SpannableString(searchHint);
            final String fontStyle = ApplicationManager.getInstance(context).getFontStyle();
            // For any style other than "Default" (case-insensitive), the whole hint gets a font
            // from the assets path. For example, style "Bold" loads "fonts/normalBold.ttf".
            if (!fontStyle.equalsIgnoreCase("Default")) {
                ss.setSpan(new TypefaceSpan(context, "fonts/" + "normal" + fontStyle + ".ttf"), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            EditText searchPlate = (EditText) searchView.findViewById(R.id.search_src_text);
            final int textViewColor = CurrentEventConfigurationProvider.getEventFontColor();
            // The hint uses the font colour's RGB with alpha 115 out of 255, about 45% opacity.
            // For example, 0xFF336699 becomes 0x73336699.
            final int textHintViewColor = Color.argb(115, Color.red(textViewColor), Color.green(textViewColor), Color.blue(textViewColor));
            searchPlate.setTextColor(textViewColor);
            searchPlate.setHintTextColor(textHintViewColor);
            searchPlate.setHint(ss);
            ColorUtils.setCursorDrawableColor(searchPlate, textViewColor);

            // The plate background is made transparent only when that view exists in this
            // SearchView.
            View searchPlateView = searchView.findViewById(R.id.search_plate);
            if (searchPlateView != null) {
                searchPlateView.setBackgroundColor(Color.TRANSPARENT);
            }

            // Same view as searchPlate, found again by the same id and given the same font colour.
            TextView textView = (TextView) searchView.findViewById(R.id.search_src_text);
            textView.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
        }
        return searchView;
    }

    public void setValues(String key, ContentValues contentValues) {
    }

    /**
     * Enables or disables title bar ads for this fragment.
     *
     * @param enable
     */
    public void enableTitleBarAds(boolean enable) {

        titleBarAdsEnabled = enable;
    }

    /**
     * Both the event-wide flag and this fragment's flag must be true.
     */
    public boolean isTitleBarAdsEnabled() {
        return (CurrentEventConfigurationProvider.isTitleBarAdsEnabled()) && titleBarAdsEnabled;
    }

    public OnAdsTitleBarListener getAdsTitleBarListener() {

        return onAdsTitleBarListener;
    }

    /**
     * top is the pixel offset of the first child, or 0 when the list has none. The baseline is
     * updated on every call, including throttled ones. Example: last notice at 5000 ms, call at
     * 5600 gives compareTime 4600, so it is skipped; a call at 6000 gives 5000, so it fires.
     */
    public void onDetectedListScroll(AbsListView absListView, int firstVisibleItem) {

        // Top offset of the first visible child.
        int top = 0;
        View topChild = absListView.getChildAt(0);


        if (topChild != null)
            top = topChild.getTop();


        long compareTime = (System.currentTimeMillis() - SUSPEND_TITLE_BAR_DURATION);

        if (onAdsTitleBarListener != null && isTitleBarAdsEnabled() && lastTitleBarAnimation <= compareTime) {
            triggerScrollingDirection(firstVisibleItem, top);
        }

        // It is time to set object to current for next iterations
        oldTop = top;
        oldFirstVisibleItem = firstVisibleItem;

    }

    /**
     * Within the same first item, a larger offset means scrolling up and a smaller one down; an
     * equal offset sends nothing but still resets the timer. Otherwise a lower first index means
     * up. Example: item 3 going from top -10 to -40 sends onDownScrolling.
     */
    private void triggerScrollingDirection(int firstVisibleItem, int top) {
        this.lastTitleBarAnimation = System.currentTimeMillis();
        if (firstVisibleItem == this.oldFirstVisibleItem) {
            if (top > this.oldTop) {
                this.onAdsTitleBarListener.onUpScrolling();

            } else if (top < this.oldTop) {
                this.onAdsTitleBarListener.onDownScrolling();
            }
        } else {
            if (firstVisibleItem < this.oldFirstVisibleItem) {
                this.onAdsTitleBarListener.onUpScrolling();

            } else {
                this.onAdsTitleBarListener.onDownScrolling();
            }
        }
    }

    /**
     * Detaching and attaching in one transaction destroys and recreates this fragment's view,
     * which runs onDestroyView and onViewCreated again. Any exception, such as having no fragment
     * manager, is printed and ignored.
     */
    @Override
    public void updateFragment() {
        /*
        Update changed for this fragment
         */
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(this).attach(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNavigationMode(int navigationMode) {
        this.navigationMode = navigationMode;
    }

    public int getNavigationMode() {

        return navigationMode;
    }

    public void setEmptyListText(String emptyListText) {
        this.emptyListText = emptyListText;
    }

    public String getEmptyListText() {
        return emptyListText;
    }

    /**
     * Converts the manager's previous and current states into "was online" and "is online".
     * Example: Offline then Online calls handleNetworkStateChange(false, true).
     */
    private void handledNetworkStateChange() {


        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        NetworkStateManager.NetworkState previousNetworkState = NetworkStateManager.getInstance().getPreviousNetworkState();
        handleNetworkStateChange(previousNetworkState == NetworkStateManager.NetworkState.Online, currentNetworkState == NetworkStateManager.NetworkState.Online);
    }

    /**
     * Does nothing by default; subclasses receive every broadcast from
     * networkStateBroadcastReceiver here.
     */
    protected void handleNetworkStateChange(boolean oldNetworkStateEnabled, boolean newNetworkStateEnabled) {
        //to be implemented in inherited classes
    }

    public void setRedirectMeglink(String meglink) {
        redirectMeglink = meglink;
    }

    public String getRedirectMeglink() {
        return redirectMeglink;
    }

    public void setMegLinkParameters(Hashtable<String, String> megLinkParameters) {
        this.megLinkParameters = megLinkParameters;
    }

    public Hashtable<String, String> getMegLinkParameters() {
        return megLinkParameters;
    }

    /*
           SET and GET meglink for a fragment
         */
    public void setFragmentMegLink(String meglink) {
        this.meglink = meglink;
    }

    public String getFragmentMegLink() {
        return meglink;
    }

    /*
    Show the activity's navigation UI
     */
    public void showNavigationUI() {
        // Assumes the host is MainActivity and only checks that an activity is attached.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showNavigationUI();
        }
    }

    /**
     * fakeActionBar must contain all three ids. The icon and text both take color, the text is
     * looked up as a localization key, and the parent is made visible last.
     */
    public void configureActionBarElement(View fakeActionBar, int parentId, int imageId, int imageResId, int textId, String textValueResourceId, int color) {
        ImageView imageView = (ImageView) fakeActionBar.findViewById(imageId);
        imageView.setImageResource(imageResId);
        imageView.setColorFilter(color);

        TextView cancelTextView = (TextView) fakeActionBar.findViewById(textId);
        cancelTextView.setText(LocalizationManager.getString(textValueResourceId));

        cancelTextView.setTextColor(color);
        RelativeLayout relativeLayout = (RelativeLayout) fakeActionBar.findViewById(parentId);
        relativeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Only views tagged R.id.up with true dismiss this dialog, such as the up icon from
        // getLayoutLikeActionBarWithUpIcon; other clicks are ignored.
        if (view != null) {
            if (view.getTag(R.id.up) != null && (boolean) view.getTag(R.id.up)) {
                dismiss();
            }
        }
    }

    /**
     * Builds a full-width horizontal bar in the event's primary colour. It holds an up arrow
     * tinted with the font colour, tagged so that onClick dismisses, and a 20sp centered title in
     * a colour chosen to contrast with the primary colour.
     */
    public LinearLayout getLayoutLikeActionBarWithUpIcon(String text) {
        LinearLayout imageLinearLayout = new LinearLayout(getActivity());

        LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageLinearLayout.setLayoutParams(params);
        imageLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        imageLinearLayout.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());

        Drawable upIcon = new BitmapDrawable(getActivity().getResources(), Utils.getDecodedBitmapFromResources(getActivity(),R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        upIcon.setColorFilter(CurrentEventConfigurationProvider.getEventFontColor(), PorterDuff.Mode.SRC_ATOP);

        ImageView imageView=new ImageView(getActivity());
        imageView.setTag(R.id.up, true);
        imageView.setOnClickListener(this);
        imageView.setImageDrawable(upIcon);
        LinearLayout.LayoutParams imageViewlp = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 15dp margins on every side of the up icon, converted to pixels for this activity's
        // display.
        imageViewlp.setMargins(Utils.dpToPx(15,getActivity()),Utils.dpToPx(15,getActivity()),Utils.dpToPx(15,getActivity()),Utils.dpToPx(15,getActivity()));
        imageView.setLayoutParams(imageViewlp);

        TextView textView=new TextView(getActivity());
        textView.setTextSize(20);
        textView.setText(text);
        textView.setTextColor(ColorUtils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColorString()));
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textViewlp = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // No left margin, because the icon's 15dp right margin already separates the title from
        // it.
        textViewlp.setMargins(0,Utils.dpToPx(15,getActivity()),Utils.dpToPx(15,getActivity()),Utils.dpToPx(15,getActivity()));
        textView.setLayoutParams(textViewlp);

        imageLinearLayout.addView(imageView);
        imageLinearLayout.addView(textView);

        return  imageLinearLayout;
    }

    public VolleyNetworkQueue getVolley() {
        return volley;
    }

    /**
     * Drawer callbacks do nothing; slide and state-change are final, while opened and closed may
     * be overridden.
     */
    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public final void onDrawerStateChanged(int newState) {

    }

    /**
     * Empty default Volley callbacks for subclasses that send requests through getVolley.
     */
    @Override
    public void onErrorResponse(Request request, VolleyError error) {

    }

    @Override
    public void onResponse(Request request, Object data, Response response) {

    }

    public String getSearchBoxHint() {
        return searchBoxHint;
    }

    public void setSearchBoxHint(String searchBoxHint) {
        this.searchBoxHint = searchBoxHint;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Needs an attached context and a view for the window token. The keyboard is hidden and
        // the query cleared; returning false leaves SearchView's default submit handling in place.
        Context context = getContext();
        if (context != null) {
            Utils.hideKeyBoard(context, getView().getWindowToken());
            if (searchView != null)
                searchView.setQuery("", true);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Any non-empty text expands the search item; returning true marks the change as handled.
        boolean isEmpty = TextUtils.isEmpty(newText);
        if (!isEmpty) {
            searchMenuItem.expandActionView();
        }

        return true;
    }

    /**
     * Returning true from both expand callbacks lets the action view collapse and expand.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {

        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }
}
