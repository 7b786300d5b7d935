/*
 * Holds one attendee's profile and builds it from four sources: a server JSON response, a database
 * cursor row, a ContentValues record, or an inbox row whose attendee columns carry the
 * "ATTENDEES." prefix. Each factory reads its own key set and passes the values to one of two
 * constructors. The short constructor marks the profile as summary-only and the long one marks its
 * details as fetched. Getters expose the fields, and the name helpers shorten titles longer than
 * eight characters. getTitle also writes that shortened title back into the field.
 */
package com.meldavo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.tags.TagsManager;
import com.meldavo.utils.SurveyUtils;
import com.meldavo.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Attendee implements Serializable{
	private String uuid;
	private String title;
	private String fullName;
	private String firstName;
	private String lastName;
	private String company;
	private String position;
	private String url;
	private String tags;
	private String tableImageUrl;
	
	/**
	 * False only when the short constructor was used. The long constructor sets it to true even
	 * when etag is null, as can happen for cursor and ContentValues rows.
	 */
	private boolean detailsFetched;
	
	private String etag;
	private String imageUrl;
	private String detailImageUrl;
	private String aboutMe;
	private String aboutMyCompany;
	private String phone;
	private String email;
	/**
	 * Kept as a list in memory; database rows and ContentValues store it as one string separated
	 * by "|".
	 */
	private List<String> webSites;
	private String twitter;
	private String xing;
	private String linkedInd;
	private Integer jobTitleIndex;
	
	private String surveyAnswerJsonPayload;
	
	/**
	 * Computed in attendeeFromJSON from the logged-in attendee's survey payload compared with this
	 * one's; it can also be replaced later through setMatchingScore.
	 */
	private Integer matchingScore;
	
	/**
	 * Not set by any constructor or factory, so it starts at 0 until setIgnoreCount is called.
	 */
	private int ignoreCount;
	
	/**
	 * Summary constructor: it leaves etag, the detail image URLs, contact fields, web sites and
	 * the survey payload null, and sets detailsFetched to false.
	 */
	public Attendee(String uuid, String title,  String fullName, String firstName,
			String lastName, String company, String position, String url, String tableImageUrl, 
			String tags, Integer matchingScore, Integer jobTitleIndex) {
		this.uuid = uuid;
		this.title = title;
		this.fullName = fullName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.company = company;
		this.position = position;
		this.url = url;
		this.tableImageUrl = tableImageUrl;
		this.tags = tags;
		this.matchingScore = matchingScore;
		detailsFetched = false;
		this.jobTitleIndex = jobTitleIndex;
	}
	
	/**
	 * Full constructor: title passes through Utils.getNonNullString, while every other argument is
	 * stored as given, including nulls.
	 */
	public Attendee(String uuid, String title, String fullName, String firstName, String lastName, String company, String position, String url, String tableImageUrl, 
			String etag, String imageUrl, String detailImageUrl, String aboutMe, String aboutMyCompany, String phone, String email, List<String> webSites, String twitter, String xing, 
			String linkedInd, String tags, Integer matchingScore, String surveyAnswerJsonPayload, Integer jobTitleIndex) {
		super();
		this.uuid = uuid;
		this.title = Utils.getNonNullString(title);
		this.fullName = fullName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.tags = tags;
		this.company = company;
		this.position = position;
		this.url = url;
		this.tableImageUrl = tableImageUrl;
		this.detailsFetched = true;
		this.etag = etag;
		this.imageUrl = imageUrl;
		this.detailImageUrl = detailImageUrl;
		this.aboutMe = aboutMe;
		this.aboutMyCompany = aboutMyCompany;
		this.phone = phone;
		this.email = email;
		this.webSites = webSites;
		this.twitter = twitter;
		this.xing = xing;
		this.linkedInd = linkedInd;
		this.matchingScore = matchingScore;
		this.surveyAnswerJsonPayload = surveyAnswerJsonPayload;
		this.jobTitleIndex = jobTitleIndex;
	}
	
	/**
	 * Returns null when the JSON object is null. An etag decides the shape of the result: without
	 * one, only summary fields are read and the short constructor is used, so the parsed survey
	 * payload is not stored.
	 */
	public static Attendee attendeeFromJSON(Context context, JSONObject responseJsonObject, String etag) throws JSONException {
		Attendee attendee = null;
		
		if (responseJsonObject != null) {
			// Accepts both a wrapped response {"attendee": {...}} and a bare attendee object.
			if (responseJsonObject.has("attendee")) {
				responseJsonObject = responseJsonObject.getJSONObject("attendee");
			}
			
			String uuid = Utils.getStringFromJSON(responseJsonObject, "uuid");
			String url = Utils.getStringFromJSON(responseJsonObject, "url");
			String title = Utils.getStringFromJSON(responseJsonObject, "title");
			String firstName = Utils.getStringFromJSON(responseJsonObject, "first_name");
			String lastName = Utils.getStringFromJSON(responseJsonObject, "last_name");
			String fullName = getFullName(title, firstName, lastName);
			// getFullName always emits two separating spaces, so trimming matters. For example,
			// null title, "Ana", "Ruiz" gives " Ana Ruiz", which becomes "Ana Ruiz".
			fullName = fullName.trim();
			String company = Utils.getStringFromJSON(responseJsonObject, "company");
			String position = Utils.getStringFromJSON(responseJsonObject, "position");
			String tags = Utils.getStringFromJSON(responseJsonObject, "tags");
			tags = TagsManager.getSeparatedTags(tags);
			
			String tableImageUrl = Utils.getStringFromJSON(responseJsonObject, "meg_table_image_full_url");
			Integer matchingScore = null;
			String surveyAnswerJsonPayload = Utils.getStringFromJSON(responseJsonObject, "survey_answer_json_payload");
			
			// The score stays null when no attendee is logged in or this attendee has no survey
			// payload.
			if (EventsManager.getInstance().getLoggedAttendee() != null && surveyAnswerJsonPayload != null){
				String userSummaryScore = EventsManager.getInstance().getLoggedAttendee().getSurveyAnswerJsonPayload();
				matchingScore = SurveyUtils.calculateMatchingSurveyScore(userSummaryScore, surveyAnswerJsonPayload);
			} 
			Integer jobTitleIndex = null;
			
			// Any failure while deriving the index is ignored and leaves jobTitleIndex null.
			try {
				jobTitleIndex = SurveyUtils.getJobTitleIndex(context, surveyAnswerJsonPayload);
			} catch (Exception e) {
			}
			
		
			boolean detailsFetched = etag != null ? true : false;
			if (!detailsFetched) {
				attendee = new Attendee(uuid, title, fullName, firstName, lastName, company, position, url, 
						tableImageUrl, tags, matchingScore, jobTitleIndex);
			} else {
				String imageUrl = Utils.getStringFromJSON(responseJsonObject, "image_full_url");
				String detailImageUrl = Utils.getStringFromJSON(responseJsonObject, "meg_basic_detail_image_full_url");
				String aboutMe = Utils.getStringFromJSON(responseJsonObject, "about_me");
				String aboutMyCompany = Utils.getStringFromJSON(responseJsonObject, "about_my_company");
				String phone = Utils.getStringFromJSON(responseJsonObject, "phone");
				String email = Utils.getStringFromJSON(responseJsonObject, "email");
				ArrayList<String> websites;
				// A missing or malformed "websites" array is replaced by an empty list, so the
				// full profile is still built.
				try {
					websites = NetworkingUtils.jsonArrayToArrayListOfStrings(responseJsonObject.getJSONArray("websites"));
				} catch (Exception e) {
					e.printStackTrace();
					websites = new ArrayList<String>();
				}
				
				
				String twitter = Utils.getStringFromJSON(responseJsonObject, "twitter");
				String xing = Utils.getStringFromJSON(responseJsonObject, "xing");
				String linkedin = Utils.getStringFromJSON(responseJsonObject, "linkedin");
				
				attendee = new Attendee(uuid, title, fullName, firstName, lastName, company, position, url, 
						tableImageUrl, etag, imageUrl, detailImageUrl, aboutMe, aboutMyCompany, phone, email, 
						websites, twitter, xing, linkedin, tags, matchingScore, surveyAnswerJsonPayload, jobTitleIndex);
			}
		}
		
		return attendee;
	}
	
	/**
	 * Always uses the full constructor, so rows without an ETAG still come back with
	 * detailsFetched true. Only the survey payload and job title columns are checked for presence.
	 * Every other column is looked up directly.
	 */
	public static Attendee attendeeFromCursor(Cursor cursor) {
		String uuid = cursor.getString(cursor.getColumnIndex("UUID"));
		String title = cursor.getString(cursor.getColumnIndex("TITLE"));
		String fullName = cursor.getString(cursor.getColumnIndex("FULL_NAME"));
		String firstName = cursor.getString(cursor.getColumnIndex("FIRST_NAME"));
		String lastName = cursor.getString(cursor.getColumnIndex("LAST_NAME"));
		
		String company = cursor.getString(cursor.getColumnIndex("COMPANY"));
		String position = cursor.getString(cursor.getColumnIndex("POSITION"));
		
		String url = cursor.getString(cursor.getColumnIndex("URL"));
		String tableImageUrl = cursor.getString(cursor.getColumnIndex("TABLE_IMAGE_URL"));
		
		String imageUrl = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));
		
		String detailImageUrl = cursor.getString(cursor.getColumnIndex("DETAIL_IMAGE_URL"));
		
		String aboutMe = cursor.getString(cursor.getColumnIndex("ABOUT_ME"));
		String tags = cursor.getString(cursor.getColumnIndex("TAGS")); 
		
		String aboutMyCompany = cursor.getString(cursor.getColumnIndex("ABOUT_MY_COMPANY"));
		String phone = cursor.getString(cursor.getColumnIndex("PHONE"));
		String email = cursor.getString(cursor.getColumnIndex("EMAIL"));
		String websites = cursor.getString(cursor.getColumnIndex("WEBSITES"));
		ArrayList<String> webSites;
		// An empty or null WEBSITES value yields an empty list rather than null. Otherwise "a|b"
		// becomes ["a", "b"].
		if (!TextUtils.isEmpty(websites)) {
			webSites = NetworkingUtils.stringToArrayList(websites, "|");
		} else {
			webSites = new ArrayList<String>(0);
		}
		
		String twitter = cursor.getString(cursor.getColumnIndex("TWITTER"));
		String xing = cursor.getString(cursor.getColumnIndex("XING"));
		String linkedInd = cursor.getString(cursor.getColumnIndex("LINKEDIN"));
		
		String etag = cursor.getString(cursor.getColumnIndex("ETAG"));
		Integer matchingScore = cursor.getInt(cursor.getColumnIndex("MATCHING_SCORE"));
		String surveyAnswersObjectString = null;
		final int surveyPayloadIndex = cursor.getColumnIndex("SURVEY_ANSWERS_JSON_PAYLOAD");
		// getColumnIndex returns -1 when the query did not select this column, and in that case
		// the payload stays null.
		if (surveyPayloadIndex > -1) {
			surveyAnswersObjectString = cursor.getString(surveyPayloadIndex);
		}
		
		final int jobTitleColumnIndex = cursor.getColumnIndex("JOB_TITLE");
		// Falls back to 10 when the JOB_TITLE column is absent from the cursor.
		int jobTitleIndex = jobTitleColumnIndex > -1 ? cursor.getInt(jobTitleColumnIndex) : 10;
		return new Attendee(uuid, title, fullName, firstName, lastName, company, position, url, 
				tableImageUrl, etag, imageUrl, detailImageUrl, aboutMe, aboutMyCompany, 
				phone, email, webSites, twitter, xing, linkedInd, tags, matchingScore, surveyAnswersObjectString, jobTitleIndex);
	}
	
	/**
	 * Uses the same keys as attendeeFromCursor. ContentValues.getAsInteger returns null for a
	 * missing key, so matchingScore and jobTitleIndex can be null here, unlike the cursor path.
	 */
	public static Attendee attendeeFromContentValues(final ContentValues values) {
		String uuid = values.getAsString("UUID");
		String title = values.getAsString("TITLE");
		String fullName = values.getAsString("FULL_NAME");
		String firstName = values.getAsString("FIRST_NAME");
		String lastName = values.getAsString("LAST_NAME");
		
		String company = values.getAsString("COMPANY");
		String position = values.getAsString("POSITION");
		
		String url = values.getAsString("URL");
		String tableImageUrl = values.getAsString("TABLE_IMAGE_URL");
		
		Integer matchingScore = values.getAsInteger("MATCHING_SCORE");
		
		String imageUrl = values.getAsString("IMAGE_URL");
		
		String detailImageUrl = values.getAsString("DETAIL_IMAGE_URL");
		
		String aboutMe = values.getAsString("ABOUT_ME");
		String tags = values.getAsString("TAGS"); 
		
		String aboutMyCompany = values.getAsString("ABOUT_MY_COMPANY");
		String phone = values.getAsString("PHONE");
		String email = values.getAsString("EMAIL");
		String websites = values.getAsString("WEBSITES");
		ArrayList<String> webSites;
		if (!TextUtils.isEmpty(websites)) {
			webSites = NetworkingUtils.stringToArrayList(websites, "|");
		} else {
			webSites = new ArrayList<String>(0);
		}
		
		String twitter = values.getAsString("TWITTER");
		String xing = values.getAsString("XING");
		String linkedInd = values.getAsString("LINKEDIN");
		
		String etag = values.getAsString("ETAG");
		String surveyAnswersObjectString = values.getAsString(
				"SURVEY_ANSWERS_JSON_PAYLOAD");
		Integer jobTitleIndex = values.getAsInteger("JOB_TITLE");
		return new Attendee(uuid, title, fullName, firstName, lastName, company, position, url, 
				tableImageUrl, etag, imageUrl, detailImageUrl, aboutMe, aboutMyCompany, 
				phone, email, webSites, twitter, xing, linkedInd, tags, matchingScore, surveyAnswersObjectString, jobTitleIndex);
	}
	
	/**
	 * Reads a joined inbox row. The uuid comes from REMOTE_PARTICIPANT_UUID, JOB_TITLE is read
	 * without the prefix, and every other field uses "ATTENDEES.". The short constructor is used
	 * with a null url, so the result reports detailsFetched false.
	 */
	public static Attendee initForInbox(ContentValues inboxValues) {
		final String prefix = "ATTENDEES.";
		final String uuid = inboxValues.getAsString("REMOTE_PARTICIPANT_UUID");
		final String company = inboxValues.getAsString(prefix + "COMPANY");
		final String position = inboxValues.getAsString(prefix + "POSITION");
		final String tableImageUrl = inboxValues.getAsString(prefix + "TABLE_IMAGE_URL");
		final String fullName = inboxValues.getAsString(prefix + "FULL_NAME");
		final String title = inboxValues.getAsString(prefix + "TITLE");
		final String firstName = inboxValues.getAsString(prefix + "FIRST_NAME");
		final String lastName = inboxValues.getAsString(prefix + "LAST_NAME");
		final String tags = inboxValues.getAsString(prefix + "TAGS");
		final Integer matchingScore = inboxValues.getAsInteger(prefix + "MATCHING_SCORE");
		final Integer jobTitleIndex = inboxValues.getAsInteger("JOB_TITLE");
		Attendee attendee = new Attendee(uuid, title, fullName, firstName, lastName, company, position, null, tableImageUrl, tags, matchingScore, jobTitleIndex);
		return attendee;
	}
	
	/**
	 * Both the Jabber ID and the Jabber password are the attendee uuid.
	 */
	public String getJabberId() {
		return uuid;
	}
	
	public String getJabberPassword() {
		return uuid;
	}

	public String getUuid() {
		return uuid;
	}

	
	public String getUrl() {
		return url;
	}

	/**
	 * Shortens and stores the title on the first call: "Professor" (9 chars) becomes
	 * "Professo...". Later calls return the stored short form, and so does the serialized object.
	 */
	public String getTitle() {
		if (title != null) {
			if (title.length() > 8) {
				title = title.substring(0, 8).trim() + "...";
			}
		}
		return title;
	}

	public String getFullName() {
		return fullName;
	}
	
	/**
	 * Shortens the title the same way as getTitle but without touching any field, and substitutes
	 * "" for null or empty parts. For example, "Dr.", "Ana", null gives "Dr. Ana ".
	 */
	public static String getFullName(String title, String firstName, String lastName) {
		if (title != null) {
			if (title.length() > 8) {
				title = title.substring(0, 8).trim() + "...";
			}
		}
		
		String fullName = String.format("%s %s %s", TextUtils.isEmpty(title) ? ""  : title,
				TextUtils.isEmpty(firstName) ? "" : firstName, TextUtils.isEmpty(lastName) ? "" : lastName);
		return fullName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCompany() {
		return company;
	}

	public String getPosition() {
		return position;
	}

	public String getTableImageUrl() {
		return tableImageUrl;
	}

	public String getEtag() {
		return etag;
	}

	
	public boolean isDetailsFetched() {
		return detailsFetched;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getDetailImageUrl() {
		return detailImageUrl;
	}

	
	public String getAboutMe() {
		return aboutMe;
	}
	
	public String getSurveyAnswerJsonPayload() {
		return surveyAnswerJsonPayload;
	}

	public String getTags() {
		return tags;
	}
	
	public String getAboutMyCompany() {
		return aboutMyCompany;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public List<String> getWebSites() {
		return webSites;
	}

	public String getTwitter() {
		return twitter;
	}
	
	public String getXing() {
		return xing;
	}

	public String getLinkedInd() {
		return linkedInd;
	}

	/**
	 * Takes the first character of each name, so "Ana", "Ruiz" gives "AR". A null first or last
	 * name, or an empty one, throws inside substring, and the catch then returns "NO".
	 */
	public String getInitials(){
		String initials;
		try {
			String firstInitial = getFirstName().substring(0, 1);
			String lastInitial = getLastName().substring(0, 1);
			initials = firstInitial.concat(lastInitial);
		} catch (Exception e) {
			e.printStackTrace();
			initials = "NO";
		}
		return initials;
	}

	/**
	 * Builds the name only from non-empty parts and puts a space before each name. With no title,
	 * "Ana", "Ruiz" gives " Ana Ruiz" with a leading space. Calling getTitle here also shortens
	 * the stored title.
	 */
	public String getAttendeeFullName() {
		String name = "";
		if (!TextUtils.isEmpty(getTitle())) {
			name = name.concat(getTitle());
		}
		if (!TextUtils.isEmpty(getFirstName())){
			name = name.concat(" " + getFirstName());
		}
		if (!TextUtils.isEmpty(getLastName())){
			name = name.concat(" " + getLastName());
		}
		return name;
	}
	
	public Integer getMatchingScore() {
		return matchingScore;
	}
	
	public Integer getJobTitleIndex() {
		return jobTitleIndex;
	}

	/**
	 * Falls back from detailImageUrl to imageUrl, then tableImageUrl, then url. Only null triggers
	 * the fallback, so an empty string is returned as it is.
	 */
	public String getBestQualityImagePath(){
		String imagePath = getDetailImageUrl();
		if (imagePath == null) {
			imagePath = (imagePath = getImageUrl()) == null ? getTableImageUrl() : imagePath;
		} 
		if (imagePath == null) {
			imagePath = getUrl();
		}
		return imagePath; 
	}
	
	public int getIgnoreCount() {
		return ignoreCount;
	}

	public void setIgnoreCount(int ignoreCount) {
		this.ignoreCount = ignoreCount;
	}
	
	/**
	 * Replaces the score derived during JSON parsing. A null value is stored as given.
	 */
	public void setMatchingScore(Integer matchingScore) {
		this.matchingScore = matchingScore;
	}
	
	/**
	 * Changing the payload does not recompute matchingScore or jobTitleIndex.
	 */
	public void setSurveyAnswerJsonPayload(String surveyAnswerJsonPayload) {
		this.surveyAnswerJsonPayload = surveyAnswerJsonPayload;
	}
}
