package com.milario.prilelix.models;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Contract for a model stored in the local SQLite database and synced to the platform; T is the
 * concrete model type that the lookups return.
 */
public interface BeanModel2<T> extends Serializable {
	/**
	 * Tells syncToPlatform which kind of change to send.
	 */
	public enum OperationType {
		INSERT, UPDATE, DELETE
	}

	int delete(Context context);

	boolean exists(final Context context, final String columnName,
			final String value);

	T getModel(final Context context, final int id);

	T getModel(final Context context, final String columnName,
			final String value);

	/**
	 * Gets one model which satisfies the specified WHERE clause in SQL query.
	 * 
	 * @param context
	 * @param filter
	 * @return
	 */
	public T getModelWithFilter(Context context, String filter);

	T initWithJSON(final JSONObject json);

	/**
	 * Inserts this model into the mobile DB, and syncs its data to the
	 * platform.
	 * 
	 * @param context
	 * @param shouldSync
	 *            Whether this record should sync with the platform later on.
	 * @return The inserted records unique identified (SQLite implementation
	 *         specific).
	 */
	int insert(Context context, boolean shouldSync);

	/**
	 * Insert-or-update entry point; BreathalyserTestReminder passes isCascading straight through
	 * as the sync flag.
	 */
	int persist(final Context context, boolean isCascading);

	/**
	 * Used to sync an ADD/UPDATE/DELETE to the platform.
	 */
	public int syncToPlatform(Context context, OperationType operation);

	JSONObject toJSONObject();

	int update(Context context, boolean fromSynch);
}
