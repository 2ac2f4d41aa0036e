/*
 * Article maps rows of the articles table and platform JSON payloads onto a bean. The static
 * queries open a readable database, turn each cursor row into a fresh Article through getModel,
 * and close the cursor and database in finally. A failure is printed and reported to analytics,
 * and the query returns whatever rows it had already collected. initWithJSON fills fields from a
 * platform payload; insert and update write the reflected field list plus the shouldSync, uuid,
 * archived and date columns, then optionally call syncToPlatform. Ordering goes by creation date
 * and equality by uuid.
 */
package com.milario.prilelix.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.JSONHandler;
import com.milario.prilelix.utilities.ReflectionUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Article extends Bean<Article> implements Comparable<Article>
{
	private final static long				serialVersionUID		= -4393079891934206236L;

	/**
	 * Reflection reads these names for insert and update, and insertFields and updateFields point
	 * at this same array, so a name added here is written by both.
	 */
	private static String[] fields = new String[] { "title", "description", "content", "category", 
													"image", "premium" };
	private static String[] insertFields = Article.fields;
	private static String[] updateFields = Article.insertFields;

	private boolean			premium;
	private String			title, description, content, category, image;

	/**
	 * Instantiates a new Article
	 */
	public Article()
	{
		super("articles", Article.fields, Article.insertFields, Article.updateFields);
	}

	/**
	 * Gets all articles from the database
	 * 
	 * @param context
	 *            The application's context
	 * @return {@link List} Of articles from the database
	 */
	public static List<Article> getAllArticles(Context context)
	{
		List<Article> articles = new ArrayList<Article>();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		Article article = null;
		try
		{
			database = new SQLiteDataSource(context).openReadableDatabase();
			// With a start of 0, SQLite's SUBSTR keeps the first 19 characters so DATETIME can
			// parse a stamp with a longer suffix. A prefix that fails to parse yields NULL, which
			// sorts last in DESC order. Rows whose archived is NULL are also excluded, because
			// NULL != 1 is not true.
			String sql = "SELECT * FROM articles WHERE archived != 1 ORDER BY DATETIME(SUBSTR(createdDate,0,20)) DESC";
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext())
			{
				article = new Article();
				// Each row gets its own Article, so the list entries never share state.
				article.getModel(context, cursor);
				articles.add(article);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// If a row fails partway, the rows mapped before it stay in the returned list.
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.close();
		}
		return articles;
	}
	
	/**
	 * Gets the four latest articles from the database
	 * 
	 * @param context
	 *            The application's context
	 * @return {@link List} Of articles from the database
	 */
	public static List<Article> getLastestFourArticles(Context context)
	{
		List<Article> articles = new ArrayList<Article>();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		Article article = null;
		try
		{
			database = new SQLiteDataSource(context).openReadableDatabase();
			// The ordering is the same as getAllArticles, and LIMIT 4 returns fewer rows when the
			// table holds fewer than four.
			String sql = "SELECT * FROM articles WHERE archived != 1 ORDER BY DATETIME(SUBSTR(createdDate,0,20)) DESC LIMIT 4";
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext())
			{
				article = new Article();
				article.getModel(context, cursor);
				articles.add(article);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.close();
		}
		return articles;
	}

	@Override
	public int compareTo(Article another)
	{
		// The operands are reversed so that newer articles sort first, matching the query order;
		// both created dates must be set.
		return another.getCreatedDate().compareTo(this.getCreatedDate());
	}

	@Override
	public boolean equals(Object o)
	{
		// Identity rests on uuid alone, and the argument is expected to be an Article.
		return this.getUuid().equals(((Article) o).getUuid());
	}

	/**
	 * @return {@link String} Article's category
	 */
	public String getCategory()
	{
		return category;
	}

	/**
	 * @return {@link String} Article's content
	 */
	public String getContent()
	{
		return content;
	}

	/**
	 * @return {@link String} Article's description
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * @return {@link String} Article's image
	 */
	public String getImage()
	{
		return image;
	}

	/**
	 * @return {@link String} Article's title
	 */
	public String getTitle()
	{
		return title;
	}

	@Override
	public Article initWithJSON(JSONObject jsonObject)
	{
		setUuid(JSONHandler.getJSONValue(jsonObject, "uuid", String.class));
		setTitle(JSONHandler.getJSONValue(jsonObject, "title", String.class));
		setDescription(JSONHandler.getJSONValue(jsonObject, "description", String.class));
		setContent(JSONHandler.getJSONValue(jsonObject, "content", String.class));
		setPremium(JSONHandler.getJSONValue(jsonObject, "premium", Boolean.class).booleanValue());
		setImage(JSONHandler.getJSONValue(jsonObject, "image", String.class));

		try
		{
			// When getJSONValue throws ClassCastException here, the value is read again as an int,
			// and only 1 counts as archived.
			setArchived(JSONHandler.getJSONValue(jsonObject, "archived", boolean.class).booleanValue());
		}
		catch (ClassCastException e)
		{
			// hack to support integer archived, as boolean
			setArchived(JSONHandler.getJSONValue(jsonObject, "archived", int.class).intValue() == 1);
		}

		// Category is set only when the value's runtime class is String; any other type leaves the
		// current category unchanged.
		if (JSONHandler.getJSONValue(jsonObject, "category").getClass().equals(String.class))
		{
			setCategory(JSONHandler.getJSONValue(jsonObject, "category", String.class));
		}

		setImage(JSONHandler.getJSONValue(jsonObject, "image", String.class));

		try
		{
			// The isNull checks keep existing dates when a key is missing or JSON null. Both
			// parses share one try, so a ParseException on createdDate also skips updatedDate.
			if (!jsonObject.isNull("createdDate"))
			{
				SimpleDateFormat sdf = PrileLixProperties.cyberLiverPlatformFormat;
				setCreatedDate(sdf.parse(JSONHandler.getJSONValue(jsonObject, "createdDate", String.class)));
			}

			if (!jsonObject.isNull("updatedDate"))
			{
				SimpleDateFormat sdf = PrileLixProperties.cyberLiverPlatformFormat;
				setUpdatedDate(sdf.parse(JSONHandler.getJSONValue(jsonObject, "updatedDate", String.class)));
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return this;
	}

	@Override
	public int insert(Context context, boolean shouldSync)
	{
		SQLiteDatabase database = null;
		int insertID = 0;
		try
		{
			database = new SQLiteDataSource(context).openWritableDatabase();

			ContentValues values = ReflectionUtils.fillContentValues(getInsertFields(), this);

			values.put("shouldSync", shouldSync);
			values.put("uuid", getUuid());
			values.put("archived", isArchived());
			
			try
			{
				// The dates are formatted in their own try so a missing date does not abort the
				// insert; the row is then written without those columns.
				SimpleDateFormat sdf = PrileLixProperties.dateFormat;
				values.put("createdDate", sdf.format(getCreatedDate()));
				values.put("updatedDate", sdf.format(getUpdatedDate()));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// SQLiteDatabase.insert returns -1 when the row is rejected, and that -1 becomes the
			// bean's id.
			insertID = (int) database.insert(getTableName(), null, values);
			setId(insertID);

			// Sync runs only after the local write and the id assignment.
			if (shouldSync)
				syncToPlatform(context, BeanModel.OperationType.INSERT);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}
		finally
		{
			if (database != null)
				database.close();
		}
		// The result is 0 if an exception occurs before the insert, such as failing to open the
		// database, and -1 if the insert was rejected.
		return insertID;
	}

	/**
	 * @return <b>true</b> if Article is premium <b>false</b> otherwise
	 */
	public boolean isPremium()
	{
		return premium;
	}

	/**
	 * @param category
	 *            {@link String} Article's category
	 */
	public void setCategory(String category)
	{
		this.category = category;
	}

	/**
	 * @param content
	 *            {@link String} Article's content
	 */
	public void setContent(String content)
	{
		this.content = content;
	}

	/**
	 * @param description
	 *            {@link String} Article's description
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * @param image
	 *            {@link String} Article's image
	 */
	public void setImage(String image)
	{
		this.image = image;
	}

	/**
	 * @param premium
	 *            Sets the Article as premium
	 */
	public void setPremium(boolean premium)
	{
		this.premium = premium;
	}

	/**
	 * @param title
	 *            {@link String} Article's title
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public int update(Context context, boolean shouldSync)
	{
		SQLiteDatabase database = null;
		int updatedRows = 0;
		try
		{
			database = new SQLiteDataSource(context).openWritableDatabase();

			ContentValues values = ReflectionUtils.fillContentValues(getUpdateFields(), this);

			SimpleDateFormat sdf = PrileLixProperties.dateFormat;
			// Unlike insert, this formatting is unguarded: a null updatedDate throws into the
			// outer catch, nothing is written, and update returns 0.
			values.put("updatedDate", sdf.format(getUpdatedDate()));

			values.put("shouldSync", shouldSync);
			values.put("archived", isArchived());

			// Rows are matched by uuid rather than id; the result is the number of rows changed,
			// or 0 when no row has this uuid.
			updatedRows = database.update(getTableName(), values, "uuid = ?", new String[] { getUuid() });

			if (shouldSync)
				syncToPlatform(context, BeanModel.OperationType.UPDATE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}
		finally
		{
			if (database != null)
				database.close();
		}
		return updatedRows;
	}

}
