/*
 * Shows a contact's details, such as company, address, phone, fax, email, website and social
 * handles, as one row per value, held in its own vector rather than read from the cursor. The
 * caller first chooses which kinds appear, and in what order, with setContactDetailElements, then
 * fills the rows with initContactDetails from a detail cursor. Each value becomes a
 * ContactDetailItem that carries the entity and uuid taken from the adapter's meglink. getView
 * binds the text and icon, and a row click hands this adapter and the row position to the
 * click-listener manager.
 */
package com.meldavo.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.Email;
import com.meldavo.database.Phone;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ContactDetailAdapter extends MegCursorAdapter implements OnClickListener {

    /**
     * Caches a row's child views in the view tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolderItem {
        ImageView iconView;
        TextView value;
        View itemDivider;
    }

    /**
     * Defines the separate rows for the list and the detail view
     */
    public static class ContactDetailItem {
        public int icon;
        public DatabaseEntityAliases entity;
        public String value;
        /**
         * Entity and uuid are both parsed from the meglink at the moment the item is added.
         */
        public String uuid;
        public KeyValue type;
    }

    /**
     * Types of contact details.
     */
    public enum KeyValue {
        NONE, COMPANY, ADDRESS, EMAIL, WEBSITE, PHONE, FAX, TWITTER, XING, LINKEDIN
    }

    Context context;
    private Vector<ContactDetailItem> elements = new Vector<>();
    /**
     * Ordered kinds to read, set by setContactDetailElements. It must be set before
     * initContactDetails, whose loop iterates over it.
     */
    private KeyValue[] contactElements;

    public ContactDetailAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
    }

    /**
     * The count comes from elements, not from the cursor passed to the constructor.
     */
    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.elementAt(position);
    }

    /**
     * Every row reports id 0. Rows are told apart by position instead, which getView stores under
     * R.id.key.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Every row reports itself disabled, so clicks reach this adapter only through the listener
     * that getView sets on each row view.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolderItem = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // The row layout comes from a MEGAppDetail theme attribute, so the current theme
            // decides how the row looks.
            int layout = getResource(R.styleable.MEGAppDetail_detailViewContactSectionItemLayout);
            convertView = inflater.inflate(layout, null);

            viewHolderItem = new ViewHolderItem();
            viewHolderItem.value = (TextView) convertView.findViewById(R.id.value);
            viewHolderItem.iconView = (ImageView) convertView.findViewById(R.id.icon);
            viewHolderItem.itemDivider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolderItem);
            // The listener is attached only when the row is first created. The position it reads
            // is refreshed on every bind below.
            convertView.setOnClickListener(this);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }
        // Stored on every bind, for new and recycled rows alike, so onClick reads the position the
        // row currently shows.
        convertView.setTag(R.id.key, position);
        ContactDetailItem e = elements.elementAt(position);
        if (viewHolderItem.value != null) {
            viewHolderItem.value.setText(e.value);
            viewHolderItem.value.setTextSize(14);
            // Company text can hold a title and a company joined by a newline, and addresses can
            // span lines, so these two kinds wrap without a line limit.
            if (e.type.equals(KeyValue.COMPANY)
                    || e.type.equals(KeyValue.ADDRESS)) {
                viewHolderItem.value.setSingleLine(false);
                viewHolderItem.value.setMaxLines(Integer.MAX_VALUE);
            } else {
                // all other values are shown on a single line
                viewHolderItem.value.setMaxLines(1);
            }
        }

        int iconImage = getContactDetailIcon(e);
        if (viewHolderItem.iconView != null) {
            if (iconImage == -1) {
                // if no icon was found remove it
                viewHolderItem.iconView.setVisibility(View.GONE);
                if (viewHolderItem.itemDivider != null) {
                    viewHolderItem.itemDivider.setVisibility(View.GONE);
                }
            } else {
                viewHolderItem.iconView.setImageResource(iconImage);
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Reads the position that getView stored under R.id.key; the listener manager receives
        // both this adapter and that position.
        int viewPosition = (int)v.getTag(R.id.key);
        getOnClickListenersManager().onListChildClickListener(this, viewPosition);
    }

    /**
     * Sets the different elements of the contact info depending on the entity.
     */
    public void setContactDetailElements(DatabaseEntityAliases entity) {
        // Entities are compared by enum name, ignoring case. The array order is the order in which
        // rows appear; for example, an attendee shows phones, emails and websites, then Twitter,
        // Xing and LinkedIn. Any alias not listed here falls to the last branch, which leaves out
        // company.
        if (entity.name().equalsIgnoreCase(DatabaseEntityAliases.MORE_TAB.name())) {
            contactElements = new KeyValue[]{KeyValue.PHONE, KeyValue.EMAIL, KeyValue.WEBSITE};
        } else if (entity.name().equalsIgnoreCase(DatabaseEntityAliases.ATTENDEES.name())) {
            contactElements = new KeyValue[]{KeyValue.PHONE, KeyValue.EMAIL, KeyValue.WEBSITE,
                    KeyValue.TWITTER, KeyValue.XING, KeyValue.LINKEDIN};
        } else if (entity.name().equalsIgnoreCase(DatabaseEntityAliases.PERSON.name())) {
            contactElements = new KeyValue[]{KeyValue.COMPANY, KeyValue.ADDRESS, KeyValue.PHONE, KeyValue.FAX,
                    KeyValue.EMAIL, KeyValue.WEBSITE};
        } else {
            contactElements = new KeyValue[]{KeyValue.ADDRESS, KeyValue.PHONE, KeyValue.FAX,
                    KeyValue.EMAIL, KeyValue.WEBSITE};
        }
    }

    /**
     * Initializes all contact details.
     */
    public void initContactDetails(Cursor detailCursor, DatabaseEntityAliases entity) {
        // A null or closed cursor leaves the current rows untouched. Otherwise the rows are
        // cleared first, so calling this again replaces the rows rather than appending to them. If
        // no ContactDetail can be built, the list stays empty.
        if (detailCursor != null && !detailCursor.isClosed()) {
            elements.clear();
            ContactDetail contactDetail = ContactDetail.getContactDetailsForEntityFromCursor(detailCursor, entity);
            if (contactDetail != null) {

                // One kind can give several rows (phones, emails, sites) or none, and
                // addKeyValueType drops any empty value.
                for (KeyValue keyType : contactElements) {
                    switch (keyType) {
                        case COMPANY:
                            List<String> companyDetails = new ArrayList<>();
                            String company = contactDetail.getCompany();
                            String title = contactDetail.getTitle();
                            // The title is left out for a PERSON. For other entities, title "T"
                            // and company "C" join as "T\nC"; when both are empty, the joined text
                            // is empty and no row is added.
                            if (!TextUtils.isEmpty(title)
                                    && !entity.name().equalsIgnoreCase(DatabaseEntityAliases.PERSON.name())) {
                                companyDetails.add(title);
                            }
                            if (!TextUtils.isEmpty(company)) {
                                companyDetails.add(company);
                            }
                            addKeyValueType(TextUtils.join("\n", companyDetails), KeyValue.COMPANY);
                            break;
                        case FAX:
                            if (contactDetail.getPhones() != null) {
                                for (Phone ph : contactDetail.getPhones()) {
                                    // A number counts as fax when its type contains the substring
                                    // "fax", compared with case sensitivity.
                                    if (ph.getType() != null && ph.getType().contains("fax")) {
                                        addKeyValueType(ph.getNumber(), KeyValue.FAX);
                                    }
                                }
                            }
                            break;
                        case PHONE:
                            if (contactDetail.getPhones() != null) {
                                for (Phone ph : contactDetail.getPhones()) {
                                    // This is the complement of the FAX test: untyped numbers, and
                                    // numbers whose type lacks "fax", become phone rows. When both
                                    // kinds are listed, each number lands in exactly one of them.
                                    if (ph.getType() == null) {
                                        addKeyValueType(ph.getNumber(), KeyValue.PHONE);
                                    } else if (!ph.getType().contains("fax")) {
                                        addKeyValueType(ph.getNumber(), KeyValue.PHONE);
                                    }
                                }
                            }
                            break;
                        case EMAIL:
                            if (contactDetail.getEmail() != null) {
                                for (Email email : contactDetail.getEmail()) {
                                    addKeyValueType(email.getAddress(), KeyValue.EMAIL);
                                }
                            }
                            break;
                        case WEBSITE:
                            if (contactDetail.getWebSites() != null) {
                                for (String site : contactDetail.getWebSites()) {
                                    addKeyValueType(site, KeyValue.WEBSITE);
                                }
                            }
                            break;
                        case ADDRESS:
                            // Utils.getContactAddress builds a single address string from the
                            // contact; an empty result adds no row.
                            String address = Utils.getContactAddress(contactDetail);
                            if (!TextUtils.isEmpty(address)) {
                                addKeyValueType(address, KeyValue.ADDRESS);
                            }
                            break;
                        case XING:
                            String xing = contactDetail.getXing();
                            if (!TextUtils.isEmpty(xing)) {
                                addKeyValueType(xing, KeyValue.XING);
                            }
                            break;
                        case TWITTER:
                            String twitter = contactDetail.getTwitter();
                            if (!TextUtils.isEmpty(twitter)) {
                                addKeyValueType(twitter, KeyValue.TWITTER);
                            }
                            break;
                        case LINKEDIN:
                            String linkedin = contactDetail.getLinkedin();
                            if (!TextUtils.isEmpty(linkedin)) {
                                addKeyValueType(linkedin, KeyValue.LINKEDIN);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds the item, then adds it only when its value is non-empty, so a null or "" value never
     * becomes a row.
     */
    private void addKeyValueType(String value, KeyValue type) {
        ContactDetailItem keyValue = new ContactDetailItem();
        keyValue.value = value;
        keyValue.entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        keyValue.uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
        keyValue.type = type;
        if (!TextUtils.isEmpty(keyValue.value)) {
            addElement(keyValue);
        }
    }

    /**
     * Adds an element to the details view and notifies the adapter for an
     * update
     */
    private void addElement(ContactDetailItem keyValueElement) {
        elements.add(keyValueElement);
        // Fires once for each added row, so a fill that adds n values triggers n refreshes.
        notifyDataSetChanged();
    }

    /**
     * Resolves a MEGAppDetail styleable attribute to a resource id through StylesAndThemesUtils,
     * using the context's theme.
     */
    private int getResource(int resStyle) {
        return StylesAndThemesUtils.getStyleableResourceId(context, R.styleable.MEGAppDetail, resStyle);
    }

    /**
     * FAX and PHONE share the phone drawable, and NONE falls to the default and keeps 0.
     */
    private int getContactDetailIcon(ContactDetailItem keyValue) {
        int iconImage = 0;

        switch (keyValue.type) {
            case COMPANY:
                iconImage = R.drawable.we_sorting_company;
                break;
            case ADDRESS:
                iconImage = R.drawable.we_location;
                break;
            case EMAIL:
                iconImage = R.drawable.we_mail;
                break;
            case FAX:
                iconImage = R.drawable.we_phone;
                break;
            case WEBSITE:
                iconImage = R.drawable.we_hyperlink;
                break;
            case PHONE:
                iconImage = R.drawable.we_phone;
                break;
            case LINKEDIN:
                iconImage = R.drawable.we_social_linkedin;
                break;
            case XING:
                iconImage = R.drawable.we_social_xing;
                break;
            case TWITTER:
                iconImage = R.drawable.we_social_twitter;
                break;
            default:
                break;
        }

        return iconImage;
    }

}
