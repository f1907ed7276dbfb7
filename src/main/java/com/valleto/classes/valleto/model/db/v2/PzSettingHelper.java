/*
 * Stores key/value settings as strings in the PzSetting table through ActiveAndroid, one row per
 * key. Setters upsert by key, and getters fall back to a default when the row is missing or its
 * value is empty. Booleans are stored as the strings "true" and "false".
 */
package com.valleto.classes.valleto.model.db.v2;

import android.text.TextUtils;

import com.activeandroid.query.Select;

import java.util.List;

public class PzSettingHelper {
    /**
     * Returns true only when the stored string equals "true". A missing or empty value is replaced
     * by the default's string before the comparison.
     */
    public static boolean getBooleanValue(String key, boolean defValue) {
        return "true".equals(getValue(key, defValue ? "true" : "false"));
    }


    /**
     * Does nothing when the key is absent.
     */
    public static void removeValue(String key) {
        PzSetting setting = new Select()
                .from(PzSetting.class)
                .where("key = ?", key)
                .executeSingle();
        if (setting != null) {
            setting.delete();
        }
    }

    public static void setBooleanValue(String key, boolean value) {
        setValue(key, value ? "true" : "false");
    }

    /**
     * 设置配置项的值
     */
    public static void setValue(String key, String value) {
        // Updates the existing row for the key, or creates one, so one key keeps a single row.
        PzSetting setting = new Select()
                .from(PzSetting.class)
                .where("key = ?", key)
                .executeSingle();
        if (setting == null) {
            setting = new PzSetting();
            setting.setKey(key);
        }
        setting.setValue(value);
        setting.save();
    }

    /**
     * 获取配置项的值，如果未设置则返回默认值
     */
    public static String getValue(String key, String defValue) {
        PzSetting setting = new Select()
                .from(PzSetting.class)
                .where("key = ?", key)
                .executeSingle();

        if (setting == null)
            return defValue;
        List<PzSetting> settings = new Select()
                .from(PzSetting.class)
                .where("key = ?", key)
                .execute();

        String value = setting.getValue();

        // TextUtils.isEmpty treats both null and "" as empty, so a stored empty value reads back
        // as defValue.
        if (TextUtils.isEmpty(value)) {
            value = defValue;
        }

        return value;
    }

    /**
     * 获取配置项的值
     */
    public static String getValue(String key) {
        // A missing or empty value comes back as "".
        return getValue(key, "");
    }
}
