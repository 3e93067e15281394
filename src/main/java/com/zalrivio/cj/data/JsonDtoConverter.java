/*
 * convert walks the annotated fields of a class and its superclasses and passes each JSON value to
 * read. read turns an array into a typed Java array one element at a time and hands a nested
 * object back to convert. A scalar becomes a String, int, double or boolean by parsing its text.
 * Because the two methods call each other, one call converts a tree of DTOs of any depth.
 */
package com.zalrivio.cj.data;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a DTO from a JSON object through the @JSONValue and @JSONArrayValue fields of its class and
 * its superclasses. A key that is missing or null leaves the field at its default; a value of the
 * wrong kind throws JSONException.
 */
public class JsonDtoConverter {

	public static <T> T convert(JSONObject json, Class<T> type) throws JSONException {
		if (json == null) {
			return null;
		}
		try {
			// The type needs a no-argument constructor the converter can reach. Without one, the
			// failure comes back as a JSONException that names the type.
			T result = type.newInstance();
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					JSONValue value = field.getAnnotation(JSONValue.class);
					JSONArrayValue arrayValue = field.getAnnotation(JSONArrayValue.class);
					String key = value != null ? value.field() : arrayValue != null ? arrayValue.field() : null;
					if (key == null || json.isNull(key)) {
						continue;
					}
					field.setAccessible(true);
					field.set(result, read(json.get(key), field.getType()));
				}
			}
			if (result instanceof DataDTO) {
				((DataDTO) result).setOriginalJSON(json.toString());
			}
			return result;
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw new JSONException("Cannot convert to " + type.getName() + ": " + e);
		}
	}

	private static Object read(Object value, Class<?> type) throws Exception {
		if (type.isArray()) {
			JSONArray array = (JSONArray) value;
			Object result = Array.newInstance(type.getComponentType(), array.length());
			for (int i = 0; i < array.length(); i++) {
				Array.set(result, i, array.isNull(i) ? null : read(array.get(i), type.getComponentType()));
			}
			return result;
		}
		if (DataDTO.class.isAssignableFrom(type)) {
			return convert((JSONObject) value, type);
		}
		String text = value.toString();
		if (type == String.class) {
			return text;
		} else if (type == int.class) {
			// Parsing as a double first lets "3.0" or 3.7 become an int, truncated toward zero:
			// 3.7 gives 3 and -3.7 gives -3.
			return (int) Double.parseDouble(text);
		} else if (type == double.class) {
			return Double.parseDouble(text);
		} else if (type == boolean.class) {
			return Boolean.parseBoolean(text);
		}
		return value;
	}
}
