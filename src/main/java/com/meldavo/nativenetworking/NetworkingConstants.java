/*
 * Holds the string keys, broadcast action names, deep-link URIs, storage column names, input
 * length limits and result enums for the networking feature. The members are static constants and
 * nested enums, with no behavior or mutable state. The String and int fields are compile-time
 * constants, so the compiler inlines their values into any class that reads them, and a changed
 * value reaches those classes only when they are rebuilt too. Several constants share one value,
 * such as "UUID", "TITLE", "TYPE", "READ", "URL" and "ETAG", so at runtime they are
 * interchangeable even though their names differ.
 */
package com.meldavo.nativenetworking;

/**
 * Has only static members; the implicit default constructor lets instances be created, but they
 * carry no state.
 */
public class NetworkingConstants {
  /**
   * Each preference key's value repeats its field name exactly, and an entry can be found only
   * under that exact string, so editing a value orphans anything already saved under the old
   * spelling.
   */
  public static final String SHARED_PREFERENCE_KEY_SESSION_TOKEN = "SHARED_PREFERENCE_KEY_SESSION_TOKEN";
  public static final String SHARED_PREFERENCE_LAST_ATTENDEEA_FETCH_TIME = "SHARED_PREFERENCE_LAST_ATTENDEEA_FETCH_TIME";
  public static final String SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN = "SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN";
  public static final String SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN_SECRET = "SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN_SECRET";
  public static final String SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS = "SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS";
  public static final String SHARED_PREFERENCE_FACEBOOK_AUTHORIZATION_IN_PROGRESS = "SHARED_PREFERENCE_FACEBOOK_AUTHORIZATION_IN_PROGRESS";
  public static final String SHARED_PREFERENCE_FACEBOOK_STATE = "SHARED_PREFERENCE_FACEBOOK_STATE";
  public static final String SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS = "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS";
  public static final String SHARED_PREFERENCE_LINKEDIN_IMPORT_IN_PROGRESS = "SHARED_PREFERENCE_LINKEDIN_IMPORT_IN_PROGRESS";
  public static final String SHARED_PREFERENCE_LINKEDIN_STATE = "SHARED_PREFERENCE_LINKEDIN_STATE";
  public static final String SHARED_PREFERENCE_MATCHING_SCORE_RECALCULATE_IN_PROGRESS = "SHARED_PREFERENCE_MATCHING_SCORE_RECALCULATE_IN_PROGRESS";
  public static final String SHARED_PREFERENCE_SIGNUP_SUCCESSFULL = "SHARED_PREFERENCE_SIGNUP_SUCCESSFULL";
  public static final String SHARED_PREFERENCE_IMPORT_SUCCESSFULL = "SHARED_PREFERENCE_IMPORT_SUCCESSFULL";
  public static final String SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS = "SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS";
  public static final String SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL = "SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL";
  public static final String SHARED_PREFERENCE_LOGIN_SUCCESSFULL = "SHARED_PREFERENCE_LOGIN_SUCCESSFULL";
  public static final String SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME = "SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME";

