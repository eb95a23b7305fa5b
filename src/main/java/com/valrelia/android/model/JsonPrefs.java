/*
 * Serializes record objects to JSON text in one private SharedPreferences file, one key per
 * record, and reads them back into an existing instance. Both directions use fields, the record's
 * public instance fields. save writes each one and turns Map values into nested JSON objects,
 * while load sets each one back according to its declared type.
 */
package com.valrelia.android.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrelia.android.utils.LogUtils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Map;

/**
 * 本地紀錄的存取：紀錄的公開欄位以 JSON 存在偏好設定的一個鍵下
 */
class JsonPrefs {
	private static final String PREFS_NAME = "valrelia_records";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	static void save(Context context, String key, Object record) {
		JSONObject json = new JSONObject();
		try {
			for (Field field : fields(record)) {
				// A failure on any field ends the loop, and the record is saved with only the
				// fields written so far.
				Object value = field.get(record);
				// A null value passed to JSONObject.put removes the key, so load later leaves that
				// field at its initial value.
				json.put(field.getName(), value instanceof Map ? new JSONObject((Map<?, ?>) value) : value);
			}
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		// commit writes before returning, so a load right after sees the new text.
		prefs(context).edit().putString(key, json.toString()).commit();
	}

	/** 讀出存過的值填入 record；沒有存過時 record 不變 */
	@SuppressWarnings("unchecked")
	static <T> T load(Context context, String key, T record) {
		String text = prefs(context).getString(key, null);
		if (text == null) {
			return record;
		}
		try {
			JSONObject json = new JSONObject(text);
			for (Field field : fields(record)) {
				String name = field.getName();
				// Missing or null keys leave the record's current value, so fields absent from the
				// stored text keep their initial values.
				if (!json.has(name) || json.isNull(name)) {
					continue;
				}
				Class<?> type = field.getType();
				if (type == String.class) {
					field.set(record, json.getString(name));
				} else if (type == long.class) {
					field.setLong(record, json.getLong(name));
				} else if (type == int.class) {
					field.setInt(record, json.getInt(name));
				} else if (type == boolean.class) {
					field.setBoolean(record, json.getBoolean(name));
				} else if (Map.class.isAssignableFrom(type)) {
					Map<String, String> map = (Map<String, String>) field.get(record);
					JSONObject entries = json.getJSONObject(name);
					for (Iterator<String> keys = entries.keys(); keys.hasNext();) {
						String entry = keys.next();
						map.put(entry, entries.getString(entry));
					}
				}
			}
		} catch (Exception e) {
			// Any parse or type error is logged, and the partly filled record is returned.
			LogUtils.printExceptionStackTrace(e);
		}
		return record;
	}

	private static java.util.List<Field> fields(Object record) {
		java.util.List<Field> list = new java.util.ArrayList<Field>();
		// getFields returns public fields only, inherited public ones included, so private fields
		// are never stored.
		for (Field field : record.getClass().getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				list.add(field);
			}
		}
		return list;
	}
}
