package com.milario.prilelix.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import com.milario.prilelix.common.PrileLixProperties;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Static helpers that copy an object's fields into ContentValues or JSON through getters, and look
 * up fields and methods by name across the class hierarchy.
 */
public class ReflectionUtils {

	/**
	 * Fills up a {@link ContentValues} instance based on the fields of an object that can be
	 * filled up.<br>
	 * <br>
	 * The given field list will be used as a reference, which fields will be used.<br>
	 * <br>
	 * For each field, a standard getter method will be searched for.<br>
	 * <br>
	 * Supported data types are:<br>
	 * <li>{@link Short}, {@link Byte}, {@link Boolean}, {@link Integer}, {@link Long}, {@link Float},
	 * {@link Double}, byte[], {@link Date}, {@link String}</li>
	 * 
	 * @param contentValues the {@link ContentValues} instance to update
	 * @param fieldList the fields which shall be used
	 * @param objectToFillUpWith the object, which data shall be pushed into the {@link ContentValues}
	 *        instance
	 * @return the updated {@link ContentValues} instance
	 */
	public static ContentValues fillContentValues(ContentValues contentValues, List<String> fieldList, Object objectToFillUpWith) {
		// Any failure for one field, such as a missing getter, field or unparsable value, silently
		// drops that field. The remaining fields are still copied.
		if (contentValues == null) {
			contentValues = new ContentValues();
		}
		// A null or empty field list or a null object leaves the instance unchanged, but it is
		// still returned, created if needed.
		if (fieldList != null && !fieldList.isEmpty() && objectToFillUpWith != null) {
			for (String field : fieldList) {
				try {
					Method getterMethod = ReflectionUtils.getStandardGetterForField(objectToFillUpWith.getClass(), field);
					// The field is searched in the runtime class and then in its superclasses.
					Field fieldInClass = getDeclaredFieldInHierarchy(objectToFillUpWith.getClass(), field);
					Class<?> type = fieldInClass.getType();
					// Number and boolean values pass through their string form. A null getter result
					// becomes "null": number parsing then throws and the field is dropped, and
					// Boolean.valueOf gives false. A null String is stored as null.
					if (type.isAssignableFrom(Byte.class) || type.isAssignableFrom(byte.class)) {
						contentValues.put(field, Byte.valueOf(String.valueOf(getterMethod.invoke(objectToFillUpWith))));
					} else if (type.isAssignableFrom(Short.class) || type.isAssignableFrom(short.class)) {
						contentValues.put(field, Short.valueOf(String.valueOf(getterMethod.invoke(objectToFillUpWith))));
					} else if (type.isAssignableFrom(Boolean.class) || type.isAssignableFrom(boolean.class)) {
						contentValues.put(field, Boolean.valueOf(String.valueOf(getterMethod.invoke(objectToFillUpWith))));
					} else if (type.isAssignableFrom(Integer.class) || type.isAssignableFrom(int.class)) {
						contentValues.put(field, Integer.valueOf(String.valueOf(getterMethod.invoke(objectToFillUpWith))));
					} else if (type.isAssignableFrom(Long.class) || type.isAssignableFrom(long.class)) {
						contentValues.put(field, Long.valueOf(String.valueOf(getterMethod.invoke(objectToFillUpWith))));
					} else if (type.isAssignableFrom(Float.class) || type.isAssignableFrom(float.class)) {
						contentValues.put(field, Float.valueOf(String.valueOf(getterMethod.invoke(objectToFillUpWith))));
					} else if (type.isAssignableFrom(Double.class) || type.isAssignableFrom(double.class)) {
						contentValues.put(field, Double.valueOf(String.valueOf(getterMethod.invoke(objectToFillUpWith))));
					} else if (type.isAssignableFrom(byte[].class)) {
						contentValues.put(field, (byte[]) getterMethod.invoke(objectToFillUpWith));
					} else if (type.isAssignableFrom(Date.class)) {
						// A null Date makes format throw, so the field is dropped.
						contentValues.put(field, PrileLixProperties.dateFormat.format(getterMethod.invoke(objectToFillUpWith)));
					} else if (type.isAssignableFrom(String.class)) {
						Object value = getterMethod.invoke(objectToFillUpWith);
						contentValues.put(field, value != null ? String.valueOf(value) : null);
					}

				} catch (Exception e) {
					// no method found ==> skip method
				}
			}
		}
		return contentValues;
	}

