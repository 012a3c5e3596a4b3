/*
 * Base for settings objects whose annotated fields are saved to one SharedPreferences file. The
 * constructor builds the file name from the nearest @PrefFile on the subclass chain plus an
 * optional name, then opens that file. collectFields maps each @PrefField key to a FieldEntry
 * holding the field and its storage type. buildEditor reads the fields listed in entries by
 * reflection and stages them, encrypting non-empty strings of the encrypt group, and commit writes
 * that editor under lock. readValue reads one key back with the typed getter and tolerates int and
 * long mismatches.
 */
package httpdns;

import logging.DnsLog;
import util.AppContext;
import util.CryptoUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Cache built on SharedPreferences. Fields marked with {@link PrefField} are written to the
 * preference file named by {@link PrefFile} and the name passed to the constructor.
 */
public abstract class PrefsCache {

    /**
     * Preference key to field entry
     */
    public HashMap entries;
    /**
     * Null after the no-arg constructor or when getSharedPreferences failed; readValue and
     * buildEditor use it directly.
     */
    public SharedPreferences prefs;
    /**
     * Keeps concurrent commit calls from building and writing editors at the same time.
     */
    public final Object lock = new Object();
    public boolean dirty = false;
    /**
     * Resolved by the constructor; toString shows it as fileName.xml.
     */
    public String fileName;

    /**
     * Prefs field
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface PrefField {
        /**
         * preference key
         * @return key
         */
        String value() default "";

