/*
 * Static access to the app's preferences: typed getters with defaults, a putValue that dispatches
 * on the value's runtime type, and JSON values built with GsonUtils (the saved user-info response,
 * integer lists and per-id filters). The signed-in student is not stored on its own. getStudent
 * and updateStudent parse the whole BaseResponse<Student> saved by saveUserInfo, and updateStudent
 * posts UserInfoValidateMessage on EventBus after rewriting it. Writes finish through ApplyCompat,
 * which calls Editor.apply when reflection finds it and commit otherwise.
 */
package com.valleto.classes.valleto.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.model.event.UserInfoValidateMessage;
import com.valleto.classes.valleto.model.v2.V2FreedomFilter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Every value lives in the one private SharedPreferences file "valleto" of the application
 * instance, looked up again on each call.
 */
public class PreferenceUtils {


    public static final String PREFS_NAME = "valleto";

    /**
     * Throws so the class stays static-only, even when instantiated through reflection.
     */
    private PreferenceUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 如果是使用BaseResponse<Student>类型的, 可以设置这个值,如果有其它类型的对象,也可以扩展该方法.
     *
     * @param student
     */
    public static void updateStudent(Student student) {
        // Nothing is saved while no user-info response is stored, so a student cannot be set
        // before saveUserInfo has run.
        String response = PreferenceUtils.getString2("userInfo");
        if (TextUtils.isEmpty(response)) {
            return;
        }
        Type type2 = new TypeToken<BaseResponse<Student>>() {
        }.getType();
        BaseResponse responseDataObject = GsonUtils.fromJsonStringType(response, type2);
        // Only the data field is replaced; the status and other response fields are written back
        // as parsed.
        responseDataObject.setData(student);
        PreferenceUtils.putValue("userInfo", GsonUtils.toJson(responseDataObject));
        // Posted after the write, so subscribers that call getStudent see the new data.
        EventBus.getDefault().post(new UserInfoValidateMessage());

    }

    /**
     * Removes every key in the file, including the stored user info and student id.
     */
    public static void clear() {
        SharedPreferences.Editor editor = ValleToApplication.getInstance()
                .getSharedPreferences(PREFS_NAME
                        , Context.MODE_PRIVATE).edit();
        editor.clear();
        ApplyCompat.applyEditor(editor);
    }

