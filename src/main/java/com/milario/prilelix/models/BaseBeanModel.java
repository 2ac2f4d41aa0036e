/*
 * Contract for beans that load, store, archive and sync themselves, each row located by a named
 * unique-key column, with an OperationType telling syncToPlatform which change to queue.
 */
package com.milario.prilelix.models;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

public interface BaseBeanModel<T> extends Serializable {

	enum OperationType {
		INSERT, UPDATE, DELETE;
	}

	public int delete(Context ctx, String uniqueKey);

	public boolean exists(Context ctx, String uniqueKey);

	public T getModel(Context ctx, int id);

	public T getModel(Context ctx, String uniqueKeyColumn);
	
	public T getModelWithFilter(Context ctx, String filter);

	public T initWithJSON(JSONObject json);

	public int insert(Context ctx, boolean shouldSync);

	public int persist(Context ctx, boolean shouldSync, String uniqueKey);

	public int syncToPlatform(Context ctx, OperationType operation);

	public JSONObject toJSONObject();

	public int update(Context ctx, boolean shouldSync, String uniqueKey);
}