        /**
         * preference field group
         * @return group
         */
        int group() default FIELD_GROUP_NORMAL;
    }

    /**
     * Prefs file
     */
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface PrefFile {
        /**
         * preference file name
         */
        String value() default "";
    }

    /**
     * Leaves prefs and fileName null, so no preference file is opened.
     */
    public PrefsCache() {
    }

    public PrefsCache(Context context, String name) {
        dirty = false;

        String fileClassName = "";
        Class<?> cls = this.getClass();
        // Walks from the concrete class up to, but not including, PrefsCache; the first class that
        // carries @PrefFile wins, so a subclass annotation overrides one on a superclass.
        while (true) {
            if (cls.isAnnotationPresent(PrefFile.class)) {
                PrefFile ann = cls.getAnnotation(PrefFile.class);
                if (null != ann) {
                    fileClassName = ann.value();
                    break;
                }
            }
            cls = cls.getSuperclass();
            if (cls == null || cls == PrefsCache.class) {
                break;
            }
        }

        // For @PrefFile("dns") and name "a" the file is dns-a; when only one of the two is set,
        // that one is used alone.
        if (!TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(fileClassName)) {
                fileName = fileClassName + "-" + name;
            } else {
                fileName = name;
            }
        } else {
            fileName = fileClassName;
        }

        if (TextUtils.isEmpty(fileName)) {
            // With neither set, an IllegalAccessError, which is an Error and not an exception, is
            // thrown.
            throw new IllegalAccessError("must set preference file name!!");
        }

        try {
            prefs = AppContext.get(context).getSharedPreferences(fileName,
                    Context.MODE_PRIVATE);
        } catch (final Exception e) {
            // On failure prefs stays null, and the error is logged even when DnsLog is disabled.
            DnsLog.logInfo("Cache", "Cache getSharedPreferences exception: " + e);
        }
    }

    /** Normal field */
    protected static final int FIELD_GROUP_NORMAL = 0;
    /** Encryption field */
    protected static final int FIELD_GROUP_ENCRYPT = 1;
    /** field type: string */
    private static final int FIELD_TYPE_STRING = 1;
    /** field type: boolean */
    private static final int FIELD_TYPE_BOOLEAN = 2;
    /** field type: short */
    private static final int FIELD_TYPE_SHORT = 3;
    /** field type: int */
    private static final int FIELD_TYPE_INT = 4;
    /** field type: long */
    private static final int FIELD_TYPE_LONG = 5;
    /** field type: float */
    private static final int FIELD_TYPE_FLOAT = 6;
    /** field type: set */
    private static final int FIELD_TYPE_SET = 7;

    /**
     * Prefs field
     */
    public static final class FieldEntry {
        /** field group */
        public final int group;
        /** field */
        public final Field field;
        /** field type */
        public final int type;
        /** field value */
        public Object value;

        /**
         * value starts null; buildEditor and toString read the live field instead.
         */
        public FieldEntry(int group, Field field, int type) {
            this.group = group;
            this.field = field;
            this.type = type;
            this.value = null;
        }
    }

    /**
     * Puts a value of the given field type into the editor.
     *
     * @param editor editor
     * @param key    key
     * @param type   field type
     * @param value  field value
     */
    public static void putValue(SharedPreferences.Editor editor, String key, int type,
                                Object value) {
        // value must be the boxed class that matches type, or the cast throws ClassCastException,
        // and a null value throws NullPointerException when unboxed for the primitive types.
        // Shorts are stored as int, and an unknown type writes nothing.
        switch (type) {
            case FIELD_TYPE_BOOLEAN:
                editor.putBoolean(key, (Boolean) value);
                break;
            case FIELD_TYPE_INT:
                editor.putInt(key, (Integer) value);
                break;
            case FIELD_TYPE_SHORT:
                editor.putInt(key, (Short) value);
                break;
            case FIELD_TYPE_LONG:
                editor.putLong(key, (Long) value);
                break;
            case FIELD_TYPE_FLOAT:
                editor.putFloat(key, (Float) value);
                break;
            case FIELD_TYPE_STRING:
                editor.putString(key, (String) value);
                break;
            case FIELD_TYPE_SET:
                editor.putStringSet(key, (Set<String>) value);
                break;
            default:
                break;
        }
    }

    /**
     * Save Prefs
     */
    public final void commit() {
        // The editor is built and committed under one lock, and commit blocks until the file is
        // written, ignoring its boolean result; when entries is null nothing is written.
        synchronized (lock) {
            final SharedPreferences.Editor editor = buildEditor();
            if (editor != null) {
                editor.commit();
            }
        }
    }

    /**
     * Collect fields
     *
     * @return HashMap
     */
    public final HashMap collectFields() {
        // Scans the declared fields of each class from the concrete class up to PrefsCache; a key
        // used twice anywhere in that chain throws IllegalArgumentException.
        Class<?> cls = getClass();
        HashMap keyMap = new HashMap();
        while (true) {
            if (cls == null || cls == PrefsCache.class) {
                break;
            }
            Field[] fields = cls.getDeclaredFields();
            for (Field f : fields) {
                if (!f.isAnnotationPresent(PrefField.class)) {
                    continue;
                }
                PrefField ann = f.getAnnotation(PrefField.class);
                String key = ann.value();
                int group = ann.group();
                // A @PrefField with an empty key is skipped silently.
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                if (keyMap.containsKey(key)) {
                    throw new IllegalArgumentException(" preference key: " + key + ", has exist!!");
                }
                int type;
                // Types must match exactly: Integer, HashSet or any other Set implementation is
                // rejected with IllegalArgumentException, and only a field declared as Set is
                // accepted.
                Class<?> fieldType = f.getType();
                if (fieldType == String.class) {
                    type = FIELD_TYPE_STRING;
                } else if (fieldType == boolean.class) {
                    type = FIELD_TYPE_BOOLEAN;
                } else if (fieldType == short.class) {
                    type = FIELD_TYPE_SHORT;
                } else if (fieldType == int.class) {
                    type = FIELD_TYPE_INT;
                } else if (fieldType == long.class) {
                    type = FIELD_TYPE_LONG;
                } else if (fieldType == float.class) {
                    type = FIELD_TYPE_FLOAT;
                } else if (fieldType == Set.class) {
                    type = FIELD_TYPE_SET;
                } else {
                    throw new IllegalArgumentException("Unsupported field type for: " +
                            fieldType.getName());
                }
                keyMap.put(key, new FieldEntry(group, f, type));
            }
            cls = cls.getSuperclass();
        }
        // The map is returned, not stored; entries is left unchanged.
        return keyMap;
    }

    /**
     * Read value from Prefs
     *
     * @param defaultValue default
     * @param key          key
     * @param type         field type
     * @return value
     */
    public final Object readValue(Object defaultValue, String key, int type) {
        // defaultValue must be the wrapper of the field type, because each case unboxes it with a
        // cast.
        switch (type) {
            case FIELD_TYPE_BOOLEAN:
                return prefs.getBoolean(key, (boolean) defaultValue);
            case FIELD_TYPE_INT:
                try {
                    return prefs.getInt(key, (int) defaultValue);
                } catch (ClassCastException e) {
                    if (DnsLog.enabled) {
                        DnsLog.log(4, "Cache", "read key: " + key + ", type: " + type, e);
                    }
                    // the stored value is a long, so read it as one
                    long value = 0;
                    // This fallback returns a Long, not an Integer: a stored 5000000000L under an
                    // int field comes back as Long 5000000000.
                    if (defaultValue instanceof Integer) {
                        value = (int) defaultValue;
                    } else if (defaultValue instanceof Long) {
                        value = (long) defaultValue;
                    }
                    return prefs.getLong(key, value);
                }
            case FIELD_TYPE_SHORT:
                // Shorts are stored as int and narrowed here, so a stored 70000 reads back as
                // 4464, because 70000 - 65536 = 4464.
                return (short) prefs.getInt(key, (short) defaultValue);
            case FIELD_TYPE_LONG:
                try {
                    return prefs.getLong(key, (long) defaultValue);
                } catch (ClassCastException e) {
                    if (DnsLog.enabled) {
                        DnsLog.log(4, "Cache", "read key: " + key + ", type: " + type, e);
                    }
                    // the stored value is an int, so read it as one
                    int value = 0;
                    if (defaultValue instanceof Integer) {
                        value = (int) defaultValue;
                    } else if (defaultValue instanceof Long) {
                        // A long default is narrowed by the cast, so 4294967297L becomes 1, and
                        // the value returned is an Integer.
                        value = (int) (long) defaultValue;
                    }
                    return prefs.getInt(key, value);
                }
            case FIELD_TYPE_FLOAT:
                return prefs.getFloat(key, (float) defaultValue);

            case FIELD_TYPE_STRING:
                // Strings of the encrypt group are returned as stored; nothing is decrypted here.
                return prefs.getString(key, (String) defaultValue);

            case FIELD_TYPE_SET:
                return prefs.getStringSet(key, (Set<String>) defaultValue);
            default:
                break;
        }
        return null;
    }

    /**
     * Build editor
     *
     * @return SharedPreferences.Editor
     */
    public final SharedPreferences.Editor buildEditor() {
        // With entries set, every entry is staged and the editor is returned uncommitted.
        if (entries != null) {
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
                final String key = (String) entry.getKey();
                final FieldEntry v = (FieldEntry) entry.getValue();
                Object value = null;
                try {
                    v.field.setAccessible(true);
                    // A reflection failure leaves value null, which then takes the plain putValue
                    // path.
                    value = v.field.get(this);
                } catch (Throwable any) {
                    // ignored
                }
                final int type = v.type;
                // Null values, other groups and non-string types are written plain; only non-null
                // strings of FIELD_GROUP_ENCRYPT are encrypted.
                if (null == value || v.group != FIELD_GROUP_ENCRYPT || type != FIELD_TYPE_STRING) {
                    putValue(editor, key, type, value);
                } else {
                    // An empty encrypted string is not staged, so the key keeps whatever was
                    // stored before.
                    if (TextUtils.isEmpty((String) value)) {
                        continue;
                    }
                    try {
                        final String encryptValue = CryptoUtils.encrypt((String) value);
                        putValue(editor, key, type, encryptValue);
                    } catch (Exception e) {
                        if (DnsLog.enabled) {
                            DnsLog.logError("Cache", "config encrypt failed! field:" +
                                    v.field.getName(), e);
                        }
                    }
                }
            }
            return editor;
        }
        return null;
    }

    @Override
    public String toString() {
        // A field host under key h holding x in file dns-a gives {host@h:x;}->dns-a.xml; entries
        // appear in HashMap order.
        StringBuilder sb = new StringBuilder("{");
        if (entries != null) {
            for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
                String key = (String) entry.getKey();
                FieldEntry entryField = (FieldEntry) entry.getValue();
                sb.append(entryField.field.getName()).append("@").append(key).append(":");
                Object value = null;
                try {
                    entryField.field.setAccessible(true);
                    value = entryField.field.get(this);
                } catch (Throwable any) {
                    // ignored
                }
                if (!(value instanceof Set)) {
                    sb.append(value);
                } else {
                    sb.append(value.toString());
                }
                sb.append(";");
            }
        }
        sb.append("}->").append(fileName).append(".xml");
        return sb.toString();
    }
}