  /**
   * Broadcast action names; most values equal their field names, but the exceptions marked below
   * mean a receiver must match the value, not the name.
   */
  public static final String BROADCAST_ATTENDEE_NOT_ACTIVATED = "BROADCAST_ATTENDEE_NOT_ACTIVATED";
  public static final String BROADCAST_UPDATE_PERMISSIONS_FINISHED = "BROADCAST_UPDATE_PERMISSIONS_FINISHED";
  public static final String BROADCAST_TAGS_FETCHED_FROM_SERVER = "BROADCAST_TAGS_FETCHED_FROM_SERVER";
  public static final String BROADCAST_TAGS_FETCHED_FROM_SERVER_FAILURE = "BROADCAST_TAGS_FETCHED_FROM_SERVER_FAILURE";
  public static final String BROADCAST_UPDATE_CONTENT_PERMISSIONS_FINISHED = "BROADCAST_UPDATE_CONTENT_PERMISSIONS_FINISHED";
  /**
   * The value is BROADCAST_IMPORT_LINKEDIN_FINISHED, without the WITH that the field name has.
   */
  public static final String BROADCAST_IMPORT_WITH_LINKEDIN_FINISHED = "BROADCAST_IMPORT_LINKEDIN_FINISHED";
  public final static String BROADCAST_LOGIN_WITH_XING_FINISHED = "BROADCAST_LOGIN_WITH_XING_FINISHED";
  public final static String BROADCAST_SIGN_UP_WITH_XING_FINISHED = "BROADCAST_SIGN_UP_WITH_XING_FINISHED";
  public final static String BROADCAST_LOGIN_WITH_FACEBOOK_FINISHED = "BROADCAST_LOGIN_WITH_FACEBOOK_FINISHED";
  public final static String BROADCAST_SIGN_UP_WITH_FACEBOOK_FINISHED = "BROADCAST_SIGN_UP_WITH_FACEBOOK_FINISHED";
  public final static String BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED = "BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED";
  public final static String BROADCAST_SIGN_UP_WITH_LINKEDIN_FINISHED = "BROADCAST_SIGN_UP_WITH_LINKEDIN_FINISHED";
  public final static String BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED = "BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED";
  public final static String BROADCAST_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED = "BROADCAST_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED";
  public final static String BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED = "BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED";
  public final static String BROADCAST_PASSWORD_RESEND_FINISHED = "BROADCAST_PASSWORD_RESEND_FINISHED";
  public final static String BROADCAST_ACCESS_CODE_RESEND_FINISHED = "BROADCAST_ACCESS_CODE_RESEND_FINISHED";
  public final static String BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED = "BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED";
  public final static String BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED = "BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED";
  public static final String BROADCAST_SURVEY_DOWNLOAD_FINISHED = "BROADCAST_SURVEY_DOWNLOAD_FINISHED";
  public static final String BROADCAST_SURVEY_PAGE_UPDATE_FINISHED = "BROADCAST_SURVEY_PAGE_UPDATE_FINISHED";
  /**
   * This value and the next carry a DEBUG_ prefix that the field names lack, and the prefix is
   * part of the action string being compared.
   */
  public final static String BROADCAST_LOGGED_ATTENDEE_DETAILS_FETCHED_FROM_SERVER = "DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_FETCHED_FROM_SERVER";
  public final static String BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_UNCHANGED = "DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_UNCHANGED";
  public final static String BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_FAILURE = "BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_FAILURE";
  public final static String BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER = "BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER";
  public final static String BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE = "BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE";
  public static final String BROADCAST_LOGOUT_SUCCESSFUL = "BROADCAST_LOGOUT_SUCCESSFUL";
  public static final String BROADCAST_RECALCULATE_FINISHED = "BROADCAST_RECALCULATE_FINISHED";
  public static final String BROADCAST_SYNC_FINISHED = "BROADCAST_SYNC_FINISHED";
  /**
   * The value drops NETWORKING and is just BROADCAST_MESSAGE_RECEIVED.
   */
  public static final String BROADCAST_NETWORKING_MESSAGE_RECEIVED = "BROADCAST_MESSAGE_RECEIVED";
  public static final String BROADCAST_NETWORKING_MEETING_RECEIVED = "BROADCAST_NETWORKING_MEETING_RECEIVED";
  public final static String BROADCAST_SESSION_TOKEN_INVALID = "BROADCAST_SESSION_TOKEN_INVALID";

  /**
   * The two result keys have distinct values, so both can be stored side by side in one key-value
   * payload without one overwriting the other.
   */
  public final static String BROADCAST_PARAM_RESULT = "BROADCAST_PARAM_RESULT";
  public final static String BROADCAST_PARAM_TASK_TRIGGERED_BY_EDIT_PROFILE = "BROADCAST_PARAM_TASK_TRIGGERED_BY_EDIT_PROFILE";
  public final static String BROADCAST_SECOND_PARAM_RESULT = "BROADCAST_SECOND_PARAM_RESULT";

  /**
   * HTTP header field names are case-insensitive, so a server treats X-Session-Token and
   * x-session-token alike.
   */
  public final static String HTTP_REQUEST_HEADER_SESSION_TOKEN = "X-Session-Token";

