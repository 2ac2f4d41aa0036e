/*
 * Contract like BaseBeanModel, but delete, persist and update take no key column. It declares its
 * own OperationType enum, a separate type from BaseBeanModel.OperationType even with the same
 * constants.
 */
package com.milario.prilelix.models;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

public interface BeanModel<T> extends Serializable {

	enum OperationType {
		INSERT, UPDATE, DELETE;
	}

	public int delete(Context ctx);

	public boolean exists(Context ctx, String uniqueKey);

	public T getModel(Context ctx, int id);

	public T getModel(Context ctx, String uniqueKeyColumn);
	
	public T getModelWithFilter(Context ctx, String filter);

	public T initWithJSON(JSONObject json);

	public int insert(Context ctx, boolean shouldSync);

	public int persist(Context ctx, boolean shouldSync);

	public int syncToPlatform(Context ctx, OperationType operation);

	public JSONObject toJSONObject();

	public int update(Context ctx, boolean shouldSync);

}
