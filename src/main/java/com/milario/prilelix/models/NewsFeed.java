/*
 * NewsFeed maps one row of the newsfeeds table, with description, content and image stored as text
 * columns. getAllNewsFeeds reads every non-archived row, newest update first, and fills a fresh
 * bean from each through getModel. insert and update build ContentValues from the field lists, add
 * the bookkeeping columns, write locally, and then call syncToPlatform only when shouldSync is
 * true. Each method opens and closes its own database handle, and exceptions are printed and sent
 * to analytics instead of being thrown, so a failure shows up as an empty list or a result of 0.
 */
package com.milario.prilelix.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.ReflectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible to manage the information for a single newsfeed
 * entry, stored in the newsfeeds table.
 * 
 */
public class NewsFeed extends Bean<NewsFeed> implements Comparable<NewsFeed> {
	private static final long serialVersionUID = 5133961971898306532L;
	/**
	 * The same array serves as insert and update fields, so both operations write all three text
	 * columns.
	 */
	private static String[] fields = new String[] { "description", "content", "image" };
	private static String[] insertFields = fields;
	private static String[] updateFields = insertFields;

	private String description;
	private String content;
	private String image;

	public NewsFeed() {
		super("newsfeeds", fields, insertFields, updateFields);
	}

	/**
	 * Get all the newsfeeds.
	 * 
	 * @param context
	 *            The activity context.
	 * @return A List of Newsfeed.
	 */
	public static List<NewsFeed> getAllNewsFeeds(Context context) {
		List<NewsFeed> newsFeeds = new ArrayList<NewsFeed>();
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource sqlDataSource = new SQLiteDataSource(context);
			database = sqlDataSource.openReadableDatabase();
			// The date string is cut with SUBSTR before DATETIME parses it, so ordering works on
			// the parsed time rather than on raw text.
			String sqlQuery = "SELECT * FROM newsfeeds WHERE archived != 1 ORDER BY DATETIME(SUBSTR(updatedDate,0,20)) DESC";
			Cursor cursor = database.rawQuery(sqlQuery, null);

			// The cursor starts before the first row, so moveToNext visits every row, and an empty
			// result leaves the list empty.
			while (cursor.moveToNext()) {
				NewsFeed model = new NewsFeed();
				model.getModel(context, cursor);
				newsFeeds.add(model);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return newsFeeds;
	}

	@Override
	public int compareTo(NewsFeed another) {
		// The arguments are reversed, so sorting puts a later createdDate before an earlier one,
		// giving newest first.
		return another.getCreatedDate().compareTo(this.getCreatedDate());
	}

	@Override
	public boolean equals(Object newsFeed) {
		// Two feeds are equal when their uuids match, whatever their content.
		return this.getUuid().equals(((NewsFeed) newsFeed).getUuid());
	}

	/**
	 * Return the content of the newsfeed.
	 * 
	 * @return content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Return the short description.
	 * 
	 * @return description The short description
	 */
	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	@Override
	public int insert(Context context, boolean shouldSync) {
		// Stays 0 if anything throws before the insert runs.
		int id = 0;
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			ContentValues values = ReflectionUtils.fillContentValues(getInsertFields(), this);
			values.put("shouldSync", shouldSync);
			values.put("uuid", this.getUuid());
			values.put("archived", this.isArchived());

			// A date formatting failure is only printed, so the row is still inserted without
			// those date columns.
			try {
				values.put("createdDate", PrileLixProperties.dateFormat.format(this.getCreatedDate()));
				values.put("updatedDate", PrileLixProperties.dateFormat.format(this.getUpdatedDate()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The new row id is narrowed to int and stored on the bean, so later calls on this
			// instance carry it.
			id = (int) database.insert(getTableName(), null, values);
			this.setId(id);
			if (shouldSync) {
				syncToPlatform(context, BeanModel.OperationType.INSERT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return id;
	}

	/**
	 * Set the content of the newsfeed.
	 * 
	 * @param content
	 *            The content
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Set the short description.
	 * 
	 * @param description
	 *            The short description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public int update(Context context, boolean shouldSync) {
		int id = 0;
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			ContentValues values = ReflectionUtils.fillContentValues(getUpdateFields(), this);
			// This uses the bean's own updatedDate, not the current time, so callers must set it
			// for the newest-first ordering to change.
			values.put("updatedDate", PrileLixProperties.dateFormat.format(this.getUpdatedDate()));
			values.put("shouldSync", shouldSync);
			values.put("archived", this.isArchived());

			// database.update returns the number of rows matched by uuid rather than a row id, so
			// 0 means no row had that uuid.
			id = database.update(getTableName(), values, "uuid = ?", new String[] { this.getUuid() });
			if (shouldSync) {
				syncToPlatform(context, BeanModel.OperationType.UPDATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return id;
	}
}