  // Events networking request identifiers
  public static final String LOGIN_MEGLINK = "meglink://networking/login";
  /**
   * Deep links use the custom meglink scheme; those ending in = or / are prefixes that only form a
   * complete link once an identifier or value is appended.
   */
  public static final String SIGN_UP_MEGLINK = "meglink://networking/signup";
  public static final String STARTUP_MEGLINK = "meglink://networking/startup";
  public static final String SOCIAL_LOGIN_MEGLINK = "meglink://networking/social_login";
  public static final String PASSWORD_RESEND_MEGLINK = "meglink://networking/password_resend";
  public static final String ACCESS_CODE_RESEND_MEGLINK = "meglink://networking/access_code_resend";
  public static final String ACCESS_CODE_VALIDATION_MEGLINK = "meglink://networking/access_code_validation";
  public static final String PROFILE_MATCHING_MEGLINK = "meglink://match_making/collection";
  public static final String INBOX_MEGLINK = "meglink://networking/inbox";
  public static final String AVAILABILITY_MEGLINK = "meglink://networking/availability?showAttendeesList=";
  public static final String HOME_SCREEN_MEGLINK = "meglink://home_screen/collection";
  public static final String MEETING_MEGLINK = "meglink://networking/meetings";
  public static final String CONVERSATION_MEGLINK = "meglink://networking/conversation?attendee_uuid=";
  public static final String EDIT_PROFILE_MEGLINK = "meglink://networking/edit_profile";
  public static final String ACCESS_CODE_MEGLINK = "meglink://networking/access_code";
  public static final String CREATE_MEETING_MEGLINK = "meglink://networking/create_meeting?attendee_uuid=";
  /**
   * Takes the same query parameter as CREATE_MEETING_MEGLINK and differs only in the path segment
   * create_meeting_with_redirect.
   */
  public static final String CREATE_MEETING_WITH_REDIRECT_MEGLINK = "meglink://networking/create_meeting_with_redirect?attendee_uuid=";
  /**
   * Shares the whole path of MEETING_MEGLINK and adds a meeting_uuid parameter, so a startsWith
   * test against MEETING_MEGLINK also matches every detail link.
   */
  public static final String MEETING_DETAIL_MEGLINK = "meglink://networking/meetings?meeting_uuid=";
  public static final String SESSIONS_MEGLINK = "meglink://sessions/collection";
  /**
   * The host segment is uppercase here while the others are lowercase; the URI standard treats
   * hosts case-insensitively, but String.equals and startsWith do not.
   */
  public static final String SESSION_MEGLINK = "meglink://SESSION/";
  public static final String SPEAKERS_COLLECTION_MEGLINK = "meglink://events/meginternal/speakers/collection";
  public static final String ATTENDEE_COLLECTION_MEGLINK = "meglink://attendees/collection";
  /**
   * ATTENDEE_COLLECTION_MEGLINK also begins with this prefix, so a startsWith check on this one
   * matches the collection link as well as single-attendee links.
   */
  public static final String ATTENDEE_DETAIL_VIEW_MEGLINK = "meglink://attendees/";
  public static final String SURVEY_MEGLINK = "meglink://events/%s/surveys/%s";
  /**
   * Needs three arguments, the last for the question; passing only two makes String.format throw
   * MissingFormatArgumentException.
   */
  public static final String SURVEY_MEGLINK_WITH_PAGE = "meglink://events/%s/surveys/%s/question/%s";

  // Survey
  public static final String SURVEY = "survey";
  public static final String RATING_TABLE = "RATING_TABLE";
  public static final String SURVEY_ANSWERS_JSON_PAYLOAD = "SURVEY_ANSWERS_JSON_PAYLOAD";
  public static final String SUBMITTED = "SUBMITTED";

  // Table names
  public static final String TABLE_NAME_MESSAGES = "MESSAGES";
  public static final String TABLE_NAME_MEETING = "MEETING";

