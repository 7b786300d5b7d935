/*
 * Holds the parts of a content-provider query (entity alias, projection, selection, sort order)
 * and runs it in several forms: a CursorLoader for background loading, a raw Cursor, the first row
 * copied into ContentValues, or a quoted, comma-separated list of booth values. The fields are set
 * by the four-argument constructor; the no-argument one leaves them all null. No selection
 * arguments are passed, so any values must already be inside wherePart.
 */
package com.meldavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.generated.EntityColumns;

/**
 * Class which implements database query for displaying objects from database
 */
public class DBQuery 
{
	DatabaseEntityHelper.DatabaseEntityAliases alias;
	String[] selectPart;
	String wherePart;
	String orderByPart;
	
	public DBQuery()
	{
		
	}
	
	/**
	 * Creates database query with provided properties (DatabaseEntityAliases entity, String[] select
	 * statement part, String where statement part, String order by statement part)
	 */
	public DBQuery(DatabaseEntityHelper.DatabaseEntityAliases alias, String[] selectPart, String wherePart, String orderByPart)
	{
		this.alias = alias;
		this.selectPart = selectPart;
		this.wherePart = wherePart;
		this.orderByPart = orderByPart;
	}
	
	/**
	 * Converts DBQuery class values to {@link CursorLoader}
	 */
	public CursorLoader toCursorLoader(Context context)
	{
		CursorLoader loader = new CursorLoader(context);
		// A null alias makes the loader query the application's default content URI instead of an
		// entity URI.
		if (alias == null)
		{
			loader.setUri(MultiEventsApplication.getInstance().getContentURI());
		}
		else
		{
			loader.setUri(DatabaseUtils.getContentUri(this.alias));
		}
		loader.setProjection(this.selectPart);
		loader.setSelection(this.wherePart);
		loader.setSortOrder(this.orderByPart);
		

		return loader;
	}
	
	/**
	 * Runs the query and returns its cursor
	 */
	public Cursor toCursor(Context context)
	{
		Cursor cursor = context.getContentResolver().query(
				DatabaseUtils.getContentUri(this.alias),
				this.selectPart,
				this.wherePart,
				null,
				this.orderByPart);
		
		return cursor;
	}
	
	/**
	 * Converts query to {@link ContentValues}
	 */
	public ContentValues toContentValues(Context context)
	{
		// Stays null when the cursor is null, has no rows, or anything throws; only the first row
		// is copied and any further rows are ignored.
		ContentValues fetchedValues = null;
		try
		{
			Cursor c = this.toCursor(context);
			if(c != null) {
				if (c.moveToFirst()) 
				{
					fetchedValues = new ContentValues();
					DatabaseUtils.copyCursorToContentValues(c, fetchedValues);
				}
				c.close();
			}
		}
		catch (Exception e)
		{
            e.printStackTrace();
		}
		
		return fetchedValues;
	}

	/**
	 * Takes ownership of the given cursor: it is closed here whether or not a row was copied, and
	 * also when copying throws, so callers must not reuse it afterwards.
	 */
	public ContentValues fromCursorToContentValues(Cursor c)
	{
		ContentValues fetchedValues = null;
		try
		{
			if(c != null) {
				if (c.moveToFirst())
				{
					fetchedValues = new ContentValues();
					DatabaseUtils.copyCursorToContentValues(c, fetchedValues);
				}
				c.close();
			}
		}
		catch (Exception e)
		{
			if(c!=null && !c.isClosed())
			{
				c.close();
			}
			e.printStackTrace();
		}

		return fetchedValues;
	}
	
	public String toString(Context context)
	{
		StringBuilder builder = new StringBuilder();
		Cursor c = this.toCursor(context);
		if (c != null)
		{
			if (c.moveToFirst())
			{
				do
				{
					// Each row adds its BOOTH value in single quotes, with a comma only between
					// rows, so booths A and B give 'A', 'B' and a query with no rows gives an
					// empty string.
					String booth = c.getString(c.getColumnIndex(EntityColumns.BOOTH));
					builder.append("'").append(booth).append("'");
					if (!c.isLast())
					{
						builder.append(", ");
					}
				}
				while (c.moveToNext());
			}
			c.close();
		}
		return builder.toString();
	}
}
