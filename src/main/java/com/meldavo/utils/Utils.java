/*
 * Static helpers for Android screens and intents, with no instances of their own. HTML
 * descriptions get their first font size and first two asterisks rewritten, lose their first style
 * block, and become spannable text whose links all open through FragmentLauncher. Contact details
 * become dial, email, share, map and address-book intents. Image views get text placeholders
 * before a network or Picasso load. Reflection over the generated R classes resolves resources by
 * name; the only mutable static state is the typeface cache, plus one default-survey key kept in
 * shared preferences.
 */
package com.meldavo.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v17.leanback.graphics.FitWidthBitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatTextView;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.Email;
import com.meldavo.database.MySurveyState;
import com.meldavo.database.Phone;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.widget.HtmlToTextViewTagHandler;
import com.meldavo.widget.TextDrawable;
import com.meldavo.widget.URLImageParser;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class Utils {

    /**
     * Typefaces loaded from assets, keyed by asset path, so each font file is read once per
     * process. Hashtable is synchronized, but the get-then-put in getTypeFaceForPath is not
     * atomic, so two threads may both create a typeface for the same path; the last put wins.
     */
    private static Hashtable<String, Typeface> typeFaceTable = new Hashtable<String, Typeface>();

    /**
     * Looks up an integer resource whose name is "xsmall" followed by the current font style
     * (style S gives the name xsmallS) and writes that size into the first "font-size: 11pt;" it
     * finds. If no such field exists, getResourcesInteger returns 0 and getInteger(0) throws
     * Resources.NotFoundException.
     */
    public static String getDescriptionToSupportedHtmlFormat(Context context, String formattedDescription) {
        int descriptionTextSize = context.getResources().getInteger(
                getResourcesInteger("xsmall".concat(ApplicationManager.getInstance(context).getFontStyle())));
        System.out.println("Description text font size:" + descriptionTextSize);
        // replaceFirst takes a regex, so Pattern.quote is needed; a bare "*" would throw
        // PatternSyntaxException as a dangling metacharacter.
        formattedDescription = formattedDescription.replaceFirst(Pattern.quote("font-size: 11pt;"), "font-size: " + descriptionTextSize + "pt;");
        // Each call replaces only the first remaining asterisk, so two calls turn at most two of
        // them into "body": "* {a} * {b}" becomes "body {a} body {b}", and a third asterisk would
        // stay as it is.
        formattedDescription = formattedDescription.replaceFirst(Pattern.quote("*"), "body");
        formattedDescription = formattedDescription.replaceFirst(Pattern.quote("*"), "body");
        return formattedDescription;
    }

    /**
     * Cuts out the first "<style>…</style>" block, tags included; "<style>p{}</style><p>x</p>"
     * becomes "<p>x</p>". Text without a complete block comes back unchanged.
     */
    public static String removeStyleFromDescription(String formattedDescription) {
        String style;
        String description = formattedDescription;
        int fromIndex = formattedDescription.indexOf("<style>");
        // When fromIndex is -1, indexOf treats the negative start as 0, so the check below, not
        // this search, rejects a missing opening tag.
        int toIndex = formattedDescription.indexOf("</style>", fromIndex);
        if (fromIndex != -1 && toIndex != -1) {
            style = formattedDescription.substring(fromIndex, (toIndex + "</style>".length()));
            // replace removes every occurrence of this exact block text, not only the first, so an
            // identical second block also disappears.
            description = formattedDescription.replace(style, "");
        }
        return description;
    }

    /**
     * The size and "body" rewrites run on the full text before the style block is removed, so they
     * hit the first matches wherever they are, including inside the block that is then dropped.
     * The result goes through getTextViewHTML.
     */
    public static void bindHtmlToTextView(Context context, String description, TextView textView) {
        String formattedDescription = getDescriptionToSupportedHtmlFormat(context, description);
        formattedDescription = removeStyleFromDescription(formattedDescription);
        SpannableStringBuilder htmlSpannable = getTextViewHTML(context, formattedDescription, textView);
        // An empty result leaves whatever text the view already showed.
        if (!TextUtils.isEmpty(htmlSpannable)) {
            textView.setText(htmlSpannable, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Html.fromHtml uses URLImageParser to fetch img sources for this view and
     * HtmlToTextViewTagHandler for tags it does not know. Every URLSpan in the full length is then
     * swapped for a span that routes taps through FragmentLauncher.
     */
    public static SpannableStringBuilder getTextViewHTML(Context context, String bodyWithHtml, TextView textView) {
        URLImageParser p = new URLImageParser(context, textView);
        CharSequence sequence = Html.fromHtml(bodyWithHtml, p, new HtmlToTextViewTagHandler());
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(context, strBuilder, span);
        }
        return strBuilder;
    }

    /**
     * Precondition: context must be a FragmentActivity. The cast runs only when a link is tapped,
     * so a wrong context fails with ClassCastException at click time, not here.
     */
    public static void makeLinkClickable(Context context, SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        // Start, end and flags are copied so the new span covers exactly the same text and behaves
        // the same when text is inserted at its edges.
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                String link = span.getURL();
                FragmentLauncher.handleMeglink((FragmentActivity) context, "", link, 0, null);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // The original URLSpan is removed so that only the new span handles a tap, not the default
        // browser intent as well.
        strBuilder.removeSpan(span);
    }

    //Used to convert dp(density independent pixel) to pixels
    public static int dpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values:
        // density 1.5 and 3dp give 4.5 + 0.5 = 5. Negative results truncate toward zero instead.
        int px = (int) (dp * (displayMetrics.density) + 0.5);
        return px;
    }

    //Used to convert pixel to dp(density independent pixel)
    public static int pxToDp(int px, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Rounds the same way: density 2 and 5px give 2.5 + 0.5 = 3dp.
        int dp = (int) (px / (displayMetrics.density) + 0.5);
        return dp;
    }

    public static boolean isAnyActivityVisible(Context context) {
        // Reads a visibility flag kept by the application object; the application context must be
        // a MultiEventsApplication, or the cast throws ClassCastException.
        boolean baseActivity = ((MultiEventsApplication) context.getApplicationContext()).isActivityVisible();
        return baseActivity;
    }

    public static boolean showMapsImages() {
        return false;
    }

    public static String getDeviceDefaultLanguage() {
        // Only the language part of the JVM default locale, such as "en" for English (United
        // States).
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns the cached typeface or loads it from assets. If loading fails, the exception is
     * swallowed, null is returned and nothing is cached, so the next call with that path tries the
     * asset again.
     */
    public static Typeface getTypeFaceForPath(String path, Context context) {
        Typeface tf = typeFaceTable.get(path);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), path);
                typeFaceTable.put(path, tf);
            } catch (Exception e) {
            }
        }
        return tf;
    }

    /**
     * Scans the public fields of R.integer for one named id and returns that field's value, which
     * is the resource identifier and not the integer itself; callers pass it to
     * Resources.getInteger. The scan is linear and reflective on each call. It returns 0 when no
     * field matches, and throws NullPointerException when id is null.
     */
    public static int getResourcesInteger(String id) {
        int returnVal = 0;
        Field[] fields = R.integer.class.getFields();

        for (Field field : fields) {
            String name = field.getName();
            if (id.equals(name)) {
                try {
                    returnVal = field.getInt(R.integer.class);
                } catch (Exception ex) {
                    // should never... ever happen
                    ex.printStackTrace();
                }
                break;
            }
        }

        return returnVal;
    }

    private static boolean isValidPhoneNumber(String number) {
        // The whole string must match Patterns.PHONE; a number with extra text around it is not
        // valid.
        return !TextUtils.isEmpty(number) && Patterns.PHONE.matcher(number).matches();
    }

    /**
     * A number that matches the pattern is returned unchanged; any other, including empty or null,
     * is handed to PhoneNumberUtils.formatNumber and that result returned.
     */
    public static String getPhoneNumber(String number) {
        String returnVal = number;
        if (!isValidPhoneNumber(number)) {
            returnVal = PhoneNumberUtils.formatNumber(number);
        }
        return returnVal;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed. The number is resolved twice, and nothing is started when it resolves to null.
     */
    public static void callNumber(Context context, String number) {
        if (getPhoneNumber(number) != null) {
            context.startActivity(new Intent("android.intent.action.DIAL",
                    Uri.parse("tel:" + getPhoneNumber(number))));
        }
    }

    public static void sendEmail(Context context, String emailAdd, String subject, String textForBody) {
        // Delegates with no attachment and a request code of 0.
        sendEmail(context, emailAdd, subject, textForBody, null, 0);
    }

    public static void sendEmail(Context context, String emailAdd, String subject, String textForBody, Uri attachment, int reqCode) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.setType("text/plain");
        // EXTRA_EMAIL expects an array of addresses, so the one address is wrapped in a
        // one-element array.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAdd});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        if (textForBody != null) {
            // The body is treated as HTML and sent as styled text; a null body sends no text extra
            // at all.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(textForBody));
        }

        if (attachment != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
        }

        try {
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, LocalizationManager.getString("compatible_application_not_found"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param context
     * @param contactDetail
     * @param textForBody   : This is the information you are sending out, i.e. the email body.
     */
    public static void showMultiEmailsDialog(final Context context, ContactDetail contactDetail, final String subject, final String textForBody) {
        // Two-line rows over the contact's email list: text1 shows the type and text2 the address,
        // both forced to black. The "" + concatenation prints a null type or address as "null".
        final ArrayAdapter<Email> emailAdapter = new ArrayAdapter<Email>(context, android.R.layout.simple_list_item_2, android.R.id.text1, contactDetail.getEmail()) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Email email = getItem(position);

                ((TextView) view.findViewById(android.R.id.text1)).setText("" + email.getType());
                ((TextView) view.findViewById(android.R.id.text2)).setText("" + email.getAddress());
                ((TextView) view.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
                ((TextView) view.findViewById(android.R.id.text2)).setTextColor(Color.BLACK);
                return view;
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(LocalizationManager.getString("email"))
                .setAdapter(emailAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped position maps straight back to the adapter item, whose
                        // address is passed to the shorter sendEmail.
                        String emailAdd = emailAdapter.getItem(which).getAddress();
                        sendEmail(context, emailAdd, subject, textForBody);
                    }
                }).create();

        dialog.show();
    }

    /**
     * Builds "address, city, zip, country", skipping empty parts and their separators: "Main St",
     * "", "123", "X" gives "Main St, 123, X". The country is always appended, even when empty.
     * Every getter must return non-null, as length() is called on each.
     */
    public static void openAddressInMap(Context context, ContactDetail contactDetail) {
        String address = (contactDetail.getAddress().length() > 0 ? contactDetail.getAddress() + ", " : "") +
                (contactDetail.getCity().length() > 0 ? contactDetail.getCity() + ", " : "") +
                (contactDetail.getZip().length() > 0 ? contactDetail.getZip() + ", " : "") + contactDetail.getCountry();
        // A geo URI at 0,0 with q= makes the map app search for the text; Uri.encode escapes the
        // spaces and commas.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
        context.startActivity(intent);
    }

    public static void hideKeyBoard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether it was shown implicitly or explicitly; windowToken
        // must belong to a window of the focused view.
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void showKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as a soft request, which the system may ignore, for
        // example when a hardware keyboard is attached.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static Typeface decodeTypeFace(Context context, String typeFaceValue) {
        Typeface typeface = null;
        if (null != typeFaceValue) {
            try {
                if (typeFaceValue.startsWith("@string")) {
                    // replace strips every "@string/" in the value; a value starting with
                    // "@string" but lacking the slash keeps the prefix, and getField then throws
                    // NoSuchFieldException.
                    typeFaceValue = typeFaceValue.replace("@string/", "");
                    Field typeFaceValueField = R.string.class.getField(typeFaceValue);
                    typeFaceValue = context.getResources().getString(typeFaceValueField.getInt(null));
                }
                typeface = Utils.getTypeFaceForPath(typeFaceValue, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return typeface;
    }

    /**
     * typeFaceStyle is passed to setTypeface, so a bold or italic flag is applied on top of the
     * loaded font. When the font cannot be resolved, the view keeps its current typeface.
     */
    public static void setCustomTypeFace(Context context, TextView textView, String typeFaceValue, int typeFaceStyle) {
        if (null != typeFaceValue) {
            Typeface typeface = decodeTypeFace(context, typeFaceValue);
            if (null != typeface) {
                textView.setTypeface(typeface, typeFaceStyle);
            }
        }
    }

    /**
     * A null info does nothing. A null subject falls back to the current event's name, or to ""
     * when no event is current; an empty-string subject is kept as it is.
     */
    public static void share(Context context, String info, String subject) {
        if (info != null) {
            if (subject == null) {
                Event currentEvent = EventsManager.getInstance().getCurrentEvent();
                subject = "";
                if (currentEvent != null) {
                    subject = currentEvent.getSelectedEvent(context).getAsString(EntityColumns.NAME);
                }
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, info);
            // createChooser shows the app picker on every share, even when the user has set a
            // default app for ACTION_SEND.
            context.startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
    }

    /**
     * ACTION_INSERT_OR_EDIT lets the user pick an existing contact or create one, prefilled with
     * the title as name and the company. Each phone, email and website becomes one row in the
     * Insert.DATA list, and every row names its MIME type so the contacts app knows its kind.
     */
    public static void exportToAddressBook(Context context, ContactDetail contactDetail) {
        ArrayList<ContentValues> contactData = new ArrayList<ContentValues>();
        Intent addContactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        addContactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

        if (!TextUtils.isEmpty(contactDetail.getTitle()))
            addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, contactDetail.getTitle());

        if (!TextUtils.isEmpty(contactDetail.getCompany()))
            addContactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, contactDetail.getCompany());

        if (contactDetail.getPhones() != null && contactDetail.getPhones().size() > 0) {
            for (Phone phoneModel : contactDetail.getPhones()) {
                ContentValues phoneContact = new ContentValues();
                phoneContact.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                // TYPE_CUSTOM makes the contacts app show LABEL, which here is the phone's own
                // type text.
                phoneContact.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                phoneContact.put(ContactsContract.CommonDataKinds.Phone.LABEL, phoneModel.getType());
                phoneContact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneModel.getNumber());
                contactData.add(phoneContact);
            }
        }
        if (contactDetail.getEmail() != null && contactDetail.getEmail().size() > 0) {
            for (Email emailModel : contactDetail.getEmail()) {
                ContentValues emailContact = new ContentValues();
                emailContact.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                emailContact.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                emailContact.put(ContactsContract.CommonDataKinds.Email.ADDRESS, emailModel.getAddress());
                contactData.add(emailContact);
            }
        }

        if (contactDetail.getWebSites() != null && contactDetail.getWebSites().size() > 0) {
            for (String websiteModel : contactDetail.getWebSites()) {
                ContentValues websiteContact = new ContentValues();
                websiteContact.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                websiteContact.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK);
                websiteContact.put(ContactsContract.CommonDataKinds.Website.URL, websiteModel);
                contactData.add(websiteContact);
            }
        }
        // The postal row is always added, even when all four address parts are empty and it
        // carries only its MIME type.
        ContentValues address = new ContentValues();
        address.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);

        if (!TextUtils.isEmpty(contactDetail.getAddress()))
            address.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, contactDetail.getAddress());

        if (!TextUtils.isEmpty(contactDetail.getCity()))
            address.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, contactDetail.getCity());

        if (!TextUtils.isEmpty(contactDetail.getZip()))
            address.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, contactDetail.getZip());

        if (!TextUtils.isEmpty(contactDetail.getCountry()))
            address.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, contactDetail.getCountry());

        contactData.add(address);

        addContactIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactData);
        context.startActivity(addContactIntent);
    }

    /**
     * Lays the address out on lines: "1 Main", "Town", "123", "Land" gives "1 Main\nTown,
     * 123\nLand"; with no city, the zip moves to its own line: "1 Main\n123\nLand". Empty parts
     * are skipped, and trim removes whitespace at the ends.
     */
    public static String getContactAddress(ContactDetail contactDetails) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(contactDetails.getAddress())) {
            sb.append(contactDetails.getAddress());
        }

        if (!TextUtils.isEmpty(contactDetails.getCity())) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append("\n");
            }
            sb.append(contactDetails.getCity());
        }

        if (!TextUtils.isEmpty(contactDetails.getZip())) {
            if (!TextUtils.isEmpty(sb) && !TextUtils.isEmpty(contactDetails.getCity())) {
                sb.append(", ");
            } else if (!TextUtils.isEmpty(sb) && TextUtils.isEmpty(contactDetails.getCity())) {
                sb.append("\n");
            }
            sb.append(contactDetails.getZip());
        }

        if (!TextUtils.isEmpty(contactDetails.getCountry())) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append("\n");
            }
            sb.append(contactDetails.getCountry());
        }
        return sb.toString().trim();
    }

    /**
     * Only when isHardwareAccelerated reports true for the view's context does this switch the
     * view to LAYER_TYPE_SOFTWARE. The constant and setLayerType are reached by reflection, so any
     * failure is printed, not thrown, and the view keeps its layer type.
     */
    public static void changeLayerTypeToSoftware(View view) {
        boolean isHardwareLayerSupported = MultiEventsApplication.getInstance().isHardwareAccelerated(view.getContext());
        if (isHardwareLayerSupported) {
            try {
                Field field = View.class.getField("LAYER_TYPE_SOFTWARE");
                int software = field.getInt(null);
                Method m = View.class.getMethod("setLayerType", int.class, Paint.class);
                m.invoke(view, software, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String[] toSegmentsArray(String csv) {
        // Lowercases, drops every space and splits on commas: "A, b ,C" gives ["a","b","c"]. Tabs
        // are not removed, "" gives [""], and a null csv throws NullPointerException.
        return csv.toLowerCase().replaceAll(" ", "").split(",");
    }

    /**
     * Picks a text color readable on the given background. "#…" strings go through
     * Color.parseColor; anything else must be a decimal ARGB int such as "-16777216". An
     * unparsable value throws, alpha is ignored, and a null input gives white.
     */
    public static int getMatchingForegroundColorForBackgroundColor(String colorHexValue) {
        int returnColor = Color.WHITE;
        if (colorHexValue != null) {
            int backgroundColor;
            if (!colorHexValue.startsWith("#")) {
                backgroundColor = Integer.parseInt(colorHexValue);
            } else {
                backgroundColor = Color.parseColor(colorHexValue);
            }
            float r = Color.red(backgroundColor) / 255f;
            float g = Color.green(backgroundColor) / 255f;
            float b = Color.blue(backgroundColor) / 255f;
            // Luminance is weighted 0.2126, 0.7152 and 0.0722 on the raw 0–1 channels. The bands
            // are above 0.90 dark gray, above 0.65 black, above 0.10 white, otherwise light gray:
            // #FFFFFF gives 1.0 and dark gray, #808080 about 0.502 and white, #000000 gives 0 and
            // light gray.
            float y = (0.2126f * r + 0.7152f * g + 0.0722f * b);
            float darkPositionInDecimal = 0.10f;
            float lightPositionInDecimal = 0.65f;
            if (y > (1f - darkPositionInDecimal)) {
                returnColor = Color.DKGRAY;
            } else if (y > lightPositionInDecimal) {
                returnColor = Color.BLACK;
            } else if (y > darkPositionInDecimal) {
                returnColor = Color.WHITE;
            } else {
                returnColor = Color.LTGRAY;
            }
        }
        return returnColor;
    }

    /**
     * Reads the whole response into memory in 1024-byte chunks. It blocks, so on Android it must
     * run off the main thread, or the platform throws NetworkOnMainThreadException, which is
     * caught here and turned into null like any other error. The stream is closed in finally on
     * every path.
     */
    public static byte[] getAssetBinaryFromUrl(String url) {
        InputStream inputStream = null;
        try {
            URL imagePathUrl = new URL(url);
            URLConnection conn = imagePathUrl.openConnection();
            inputStream = conn.getInputStream();

            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            final byte[] binary = byteBuffer.toByteArray();
            return binary;
        } catch (Exception e) {
            System.out.println("getAssetBinaryFromUrl Error: " + e.toString());
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static String getNonNullString(String string) {
        // Lets callers concatenate or compare without a null check; an empty string passes through
        // unchanged.
        return (string == null) ? "" : string;
    }

    public static Bitmap getDecodedBitmapFromResources(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap noImagePlaceHolder = null;

        //Retries with a larger sample size while Bitmap creation fails due to OutOfMemoryError
        boolean done = false;
        int sampleSize = 1;
        while (!done) {
            // inSampleSize climbs 1, 2, 3… after each OutOfMemoryError, so each retry decodes a
            // smaller image. Any decode that returns without the error ends the loop, including
            // one that returns null for an undecodable resource.
            options.inSampleSize = sampleSize++;
            try {
                noImagePlaceHolder = BitmapFactory.decodeResource(context.getResources(), resId, options);
                done = true;
            } catch (OutOfMemoryError e) {
            }
        }
        return noImagePlaceHolder;
    }

    public static Bitmap getDecodedBitmapFromFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap FileToBitmap = null;

        //Retries with a larger sample size while Bitmap creation fails due to OutOfMemoryError
        boolean done = false;
        int sampleSize = 1;
        while (!done) {
            // Same retry scheme as for resources; a missing or unreadable file ends the loop at
            // once with a null result.
            options.inSampleSize = sampleSize++;
            try {
                FileToBitmap = BitmapFactory.decodeFile(filePath, options);
                done = true;
            } catch (OutOfMemoryError e) {
            }
        }
        return FileToBitmap;
    }

    public static void setupItemImageUrlWithPlaceHolder(ImageLoader imageLoader, NetworkImageView niv, String title, String url, int textSize) {
        // Wraps the plain URL in an ImageLoader.ImageUrl and uses the tag-checking overload below.
        setupItemImageUrlWithPlaceHolder(imageLoader, niv, title, new ImageLoader.ImageUrl(url,true), textSize);
    }

    /**
     * Only sets the placeholder, never a URL. The text drawable, gray with black text, is created
     * once per view and kept as its default image. Later calls with a title only update its text,
     * a default that is not a TextDrawable is left alone, and an empty title changes nothing.
     */
    public static void setupItemImagePlaceHolder(NetworkImageView niv, String title, int textSize) {
        int textColor = ContextCompat.getColor(niv.getContext(), android.R.color.black);
        niv.setVisibility(View.VISIBLE);
        Drawable iconDrawable = niv.getDefaultImageDrawable();
        if (!TextUtils.isEmpty(title)) {
            if (iconDrawable == null) {
                iconDrawable = new TextDrawable(
                        niv.getContext(),
                        title,
                        ContextCompat.getColor(niv.getContext(), R.color.gray),
                        null,
                        textSize, textColor);
                niv.setDefaultImageDrawable(iconDrawable);
            } else {
                if (iconDrawable instanceof TextDrawable) {
                    ((TextDrawable) iconDrawable).setText(title);
                }
            }
        }
    }

    /**
     * forceRefresh replaces whatever the view shows with a new placeholder. Without it, an
     * existing TextDrawable only gets the new title, and any other drawable, such as a loaded
     * photo, is kept.
     */
    public static void setupItemImagePlaceHolder(ImageView iv, String title, int textSize, boolean forceRefresh) {
        int textColor = ContextCompat.getColor(iv.getContext(), android.R.color.black);
        iv.setVisibility(View.VISIBLE);
        Drawable iconDrawable = iv.getDrawable();
        if (!TextUtils.isEmpty(title)) {
            if (iconDrawable == null || forceRefresh) {
                iconDrawable = getPlaceholderImage(iv.getContext(), title, textSize);
                iv.setImageDrawable(iconDrawable);
            } else {
                if (iconDrawable instanceof TextDrawable) {
                    ((TextDrawable) iconDrawable).setText(title);
                }
            }
        }
    }

    public static void setupItemImageWithPlaceholder(ImageView iv, String title, int textSize, String url) {
        iv.setVisibility(View.VISIBLE);
        Drawable iconDrawable = iv.getDrawable();
        // A view showing anything other than a TextDrawable gets a new placeholder; otherwise the
        // current one is retitled and reused, so no new drawable is made for each bind. Unlike the
        // methods above, an empty title is not checked here.
        if (iconDrawable == null || !(iconDrawable instanceof TextDrawable)) {
            Picasso.with(iv.getContext())
                    .load(url)
                    .placeholder(getPlaceholderImage(iv.getContext(), title, textSize))
                    .into(iv);
        } else {
            ((TextDrawable) iconDrawable).setText(title);
            Picasso.with(iv.getContext())
                    .load(url)
                    .placeholder(iconDrawable)
                    .into(iv);
        }
    }

    /**
     * Gray background, black text, with null for the TextDrawable argument between them.
     */
    public static Drawable getPlaceholderImage(Context context, String title, int textSize) {
        return new TextDrawable(
                context,
                title,
                ContextCompat.getColor(context, R.color.gray),
                null,
                textSize, ContextCompat.getColor(context, android.R.color.black));
    }

    public static void setupItemImageUrlWithPlaceHolderForConversation(ImageLoader imageLoader, NetworkImageView niv, String title, String url, int textSize) {
        // Wraps the URL as in setupItemImageUrlWithPlaceHolder but uses the conversation styling.
        setupItemImageUrlWithPlaceHolderForConversation(imageLoader, niv, title, new ImageLoader.ImageUrl(url,true), textSize);
    }

    /**
     * Conversation variant: the placeholder is white text on the primary color. There is no tag
     * check, so every call sets the URL again. A null loader leaves only the placeholder.
     */
    public static void setupItemImageUrlWithPlaceHolderForConversation(ImageLoader imageLoader, NetworkImageView niv, String title, ImageLoader.ImageUrl url, int textSize) {

        int textColor = ContextCompat.getColor(niv.getContext(), android.R.color.white);
        niv.setVisibility(View.VISIBLE);
        Drawable iconDrawable = niv.getDefaultImageDrawable();
        if (!TextUtils.isEmpty(title)) {
            if (iconDrawable == null) {
                iconDrawable = new TextDrawable(
                        niv.getContext(),
                        title,
                        ContextCompat.getColor(niv.getContext(), R.color.colorPrimary),
                        null,
                        textSize, textColor);
                niv.setDefaultImageDrawable(iconDrawable);
            } else {
                if (iconDrawable instanceof TextDrawable) {
                    ((TextDrawable) iconDrawable).setText(title);
                }
            }
        }
        if (imageLoader != null) {
            niv.setImageUrl(url, imageLoader);
        }
    }

    public static void setupItemImageUrlWithPlaceHolder(ImageLoader imageLoader, NetworkImageView niv, String title, ImageLoader.ImageUrl url, int textSize) {
        // The tag holds the last URL string set on this view, so rebinding a recycled list row to
        // the same URL does nothing and no reload starts. Any other use of this view's tag
        // collides with it, and url must be non-null.
        if (niv.getTag() == null || !niv.getTag().equals(url.toString())) {
            int textColor = ContextCompat.getColor(niv.getContext(), android.R.color.black);
            niv.setVisibility(View.VISIBLE);
            // The tag is set before the load begins, so a quick second call with the same URL is
            // skipped even while the first load is in flight.
            niv.setTag(url.toString());
            Drawable iconDrawable = niv.getDefaultImageDrawable();
            if (!TextUtils.isEmpty(title)) {
                if (iconDrawable == null) {
                    iconDrawable = new TextDrawable(
                            niv.getContext(),
                            title,
                            ContextCompat.getColor(niv.getContext(), R.color.gray),
                            null,
                            textSize, textColor);
                    niv.setDefaultImageDrawable(iconDrawable);
                } else {
                    if (iconDrawable instanceof TextDrawable) {
                        ((TextDrawable) iconDrawable).setText(title);
                    }
                }

            }
            if (imageLoader != null) {
                niv.setImageUrl(url, imageLoader);
            }
        }
    }

    /**
     * For a null bitmap, the text placeholder becomes both the default image and the background;
     * when one already exists, only its text changes and the background is not touched. A non-null
     * bitmap becomes the background in place of the placeholder.
     */
    public static void setupItemImageBitmapWithPlaceHolder(Bitmap bitmap, NetworkImageView niv, String title, int textSize) {
        int textColor = ContextCompat.getColor(niv.getContext(), android.R.color.black);
        niv.setVisibility(View.VISIBLE);
        BitmapDrawable bitmapDrawable;
        Drawable iconDrawable = niv.getDefaultImageDrawable();
        if (bitmap == null) {
            if (!TextUtils.isEmpty(title)) {
                if (iconDrawable == null) {
                    iconDrawable = new TextDrawable(
                            niv.getContext(),
                            title,
                            ContextCompat.getColor(niv.getContext(), R.color.gray),
                            null,
                            textSize, textColor);
                    niv.setDefaultImageDrawable(iconDrawable);
                    niv.setBackgroundDrawable(iconDrawable);
                } else {
                    if (iconDrawable instanceof TextDrawable) {
                        ((TextDrawable) iconDrawable).setText(title);
                    }
                }
            }
        } else {
            // This BitmapDrawable constructor has no Resources, so it uses the default density,
            // not the screen's, and the bitmap may look scaled.
            bitmapDrawable = new BitmapDrawable(bitmap);
            niv.setBackgroundDrawable(bitmapDrawable);
        }
    }

    /**
     * Gives null for a null object, a missing key, a JSON null or an empty string. optString turns
     * non-string values into text, so 5 becomes "5".
     */
    public static String getStringFromJSON(JSONObject objectValues, String key) {
        String value = null;
        if (objectValues != null && !objectValues.isNull(key)) {
            value = objectValues.optString(key);
            if (TextUtils.isEmpty(value)) {
                value = null;
            }
        }
        return value;
    }

    /**
     * Null when the key is missing or JSON null; otherwise optInt coerces the value: "12" gives
     * 12, 3.9 gives 3, and a non-numeric "abc" gives 0, not null.
     */
    public static Integer getIntegerFromJSON(JSONObject objectValues, String key) {
        Integer value = null;
        if (objectValues != null && !objectValues.isNull(key)) {
            value = objectValues.optInt(key);
        }
        return value;
    }

    /**
     * StringUtils.split treats seperator as a set of characters and drops empty tokens: "a/b//c"
     * with "/" gives "c", and "a.b-c" with ".-" gives "c". Input with no tokens yields an empty
     * array and an ArrayIndexOutOfBoundsException; a null source yields a NullPointerException.
     */
    public static String splitAndGetLast(String srcString, String seperator) {
        String[] arrayString = StringUtils.split(srcString, seperator);
        return arrayString[arrayString.length - 1];
    }

    /**
     * No-op when the activity has no drawer_layout or its start drawer is closed; closeDrawers
     * then closes every drawer, the end one too.
     */
    public static void closeNavigationDrawer(FragmentActivity activity) {
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            boolean isDrawerOpen = drawerLayout.isDrawerOpen(GravityCompat.START);
            if (isDrawerOpen) {
                drawerLayout.closeDrawers();
            }
        }
    }

    /**
     * ["a","b"] gives "a,b" and an empty list gives "". The trailing comma is removed at the end,
     * null entries print as "null", and commas inside an entry are not escaped, so
     * getArrayListFromString would split them apart.
     */
    public static String getCommaSeparatedListString(ArrayList<String> list) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String listString:list) {
            stringBuilder.append(listString).append(",");
        }

        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        return stringBuilder.toString();
    }

    /**
     * Null gives an empty list. split drops trailing empty strings, so "a,,b," gives ["a","","b"]
     * and "" gives [""]. The result is a new modifiable list, not the fixed-size view
     * Arrays.asList returns.
     */
    public static ArrayList<String> getArrayListFromString(String commaSeperatedString) {
        ArrayList<String> stringList;
        if (commaSeperatedString != null) {
            stringList = new ArrayList<String>();
            List<String> seperatedStringList = Arrays.asList(commaSeperatedString.split(","));
            for (String listString:seperatedStringList) {
                stringList.add(listString);
            }
        } else {
            stringList = new ArrayList<String>();
        }
        return stringList;
    }

    public static Point getDisplaySize(final WindowManager windowManager){
        try {
            final Display display = windowManager.getDefaultDisplay();
            final DisplayMetrics outMetrics = new DisplayMetrics();
            // Size in pixels as reported by Display.getMetrics; any exception is printed and gives
            // 0 by 0.
            display.getMetrics(outMetrics);

            return new Point(outMetrics.widthPixels, outMetrics.heightPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Point(0, 0);
    }

    /**
     * Uses the system resources' density and truncates without rounding, so density 1.5 and 3dp
     * give 4 here but 5 from the Context overload.
     */
    public static int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density));
        return px;
    }

    public static void showPermissionMissingError(Context context, String permissionName){
        // The application context keeps the toast from holding a reference to a finishing
        // activity.
        Toast.makeText(context.getApplicationContext(), LocalizationManager.getString("permission_missing") + " " +permissionName , Toast.LENGTH_SHORT).show();
    }

    public static void setEventBlurredBackgroundImageToView(View viewReference) {
        if(viewReference != null) {
            Drawable backgroundDrawable = CurrentEventConfigurationProvider.getLoadingScreenImage(viewReference.getContext());
            viewReference.setBackground(backgroundDrawable);
        }
    }

    /**
     * FitWidthBitmapDrawable scales the loading background bitmap to the view's width.
     */
    public static void setEventBackgroundImageToView(View viewReference) {
        if(viewReference != null) {
            FitWidthBitmapDrawable backgroundDrawable = new FitWidthBitmapDrawable();
            Bitmap originalImage = ApplicationManager.getLoadingBackgroundImage(viewReference.getContext());
            backgroundDrawable.setBitmap(originalImage);
            viewReference.setBackground(backgroundDrawable);
        }
    }

    public static void setSelectedDot(ImageView dot){
        int dps = 12;
        int _12dp = dpToPx(dps,dot.getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(_12dp, _12dp);
        // The 12dp size is converted, but the 10-unit side margins are raw pixels and stay the
        // same on every density.
        params.setMargins(10,0,10, 0);

        dot.setLayoutParams(params);
        dot.setImageResource(R.drawable.dot_selected);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable selectedDotDrawable = dot.getDrawable();
            if (selectedDotDrawable != null) {
                // mutate gives this view its own drawable state, so tinting does not recolor other
                // views that share dot_selected. SRC_IN keeps the dot's shape and replaces its
                // color with the event's primary color.
                selectedDotDrawable.mutate().setColorFilter(EventsManager.getInstance().getPrimaryColor(),
                        PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static void setNotVisitedDot(ImageView dot){
        int dps = 8;
        int _8dp = dpToPx(dps,dot.getContext());

        // 8dp square with raw 8-pixel side margins, the same size as setVisitedDot but in gray.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(_8dp, _8dp);
        params.setMargins(8,0,8, 0);

        dot.setLayoutParams(params);
        dot.setImageResource(R.drawable.dot_gray);
    }

    public static void setVisitedDot(ImageView dot){
        int dps = 8;
        int _8dp = dpToPx(dps,dot.getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(_8dp, _8dp);
        params.setMargins(8,0,8, 0);
        // Same size and margins as setNotVisitedDot; only the green image differs.
        dot.setLayoutParams(params);
        dot.setImageResource(R.drawable.dot_green);
    }

    /**
     * Any string UUID.fromString accepts counts as a UUID. A null argument throws
     * NullPointerException, which is not caught here.
     */
    public static boolean isUUIDFormat(String uuidString){
        try {
            UUID.fromString(uuidString);
            return true;
        } catch (IllegalArgumentException exception){
            //handle the case where string is not valid UUID
        }
        return false;
    }

    public static void setSurveyProgress(ProgressBar progress, TextView progressText, int progressPercentage){
        // The bar's max is set to 100 in setProgressBarStyle, so the value is a percentage; 42
        // shows as "42%".
        progress.setProgress(progressPercentage);
        progressText.setText(Integer.toString(progressPercentage)+"%");
    }

    public static void setProgressBarStyle(ProgressBar progressBar){
        if(progressBar != null){
            // Every corner gets radii of 5 pixels in both x and y, with no inner cutout.
            float[] outerRadii = {5,5,5,5,5,5,5,5};
            ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
            pgDrawable.getPaint().setColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
            // ClipDrawable shows only the start-side share of the rounded bar that matches its
            // level, and ProgressBar sets that level from progress over max.
            ClipDrawable progress = new ClipDrawable(pgDrawable, GravityCompat.START, ClipDrawable.HORIZONTAL);
            progressBar.setProgressDrawable(progress);
            progressBar.setMax(100);
        }
    }

    /**
     * Key for the default survey UUID in the survey shared preferences file.
     */
    private static final String DEFAULT_SURVEY = "DEFAULT_SURVEY";

    //This function stores survey information in the shared preferences.
    public static void saveSurveyAsDefault(Context context, String surveyUUID){
        SharedPreferences pref = context.getSharedPreferences(MySurveyState.SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(DEFAULT_SURVEY, surveyUUID);
        // apply writes to disk asynchronously; the in-memory value is visible to
        // getDefaultSurveyUUID at once.
        editor.apply();
    }

    //Function to access Default Survey
    public static String getDefaultSurveyUUID(Context context){
        SharedPreferences pref = context.getSharedPreferences(MySurveyState.SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE);
        // Null when no default survey was saved or it was cleared.
        return pref.getString(DEFAULT_SURVEY, null);
    }

    //Function to clear matching
    public static void clearMatchingDisplayed(FragmentActivity activity){
        // Clears the default survey and the "matching_displayed" flag from the same preferences
        // file in one edit.
        SharedPreferences pref = activity.getSharedPreferences(MySurveyState.SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(DEFAULT_SURVEY);
        editor.remove("matching_displayed");
        editor.apply();
    }

    public static String getTruncatedString(AppCompatTextView track, String fullString){
        // Ellipsizes with the view's paint to a pixel width equal to the session_cell_height
        // dimension, adding "…" at the end when the text does not fit.
        return TextUtils.ellipsize(fullString, track.getPaint(),track.getContext().getResources().getDimension(R.dimen.session_cell_height), TextUtils.TruncateAt.END).toString();
    }

    public static String getTruncatedString(AppCompatTextView track, String fullString, int width){
        // Same, but for a width given by the caller in pixels.
        return TextUtils.ellipsize(fullString, track.getPaint(), width, TextUtils.TruncateAt.END).toString();
    }
}
