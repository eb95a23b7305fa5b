/*
 * Maps server error codes to localized string resource ids, keyed by the code's decimal string.
 * initMap fills the shared static map and must be called before getMessageId, which otherwise
 * returns null for every code. Calling initMap again only overwrites the same entries.
 * getMessageId turns an int such as 1203 into "1203" for the lookup.
 */
package com.valrelia.android;

import com.valrelia.android.utils.ResourceIds;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessageMap {
    /**
     * Keys are strings although lookups take an int, so getMessageId converts with String.valueOf.
     * The map is a plain HashMap with no synchronization, so initMap has to finish before other
     * threads read it.
     */
    private static final Map<String, Integer> codeToMessageId = new HashMap<String, Integer>();
    /**
     * Covers 1100 to 1110, 1112, 1201 to 1221 and 1251 to 1255, which is 38 entries. Codes such as
     * 1111 or anything from 1222 to 1250 have no entry, and callers need their own fallback for
     * them.
     */
    public static void initMap() {
        codeToMessageId.put("1100", ResourceIds.StringIds.error1100);
        codeToMessageId.put("1101", ResourceIds.StringIds.error1101);
        codeToMessageId.put("1102", ResourceIds.StringIds.error1102);
        codeToMessageId.put("1103", ResourceIds.StringIds.error1103);
        codeToMessageId.put("1104", ResourceIds.StringIds.error1104);
        codeToMessageId.put("1105", ResourceIds.StringIds.error1105);
        codeToMessageId.put("1106", ResourceIds.StringIds.error1106);
        codeToMessageId.put("1107", ResourceIds.StringIds.error1107);
        codeToMessageId.put("1108", ResourceIds.StringIds.error1108);
        codeToMessageId.put("1109", ResourceIds.StringIds.error1109);
        codeToMessageId.put("1110", ResourceIds.StringIds.error1110);
        codeToMessageId.put("1112", ResourceIds.StringIds.error1112);
        codeToMessageId.put("1201", ResourceIds.StringIds.error1201);
        codeToMessageId.put("1202", ResourceIds.StringIds.error1202);
        codeToMessageId.put("1203", ResourceIds.StringIds.error1203);
        codeToMessageId.put("1204", ResourceIds.StringIds.error1204);
        codeToMessageId.put("1205", ResourceIds.StringIds.error1205);
        codeToMessageId.put("1206", ResourceIds.StringIds.error1206);
        codeToMessageId.put("1207", ResourceIds.StringIds.error1207);
        codeToMessageId.put("1208", ResourceIds.StringIds.error1208);
        codeToMessageId.put("1209", ResourceIds.StringIds.error1209);
        codeToMessageId.put("1210", ResourceIds.StringIds.error1210);
        codeToMessageId.put("1211", ResourceIds.StringIds.error1211);
        codeToMessageId.put("1212", ResourceIds.StringIds.error1212);
        codeToMessageId.put("1213", ResourceIds.StringIds.error1213);
        codeToMessageId.put("1214", ResourceIds.StringIds.error1214);
        codeToMessageId.put("1215", ResourceIds.StringIds.error1215);
        codeToMessageId.put("1216", ResourceIds.StringIds.error1216);
        codeToMessageId.put("1217", ResourceIds.StringIds.error1217);
        codeToMessageId.put("1218", ResourceIds.StringIds.error1218);
        codeToMessageId.put("1219", ResourceIds.StringIds.error1219);
        codeToMessageId.put("1220", ResourceIds.StringIds.error1220);
        codeToMessageId.put("1221", ResourceIds.StringIds.error1221);
        codeToMessageId.put("1251", ResourceIds.StringIds.error1251);
        codeToMessageId.put("1252", ResourceIds.StringIds.error1252);
        codeToMessageId.put("1253", ResourceIds.StringIds.error1253);
        codeToMessageId.put("1254", ResourceIds.StringIds.error1254);
        codeToMessageId.put("1255", ResourceIds.StringIds.error1255);
    }

    /** The message id for a code, or null when the code has no entry. */
    public static Integer getMessageId(int code) {
        // For example, getMessageId(1111) looks up "1111", finds nothing and returns null.
        return codeToMessageId.get(String.valueOf(code));
    }
}
