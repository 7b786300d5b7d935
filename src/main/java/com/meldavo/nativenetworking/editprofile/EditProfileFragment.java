/*
 * Lets the logged-in attendee edit their profile text, survey answers and picture, then sends the
 * result to the server. On create it locks the drawer, asks the server for fresh attendee details,
 * prepares the picture file and registers receivers; the fetch broadcast then rebuilds the form.
 * Each edit box writes into a section-to-text map through a text watcher, which also sets the
 * modified and empty-name flags. saveAction checks those flags and, when online, builds a new
 * Attendee from the map and starts an update task; the task's finished broadcast closes the
 * screen. A new picture can come from the camera or gallery; it may be cropped, is resized to 512
 * on its long side and is written as JPEG to a shared file that goes to the update task.
 */
package com.meldavo.nativenetworking.editprofile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.adapters.SurveyQuestionAdapter;
import com.meldavo.database.SurveyState;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.communication.AttendeeDetailsUpdateTask;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.SurveyUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegProcessDialog;
import com.meldavo.widget.MegTextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;


/**
 * This fragments represents an section of editing profile details
 * of an attendee.
 */
public class EditProfileFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The crop result
     * arrives under PIC_CROP whether the crop started from the camera or the gallery path.
     */
    private static final int GALLERY_IMAGE_PICKER_SELECT = 1;
    private static final int CAMERA_IMAGE_PICKER_SELECT = 2;
    private static final int PIC_CROP = 3;

    /**
     * Name of the file, under the event assets storage path, that holds the captured or resized
     * profile picture handed to the update task.
     */
    public static String EDIT_PROFILE_IMAGE_FILENAME = "edit_profile_image.jpg";

    /**
     * Set to null when the picture is deleted or saving fails, so the update task can receive null
     * here while the image-modified flag is true.
     */
    private File profileImageFile;

    /**
     * Set by newInstance and read only by closeEditProfileFragment to choose the screen that opens
     * next.
     */
    private boolean showAttendeesList;
    private boolean isNetworkingMeetingsEnabled;

    /**
     * Set by any text change, including the setText calls made while the form is built; the fetch
     * broadcast resets it after rebuilding.
     */
    private boolean attendeeDetailsModified;
    /**
     * Set when a picture is captured, picked or deleted. It is never reset here, and it is passed
     * to the update task together with profileImageFile.
     */
    private boolean attendeeDetailImageModified;
    /**
     * Updated by the watcher on every name edit and by getModifiedAttendeeFromInputs; while either
     * is true, saveAction refuses to save.
     */
    private boolean firstNameEmpty;
    private boolean lastNameEmpty;

    /**
     * Passed to the availability screen, or opened after closing when meetings are off and the
     * link is non-empty.
     */
    private String redirectMeglink;

    private ViewGroup sectionLayout;
    private MegProcessDialog megProgressDialog;
    private ProgressBar progressBar;
    NetworkImageView imgVwIcon;
    View main_view;
    View rootView;
    private Attendee attendee;

    /**
     * Latest text for each section. It is first filled with the attendee's stored values while the
     * form is built, and each keystroke then replaces the value. It is the only source read when
     * the modified attendee is built.
     */
    private HashMap<EditProfileSection, String> editProfileSectionsTextHashtable = new HashMap<EditProfileSection, String>();
    /**
     * Declaration order matters: getModifiedAttendeeFromInputs walks the keys through a TreeSet,
     * which sorts enum values by ordinal, so WEBSITE1..3 enter the list in that order. No edit box
     * is built for FULL_NAME; SURVEY_DATA only tags the survey views.
     */
    public enum EditProfileSection {
        TITLE, FIRST_NAME, LAST_NAME, FULL_NAME, COMPANY, POSITION, ABOUT_ME, ABOUT_MY_COMPANY, PHONE, EMAIL,
        WEBSITE1, WEBSITE2, WEBSITE3, TWITTER, XING, LINKEDIN, SURVEY_DATA
    }

    /**
     * Mirrors the network state; onResume and the network receiver set it, and saveProfileChanges
     * checks it before sending.
     */
    private boolean isConnected;
    /**
     * Non-cancelable dialog shown while the update task runs; the update-finished broadcast
     * dismisses it.
     */
    private MegProcessDialog sendAttendeeDetailsProgress;
    /**
     * Kept so that a second save is ignored until the previous task reports FINISHED.
     */
    AttendeeDetailsUpdateTask attendeeDetailsUpdateTask;
    private LinearLayout layoutNotConnected;

    /**
     * Fields are assigned directly on the new instance. The attendee starts as the locally held
     * logged attendee, so the form can be drawn before the server fetch returns.
     */
    public static EditProfileFragment newInstance(boolean showAttendeesList, boolean isNetworkingMeetingsEnabled, String redirectMeglink) {
        EditProfileFragment fragment = new EditProfileFragment();
        fragment.showAttendeesList = showAttendeesList;
        fragment.isNetworkingMeetingsEnabled = isNetworkingMeetingsEnabled;
        fragment.attendee = EventsManager.getInstance().getLoggedAttendee();
        fragment.redirectMeglink = redirectMeglink;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order here matters: the fetch is requested and the picture file prepared before the
        // receivers that handle the fetch reply are registered.
        super.onCreate(savedInstanceState);

        // Lock the sliding menu
        DrawerLayout mDrawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        // Stays locked while editing; closeEditProfileFragment unlocks it.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The reply comes back through broadcastReceiver. It rebuilds the form only when the
        // broadcast is marked as triggered by edit profile.
        fetchAttendeeDetails();

        // The camera intent needs this file to exist before it can be given a URI for it.
        createProfileImageFile();

        // Request camera permission if not granted
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        // Camera and external storage are requested together whenever camera is missing, because
        // the photo is written to a shared file.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{ Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }

        // Paired with unregisterBroadcastReceivers in onDestroy, so the receivers live for the
        // whole fragment lifetime, not just while resumed.
        registerBroadcastReceivers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create a new view
        rootView = inflater.inflate(R.layout.nn_edit_profile_layout, container, false);

        // Not cancelable, so the user waits for the update-finished broadcast to dismiss it.
        sendAttendeeDetailsProgress = new MegProcessDialog(getActivity());
        sendAttendeeDetailsProgress.setLoadingDialogCancelable(false);

        layoutNotConnected = (LinearLayout) rootView.findViewById(R.id.layout_not_connected);
        TextView txtVwNotConnected = (TextView) layoutNotConnected.findViewById(R.id.txt_not_connected);
        txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));

        sectionLayout = (ViewGroup) rootView.findViewById(R.id.sectionLayout);

        sectionLayout.setBackgroundDrawable(ColorUtils.getGroupBackground(10));

        main_view = rootView.findViewById(R.id.main_edit_profile_layout);
        // Touching the form background hides the keyboard through onTouch.
        main_view.setOnTouchListener(this);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Cancelable dialog tied to the LinkedIn-import shared-preference flag handled in onResume
        // and onPause.
        megProgressDialog = new MegProcessDialog(getActivity());
        megProgressDialog.setLoadingDialogCancelable(true);

        // Builds the picture and sections from the attendee held now, which may be the stored copy
        // until the fetch broadcast replaces it.
        initializeAndUpdateViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner and flag are refreshed each time the screen returns, so they match the state
        // on resume.
        if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline) {
            layoutNotConnected.setVisibility(View.VISIBLE);
            isConnected = false;
        } else {
            layoutNotConnected.setVisibility(View.GONE);
            isConnected = true;
        }

        SharedPreferences sharedPreferences = ApplicationManager.getAppSharedPreferences(getActivity());

        // Re-shows the loading dialog when the stored import flag is set and the dialog is not
        // already up.
        if (!megProgressDialog.isLoadingDialogShowing() && sharedPreferences != null && sharedPreferences.getBoolean("SHARED_PREFERENCE_LINKEDIN_IMPORT_IN_PROGRESS", false)) {
            megProgressDialog.showLoadingDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getView() != null) {
            Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        }

        // Leaving the screen clears the import flag before dismissing, so the next onResume does
        // not reopen the dialog.
        if (megProgressDialog.isLoadingDialogShowing()) {
            SharedPreferences sharedPreferences = ApplicationManager.getAppSharedPreferences(getActivity());
            if (sharedPreferences != null) {
                sharedPreferences.edit().putBoolean("SHARED_PREFERENCE_LINKEDIN_IMPORT_IN_PROGRESS", false).apply();
            }

            megProgressDialog.dismissLoadingDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops this fragment as the click listener before unregistering both receivers.
        imgVwIcon.setOnClickListener(null);
        unregisterBroadcastReceivers();
    }

    @Override
    public void onClick(View v) {
        // Only the profile image is registered with this click listener.
        if (v.getId() == R.id.image) {
            imagePickerDialog();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Utils.hideKeyBoard(getActivity(), view.getWindowToken());
        // Returning false lets the touch continue to the view's normal handling after the keyboard
        // is hidden.
        return false;
    }

    /**
     * Image picker result event
     * @param requestCode - Method request code
     * @param resultCode - Result code. Used to check if action was cancelled
     * @param data - Returned data. Can be null or not
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a bitmap that is still non-null at the end is resized, saved and shown. When a crop
        // activity starts, the bitmap stays null and the work waits for the later PIC_CROP result.
        Bitmap imageBitmap = null;

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GALLERY_IMAGE_PICKER_SELECT) {
                // Marked modified before any crop. A cancelled crop returns RESULT_CANCELED, so
                // the flag stays set with the old picture.
                attendeeDetailImageModified = true;

                // Call the crop if supported
                final boolean cropPerformed = performGalleryImageCrop(data);

                // If the crop was not performed will resize using code after
                if (!cropPerformed) {
                    // Reached only when starting the crop threw; the picked image is then decoded
                    // directly.
                    imageBitmap = getBitmapFromGalleryData(data);
                }
            } else if (requestCode == CAMERA_IMAGE_PICKER_SELECT) {
                // performCameraImageCrop returns false when no crop activity resolves or launching
                // it throws.
                attendeeDetailImageModified = true;

                // Call the crop if supported
                final boolean cropLaunched = performCameraImageCrop();

                // If the crop was not performed will get bitmap using code after
                if (!cropLaunched) {
                    // Some cameras return a thumbnail in the "data" extra; otherwise the full
                    // photo the camera wrote to profileImageFile is decoded.
                    if (data != null && data.getExtras() != null) {
                        imageBitmap = (Bitmap)data.getExtras().get("data");
                    } else if (profileImageFile != null) {
                        imageBitmap = BitmapFactory.decodeFile(profileImageFile.getAbsolutePath());
                    }
                }

            } else if (requestCode == PIC_CROP) {
                // A crop returns either a bitmap under "data" or, without extras, a file URI whose
                // path is decoded. A decode failure ends the method and leaves the shown image
                // unchanged.
                if (data != null) {
                    // get the returned data
                    Bundle extras = data.getExtras();

                    // get the cropped bitmap
                    if (extras == null) {
                        try {
                            imageBitmap = BitmapFactory.decodeFile(data.getData().getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                    } else {
                        imageBitmap = extras.getParcelable("data");
                    }
                }
            }
        }

        // Example: a 1024x768 result becomes 512x384, is written over the profile file as JPEG and
        // is then shown.
        if (imageBitmap != null) {
            // Set the bitmap after resize
            Bitmap correctBitmap = resizeImage(imageBitmap);
            saveBitmapToFile(correctBitmap);
            displayImage(correctBitmap);
        }
    }

    private void initializeAndUpdateViews() {
        // Clearing first lets the fetch broadcast call this again without duplicating sections.
        sectionLayout.removeAllViews();
        configureProfileImage();
        addEditProfileSectionViews();
    }

    /**
     * Because each view goes in at index 0, the top-down result is: personal header, title, first
     * name, last name, company, position, about me, about my company, survey, contact header,
     * phone, email, websites, social header, Twitter, Xing, LinkedIn. The last int passed to
     * addHeaderView is the header's position, used for shading.
     */
    private void addEditProfileSectionViews() {
        // Every view is inserted at the top of the layout, so the sections are added from the bottom up

        // Social Networks section
        addSectionView(EditProfileSection.LINKEDIN, LocalizationManager.getString("edit_profile_linkedin"), false, LocalizationManager.getString("edit_profile_linkedin_hint"), 2, InputType.TYPE_CLASS_TEXT, true);
        addSectionView(EditProfileSection.XING, LocalizationManager.getString("edit_profile_xing"), false, LocalizationManager.getString("edit_profile_xing_hint"), 2, InputType.TYPE_CLASS_TEXT, false);
        addSectionView(EditProfileSection.TWITTER, LocalizationManager.getString("edit_profile_twitter"), false, LocalizationManager.getString("edit_profile_twitter_hint"), 2, InputType.TYPE_CLASS_TEXT, false);
        addHeaderView(LocalizationManager.getString("edit_profile_social_networks"), 2);

        // Contact Details section
        addWebsitesSectionView();
        addSectionView(EditProfileSection.EMAIL, LocalizationManager.getString("edit_profile_email"), false, LocalizationManager.getString("edit_profile_email_hint"), 2, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, false);
        addSectionView(EditProfileSection.PHONE, LocalizationManager.getString("edit_profile_phone"), false, LocalizationManager.getString("edit_profile_phone_hint"), 2, InputType.TYPE_CLASS_PHONE, false);
        addHeaderView(LocalizationManager.getString("edit_profile_contact_details"), 1);

        // The survey section has no header of its own and sits between the personal and contact
        // groups.
        addSurveySectionAdapterInDetailViewAdapter(sectionLayout);

        // Personal Information section
        addSectionView(EditProfileSection.ABOUT_MY_COMPANY, LocalizationManager.getString("edit_profile_about_my_company"), true, LocalizationManager.getString("edit_profile_about_my_company_hint"), 5, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, true);
        addSectionView(EditProfileSection.ABOUT_ME, LocalizationManager.getString("edit_profile_about_me"), true, LocalizationManager.getString("edit_profile_about_me_hint"), 5, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, false);
        addSectionView(EditProfileSection.POSITION, LocalizationManager.getString("edit_profile_position"), false, LocalizationManager.getString("edit_profile_position_hint"), 2, InputType.TYPE_CLASS_TEXT, false);
        addSectionView(EditProfileSection.COMPANY, LocalizationManager.getString("edit_profile_company"), false, LocalizationManager.getString("edit_profile_company_hint"), 2, InputType.TYPE_CLASS_TEXT, false);
        addSectionView(EditProfileSection.LAST_NAME, LocalizationManager.getString("edit_profile_last_name"), true, LocalizationManager.getString("edit_profile_last_name_hint"), 2, InputType.TYPE_CLASS_TEXT, false);
        addSectionView(EditProfileSection.FIRST_NAME, LocalizationManager.getString("edit_profile_first_name"), true, LocalizationManager.getString("edit_profile_first_name_hint"), 2, InputType.TYPE_CLASS_TEXT, false);
        addSectionView(EditProfileSection.TITLE, LocalizationManager.getString("edit_profile_title"), false, LocalizationManager.getString("edit_profile_title_hint"), 2, InputType.TYPE_CLASS_TEXT, false);
        addHeaderView(LocalizationManager.getString("edit_profile_personal_information"), 0);
    }

    /**
     * Also inserted at index 0. With shading on, the background alpha comes from the header
     * position and the divider is hidden; otherwise the background is plain gray and the divider
     * is shown.
     */
    private void addHeaderView(String headerTxt, int position) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.nn_edit_profile_header, null);

        RelativeLayout layoutGroup = (RelativeLayout) view.findViewById(R.id.layoutGroup);
        MegTextView txtVwGroupTitle = (MegTextView) view.findViewById(R.id.txtVwGroupTitle);
        ImageView imgVwGroupSeparator = (ImageView) view.findViewById(R.id.imgVwGroupSeparator);

        if (CurrentEventConfigurationProvider.isSectionHeaderShadingEnabled()) {
            layoutGroup.setBackgroundDrawable(ColorUtils.getGroupBackground(ColorUtils.getGroupBackgroundAlpha(position, 0)));
            imgVwGroupSeparator.setVisibility(View.GONE); // hide divider
        } else {
            layoutGroup.setBackgroundResource(R.color.gray);
            imgVwGroupSeparator.setVisibility(View.VISIBLE); // show divider
        }

        txtVwGroupTitle.setText(headerTxt);
        // Title colour is picked to contrast with the event's primary colour.
        txtVwGroupTitle.setTextColor(ColorUtils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColorString()));

        sectionLayout.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The section enum is set as the tag on both the row and the edit box; the watcher reads it
     * from the row. editTextLines sets the box height, and charactersLeftEnabled chooses whether
     * the helper label is filled in.
     */
    private void addSectionView(EditProfileSection section, String titleText, boolean charactersLeftEnabled, String editTextHint, int editTextLines, int inputType, boolean addBottomMargin) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View sectionView = inflater.inflate(R.layout.nn_edit_profile_section_layout, null);
        sectionView.setTag(section);

        TextView txtTitle = (TextView) sectionView.findViewById(R.id.txtTitle);
        txtTitle.setText(titleText);

        EditText editTitle = (EditText) sectionView.findViewById(R.id.editTitle);
        editTitle.setLines(editTextLines);
        editTitle.setTag(section);
        // The watcher is attached before setText below, so filling in the stored value already
        // writes the rendered text into the map and sets attendeeDetailsModified.
        editTitle.addTextChangedListener(new MyTextWatcher(sectionView));
        editTitle.setHint(editTextHint);
        editTitle.setInputType(inputType);

        // This call also stores the raw value in the map, so each built section has a key even if
        // it is never edited.
        String editTextString = getEditTextString(section);
        if (!TextUtils.isEmpty(editTextString)) {
            // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24; older
            // levels use the one-argument form. Stored values are therefore rendered as HTML
            // before being shown.
            if (Build.VERSION.SDK_INT >= 24) {
                editTitle.setText(Html.fromHtml(editTextString, Html.FROM_HTML_MODE_LEGACY));
            } else {
                editTitle.setText(Html.fromHtml(editTextString));
            }
        }

        if (charactersLeftEnabled) {
            // The starting count uses the raw stored string length. Later updates use the edit box
            // length. For the name sections the length is ignored and the required label is shown.
            setEditTextCharactersLeftOrRequiredText(sectionView, (editTextString != null ? editTextString.length() : 0));
        }

        // Only LinkedIn and About My Company pass true; they are the last rows of the social and
        // personal groups, and get a 20dp bottom margin.
        if (addBottomMargin) {
            RelativeLayout.LayoutParams sectionViewParams = (RelativeLayout.LayoutParams)editTitle.getLayoutParams();
            sectionViewParams.setMargins(Utils.dpToPx(0, getActivity()), Utils.dpToPx(0, getActivity()), Utils.dpToPx(0, getActivity()), Utils.dpToPx(20, getActivity()));
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sectionLayout.addView(sectionView, 0, params);
    }

    /**
     * One row with three boxes. Each watcher here gets the EditText itself, whose tag is its own
     * WEBSITE key, so each box updates its own map entry. The explicit put after each setText
     * stores the same text again.
     */
    private void addWebsitesSectionView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View sectionView = inflater.inflate(R.layout.nn_edit_profile_websites_section_layout, null);

        TextView txtTitle = (TextView) sectionView.findViewById(R.id.txtTitle);
        txtTitle.setText(LocalizationManager.getString("edit_profile_website"));

        // Always three entries, with empty strings where the attendee has fewer sites.
        ArrayList<String> websitesEditTextList = getWebsitesEditTextArray();

        EditText editTitle = (EditText) sectionView.findViewById(R.id.editTitle1);
        editTitle.setLines(2);
        editTitle.setTag(EditProfileSection.WEBSITE1);
        editTitle.addTextChangedListener(new MyTextWatcher(editTitle));
        editTitle.setHint(LocalizationManager.getString("edit_profile_website_hint"));
        editTitle.setText(websitesEditTextList.get(0));
        editTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

        if (editProfileSectionsTextHashtable != null)
            editProfileSectionsTextHashtable.put(EditProfileSection.WEBSITE1, websitesEditTextList.get(0));

        EditText editTitle2 = (EditText) sectionView.findViewById(R.id.editTitle2);
        editTitle2.setLines(2);
        editTitle2.setTag(EditProfileSection.WEBSITE2);
        editTitle2.addTextChangedListener(new MyTextWatcher(editTitle2));
        editTitle2.setHint(LocalizationManager.getString("edit_profile_website_hint"));
        editTitle2.setText(websitesEditTextList.get(1));
        editTitle2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

        if (editProfileSectionsTextHashtable != null)
            editProfileSectionsTextHashtable.put(EditProfileSection.WEBSITE2, websitesEditTextList.get(1));

        EditText editTitle3 = (EditText) sectionView.findViewById(R.id.editTitle3);
        editTitle3.setLines(2);
        editTitle3.setTag(EditProfileSection.WEBSITE3);
        editTitle3.addTextChangedListener(new MyTextWatcher(editTitle3));
        editTitle3.setHint(LocalizationManager.getString("edit_profile_website_hint"));
        editTitle3.setText(websitesEditTextList.get(2));
        editTitle3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

        if (editProfileSectionsTextHashtable != null)
            editProfileSectionsTextHashtable.put(EditProfileSection.WEBSITE3, websitesEditTextList.get(2));

        sectionLayout.addView(sectionView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Survey answers are built from the logged attendee's stored JSON payload and the default
     * survey id, and shown in a two-column grid. They have no text watcher, so they never enter
     * the section map or the modified flags.
     */
    private void addSurveySectionAdapterInDetailViewAdapter(@NonNull ViewGroup container) {
        SurveyState mySurveyState = SurveyState.getInstanceForSurvey(getActivity(), EventsManager.getInstance().getLoggedAttendee().getUuid(),
                Utils.getDefaultSurveyUUID(getActivity()), EventsManager.getInstance().getLoggedAttendee().getSurveyAnswerJsonPayload(), false);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sectionView = inflater.inflate(R.layout.nn_edit_profile_survey_questions_section_layout, container, false);
        sectionView.setTag(EditProfileSection.SURVEY_DATA);

        TextView txtTitle = (TextView) sectionView.findViewById(R.id.edit_surveyTitle);
        txtTitle.setText(LocalizationManager.getString("matrix_topics_profile"));
        // Tag the section and recycler view as survey data.
        sectionView.setTag(EditProfileSection.SURVEY_DATA);

        RecyclerView questionRecyclerView = (RecyclerView) sectionView.findViewById(R.id.edit_survey_recycler);
        SurveyQuestionAdapter surveySectionAdapter = new SurveyQuestionAdapter(getActivity(),
                mySurveyState,
                SurveyUtils.getFinalDisplayableList(
                        SurveyUtils.getDisplayableQuestionsList(mySurveyState, attendee.getUuid()),
                        SurveyUtils.getDisplayableQuestionsList(mySurveyState, EventsManager.getInstance().getLoggedAttendee().getUuid())),
                Utils.getDefaultSurveyUUID(getActivity()),
                attendee.getUuid(),
                true, true
        );
        questionRecyclerView.setAdapter(surveySectionAdapter);
        // Questions are shown in a two column grid.
        questionRecyclerView.setLayoutManager(new GridLayoutManager(questionRecyclerView.getContext(), 2));
        questionRecyclerView.setTag(EditProfileSection.SURVEY_DATA);

        sectionLayout.addView(sectionView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns "" when there is no attendee or the section has no case here (the websites,
     * SURVEY_DATA). A getter that returns null gives null, which is stored in the map unchanged.
     */
    private String getEditTextString(EditProfileSection section) {
        String editTextString = "";

        if (attendee != null) {
            switch (section) {
                case TITLE:
                    editTextString = attendee.getTitle();
                    break;
                case FIRST_NAME:
                    editTextString = attendee.getFirstName();
                    break;
                case LAST_NAME:
                    editTextString = attendee.getLastName();
                    break;
                case FULL_NAME:
                    editTextString = attendee.getFullName();
                    break;
                case COMPANY:
                    editTextString = attendee.getCompany();
                    break;
                case POSITION:
                    editTextString = attendee.getPosition();
                    break;
                case ABOUT_ME:
                    editTextString = attendee.getAboutMe();
                    break;
                case ABOUT_MY_COMPANY:
                    editTextString = attendee.getAboutMyCompany();
                    break;
                case PHONE:
                    editTextString = attendee.getPhone();
                    break;
                case EMAIL:
                    editTextString = attendee.getEmail();
                    break;
                case TWITTER:
                    editTextString = attendee.getTwitter();
                    break;
                case XING:
                    editTextString = attendee.getXing();
                    break;
                case LINKEDIN:
                    editTextString = attendee.getLinkedInd();
                    break;
            }
        }

        if (editProfileSectionsTextHashtable != null)
            editProfileSectionsTextHashtable.put(section, editTextString);

        return editTextString;
    }

    /**
     * Starts with three empty slots and replaces slot i with site i; sites beyond the third are
     * ignored. Example: two sites a and b give [a, b, ""].
     */
    private ArrayList<String> getWebsitesEditTextArray() {
        ArrayList<String> websitesEditTextList = new ArrayList<String>();
        websitesEditTextList.add(0, "");
        websitesEditTextList.add(1, "");
        websitesEditTextList.add(2, "");

        if (attendee != null) {
            List<String> list = attendee.getWebSites();

            if (list != null) {
                for (int i = 0; i < list.size() && i < websitesEditTextList.size(); i++) {
                    // Remove followed by add at the same index replaces the slot in place, keeping
                    // the size at three.
                    websitesEditTextList.remove(i);
                    websitesEditTextList.add(i, list.get(i));
                }
            }
        }

        return websitesEditTextList;
    }

    /**
     * The second argument is the current text length, not a limit. Remaining = 500 - length, so
     * 120 characters show "380" and the label; the number is not clamped here. Sections other than
     * the four handled cases leave the label unchanged.
     */
    private void setEditTextCharactersLeftOrRequiredText(View view, int limit) {
        TextView txtEditCharsLeft = (TextView) view.findViewById(R.id.txtEditCharsLeft);
        final int maxCharsLimit = 500;

        switch ((EditProfileSection) view.getTag()) {
            case ABOUT_ME:
            case ABOUT_MY_COMPANY:
                String charsLeft = String.valueOf(maxCharsLimit - limit);
                txtEditCharsLeft.setText(charsLeft + " " + LocalizationManager.getString("characters_left"));
                break;
            case FIRST_NAME:
            case LAST_NAME:
                txtEditCharsLeft.setText(LocalizationManager.getString("edit_profile_field_required"));
                break;
        }
    }

    /**
     * Does nothing once detached. Pops this fragment, then opens the availability screen when
     * meetings are enabled; otherwise it can open the attendee list and also follow the redirect
     * link, since both checks run.
     */
    private void closeEditProfileFragment() {
        Activity activity = getActivity();
        if (activity != null) {
            // Unlock the sliding menu
            DrawerLayout mDrawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            // Hide Keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only while an input method is accepting text.
            if (imm.isAcceptingText()) {
                Utils.hideKeyBoard(getActivity(), rootView.getWindowToken());
            }

            FragmentUtils.removeLastNetworkingFragmentFromStack(getActivity());

            if (isNetworkingMeetingsEnabled) {
                FragmentUtils.openAvailabilityScreen(getActivity(), showAttendeesList, redirectMeglink);
            } else {
                if (showAttendeesList)
                    FragmentUtils.openAttendeesListScreen(getActivity());

                if (!TextUtils.isEmpty(redirectMeglink))
                    FragmentLauncher.handleNetworkingFragment(getActivity(), redirectMeglink, redirectMeglink, "", false);
            }
        }
    }

    /**
     * When offline, edits are not kept. The user sees a toast and a dialog whose OK closes the
     * screen.
     */
    private void saveProfileChanges() {
        if (isConnected) {
            Attendee modifiedAttendee = getModifiedAttendeeFromInputs();
            sendAttendeeDetailModificationToServer(modifiedAttendee);
        } else {
            Toast.makeText(getActivity(), LocalizationManager.getString("attendee_update_failed"), Toast.LENGTH_SHORT).show();
            showNoInternetConnectionDialog();
        }
    }

    /**
     * Save calls saveAction again, so the empty-name check still applies. Discard closes without
     * sending anything.
     */
    private void showSaveProfileChangesConfirmationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = alertDialogBuilder
                .setMessage(LocalizationManager.getString("save_before_exit"))
                .setPositiveButton(LocalizationManager.getString("save"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveAction();
                    }
                })
                .setNegativeButton(LocalizationManager.getString("discard"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeEditProfileFragment();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * The dialog has only one button, and it closes the screen, dropping the unsaved edits.
     */
    private void showNoInternetConnectionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = alertDialogBuilder
                .setTitle(LocalizationManager.getString("no_internet_connection"))
                .setMessage(LocalizationManager.getString("profile_changes_not_saved"))
                .setPositiveButton(LocalizationManager.getString("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeEditProfileFragment();
                    }
                })
                .create();
        dialog.show();
    }

    private boolean isAttendeeDetailModified() {
        return attendeeDetailsModified;
    }

    private boolean isAttendeeDetailImageModified() {
        return attendeeDetailImageModified;
    }

    private boolean isFirstNameOrLastNameEmpty() {
        return firstNameEmpty || lastNameEmpty;
    }

    /**
     * Fields with no key in the map stay null. Identity, URLs, etag, tags, matching score and job
     * title index are copied from the current attendee. Returns null only when the map itself is
     * null.
     */
    private Attendee getModifiedAttendeeFromInputs() {
        Attendee modifiedAttendee = null;

        if (editProfileSectionsTextHashtable != null) {
            // The TreeSet sorts enum keys by declaration order, so the website list keeps the
            // order 1, 2, 3.
            Set<EditProfileSection> profileSections = new TreeSet<EditProfileSection>(editProfileSectionsTextHashtable.keySet());

            String title = null, fullName = null, firstName = null, lastName = null, company = null, position = null,
                    aboutMe = null, aboutMyCompany = null, phone = null, email = null, xing = null, linkedInd = null, twitter = null;
            ArrayList<String> webSites = new ArrayList<String>();
            ArrayList<String> getSurveyList = new ArrayList<>();

            for (EditProfileSection section : profileSections) {
                switch (section) {
                    case TITLE:
                        title = editProfileSectionsTextHashtable.get(EditProfileSection.TITLE);
                        break;
                    case FIRST_NAME:
                        firstName = editProfileSectionsTextHashtable.get(EditProfileSection.FIRST_NAME);
                        // Refreshes the empty-name flags; this affects the next saveAction, since
                        // the current one has already checked them.
                        firstNameEmpty = TextUtils.isEmpty(firstName);
                        break;
                    case LAST_NAME:
                        lastName = editProfileSectionsTextHashtable.get(EditProfileSection.LAST_NAME);
                        lastNameEmpty = TextUtils.isEmpty(lastName);
                        break;
                    case COMPANY:
                        company = editProfileSectionsTextHashtable.get(EditProfileSection.COMPANY);
                        break;
                    case POSITION:
                        position = editProfileSectionsTextHashtable.get(EditProfileSection.POSITION);
                        break;
                    case ABOUT_ME:
                        aboutMe = editProfileSectionsTextHashtable.get(EditProfileSection.ABOUT_ME);
                        break;
                    case ABOUT_MY_COMPANY:
                        aboutMyCompany = editProfileSectionsTextHashtable.get(EditProfileSection.ABOUT_MY_COMPANY);
                        break;
                    case PHONE:
                        phone = editProfileSectionsTextHashtable.get(EditProfileSection.PHONE);
                        break;
                    case EMAIL:
                        email = editProfileSectionsTextHashtable.get(EditProfileSection.EMAIL);
                        break;
                    case WEBSITE1:
                    case WEBSITE2:
                    case WEBSITE3:
                        // Every website key is added even when empty, so the list has three
                        // entries once all three keys exist.
                        webSites.add(editProfileSectionsTextHashtable.get(section));
                        break;
                    case TWITTER:
                        twitter = editProfileSectionsTextHashtable.get(EditProfileSection.TWITTER);
                        break;
                    case XING:
                        xing = editProfileSectionsTextHashtable.get(EditProfileSection.XING);
                        break;
                    case LINKEDIN:
                        linkedInd = editProfileSectionsTextHashtable.get(EditProfileSection.LINKEDIN);
                        break;
                }

                // Recomputed on each pass once both names are non-null. Example: "Ana" and "Lopez"
                // give "Ana Lopez"; an empty first name gives " Lopez".
                if (firstName != null && lastName != null)
                    fullName = firstName.concat(" ").concat(lastName);
            }

            modifiedAttendee = new Attendee(attendee.getUuid(), title, fullName, firstName, lastName, company, position, attendee.getUrl(),
                    attendee.getTableImageUrl(), attendee.getEtag(), attendee.getImageUrl(), attendee.getDetailImageUrl(), aboutMe, aboutMyCompany, phone, email,
                    webSites, twitter, xing, linkedInd, attendee.getTags(), attendee.getMatchingScore(), null, attendee.getJobTitleIndex());
        }

        return modifiedAttendee;
    }

    /**
     * Fetch attendee details from server
     */
    private void fetchAttendeeDetails() {
        // The answer is handled in broadcastReceiver. This method only shows a toast and starts
        // the request.
        Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_status_message_fetching"), Toast.LENGTH_SHORT).show();

        NativeNetworkingManager.getInstance(getActivity()).fetchLoggedAttendeeDetailsFromServer(true);
    }

    /**
     * Send modification to attendee details to server
     *
     * @param modifiedAttendee Modified attendee object
     */
    private void sendAttendeeDetailModificationToServer(Attendee modifiedAttendee) {
        // A new task starts only when none exists or the previous one is FINISHED; otherwise the
        // call is silently ignored. The task gets the application context, the possibly null
        // picture file and the image-modified flag.
        boolean sendDetails = false;

        if (attendeeDetailsUpdateTask != null) {
            if (attendeeDetailsUpdateTask.getStatus() == AsyncTask.Status.FINISHED) {
                sendDetails = true;
            }
        } else {
            sendDetails = true;
        }

        if (sendDetails) {
            sendAttendeeDetailsProgress.showLoadingDialog();

            attendeeDetailsUpdateTask = new AttendeeDetailsUpdateTask(getActivity().getApplicationContext(), modifiedAttendee, profileImageFile, isAttendeeDetailImageModified());
            attendeeDetailsUpdateTask.execute();
        }
    }

    /**
     * States other than Online and Offline leave the banner and flag as they were.
     */
    private void handledNetworkStateChange() {
        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        if (currentNetworkState == NetworkStateManager.NetworkState.Online) {
            layoutNotConnected.setVisibility(View.GONE);
            isConnected = true;
        } else if (currentNetworkState == NetworkStateManager.NetworkState.Offline) {
            layoutNotConnected.setVisibility(View.VISIBLE);
            isConnected = false;
        }
    }

    /**
     * Sets up the profile image and
     * its edit functionality
     */
    private void configureProfileImage() {
        // Called on each rebuild, so the fresh URL and initials replace the stored ones after the
        // fetch broadcast. The edit icon over the image is always shown.
        imgVwIcon = (NetworkImageView) rootView.findViewById(R.id.image);
        imgVwIcon.setVisibility(View.VISIBLE);
        imgVwIcon.setOnClickListener(this);

        String attendeeDetailImageUrl = null;
        String attendeeInitials = null;

        if (attendee != null) {
            attendeeDetailImageUrl = attendee.getDetailImageUrl();
            attendeeInitials = attendee.getInitials();
        }

        rootView.findViewById(R.id.my_edit_icon).setVisibility(View.VISIBLE);

        Utils.setupItemImageUrlWithPlaceHolder(getVolley().getImageLoader(), imgVwIcon, attendeeInitials, attendeeDetailImageUrl, 42);
    }

    /**
     * Convert the gallery data into bitmap
     *
     * @param data - The gallery data
     * @return Return the bitmap
     */
    private Bitmap getBitmapFromGalleryData(Intent data) {
        // URIs containing "com.google" are read through a file descriptor at full size. Other URIs
        // are resolved to a path through the MediaStore DATA column and decoded at the view's
        // size.
        Bitmap bitmap;
        Uri selectedImage = data.getData();

        // If selected image is from google photos or other provider
        // the conversion to bitmap will be handled differently
        if (selectedImage.toString().contains("com.google")) {
            try {
                ParcelFileDescriptor parcelFileDescriptor =
                        getActivity().getContentResolver().openFileDescriptor(selectedImage, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                parcelFileDescriptor.close();
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
        } else {
            // If selected image is not from google photos
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            // The path is taken from the first row of the query result.
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            bitmap = getImageProfileBitmapFromFilePath(picturePath);
        }

        return bitmap;
    }

    /**
     * Uses image imgVwIcon size to get a correct sized bitmap
     * from a file path
     * @param imagePath The file path
     * @return The correct sized bitmap
     */
    private Bitmap getImageProfileBitmapFromFilePath(String imagePath) {

        // Get the dimensions of the View
        int targetW = imgVwIcon.getWidth();
        // Decodes in two passes. The first pass reads only the image bounds, without allocating
        // pixels; the second decodes at a reduced sample size. The view's size is only known after
        // layout.
        int targetH = imgVwIcon.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // Example: a 4000x3000 photo into a 200x200 view gives min(20, 15) = 15. The decoder
        // rounds the sample size down to a power of two, so it uses 8 and returns 500x375.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        return BitmapFactory.decodeFile(imagePath, bmOptions);
    }

    /**
     * Display the image in the imageView
     *
     * @param imageBitmap The bitmap to be displayed
     */
    private void displayImage(Bitmap imageBitmap) {
        // The default image, bitmap and background are cleared so the helper starts from an empty
        // view; the delete option calls this with null.
        imgVwIcon.setDefaultImageDrawable(null);
        imgVwIcon.setImageBitmap(null);
        imgVwIcon.setBackgroundDrawable(null);

        Utils.setupItemImageBitmapWithPlaceHolder(imageBitmap, imgVwIcon, attendee.getInitials(), 42);
    }

    /**
     * Open the native image picker. If another
     * picker is needed will have to be customized
     */
    private void imagePickerDialog() {
        // Item indexes: 0 takes a photo, 1 picks from the gallery, 2 deletes the picture.
        String[] pictureOptions = { LocalizationManager.getString("edit_profile_take_photo"),
                LocalizationManager.getString("edit_profile_gallery"),
                LocalizationManager.getString("edit_profile_delete") };

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(LocalizationManager.getString("image_picker_choose"))
                .setNegativeButton(LocalizationManager.getString("cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setItems(pictureOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Take photo
                            case 0:
                                // Recreated when an earlier delete or save failure set the file to
                                // null.
                                if (profileImageFile == null) {
                                    createProfileImageFile();
                                }
                                // Up to API 19 the camera gets a plain file URI. Later levels
                                // share the file through the package's ".fileProvider" authority
                                // with read and write grants.
                                if (Build.VERSION.SDK_INT <= 19) {
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(profileImageFile));
                                    cameraIntent.putExtra("return-data", true);
                                    startActivityForResult(cameraIntent, CAMERA_IMAGE_PICKER_SELECT);
                                } else {
                                    Uri photoUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName()
                                            + ".fileProvider", profileImageFile);
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                                    getActivity().grantUriPermission("com.android.camera", photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    // Note: If the extraOutput extra is not specified URI is returned in the intent data
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                    cameraIntent.putExtra("return-data", true);
                                    cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    startActivityForResult(cameraIntent, CAMERA_IMAGE_PICKER_SELECT);
                                }
                                break;

                            // Select Gallery
                            case 1:
                                Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(galleryIntent, GALLERY_IMAGE_PICKER_SELECT);
                                break;

                            case 2:
                                // Remove the profile image
                                profileImageFile = null;
                                displayImage(null);
                                attendeeDetailImageModified = true;
                                break;
                        }
                    }
                });

        builder.show();
    }

    /**
     * Create the file where to save the image
     * and initialize the file object
     */
    private void createProfileImageFile() {
        // Creates the directory and an empty file when missing. Any exception only prints its
        // trace, so profileImageFile may point at a file that does not exist.
        try {
            File dir = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/");
            dir.mkdirs();

            profileImageFile = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath(), EDIT_PROFILE_IMAGE_FILENAME);
            if (!profileImageFile.exists())
                profileImageFile.createNewFile();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if the image profile file is created
     *
     * @return True - If the file exists
     */
    private boolean isProfileImageFileCreated() {
        // Also resets profileImageFile to the fixed path, so a file that was set to null by
        // deletion is restored before a new picture is written. Returns false on any exception.
        boolean fileCreated = false;

        try {
            profileImageFile = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath(), EDIT_PROFILE_IMAGE_FILENAME);
            fileCreated = profileImageFile.exists();
        } catch (Exception e) {
        }

        return fileCreated;
    }

    /**
     * Saves bitmap data in file
     *
     * @param imageBitmap - The bitmap to be saved
     */
    private void saveBitmapToFile(Bitmap imageBitmap) {
        // Writes only when the file exists: JPEG at quality 80 over the shared file, plus a copy
        // in the device media store. On failure the file is set to null and a toast is shown; the
        // stream is flushed and closed in finally.
        OutputStream fOut = null;

        try {
            if (isProfileImageFileCreated()) {
                fOut = new FileOutputStream(profileImageFile);
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                        profileImageFile.getAbsolutePath(), profileImageFile.getName(), profileImageFile.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            profileImageFile = null;
            Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_error_message_send_failed"), Toast.LENGTH_SHORT).show();
        } finally {
            if (fOut != null) {
                try {
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                    profileImageFile = null;
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Perform the image crop on the captured
     * profile image file
     * @return Return if the crop was launched
     */
    private boolean performCameraImageCrop() {
        // Returns false with a toast when no activity handles the crop action. Otherwise it crops
        // the captured file to a 150x150 square into a temp file, sending the intent to the first
        // matching activity, and returns true once started.
        boolean cropLaunched = false;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        int size = list.size();

        if (size == 0) {
            Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_crop_not_supported"), Toast.LENGTH_SHORT).show();
        } else {
            try {
                Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName()
                        + ".fileProvider", profileImageFile);
                Uri tempFileUri = getTempFileUri();

                // Grant the camera app access to both the source and the output URI
                getActivity().grantUriPermission("com.android.camera", photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getActivity().grantUriPermission("com.android.camera", tempFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                intent.setData(photoURI);

                intent.putExtra("crop", true);
                intent.putExtra("outputX", 150);
                intent.putExtra("outputY", 150);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);
                intent.putExtra("return-data", true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);
                intent.putExtra("outputFormat", "JPG");

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // An explicit component is set from the first resolved activity, so no chooser is
                // shown.
                ResolveInfo res = list.get(0);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                startActivityForResult(intent, PIC_CROP);

                cropLaunched = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cropLaunched;
    }

    /**
     * Perform the image crop based on the
     * gallery image passed as parameter
     * @param data - Gallery result data
     * @return Return if the crop was executed
     */
    private boolean performGalleryImageCrop(Intent data) {
        // Starts the crop on the picked URI without checking for a handler first. It returns false
        // only when something throws, such as the ActivityNotFoundException raised when no
        // activity matches.
        boolean cropPerformed = true;

        try {
            Uri selectedImage = data.getData();
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(selectedImage, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 150);
            cropIntent.putExtra("outputY", 150);
            cropIntent.putExtra("return-data", true);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("scaleUpIfNeeded", true);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempFileUri());
            cropIntent.putExtra("outputFormat", "JPG");

            // start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, PIC_CROP);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_crop_not_supported"), Toast.LENGTH_SHORT).show();
            cropPerformed = false;
        }

        return cropPerformed;
    }

    /**
     * Resize the image to the standard size
     * defined in the variable
     *
     * @param bitmap - The image bitmap which will be resized
     * @return Returns the resized bitmap image
     */
    public Bitmap resizeImage(Bitmap bitmap) {
        // The longer side becomes 512 and the aspect ratio is kept. Example: 768x1024 gives factor
        // 0.75, so 384x512; a square becomes 512x512. Smaller images are scaled up, so a 150x150
        // crop becomes 512x512.
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        final int desiredSize = 512;
        int newHeight = -1;
        int newWidth = -1;
        float multFactor;
        if (originalHeight > originalWidth) {
            newHeight = desiredSize;
            multFactor = (float) originalWidth / (float) originalHeight;
            newWidth = (int) (newHeight * multFactor);
        } else if (originalWidth > originalHeight) {
            newWidth = desiredSize;
            multFactor = (float) originalHeight / (float) originalWidth;
            newHeight = (int) (newWidth * multFactor);
        } else if (originalHeight == originalWidth) {
            newHeight = desiredSize;
            newWidth = desiredSize;
        }

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    /**
     * @return A temporary camera file
     */
    private Uri getTempCameraFileUri() {
        try {
            File photoFile = File.createTempFile("crop", ".jpg", Environment.getExternalStorageDirectory());
            photoFile.deleteOnExit();
            photoFile.createNewFile();

            return FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName()
                    + ".fileProvider", photoFile);
        } catch (IOException e) {
        }

        return null;
    }

    /**
     * @return Returns a temporary file URI
     */
    private Uri getTempFileUri() {
        // Creates a uniquely named crop*.jpg in the external storage root, marked for deletion
        // when the process exits, and returns it as a file URI. Returns null on IOException, which
        // then becomes the crop output extra.
        try {
            File tempFile = File.createTempFile("crop", ".jpg", Environment.getExternalStorageDirectory());
            tempFile.deleteOnExit();

            return Uri.fromFile(tempFile);
        } catch (IOException e) {
        }

        return null;
    }

    /**
     * Register the necessary broadcast receivers for handling the logic
     * related to updating attendee details
     */
    private void registerBroadcastReceivers() {
        // One receiver object is registered under four filters, so one unregisterReceiver call
        // removes all four registrations.
        this.getActivity().registerReceiver(broadcastReceiver, new IntentFilter("DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_FETCHED_FROM_SERVER"));
        this.getActivity().registerReceiver(broadcastReceiver, new IntentFilter("DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_UNCHANGED"));
        this.getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_FAILURE"));
        this.getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED"));
        this.getActivity().registerReceiver(networkStateBroadcastReceiver, new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
    }

    /**
     * Unregister broadcast receivers
     */
    private void unregisterBroadcastReceivers() {
        // Any exception, such as unregistering a receiver that is not registered, is only logged.
        try {
            if (networkStateBroadcastReceiver != null) {
                this.getActivity().unregisterReceiver(networkStateBroadcastReceiver);
            }
            if (broadcastReceiver != null) {
                this.getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    /**
     * Broadcast receivers handling processing after fetching and updating for attendee details
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The progress bar is hidden for every action this receiver gets.
            progressBar.setVisibility(View.GONE);

            if (intent.getAction().equals("DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_FETCHED_FROM_SERVER")
                    || intent.getAction().equals("DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_UNCHANGED")) {

                // Only fetches started by this screen rebuild the form. The flags are reset after
                // the rebuild because its setText calls fire the watchers; the image flag is left
                // as it is.
                boolean taskTriggeredByEditProfile = intent.getBooleanExtra("BROADCAST_PARAM_TASK_TRIGGERED_BY_EDIT_PROFILE", false);
                if (taskTriggeredByEditProfile) {
                    attendee = EventsManager.getInstance().getLoggedAttendee();
                    if (attendee != null) {
                        initializeAndUpdateViews();

                        attendeeDetailsModified = false;
                        firstNameEmpty = false;
                        lastNameEmpty = false;
                    }
                }

            } else if (intent.getAction().equals("BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_FAILURE")) {

                // A failed fetch started here closes the screen instead of leaving a form built
                // from stale data.
                boolean taskTriggeredByEditProfile = intent.getBooleanExtra("BROADCAST_PARAM_TASK_TRIGGERED_BY_EDIT_PROFILE", false);
                if (taskTriggeredByEditProfile) {
                    Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_error_message_fetch_failed"), Toast.LENGTH_SHORT).show();
                    closeEditProfileFragment();
                }

            } else if (intent.getAction().equals("BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED")) {

                // Succeeded deletes the local picture file and closes; Invalid clears the session
                // token and closes; RequestFailed shows a toast and stays, so the user can save
                // again.
                if (sendAttendeeDetailsProgress.isLoadingDialogShowing()) {
                    sendAttendeeDetailsProgress.dismissLoadingDialog();
                }

                NetworkingConstants.AttendeeDetailsUpdateResult result = (NetworkingConstants.AttendeeDetailsUpdateResult) intent
                        .getSerializableExtra("BROADCAST_PARAM_RESULT");

                switch (result) {
                    case Succeeded:
                        Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_status_message_success"), Toast.LENGTH_SHORT).show();
                        if (profileImageFile != null && profileImageFile.exists()) {
                            profileImageFile.delete();
                        }

                        closeEditProfileFragment();
                        break;

                    case Invalid:
                        Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_error_message_send_failed"), Toast.LENGTH_LONG).show();
                        NativeNetworkingManager.getInstance(getActivity()).setSessionToken(null);
                        closeEditProfileFragment();
                        break;

                    case RequestFailed:
                        Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_error_message_send_failed"), Toast.LENGTH_LONG).show();
                        break;
                }

            }
        }
    };

    /**
     * Listens for network state changes and adjusts in case of changes
     */
    private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Delegates to handledNetworkStateChange, which reads the current state from
            // NetworkStateManager.
            handledNetworkStateChange();
        }

    };

    /**
     * The empty-name check comes first. Sending happens only when text or picture changed;
     * otherwise the screen simply closes.
     */
    public void saveAction() {
        if (isFirstNameOrLastNameEmpty()) {
            Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_empty_fields_message"), Toast.LENGTH_SHORT).show();
        } else if (isAttendeeDetailModified() || isAttendeeDetailImageModified()) {
            saveProfileChanges();
        } else {
            closeEditProfileFragment();
        }
    }

    public void cancelAction() {
        // The confirmation dialog appears only when something changed.
        if (isAttendeeDetailModified() || isAttendeeDetailImageModified()) {
            showSaveProfileChangesConfirmationDialog();
        } else {
            closeEditProfileFragment();
        }
    }

    /**
     * The held view is either a section row (from addSectionView) or a website EditText; both
     * carry the section tag. The characters-left label is looked up in the row, and only About Me
     * and About My Company use it.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change stores the whole current text under the section key.
            editProfileSectionsTextHashtable.put((EditProfileSection) view.getTag(), s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any change, including a programmatic setText, marks the details as modified.
            attendeeDetailsModified = true;

            EditProfileSection section = (EditProfileSection) view.getTag();


            if (section.equals(EditProfileSection.ABOUT_ME)
                    || section.equals(EditProfileSection.ABOUT_MY_COMPANY)) {
                setEditTextCharactersLeftOrRequiredText(view, s.length());
            }

            // The empty-name flags follow the box's current length, so clearing and retyping a
            // name re-enables saving.
            if (section.equals(EditProfileSection.FIRST_NAME))
                firstNameEmpty = (s.length() == 0);

            if (section.equals(EditProfileSection.LAST_NAME))
                lastNameEmpty = (s.length() == 0);
        }
    }
}
