/*
 * Converts a request object's own fields, found by reflection, to and from a HashMap, a JSONObject
 * or a URL-encoded query string. Each method walks from the runtime class up through its
 * superclasses and stops before Object. Fields declared at every level, including this abstract
 * class, are visited, subclass fields first. A field's key is the non-empty field_name of its
 * @RestParam, otherwise its Java name. assembleMap and assembleJson read only annotated fields,
 * while assembleParams and both unPack methods also use fields without the annotation.
 */
package com.netease.pangu.tysite.lib.network;

import android.text.TextUtils;

import com.netease.pangu.tysite.lib.network.annotation.RestParam;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRequestAssembler implements RequestAssembler<String, Object>, Serializable {
	@Override
	public HashMap<String, Object> assembleMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Class<?> clazz = this.getClass();
		do {
			Field[] fields = clazz.getDeclaredFields();
			// In a do-while loop, continue jumps to the loop condition, so a class with no fields
			// still advances to its superclass.
			if (fields == null || fields.length == 0) {
				continue;
			}
			
			for (Field field : fields) {
				field.setAccessible(true); // allow access
				try {
					RestParam param = field.getAnnotation(RestParam.class);
					if (param != null) {
						Object val = field.get(this);
						// required is false only for a required field holding null. The next line
						// also demands a non-null value, so every null is skipped whether the
						// field is required or not, and no error is raised.
						boolean required = (!param.required() || val != null);
						if (required && val != null) {
							// Superclass fields are visited after subclass fields, so a superclass
							// field mapping to the same key overwrites the subclass value.
							map.put(param.field_name().length() > 0 ? param.field_name() : field.getName(), val);
						}
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

		} while ((clazz = clazz.getSuperclass()) != Object.class);

		return map;
	}

	@Override
	public JSONObject assembleJson() {
		JSONObject json = new JSONObject();
		Class<?> clazz = this.getClass();
		do {
			Field[] fields = clazz.getDeclaredFields();
			if (fields == null || fields.length == 0) {
				continue;
			}

			for (Field field : fields) {
				field.setAccessible(true); // allow access
				try {
					RestParam param = field.getAnnotation(RestParam.class);
					if (param != null) {
						Object val = field.get(this);
						// Unlike assembleMap, an optional field holding null passes this check.
						// JSONObject.put with a null value removes the key instead of storing it,
						// so it can erase a value written earlier under the same key.
						boolean required = (!param.required() || val != null);
						if (required) {
							json.put(param.field_name().length() > 0 ? param.field_name() : field.getName(), val);
						}
					}
				} catch (IllegalAccessException | JSONException e) {
					// A JSONException, such as for a NaN or infinite double, skips only that
					// field.
					e.printStackTrace();
				}
			}
		} while ((clazz = clazz.getSuperclass()) != Object.class);

		return json;
	}

	@Override
	public void unPack(JSONObject json) {
		// Null or empty input leaves every field unchanged.
		if(json == null || json.length() == 0) {
			return;
		}
		
		Class<?> clazz = this.getClass();
		do {
			Field[] fields = clazz.getDeclaredFields();
			if (fields == null || fields.length == 0) {
				continue;
			}

			for (Field field : fields) {
				field.setAccessible(true); // allow access
				try {
					RestParam param = field.getAnnotation(RestParam.class);
					String key = (param != null && param.field_name().length() > 0) ? param.field_name() : field
							.getName();
					if (json.has(key)) {
						// A JSON null arrives as JSONObject.NULL. setFieldValue maps it to null
						// only for String fields; for other types the cast fails and the exception
						// is logged below.
						setFieldValue(field, json.get(key));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} while ((clazz = clazz.getSuperclass()) != Object.class);
	}

	@Override
	public void unPack(HashMap<String, Object> map) {
		if(map == null || map.size() == 0) {
			return;
		}
		
		Class<?> clazz = this.getClass();
		do {
			Field[] fields = clazz.getDeclaredFields();
			if (fields == null || fields.length == 0) {
				continue;
			}

			for (Field field : fields) {
				field.setAccessible(true); // allow access
				try {
					RestParam param = field.getAnnotation(RestParam.class);
					String key = (param != null && param.field_name().length() > 0) ? param.field_name() : field
							.getName();
					// containsKey is true for a key mapped to null, so null reaches setFieldValue.
					// For a String field, calling toString on null throws NullPointerException;
					// for a primitive field, the unboxing throws it. The exception is logged and
					// the field keeps its value.
					if (map.containsKey(key)) {
						setFieldValue(field, map.get(key));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} while ((clazz = clazz.getSuperclass()) != Object.class);
	}

	/**
	 * Strings take val.toString(), or null for a JSON null. Other types need exactly the matching boxed type: an Integer
	 * cannot fill a long field. A ClassCastException here is caught and logged by unPack, and the
	 * field keeps its value. Field types not listed, such as lists or objects, are left unchanged.
	 */
	private void setFieldValue(Field field, Object val) throws IllegalAccessException {
		if (null == field) {
			return;
		}

		if (field.getType() == String.class) {
			field.set(this, val == JSONObject.NULL ? null : val.toString());
		} else if (field.getType() == Float.class || field.getType() == float.class) {
			field.setFloat(this, (Float) val);
		} else if (field.getType() == Double.class || field.getType() == double.class) {
			field.setDouble(this, (Double) val);
		} else if (field.getType() == Boolean.class || field.getType() == boolean.class) {
			field.setBoolean(this, (Boolean) val);
		} else if (field.getType() == Byte.class || field.getType() == byte.class) {
			field.setByte(this, (Byte) val);
		} else if (field.getType() == Character.class || field.getType() == char.class) {
			field.setChar(this, (Character) val);
		} else if (field.getType() == Integer.class || field.getType() == int.class) {
			field.setInt(this, (Integer) val);
		} else if (field.getType() == Long.class || field.getType() == long.class) {
			field.setLong(this, (Long) val);
		} else if (field.getType() == Short.class || field.getType() == short.class) {
			field.setShort(this, (Short) val);
		}
	}

	/**
	 * Emits every declared field, annotated or not, as key=value joined by '&', each URL-encoded as
	 * UTF-8. Null becomes an empty value. For example, a="x" and b=null give "a=x&b=".
	 */
	@Override
	public String assembleParams() {
		String params = "";
		Class<?> clazz = this.getClass();
		do {
			Field[] fields = clazz.getDeclaredFields();
			if (fields == null || fields.length == 0) {
				continue;
			}

			for (Field field : fields) {
				field.setAccessible(true); // allow access
				try {
					RestParam param = field.getAnnotation(RestParam.class);
					Object val = field.get(this);
					params = params
							+ URLEncoder.encode(((param != null && !TextUtils.isEmpty(param.field_name()))) ? param.field_name()
									: field.getName(), "UTF-8") + "=" + URLEncoder.encode(val == null ? "" : String.valueOf(val), "UTF-8") + "&";
				} catch (IllegalAccessException | UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} while ((clazz = clazz.getSuperclass()) != Object.class);

		// Drops the trailing '&' left by the loop, so "a=x&b=&" becomes "a=x&b=". With no fields
		// the result is "". URLEncoder also turns a space into '+', so "a b" is sent as "a+b".
		return params.length() > 1 && params.charAt(params.length() - 1) == '&' ? params.substring(0,
				params.length() - 1) : params;
	}
}