    public static boolean contains2(String key) {
        return ValleToApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).contains(key);
    }

    /**
     * Picks the typed getter from the runtime class of defaultObject. A null default, or any other
     * type, returns null without reading. Reading a key stored under a different type throws
     * ClassCastException from SharedPreferences.
     */
    public static Object getPreference(String key, Object defaultObject) {
        SharedPreferences preferences = ValleToApplication.getInstance()
                .getSharedPreferences(PREFS_NAME,
                        Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return preferences.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return preferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return preferences.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    public static Map<String, ?> getAll2() {
        SharedPreferences preferences = ValleToApplication.getInstance()
                .getSharedPreferences(PREFS_NAME,
                        Context.MODE_PRIVATE);
        return preferences.getAll();
    }

    /**
     * Reads a JSON array written by putIntegerList: "[3,5]" gives [3, 5]. An absent or empty value
     * gives a new empty list.
     */
    public static ArrayList<Integer> getIntegerList(String key) {
        ArrayList<Integer> list = new ArrayList<Integer>();

        String json = PreferenceUtils.getStringOrDefault(key, "");
        if (!TextUtils.isEmpty(json)) {
            list = GsonUtils.fromJsonStringType(json, new TypeToken<List<Integer>>() {

            }.getType());
        }
        return list;
    }


    /**
     * Defaults to 50 when never set.
     */
    public static int getAudioDownloadCount() {
        return PreferenceUtils.getInt2("audioDownloadCount", 50);
    }

    public static boolean getBoolean2(String key, boolean defaultValue) {
        return ValleToApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * Returns 0 when the key is absent, so an absent key and a stored 0 look the same.
     */
    public static int getIntOrZero(String key) {
        return ValleToApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static int getInt2(String key, int defaultValue) {
        return ValleToApplication.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).getInt(key, defaultValue);
    }


    public static Boolean isQuestionAutoNext() {
        return PreferenceUtils.getBoolean2("question-auto-next", false);
    }


    /**
     * The value is stored as "type:count": "x:30" gives "x" here and 30 from getStopAudioCount.
     * With no colon, including when the key is unset, the type is "off".
     */
    public static String getStopAudioType() {
        String value = PreferenceUtils.getString2("stop-audio-type");
        if (value.contains(":")) {
            return value.split(":")[0];
        }
        return "off";
    }

    /**
     * Only the part after the first colon is read, so "x:3:9" gives 3. A non-numeric count throws
     * NumberFormatException.
     */
    public static int getStopAudioCount() {
        String value = PreferenceUtils.getString2("stop-audio-type");
        if (value.contains(":")) {
            return Integer.valueOf(value.split(":")[1]);
        }
        return 0;
    }

    /**
     * Returns an empty string, not null, when the key is absent; callers test the result with
     * TextUtils.isEmpty or contains.
     */
    public static String getString2(String key) {
        return ValleToApplication.getInstance()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(key, "");
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        return ValleToApplication.getInstance()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    /**
     * Parses the whole saved response on every call and returns its data field. The result is null
     * when nothing is stored or the data field is absent.
     */
    public static Student getStudent() {
        String response = PreferenceUtils.getString2("userInfo");
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        Type type2 = new TypeToken<BaseResponse<Student>>() {

        }.getType();
        BaseResponse<Student> responseDataObject = GsonUtils.fromJsonStringType(response, type2);
        return responseDataObject.getData();
    }

    /**
     * Text drawn over playing videos: the value stored under "marquee" if any, otherwise the
     * signed-in student's user name (or mobile), "" when nobody is signed in.
     */
    public static String getMarquee() {
        String marquee = getString2("marquee");
        if (!TextUtils.isEmpty(marquee)) {
            return marquee;
        }
        Student student = getStudent();
        if (student == null) {
            return "";
        }
        if (!TextUtils.isEmpty(student.getUsername())) {
            return student.getUsername();
        }
        return student.getMobile() == null ? "" : student.getMobile();
    }

    /**
     * Returns -1 when saveUserInfo has never stored a student id.
     */
    public static int getStudentId2() {
        return PreferenceUtils.getInt2("studentId", -1);

    }

    /**
     * Filters are stored per id under "freedom-filter" + id; id 7 uses the key "freedom-filter7",
     * holding JSON written by saveFreedomFilter.
     */
    public static V2FreedomFilter getFreedomFilter(int id) {
        String filterJson = getString2("freedom-filter" + id);
        if (filterJson == null) {
            return null;
        } else {
            V2FreedomFilter freedomFilter = GsonUtils.fromJsonStringType(filterJson, new
                    TypeToken<V2FreedomFilter>() {
                    }.getType());
            return freedomFilter;
        }
    }


    public static String getVideoDownloadCheckType() {
        return PreferenceUtils.getStringOrDefault("videoDownloadCheckType", "time");
    }

    public static int getVideoDownloadCount() {
        return PreferenceUtils.getInt2("videoDownloadCount", 20);
    }

    /**
     * Default of 15 * 24 = 360 hours, that is 15 days, when unset.
     */
    public static int getVideoSaveHours() {
        return PreferenceUtils.getInt2("videoSaveHours", 15 * 24);
    }

    /**
     * Dispatches on the runtime type; any other object is stored as its toString(), and a null
     * object throws NullPointerException there. commit() writes to disk synchronously before
     * ApplyCompat runs.
     */
    public static void putValue(String key, Object object) {
        SharedPreferences.Editor editor = ValleToApplication.getInstance()
                .getSharedPreferences(PREFS_NAME
                        , Context.MODE_PRIVATE).edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        editor.commit();

        ApplyCompat.applyEditor(editor);
    }

    /**
     * Stored as a JSON string and read back by getIntegerList.
     */
    public static void putIntegerList(String key, List<Integer> list) {
        putValue(key, GsonUtils.toJson(list));
    }

    public static void remove(String key) {
        SharedPreferences.Editor editor = ValleToApplication.getInstance()
                .getSharedPreferences(PREFS_NAME
                , Context.MODE_PRIVATE).edit();
        editor.remove(key);
        ApplyCompat.applyEditor(editor);
    }

    public static void saveFreedomFilter(V2FreedomFilter filter, int id) {
        String jsonString = GsonUtils.toJson(filter);
        PreferenceUtils.putValue("freedom-filter" + id, jsonString);
    }

    /**
     * 自动进入下一题的开关设置:
     *
     * @param autoNext
     */
    public static void setQuestionAutoNext(boolean autoNext) {
        PreferenceUtils.putValue("question-auto-next", autoNext);
    }

    /**
     * Stores the raw response text first, then parses it to copy the student's id to "studentId"
     * for getStudentId2. A response without data throws NullPointerException after the raw text is
     * already saved.
     */
    public static void saveUserInfo(String response) {
        Type type2 = new TypeToken<BaseResponse<Student>>() {
        }.getType();

        PreferenceUtils.putValue("userInfo", response);
        BaseResponse responseData = GsonUtils.fromJsonStringType(response, type2);
        Student student = (Student) responseData.getData();
        PreferenceUtils.putValue("studentId", student.getStudentId());


    }

    /**
     * 新的API替换原先的commit函数应用apply函数。
     */
    private static class ApplyCompat {

        /**
         * Looked up once, when the nested class initializes; null only if Editor has no public
         * apply method.
         */
        private static final Method applyMethod = findApplyMethod();


        /**
         * 应用编辑。
         *
         * @param editor 编辑的对象。
         */
        public static void applyEditor(SharedPreferences.Editor editor) {
            // apply() updates memory at once and writes to disk asynchronously. If no method was
            // found, or the reflective call fails in any of the caught ways, the code falls back
            // to the synchronous commit().
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }

        /**
         * @return the method. NULL if it was not found.
         */
        private static Method findApplyMethod() {
            // getMethod finds only public methods, inherited ones included, and here only the
            // no-argument apply.
            try {
                Class<?> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
            }
            return null;
        }
    }


}
