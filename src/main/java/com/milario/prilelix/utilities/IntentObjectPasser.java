/*
 * Carries any serializable object through an Intent by turning it into a byte-array extra with
 * Java serialization, and reads it back the same way.
 */
package com.milario.prilelix.utilities;

import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class IntentObjectPasser{

	/**
	 * Deserializes the byte-array extra stored by putObjectExtra; the caller casts the result to
	 * the expected type.
	 */
	public static Object getObjectExtra(Intent intent, String name) throws IOException, ClassNotFoundException {
		byte[] buffer = intent.getByteArrayExtra(name);
		ObjectInputStream input = new ObjectInputStream (new ByteArrayInputStream(buffer));
		Object result = input.readObject();
		input.close();            
		return result;

	}

	/**
	 * The value and everything it references must be Serializable, or writeObject throws.
	 */
	public static Intent putObjectExtra(Intent intent, String name, Object value) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		ObjectOutputStream output = new ObjectOutputStream (buffer);
		output.writeObject(value);
		intent.putExtra(name, buffer.toByteArray());
		output.close();
		buffer.close();
		return intent;
	}
}