  // Message model constants
  public static final String LABEL = "LABEL";
  /**
   * LABEL, URL, TYPE and TITLE hold the same strings as MESSAGE_URL, MESSAGE_TYPE and
   * MESSAGE_TITLE below, so each pair names the same column.
   */
  public static final String URL = "URL";
  public static final String TABLE_IMAGE_URL = "TABLE_IMAGE_URL";
  public static final String DETAIL_IMAGE_URL = "DETAIL_IMAGE_URL";
  public static final String TYPE = "TYPE";
  public static final String EVENT_UUID = "EVENT_UUID";
  public static final String MESSAGE_UUID = "UUID";
  public static final String MESSAGE_DELIVERY_STATUS = "DELIVERY_STATUS";
  public static final String TITLE = "TITLE";
  public static final String MESSAGE_READ = "READ";
  public static final String MESSAGE_TYPE = "TYPE";
  public static final String MESSAGE_URL = "URL";
  public static final String MESSAGE_TITLE = "TITLE";
  public static final String MESSAGE_EVENT_UUID = "EVENT_UUID";
  public static final String MESSAGE_IS_INCOMING = "IS_INCOMING";
  public static final String MESSAGE_MEETING_UUID = "MEETING_UUID";
  public static final String MESSAGE_MEETING_STATUS = "MEETING_STATUS";
  public static final String MESSAGE_REMOTE_PARTICIPANT_UUID = "REMOTE_PARTICIPANT_UUID";
  public static final String MESSAGE_RELATED_ENTITY_UUID = "RELATED_ENTITY_UUID";
  public static final String MESSAGE_DATE = "DATE";
  public static final String MESSAGE_TEXT = "TEXT";

  // Meeting model constants
  public static final String MEETING_UUID = "UUID";
  /**
   * MEETING_UUID, MEETING_TITLE and MEETING_READ carry the same strings as their message
   * counterparts, so the two sets collide if one key set ever holds both.
   */
  public static final String MEETING_STATUS = "STATUS";
  public static final String MEETING_TITLE = "TITLE";
  public static final String MEETING_LOCATION = "LOCATION";
  public static final String MEETING_START_DATE = "START_DATE";
  public static final String MEETING_END_DATE = "END_DATE";
  public static final String MEETING_READ = "READ";
  public static final String MEETING_INITIATED_BY_REMOTE_ATTENDEE = "INITIATED_BY_REMOTE_ATTENDEE";
  public static final String MEETING_REMOTE_ATTENDEE_UUID = "REMOTE_ATTENDEE_UUID";
  public static final String MEETING_FULL_NAME = "FULL_NAME";

  /**
   * Every result enum here starts with Undefined, giving it ordinal 0; this one adds EmailTaken to
   * the shared RequestFailed, Succeeded and Invalid outcomes.
   */
  public enum EmailAndPasswordResult {
    Undefined, RequestFailed, Succeeded, EmailTaken, Invalid;
  }

  public enum FacebookAccessTokenResult {
    Undefined, RequestFailed, Succeeded, Invalid
  }

  /**
   * Holds the key name under which an ETag string for permissions is kept, not an ETag value
   * itself.
   */
  public static final String PERMISSIONS_ETAG = "PERMISSIONS_ETAG";

  public static final String ITEMS_FETCHED = "ITEMS_FETCHED";
  public static final String DETAILS_FETCHED = "DETAILS_FETCHED";

  public static final String NN_MESSAGE_THREAD_ID = "NN_MESSAGE_THREAD_ID";

  public static final String DATA = "DATA";
  public static final String ENTITY_UUID = "ENTITY_UUID";
  public static final String UUID_MEETING = "UUID_MEETING";
  public static final String IMAGE_URL = "IMAGE_URL";
  public static final String ITEMS_COUNT = "ITEMS_COUNT";

