/*
 * Builds the XML request string for syncing the user's favorite booths and products. writeXml
 * reads the login email and password from the event shared preferences and writes the request
 * header parameters. It then opens tradeshowPlannerData, into which getMyBooths and then
 * getMyProducts append one entry per favorite through setEntryTag. All four methods write into one
 * serializer in order, so each tag must be closed in the reverse order it was opened.
 */
package com.meldavo.ngn.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Xml;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;

import java.io.IOException;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.xmlpull.v1.XmlSerializer;

public class WriteNGNXml {

  static String updateMode  =  "LATEST" ;

  static String companyType =  "COMPANY" ;

  static String productType =  "PRODUCT" ;

  static String xmlnsUrl    =  "http://www.w3.org/2001/XMLSchema-instance" ;

  public static String writeXml(Context context) throws IllegalArgumentException, IllegalStateException, IOException, NoSuchAlgorithmException{


    SharedPreferences pref     = EventsManager.getEventSharedPreferences( context ) ;

    String email               = pref.getString("emailLogin", null) ;

    String password = pref.getString("passwordLogin", null);

    XmlSerializer xml = Xml.newSerializer();

    StringWriter writer = new StringWriter();

    xml.setOutput(writer);

    // Writes the XML declaration with UTF-8 encoding and standalone set to true before any
    // element.
    xml.startDocument("UTF-8", true);

    xml.startTag( "", "request" );

    xml.attribute( "", "xmlns:xsi", xmlnsUrl );

    xml.attribute( "", "version", "1.0.0" );

    // Each '+' in the timestamp, such as a positive time-zone offset, becomes the literal text
    // %2B; the favorite timestamps below are treated the same way.
    xml.attribute( "", "creationDate", ISO8601.now().replace("+", "%2B") );

    xml.startTag( "", "requestParameters" );

    xml.startTag("", "authKey");

    xml.text( "YOUR_AUTH_KEY" );

    xml.endTag("", "authKey");

    xml.startTag("", "portalName");

    xml.text( "YOUR_PORTAL_NAME" );

    xml.endTag("", "portalName");

    xml.startTag("", "portalUserEmail");

    xml.text(email);

    xml.endTag("", "portalUserEmail");

    xml.startTag("", "portalUserPassword");

    // Only the MD5 hex digest of the stored password is sent; a null password makes getBytes throw
    // NullPointerException inside stringToMd5.
    xml.text( stringToMd5(password) );

    xml.endTag("", "portalUserPassword");

    xml.startTag("", "updateMode");

    xml.text(updateMode);

    xml.endTag("", "updateMode");

    xml.endTag("", "requestParameters");

    xml.startTag("", "requestContent");

    xml.startTag("","tradeshowPlannerData");

    // Both helpers write into the still-open tradeshowPlannerData element, so they must run before
    // its end tag; booths are written before products.
    getMyBooths( context, xml );

    getMyProducts( context, xml );

    xml.endTag("", "tradeshowPlannerData");

    xml.endTag("", "requestContent");

    xml.endTag("", "request");

    xml.endDocument();

    return writer.toString();
  }

  /**
   * Returns the 16-byte MD5 digest as 32 lowercase hex characters; getBytes uses the platform
   * default charset.
   */
  public static String stringToMd5(String password) throws NoSuchAlgorithmException{

    MessageDigest md = MessageDigest.getInstance("MD5") ;

    md.update (password.getBytes ());

    byte byteData[] = md.digest ();

    //convert the bytes to hex format
    StringBuilder sb = new StringBuilder ();
    for ( byte aByteData : byteData ){
      // Adding 0x100 forces three hex digits and substring(1) keeps the last two, preserving
      // leading zeros: byte 0x0a gives 266, which is "10a", so "0a" is kept; byte -1 gives
      // 255+256=511, which is "1ff", so "ff" is kept.
      sb.append (Integer.toString ((aByteData & 0xff) + 0x100, 16).substring (1));
    }

    return sb.toString ();
  }

  /**
   * Walks every favorite booth row, using its UUID to look up the favorite timestamp and note, and
   * writes its external id as the entry key; the returned serializer is the same one passed in.
   */
  private static XmlSerializer getMyBooths( Context context, XmlSerializer xml ) throws IllegalArgumentException, IllegalStateException, IOException{

    Cursor cursor = DBQueriesProvider.getFavoritesQueryForEntity( context, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH ).toCursor(context);

    while (cursor.moveToNext()) {

      ContentValues vals = new ContentValues();

      // Copying the row into fresh ContentValues lets columns be read by name, without cursor
      // column indexes.
      DatabaseUtils.copyCursorToContentValues(cursor, vals);

      String boothUuid         =  vals.getAsString( EntityColumns.UUID ) ;

      String internalKey       =  vals.getAsString( EntityColumns.EXTERNAL_ID) ;

      String timestamp         = FavoritesManager.getInstance(context).getFavoriteTimestampForEntity(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH, boothUuid).replace("+", "%2B");

      String note              = NotesManager.getInstance( context ).getNoteBodyForItem( DatabaseEntityHelper.DatabaseEntityAliases.BOOTH, boothUuid );

      setEntryTag( xml, internalKey, timestamp, note, companyType);

    }

    // The cursor is closed only after the loop has consumed every row.
    cursor.close();

    return xml;
  }


  /**
   * Mirrors getMyBooths for favorite products, tagging each entry with the product type.
   */
  private static XmlSerializer getMyProducts( Context context, XmlSerializer xml ) throws IllegalArgumentException, IllegalStateException, IOException{


    Cursor cursor = DBQueriesProvider.getFavoritesQueryForEntity( context, DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT ).toCursor(context);

    while (cursor.moveToNext()) {

      ContentValues vals = new ContentValues();

      DatabaseUtils.copyCursorToContentValues(cursor, vals);

      String productUuid  = vals.getAsString( EntityColumns.UUID ) ;

      String internalKey  = vals.getAsString( EntityColumns.EXTERNAL_ID) ;

      String timestamp    = FavoritesManager.getInstance(context).getFavoriteTimestampForEntity(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT, productUuid).replace("+", "%2B");

      String note         =  NotesManager.getInstance(context).getNoteBodyForItem(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT, productUuid);

      setEntryTag( xml, internalKey, timestamp, note, productType );
    }

    cursor.close();

    return xml;
  }

  /**
   * Writes one entry element: internalKey and type attributes, a timestamp child, and an optional
   * note child.
   */
  private static void setEntryTag(XmlSerializer xml, String internalKey, String timestamp, String note, String dataType) throws IllegalArgumentException, IllegalStateException, IOException{

    xml.startTag("", "entry");
    // Concatenating with an empty string turns a null key into the text "null" instead of passing
    // null to the serializer; the timestamp is handled the same way.
    xml.attribute("", "internalKey", internalKey + "") ;
    xml.attribute("", "type", dataType ) ;

    xml.startTag("", "timestamp");
      xml.text( timestamp + "" ) ;
    xml.endTag("", "timestamp");

    // The note element is written only when the note is non-null and non-empty, and as CDATA so
    // markup characters in the note stay literal.
    if( !TextUtils .isEmpty( note ) ){
      xml.startTag("", "note");
        xml.cdsect( note ) ;
      xml.endTag("", "note");
    }

    xml.endTag("", "entry");

  }


}