	/**
	 * An overloaded method for {@link ReflectionUtils#fillContentValues(ContentValues, List, Object)}
	 * 
	 * @param fieldList
	 * @param objectToFillUpWith
	 * @return
	 */
	public static ContentValues fillContentValues(List<String> fieldList, Object objectToFillUpWith) {
		// Passing null lets the full overload create a fresh ContentValues.
		return fillContentValues(null, fieldList, objectToFillUpWith);
	}

	private static Field getDeclaredFieldInHierarchy(Class<?> selectedClass, String fieldName) throws NoSuchFieldException {
		Class<?> currentClass = selectedClass;
		while (currentClass != null) {
			try {
				return currentClass.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				currentClass = currentClass.getSuperclass();
			}
		}
		throw new NoSuchFieldException(fieldName);
	}

	/**
	 * Fills up a {@link JSONObject} instance based on the fields of an object that can be
	 * filled up.<br>
	 * <br>
	 * The given field list will be used as a reference, which fields will be used.<br>
	 * <br>
	 * For each field, a standard getter method will be searched for.<br>
	 * <br>
	 * Supported JSON data types are:<br>
	 * <li>{@link Boolean}, {@link Integer}, {@link Long}, {@link Float},
	 * {@link Double}, {@link Date}, {@link String}</li>
	 * 
	 * @param jsonObject the {@link JSONObject} instance to update
	 * @param fieldList the fields which shall be used
	 * @param objectToFillUpWith the object, which data shall be pushed into the {@link JSONObject}
	 *        instance
	 * @return the updated {@link JSONObject} instance
	 */
	public static JSONObject fillJsonObject(JSONObject jsonObject, List<String> fieldList, Object objectToFillUpWith) {
		// Unlike the ContentValues version, Byte, Short and byte[] fields are not written, and
		// failures are printed instead of silently skipped. Fields are looked up on the object's
		// own class only.
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		}
		if (fieldList != null && !fieldList.isEmpty() && objectToFillUpWith != null) {
			for (String field : fieldList) {
				try {
					Method getterMethod = ReflectionUtils.getStandardGetterForField(objectToFillUpWith.getClass(), field);
					Field fieldInClass = objectToFillUpWith.getClass().getDeclaredField(field);
					Class<?> type = fieldInClass.getType();
					if (type.isAssignableFrom(Boolean.class) || type.isAssignableFrom(boolean.class)) {
						// parseBoolean yields true only for "true" in any case, so a null getter
						// result is stored as false.
						jsonObject.put(field, Boolean.parseBoolean(String.valueOf(getterMethod.invoke(objectToFillUpWith))));
					} else if (type.isAssignableFrom(Integer.class) || type.isAssignableFrom(int.class)) {
						jsonObject.put(field, Integer.parseInt(String.valueOf(getterMethod.invoke(objectToFillUpWith))));
					} else if (type.isAssignableFrom(Long.class) || type.isAssignableFrom(long.class)) {
						jsonObject.put(field, Long.parseLong(String.valueOf(getterMethod.invoke(objectToFillUpWith))));
					} else if (type.isAssignableFrom(Float.class) || type.isAssignableFrom(float.class)) {
						jsonObject.put(field, Float.parseFloat(String.valueOf(getterMethod.invoke(objectToFillUpWith))));
					} else if (type.isAssignableFrom(Double.class) || type.isAssignableFrom(double.class)) {
						jsonObject.put(field, Double.parseDouble(String.valueOf(getterMethod.invoke(objectToFillUpWith))));
					} else if (type.isAssignableFrom(Date.class)) {
						jsonObject.put(field, PrileLixProperties.dateFormat.format(getterMethod.invoke(objectToFillUpWith)));
					} else if (type.isAssignableFrom(String.class)) {
						jsonObject.put(field, String.valueOf(getterMethod.invoke(objectToFillUpWith)));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return jsonObject;
	}

	/**
	 * An overloaded method for {@link ReflectionUtils#fillJsonObject(JSONObject, List, Object)}
	 * 
	 * @param fieldList
	 * @param objectToFillUpWith
	 * @return
	 */
	public static JSONObject fillJsonObject(List<String> fieldList, Object objectToFillUpWith) {
		return fillJsonObject(null, fieldList, objectToFillUpWith);
	}

	/**
	 * Fetches a {@link Field} within the given class, where the name of the Field matches closest
	 * to the given parameter fieldName
	 * 
	 * @param selectedClass the {@link Class} in which the field is located
	 * @param fieldName the name of the field
	 * @return the closest matching {@link Field} instance or <tt>null</tt>, if no suitable {@link Field} 
	 *                    could be found.
	 */
	public static Field getClosestMatchingField(Class<?> selectedClass, String fieldName) {
		// The similarity must be strictly above 0 to match, and a later field only wins with a
		// higher score. On ties, subclass fields beat superclass fields. The result is null when
		// nothing scores above 0.
		Field matchedField = null;
		float currentSimilarity = 0;
		while (selectedClass != null) {
			Field[] fieldArray;
			if (selectedClass.isInterface()) {
				// for fields in an interface, you will need the fields from the
				// class NOT declared
				fieldArray = selectedClass.getFields();
			} else {
				fieldArray = selectedClass.getDeclaredFields();
			}
			for (Field field : fieldArray) {
				float newSimilarity = StringTools.getSimilarity(fieldName, field.getName());
				if (newSimilarity > currentSimilarity) {
					matchedField = field;
					currentSimilarity = newSimilarity;
				}
			}
			selectedClass = selectedClass.getSuperclass();
		}
		return matchedField;
	}

	/**
	 * Fetches a {@link Method} within the given class or its super classes by its exact name
	 * 
	 * @param selectedClass the {@link Class} in which the method is located
	 * @param methodName the name of the method
	 * @return the first {@link Method} instance with the given name or <tt>null</tt>, if no suitable {@link Method} 
	 *                    could be found.
	 */
	public static Method getMethod(Class<?> selectedClass, String methodName) {
		// Returns the first method with that name, searching subclass before superclass. Overloads
		// are not told apart. For an interface, getSuperclass is null, so only its own public
		// methods are searched.
		while (selectedClass != null) {
			Method[] methodArray;
			if (selectedClass.isInterface()) {
				methodArray = selectedClass.getMethods();
			} else {
				methodArray = selectedClass.getDeclaredMethods();
			}
			for (Method method : methodArray) {
				if (methodName.equals(method.getName())) {
					return method;
				}
			}
			selectedClass = selectedClass.getSuperclass();
		}
		return null;
	}

	/**
	 * Fetches a getter method for a given field name 
	 * 
	 * @param selectedClass the {@link Class} in which the field is located
	 * @param fieldName the name of the field
	 * @return the getter method or <tt>null</tt>, if the getter could not be found.
	 */
	public static Method getStandardGetterForField(Class<?> selectedClass, String fieldName) {
		// The first loop walks up until the field is found. If no class declares it,
		// selectedClassCopy becomes null and a NullPointerException is thrown, which the fill
		// methods catch.
		boolean isBooleanInstance = false;
		Class<?> selectedClassCopy = selectedClass;
		// search for the field class type
		boolean found = false;
		while (!found) {
			try {
				if (selectedClassCopy.isInterface()) {
					// for fields in an interface, you will need the fields from the
					// class NOT declared 
					isBooleanInstance = selectedClassCopy.getField(fieldName).getType().isAssignableFrom(boolean.class)
							|| selectedClassCopy.getField(fieldName).getType().isAssignableFrom(Boolean.class);
				} else {
					isBooleanInstance = selectedClassCopy.getDeclaredField(fieldName).getType().isAssignableFrom(boolean.class);
					if (!isBooleanInstance) {
						isBooleanInstance = selectedClassCopy.getDeclaredField(fieldName).getType().isAssignableFrom(Boolean.class);
					}
				}
				found = true;
			} catch (NoSuchFieldException e) {
				selectedClassCopy = selectedClassCopy.getSuperclass();
			}
		}
		
		// search for the getter method of the given field
		while (selectedClass != null) {
			Method[] methodArray;
			if (selectedClass.isInterface()) {
				methodArray = selectedClass.getMethods();
			} else {
				methodArray = selectedClass.getDeclaredMethods();
			}
			for (Method method : methodArray) {
				String methodName = method.getName();
				// Boolean and boolean fields only match an "is" getter, and other types only a
				// "get" getter. The compare ignores case, e.g. field "active" matches isActive or
				// isactive.
				if (isBooleanInstance) {
					if (methodName.startsWith("is") 
							&& method.getName().toLowerCase(Locale.getDefault()).equals("is" + fieldName.toLowerCase(Locale.getDefault()))) {
						return method;
					}
				} else {
					if (methodName.startsWith("get") 
							&& method.getName().toLowerCase(Locale.getDefault()).equals("get" + fieldName.toLowerCase(Locale.getDefault()))) {
						return method;
					}
				}
			}
			selectedClass = selectedClass.getSuperclass();
		}
		return null;
	}

	/**
	 * Fetches a setter method for a given field name 
	 * 
	 * @param selectedClass the {@link Class} in which the field is located
	 * @param fieldName the name of the field
	 * @return the setter method or <tt>null</tt>, if the setter could not be found.
	 */
	public static Method getStandardSetterForField(Class<?> selectedClass, String fieldName) {
		// The field must be declared in the same class as the setter, and its type must equal the
		// first parameter type exactly, so int does not match Integer. Methods without parameters
		// are skipped.
		while (selectedClass != null) {
			Method[] methodArray;
			if (selectedClass.isInterface()) {
				methodArray = selectedClass.getMethods();
			} else {
				methodArray = selectedClass.getDeclaredMethods();
			}
			for (Method method : methodArray) {
				Class<?>[] paramterTypeArray = method.getParameterTypes();
				if (paramterTypeArray != null && paramterTypeArray.length != 0) {
					try {
						if (selectedClass.getDeclaredField(fieldName).getType().equals(paramterTypeArray[0]) 
								&& method.getName().startsWith("set") 
								&& method.getName().toLowerCase(Locale.getDefault()).equals("set" + fieldName.toLowerCase(Locale.getDefault()))) {
							return method;
						}
					} catch (NoSuchFieldException e) {
					}
				}
			}
			selectedClass = selectedClass.getSuperclass();
		}
		return null;
	}

	/**
	 * Returns a list of all View fields which are located in the given {@link Context}
	 * 
	 * @param context The {@link Context}, in which the view fields shall be searched
	 * @return a {@link List} containing all {@link View} fields located in the {@link Context} 
	 */
	public static List<Field> getViewFields(Context context) {
		List<Field> viewFields = new ArrayList<Field>();
		// Only fields declared directly on the context's own class are returned, not inherited
		// ones.
		Field[] fieldArray = context.getClass().getDeclaredFields();
		if (fieldArray != null) {
			for (Field field : fieldArray) {
				// isTypeOf follows superclasses only, so interface-typed fields are never matched.
				if (ReflectionUtils.isTypeOf(field.getType(), View.class)) {
					viewFields.add(field);
				}
			}
		}
		return viewFields;
	}

	/**
	 * Returns a list of all View fields which are declared in the given {@link Class}
	 * 
	 * @param view The {@link Class}, in which the view fields shall be searched
	 * @return a {@link List} containing all {@link View} fields declared in the {@link Class} 
	 */
	public static List<Field> getViewFields(Class<?> view) {
		List<Field> viewFields = new ArrayList<Field>();
		Field[] fieldArray = view.getDeclaredFields();
		if (fieldArray != null) {
			for (Field field : fieldArray) {
				if (ReflectionUtils.isTypeOf(field.getType(), View.class)) {
					viewFields.add(field);
				}
			}
		}
		return viewFields;
	}

	/**
	 * Checks if a given class type is of a given super class
	 * @param typeClass the class to be checked
	 * @param superClass the super class to be checked against
	 * @return <tt>true</tt> if the given typeClass extends superType, otherwise <tt>false</tt>
	 */
	public static boolean isTypeOf(Class<?> typeClass, Class<?> superClass) {
		// typeClass must be non-null. Primitives and interfaces have no superclass, so they only
		// match themselves.
		if (typeClass.equals(superClass)) {
			return true;
		}
		typeClass = typeClass.getSuperclass();
		return typeClass != null ? ReflectionUtils.isTypeOf(typeClass, superClass) : false;
	}

}
