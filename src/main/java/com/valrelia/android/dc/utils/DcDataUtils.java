/*
 * Validates the game's collection params and copies values between the data models by matching
 * field names through reflection. fillParams, fillDevice and copyModel all go through copyFields,
 * which reads each non-static, non-synthetic declared field of the source and writes it into the
 * same-named declared field of the target. toParamMap uses the same field walk to turn an upload
 * model into a map. Only fields declared on the runtime class itself take part, so inherited
 * fields are left out, and a null value never overwrites anything.
 */
package com.valrelia.android.dc.utils;

import android.content.Context;
import android.text.TextUtils;

import com.valrelia.android.dc.domain.model.DataParamsModel;
import com.valrelia.android.dc.domain.model.DataUpModel;
import com.valrelia.android.dc.domain.model.DeviceInfoModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks the game's params and moves data between the models by field name.
 */
public class DcDataUtils {

    /**
     * Created eagerly and shared; the class keeps no fields of its own, so every caller gets the
     * same behaviour.
     */
    private static final DcDataUtils instance = new DcDataUtils();

    public static DcDataUtils getInstance() {
        return instance;
    }

    /**
     * null when the params are complete, else the error text.
     */
    public String checkParams(DataParamsModel param) {
        // Checks run in order and the first failure wins: a model with both uid and server_id
        // empty reports only "uid is empty".
        if (param == null) {
            return "DataParamsModel is null";
        }
        if (TextUtils.isEmpty(param.getUid())) {
            return "uid is empty";
        }
        if (TextUtils.isEmpty(param.getServer_id())) {
            return "server_id is empty";
        }
        return null;
    }

    public void fillParams(DataUpModel upModel, DataParamsModel param) {
        copyFields(param, upModel);
    }

    public void fillDevice(DataUpModel upModel, DeviceInfoModel device) {
        copyFields(device, upModel);
    }

    /**
     * Note the argument order: dst comes first here, but copyFields takes the source first.
     */
    public void copyModel(DataUpModel dst, DataUpModel src) {
        copyFields(src, dst);
    }

    /**
     * The non-null fields, keyed by field name.
     */
    public Map<String, Object> toParamMap(DataUpModel model) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Field.get boxes primitives, so an int 0 or a false is never null and always appears in
        // the map; only null references are left out.
        for (Field field : fields(model)) {
            Object value = read(field, model);
            if (value != null) {
                map.put(field.getName(), value);
            }
        }
        return map;
    }

    /**
     * The text of an asset, or null when it cannot be read.
     */
    public String readAssetText(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // Decoded as UTF-8 and trimmed, so a trailing newline in the asset is dropped; a
                // missing asset or any read error ends in the catch and yields null.
                return out.toString("UTF-8").trim();
            } finally {
                // The finally block closes the asset stream even when reading throws.
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies each non-null field of from into the field of the same name in to, if it has one.
     */
    private static void copyFields(Object from, Object to) {
        for (Field field : fields(from)) {
            Object value = read(field, from);
            if (value == null) {
                continue;
            }
            try {
                // The lookup covers only the target class's own declared fields. A missing name,
                // or a value of the wrong type on set, throws and is skipped, so the remaining
                // fields are still copied.
                Field target = to.getClass().getDeclaredField(field.getName());
                target.setAccessible(true);
                target.set(to, value);
            } catch (Exception e) {
                // no such field in to
            }
        }
    }

    private static List<Field> fields(Object object) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : object.getClass().getDeclaredFields()) {
            // Static constants and compiler-added fields are excluded, so they are never copied or
            // mapped; setAccessible lets private fields be read.
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            // An unreadable field is treated like a null value, so callers skip it.
            return null;
        }
    }
}
