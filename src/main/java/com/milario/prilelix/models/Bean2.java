/*
 * Fixes the unique-key column to uuid, so subclasses call delete, exists, getModel, persist and
 * update without naming a key column.
 */
package com.milario.prilelix.models;

import android.content.Context;

public abstract class Bean2<T> extends BaseBean<T> {

	public int delete(Context ctx) {
		return super.delete(ctx, "uuid");
	}

	public boolean exists(Context ctx) {
		return super.exists(ctx, "uuid");
	}
	
	public T getModel(Context ctx) {
		return super.getModel(ctx, "uuid");
	}

	public int persist(Context ctx, boolean shouldSync) {
		return super.persist(ctx, shouldSync, "uuid");
	}

	public int update(Context ctx, boolean shouldSync) {
		return super.update(ctx, shouldSync, "uuid");
	}
}
