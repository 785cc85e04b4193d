/*
 * Converts between plain objects and org.json values by reflection over the fields a class
 * declares, using each field's name, modifiers and type, plus the generic arguments of List and
 * Map fields. encodeObjectToJson walks one object's fields into a JSONObject. decodeJsonToObject
 * builds an instance with the no-argument constructor and fills its fields from matching keys. It
 * hands List fields to handleDecodeList and other object fields back to itself, so nested beans
 * decode recursively. decodeJsonToList applies per-element rules to a top-level array. The
 * getStringNotNull overloads read strings with the literal texts "null" and "(null)" turned into
 * "" or a supplied default, and the String branch of decoding relies on them.
 */
package com.netease.pangu.tysite.utils;

import com.netease.pangu.tysite.utils.annotation.JSONFieldName;
import com.netease.pangu.tysite.utils.annotation.JSONStrDefaultValue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	/**
	 * 封装对象对应的json格式字串
	 */
	public static JSONObject encodeObjectToJson(Object detailBean) throws JSONException, IllegalAccessException, IllegalArgumentException {
		// Only fields declared by the runtime class itself are read, not inherited ones. Static
		// and final fields are skipped, but transient ones are still written. Field types not
		// matched below, such as short, char, boxed numbers or nested objects, are left out of the
		// result without error.
		JSONObject jsonObject = new JSONObject();
		for (Field field : detailBean.getClass().getDeclaredFields()) {
			// setAccessible lets private fields be read; without it field.get would throw
			// IllegalAccessException.
			field.setAccessible(true);
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
				continue;
			}
			if (field.getType() == String.class) {
				// Concatenation turns a null String field into the text "null", which
				// getStringNotNull maps back to "" when decoding.
				jsonObject.put(field.getName(), "" + field.get(detailBean));
			} else if (field.getType() == int.class) {
				jsonObject.put(field.getName(), field.getInt(detailBean));
			} else if (field.getType() == long.class) {
				jsonObject.put(field.getName(), field.getLong(detailBean));
			} else if (field.getType() == boolean.class) {
				jsonObject.put(field.getName(), field.getBoolean(detailBean));
			} else if (field.getType() == double.class) {
				jsonObject.put(field.getName(), field.getDouble(detailBean));
			} else if (field.getType() == float.class) {
				jsonObject.put(field.getName(), field.getFloat(detailBean));
			} else if (List.class.isAssignableFrom(field.getType())) {
				// The cast needs the field to be declared with a type argument, e.g. List<String>,
				// and the list itself must be non-null because the loops below iterate it.
				ParameterizedType pt = (ParameterizedType) field.getGenericType();
				Class<?> clazz = (Class<?>) pt.getActualTypeArguments()[0];
				JSONArray jsonArr = new JSONArray();
				if (clazz == String.class) {
					List<String> strList = (List<String>) field.get(detailBean);
					for (String str : strList) {
						jsonArr.put(str);
					}
				} else if (clazz == Integer.class) {
					List<Integer> intList = (List<Integer>) field.get(detailBean);
					for (Integer intVal : intList) {
						jsonArr.put(intVal);
					}
				}
				// Element types other than String and Integer still produce this key, holding an
				// empty array.
				jsonObject.put(field.getName(), jsonArr);
			} else if (Map.class.isAssignableFrom(field.getType())) {
				ParameterizedType pt = (ParameterizedType) field.getGenericType();
				// Keys become JSON member names, so an Integer key 7 is written as "7". Any
				// key/value pair of types other than the four handled below yields an empty
				// object.
				Class<?> keyClazz = (Class<?>) pt.getActualTypeArguments()[0];
				Class<?> valueClazz = (Class<?>) pt.getActualTypeArguments()[1];
				JSONObject mapJson = new JSONObject();
				if (keyClazz == Integer.class && valueClazz == String.class) {
					Map<Integer, String> map = (Map<Integer, String>) field.get(detailBean);
					Set<Map.Entry<Integer, String>> set = map.entrySet();
					for (Map.Entry<Integer, String> obj : set) {
						mapJson.put("" + obj.getKey(), "" + obj.getValue());
					}
				} else if (keyClazz == Integer.class && valueClazz == Integer.class) {
					Map<Integer, Integer> map = (Map<Integer, Integer>) field.get(detailBean);
					Set<Map.Entry<Integer, Integer>> set = map.entrySet();
					for (Map.Entry<Integer, Integer> obj : set) {
						mapJson.put("" + obj.getKey(), obj.getValue());
					}
				} else if (keyClazz == String.class && valueClazz == String.class) {
					Map<String, String> map = (Map<String, String>) field.get(detailBean);
					Set<Map.Entry<String, String>> set = map.entrySet();
					for (Map.Entry<String, String> obj : set) {
						mapJson.put(obj.getKey(), "" + obj.getValue());
					}
				} else if (keyClazz == String.class && valueClazz == Integer.class) {
					Map<String, Integer> map = (Map<String, Integer>) field.get(detailBean);
					Set<Map.Entry<String, Integer>> set = map.entrySet();
					for (Map.Entry<String, Integer> obj : set) {
						mapJson.put(obj.getKey(), obj.getValue());
					}
				}
				jsonObject.put(field.getName(), mapJson);
			}
		}
		return jsonObject;
	}

	/**
	 * The class token picks the element kind. The primitive tokens int.class, long.class,
	 * boolean.class, double.class and float.class yield boxed values. Any other class,
	 * Integer.class included, is decoded as a nested bean from a JSONObject element, so a numeric
	 * element there makes getJSONObject throw. An empty array returns an empty list.
	 */
	public static <T> ArrayList<T> decodeJsonToList(Class<?> clazz, JSONArray contentArray) throws Exception {
		ArrayList<T> voList = new ArrayList<T>();
		for (int i = 0; i < contentArray.length(); i++) {
			if (clazz == String.class) {
				voList.add((T) (contentArray.getString(i)));
			} else if (clazz == int.class) {
				voList.add((T) ((Integer) (contentArray.getInt(i))));
			} else if (clazz == long.class) {
				voList.add((T) ((Long) (contentArray.getLong(i))));
			} else if (clazz == boolean.class) {
				voList.add((T) ((Boolean) (contentArray.getBoolean(i))));
			} else if (clazz == double.class) {
				voList.add((T) ((Double) (contentArray.getDouble(i))));
			} else if (clazz == float.class) {
				// Float goes through the element's string form: 1.5 is read as "1.5" and parsed to
				// 1.5f. A non-numeric string throws NumberFormatException.
				voList.add((T) (Float.valueOf(contentArray.getString(i))));
			} else {
				voList.add((T) decodeJsonToObject(clazz, contentArray.getJSONObject(i)));
			}
		}
		return voList;
	}

	/**
	 * 从json格式字串生成对象
	 */
	public static <T> T decodeJsonToObject(Class<?> clazz, JSONObject dataJsonObject) throws Exception {
		// A null JSONObject yields null rather than an instance; otherwise clazz needs a
		// no-argument constructor usable by newInstance. Fields whose key is absent keep whatever
		// the constructor set. A value of the wrong kind for a primitive field makes the org.json
		// getter throw, which aborts the whole decode.
		Object result;
		if (dataJsonObject == null) {
			result = null;
		} else {
			result = clazz.newInstance();
			for (Field field : clazz.getDeclaredFields()) {
				field.setAccessible(true);
				int modifiers = field.getModifiers();
				// Unlike encoding, transient fields are skipped here too.
				if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Modifier.isTransient(modifiers)) {
					continue;
				}
				String fieldName = field.getName();
				/**
				 * 获取变量对应的json的key
				 */
				JSONFieldName annotation = field.getAnnotation(JSONFieldName.class);
				if (annotation != null) {
					// The annotation's value replaces the Java field name as the lookup key.
					fieldName = annotation.value();
				}
				if (dataJsonObject.has(fieldName)) {
					if (field.getType() == String.class) {
						String value = getStringNotNull(dataJsonObject, fieldName);
						// The JSONStrDefaultValue text is stored only when StringUtil.isBlank
						// accepts the value and that annotation is present; otherwise the read
						// value, possibly "", is kept.
						if (StringUtil.isBlank(value)) {
							JSONStrDefaultValue defaultAnnotation = field.getAnnotation(JSONStrDefaultValue.class);
							if (defaultAnnotation != null) {
								value = defaultAnnotation.value();
							}
						}
						field.set(result, value);
					} else if (field.getType() == int.class) {
						field.setInt(result, dataJsonObject.getInt(fieldName));
					} else if (field.getType() == long.class) {
						field.setLong(result, dataJsonObject.getLong(fieldName));
					} else if (field.getType() == boolean.class) {
						field.setBoolean(result, dataJsonObject.getBoolean(fieldName));
					} else if (field.getType() == double.class) {
						field.setDouble(result, dataJsonObject.getDouble(fieldName));
					} else if (field.getType() == float.class) {
						// The value is read as a double and narrowed, so any precision beyond
						// float is lost.
						field.setFloat(result, (float) (dataJsonObject.getDouble(fieldName)));
					} else if (List.class.isAssignableFrom(field.getType())) {
						handleDecodeList(result, field, fieldName, dataJsonObject);
					} else {
						if (Map.class.isAssignableFrom(field.getType())) {
							// Map类型的属性不做解析
						} else {
							// The try also wraps the recursive decode, so a JSONException from any
							// nested level leaves this field at its default instead of failing the
							// outer object.
							try {
								JSONObject fieldJsonObject = dataJsonObject.getJSONObject(fieldName);
								Object subTypeObject = decodeJsonToObject(field.getType(), fieldJsonObject);
								field.set(result, subTypeObject);
							} catch (JSONException e) {
								// 不是json对象时保持默认值
							}
						}
					}
				}
			}
		}
		return (T) result;
	}

	/**
	 * The element type comes from the field's generic declaration. The list is created from the
	 * field's declared class, so that class must have a usable no-argument constructor, e.g.
	 * ArrayList rather than the List interface. Here both primitive and boxed tokens select the
	 * scalar branches.
	 */
	private static void handleDecodeList(Object result, Field field, String fieldName, JSONObject dataJsonObject) throws Exception {
		ParameterizedType pt = (ParameterizedType) field.getGenericType();
		Class<?> clazz = (Class<?>) pt.getActualTypeArguments()[0];
		List<Object> retList = (List<Object>) field.getType().newInstance();
		JSONArray array = null;
		try {
			array = dataJsonObject.getJSONArray(fieldName);
		} catch (JSONException e) {
			field.set(result, retList);
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			if (clazz == String.class) {
				retList.add(array.getString(i));
			} else if (clazz == int.class || clazz == Integer.class) {
				retList.add((Integer) (array.getInt(i)));
			} else if (clazz == long.class || clazz == Long.class) {
				retList.add((Long) (array.getLong(i)));
			} else if (clazz == boolean.class || clazz == Boolean.class) {
				retList.add((Boolean) (array.getBoolean(i)));
			} else if (clazz == double.class || clazz == Double.class) {
				retList.add((Double) array.getDouble(i));
			} else if (clazz == float.class || clazz == Float.class) {
				retList.add(Float.valueOf(array.getString(i)));
			} else {
				// Any other element class is decoded as a nested bean, so every element must then
				// be a JSON object.
				retList.add(decodeJsonToObject(clazz, array.getJSONObject(i)));
			}
		}
		field.set(result, retList);
	}

	/**
	 * optString gives "" for a missing key. The literal texts "null" and "(null)" are also mapped
	 * to "", so callers never see either marker.
	 */
	public static String getStringNotNull(JSONObject json, String key) {
		String temp = json.optString(key);
		if (StringUtil.equals("null", temp) || StringUtil.equals("(null)", temp)) {
			return "";
		} else {
			return temp;
		}
	}

	/**
	 * Same mapping as the key-based overload, applied to an array element; optString gives "" for
	 * an index out of range.
	 */
	public static String getStringNotNull(JSONArray json, int index) {
		String temp = json.optString(index);
		if (StringUtil.equals("null", temp) || StringUtil.equals("(null)", temp)) {
			return "";
		} else {
			return temp;
		}
	}

	/**
	 * Only the texts "null" and "(null)" give defaultValue; a missing key still returns
	 * optString's "" fallback.
	 */
	public static String getStringNotNull(JSONObject json, String key, String defaultValue) {
		String temp = json.optString(key);
		if (StringUtil.equals("null", temp) || StringUtil.equals("(null)", temp)) {
			return defaultValue;
		} else {
			return temp;
		}
	}

}