  /**
   * ATTENDEE_ETAG and ATTENDEE_SECTION_ETAG below both resolve to ETAG, and ATTENDEE_SECTION_URL
   * is the same URL string used by the message constants.
   */
  public static final String UUID = "UUID";
  public static final String FIRST_NAME = "FIRST_NAME";
  public static final String LAST_NAME = "LAST_NAME";
  public static final String TWITTER = "TWITTER";
  public static final String PHONE = "PHONE";
  public static final String LINKEDIN = "LINKEDIN";
  public static final String WEBSITES = "WEBSITES";
  public static final String COMPANY = "COMPANY";
  public static final String ABOUT_MY_COMPANY = "ABOUT_MY_COMPANY";
  public static final String ABOUT_ME = "ABOUT_ME";
  public static final String POSITION = "POSITION";
  public static final String TAGS = "TAGS";
  public static final String RATING = "RATING";
  public static final String FULL_NAME = "FULL_NAME";
  public static final String ATTENDEE_SECTION_UUID = "ATTENDEE_SECTION_UUID";
  public static final String ATTENDEE_ETAG = "ETAG";
  public static final String ATTENDEE_UUID = "ATTENDEE_UUID";
  public static final String ATTENDEE_SECTIONS = "ATTENDEE_SECTIONS";
  public static final String ATTENDEE_SECTION_ETAG = "ETAG";
  public static final String ATTENDEE_SECTION_URL = "URL";
  /**
   * The value uses the singular SECTION, unlike the plural SECTIONS in the field name.
   */
  public static final String ATTENDEE_SECTIONS_ATTENDEES = "ATTENDEE_SECTION_ATTENDEES";
  public static final String ATTENDEES = "ATTENDEES";

  public static final String JOB_TITLE = "JOB_TITLE";

  public static final String XING = "XING";
  public static final String EMAIL = "EMAIL";

  /**
   * Email length bounds are 5 and 50 characters; the password pair uses 6 and 50, and the access
   * code has only a maximum of 50, with no minimum constant.
   */
  public static final int EMAIL_VALUE_MAX_LENGTH = 50;
  public static final int EMAIL_VALUE_MIN_LENGTH = 5;
  public static final int PASSWORD_VALUE_MAX_LENGTH = 50;
  public static final int PASSWORD_VALUE_MIN_LENGTH = 6;
  public static final int ACCESS_CODE_MAX_VALUE_LENGTH = 50;

  public static final String DISPLAY_ORDER = "DISPLAY_ORDER";
  public static final String TIMESTAMP = "TIMESTAMP";
  public static final String MATCHING_SCORE = "MATCHING_SCORE";

  // Available slots result keys
  public static final String AVAILABLE_TIMES_AVAILABILITY = "availability";
  /**
   * These keys are lowercase snake_case, unlike the uppercase keys elsewhere, and a lookup must
   * use these exact spellings to find the entries.
   */
  public static final String AVAILABLE_TIMES_START_TIME = "start_time";
  public static final String AVAILABLE_TIMES_END_TIME = "end_time";
  public static final String AVAILABLE_TIMES_EVENT_TIME_SPANS = "event_time_spans";
  public static final String AVAILABLE_TIMES_BLOCKED_TIME_SPANS = "blocked_time_spans";
  public static final String AVAILABLE_TIMES_INTERVAL = "interval";

  /**
   * XingAccessTokenResult, LinkedinAccessTokenResult and FacebookAccessTokenResult list the same
   * four constants but are separate types, so a value of one cannot stand in for another.
   */
  public enum XingAccessTokenResult {
    Undefined, RequestFailed, Succeeded, Invalid
  }

  public enum LinkedinAccessTokenResult {
    Undefined, RequestFailed, Succeeded, Invalid
  }

  /**
   * The resend results replace Invalid with EmailNotFound; PasswordResendResult and
   * AccessCodeResendResult match constant for constant yet stay distinct types.
   */
  public enum PasswordResendResult {
    Undefined, RequestFailed, Succeeded, EmailNotFound
  }

  public enum AccessCodeResendResult {
    Undefined, RequestFailed, Succeeded, EmailNotFound
  }

  /**
   * Nested enums are implicitly static, so the static modifier here changes nothing, and these
   * behave exactly like the enums declared without it.
   */
  public static enum AttendeeAvailableMeetingTimesUpdateResult {
    Undefined, RequestFailed, Succeeded, Invalid
  }

  public static enum SurveyDownloadResult {
    Undefined, RequestFailed, Succeeded, Invalid
  }

  public static enum AttendeeDetailsUpdateResult {
    Undefined, RequestFailed, Succeeded, Invalid
  }

  public static enum SurveyPageUpdateResult {
    Undefined, RequestFailed, Succeeded, Invalid
  }

  /**
   * Ends with AlreadyActivated and Failed instead of Invalid, so a switch written against the
   * common four-outcome shape does not cover it.
   */
  public static enum AccessCodeAuthenticationResult {
    Undefined, RequestFailed, Succeeded, AlreadyActivated, Failed
  }

}
