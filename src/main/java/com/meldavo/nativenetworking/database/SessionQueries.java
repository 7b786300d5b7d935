/*
 * Builds the list of favourite sessions. FavoritesManager supplies the favourite session UUIDs,
 * DBQueriesProvider turns them into a query, and each cursor row becomes a Session with a title,
 * subtitle, location and image URL. Start and end times are set in epoch milliseconds only when
 * both are present. The result is empty when there are no favourites and null when the query
 * yields no cursor.
 */
package com.meldavo.nativenetworking.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.Session;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.user_database.UserDatabaseHelper;
import com.meldavo.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SessionQueries {

  private static volatile SessionQueries instance;
  /**
   * The context from the first getInstance call, used to reach FavoritesManager and to run the
   * query.
   */
  private Context context;
  private UserDatabaseHelper userDb;

  public SessionQueries(Context context) {
    userDb = UserDatabaseHelper.getInstance(context);
    this.context = context;
  }

  public static SessionQueries getInstance(Context context) {
    if (instance == null) {
      synchronized (SessionQueries.class) {
        if (instance == null) {
          instance = new SessionQueries(context);
        }
      }
    }
    return instance;
  }

  public List<Session> getAllFavoriteSessions() {
    List<Session> favoriteSessions;
    List<String> favoriteSessionsUUIDS = FavoritesManager.getInstance(context).getFavoriteUuidsForEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
    // A null or empty UUID list returns an empty list without running any query.
    if (null != favoriteSessionsUUIDS && favoriteSessionsUUIDS.size() > 0) {
      favoriteSessions = getAllFavoriteSessions(favoriteSessionsUUIDS);
    } else {
      favoriteSessions = new ArrayList<>();
    }
    return favoriteSessions;
  }

  private List<Session> getAllFavoriteSessions(List<String> favoriteSessionsUUIDS) {
    final DBQuery dbQuery = DBQueriesProvider.getSessionsQuery(context, favoriteSessionsUUIDS);
    // A null cursor makes this overload return null, which the public method passes on unchanged.
    Cursor c = dbQuery.toCursor(context);
    List<Session> sessions;
    if (null == c) {
      sessions = null;
    } else {
      sessions = new ArrayList<>();
      while (c.moveToNext()) {
        Session session = new Session(c.getString(c.getColumnIndex(EntityColumns.SESSION.UUID)));
        session.title = c.getString(c.getColumnIndex(EntityColumns.SESSION.TITLE));
        // The subtitle is filled from the moderator titles column.
        session.subtitle = c.getString(c.getColumnIndex(EntityColumns.SESSION.MODERATOR_TITLES));
        session.location = c.getString(c.getColumnIndex(EntityColumns.SESSION.LOCATION_TITLE));
        session.imageUrl = c.getString(c.getColumnIndex(EntityColumns.SESSION.MEG_BASIC_DETAIL_IMAGE_FULL_URL));
        String startTimeString = c.getString(c.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH));
        String endTimeString = c.getString(c.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH));

        // Both time strings must be non-empty. If either is missing, neither startTime nor endTime
        // is assigned, and both keep whatever value the Session was constructed with.
        if (!TextUtils.isEmpty(startTimeString) && !TextUtils.isEmpty(endTimeString)) {
          // The stored time text is parsed into a Calendar, and getTimeInMillis gives epoch
          // milliseconds.
          session.startTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeString).getTimeInMillis();
          session.endTime = DateTimeUtils.parseDatabaseTimeToCalendar(endTimeString).getTimeInMillis();
        }

        sessions.add(session);
      }
      c.close();
    }
    return sessions;
  }
}
