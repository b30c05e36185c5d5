/*
 * Room entity for a name-keyed settings table plus static helpers that read and write typed values
 * through the shared AppDatabase.get instance. Each row carries a string slot and a nullable long
 * slot: strings and doubles go in value_str, while integers, booleans (1 or 0) and dates (epoch
 * milliseconds) go in value_int. Every put helper first checks existName, then either inserts a
 * new row or reselects the existing one, changes one slot and updates it by id. Getters return
 * null, false or a caller default when the row is missing, depending on the helper.
 */
package com.jaldelia.app.dbx;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.jaldelia.app.TexecomApplication;

import java.util.Date;

@Entity(tableName = "config")
public class Config implements Parcelable {
    /**
     * Zero marks the row as unsaved, so Room assigns a fresh id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public long id = 0;
    public String value_name;
    public String value_str;
    /**
     * Boxed so an unset slot stays null; 1 or 0 for booleans and epoch milliseconds for dates.
     */
    public Long value_int;

    public Config(String value_name, String value_str, Long value_int) {
        this.value_name = value_name;
        this.value_str = value_str;
        this.value_int = value_int;
    }

    public long getId() {
        return id;
    }

    public String getValue_name() {
        return value_name;
    }

    public void setValue_name(String value_name) {
        this.value_name = value_name;
    }

    public String getValue_str() {
        return value_str;
    }

    public void setValue_str(String value_str) {
        this.value_str = value_str;
    }

    public Long getValue_int() {
        return value_int;
    }

    public void setValue_int(Long value_int) {
        this.value_int = value_int;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor; writeValue keeps a null value_int null across
     * the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.value_name);
        dest.writeString(this.value_str);
        dest.writeValue(this.value_int);
    }

    protected Config(Parcel in) {
        this.id = in.readLong();
        this.value_name = in.readString();
        this.value_str = in.readString();
        // Reads in the same order the fields were written, so any change to one side needs the
        // same change on the other.
        this.value_int = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel source) {
            return new Config(source);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };

    /**
     * Null both for a missing row and for a row whose value_str is null, such as one first
     * inserted by an integer helper.
     */
    public static String getValS(String name) {
        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        Config config = appDbStore.selectConfigByName(name);
        if (config != null) {
            return config.value_str;
        } else {
            return null;
        }
    }

    /**
     * Returns the boxed value_int as stored, null for a missing row or an unset slot.
     */
    public static Long getValI(String name) {
        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        Config config = appDbStore.selectConfigByName(name);
        if (config != null) {
            return config.value_int;
        } else {
            return null;
        }
    }

    /**
     * Reads value_int as epoch milliseconds, the format putValDT writes.
     */
    public static Date getValDT(String name) {
        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        Config config = appDbStore.selectConfigByName(name);
        if (config != null && config.value_int != null) {
            return new Date(config.value_int);
        } else {
            return null;
        }
    }

    /**
     * The default covers only a missing row; an existing row with a null value_int returns null.
     */
    public static Long getValIDefaultValue(String name, Long defaultVal) {

        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        Config config = appDbStore.selectConfigByName(name);
        if (config != null) {
            return config.value_int;
        } else {
            return defaultVal;
        }
    }

    public static Date getValDTDefaultValue(String name, Date defaultVal) {
        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        Config config = appDbStore.selectConfigByName(name);
        if (config != null && config.value_int != null) {
            return new Date(config.value_int);
        } else {
            return defaultVal;
        }
    }

    /**
     * intValue keeps the low 32 bits, so a stored 4294967297 comes back as 1.
     */
    public static Integer getValInt(String name) {
        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();

        Config config = appDbStore.selectConfigByName(name);
        if (config != null && config.value_int != null) {
            return config.value_int.intValue();
        } else {
            return null;
        }
    }

    public static Integer getValIntDefaultValue(String name, int defaultVal) {

        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        Config config = appDbStore.selectConfigByName(name);
        if (config != null && config.value_int != null) {
            return config.value_int.intValue();
        } else {
            return defaultVal;
        }
    }

    /**
     * Only a stored 1 is true, so 0 or 2 read as false; a missing row or null value also gives
     * false, never null.
     */
    public static Boolean getValB(String name) {

        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        Config config = appDbStore.selectConfigByName(name);
        if (config != null && config.value_int != null) {
            return config.value_int == 1l;
        } else {
            return false;
        }
    }

    /**
     * Only a missing row or value falls back to defaultVal.
     */
    public static Boolean getValBDefaultValue(String name, boolean defaultVal) {
        // As in getValB, any stored number other than 1 reads as false rather than the default.
        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        Config config = appDbStore.selectConfigByName(name);
        if (config != null && config.value_int != null) {
            return config.value_int == 1l;
        } else {
            return defaultVal;
        }
    }

    /**
     * Parses value_str, so a row whose text is not a number, including the text "null", throws
     * NumberFormatException, and a null value_str throws NullPointerException.
     */
    public static Double getValD(String name) {
        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        Config config = appDbStore.selectConfigByName(name);
        if (config != null) {
            return Double.parseDouble(config.value_str);
        } else {
            return null;
        }
    }

    /**
     * The default applies only when the row is missing; an existing row is parsed with the same
     * exceptions as getValD.
     */
    public static Double getValDDefaultValue(String name, Double defaultVal) {
        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        Config config = appDbStore.selectConfigByName(name);
        if (config != null) {
            return Double.parseDouble(config.value_str);
        } else {
            return defaultVal;
        }
    }

    /**
     * Runs its own query, so each put helper queries twice on the update path; the check and the
     * write share no transaction.
     */
    public static boolean existName(String name) {

        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        Config config = appDbStore.selectConfigByName(name);
        return config != null;

    }

    /**
     * Returns true whether or not any row was deleted.
     */
    public static boolean removeValue(String name) {
        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        appDbStore.deleteConfigByName(name);
        return true;
    }

    /**
     * Inserts with value_int null; on update only value_str changes, so an existing value_int
     * stays on the row.
     */
    public static boolean putValS(String name, String val) {
        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        Config config = new Config(name, val, null);
        if (!existName(name)) {
            appDbStore.insertConfig(config);
            return true;
        } else {
            config = appDbStore.selectConfigByName(name);
            config.value_str = val;
            appDbStore.updateConfig(config);
            return true;
        }
    }

    /**
     * Instance method, unlike the static overloads; it reads no field of the receiver.
     */
    public boolean putValI(String name, Long val) {
        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        Config config = new Config(name, null, val);
        if (!existName(name)) {
            appDbStore.insertConfig(config);
            return true;
        } else {
            config = appDbStore.selectConfigByName(name);
            config.value_int = val;
            appDbStore.updateConfig(config);
            return true;
        }
    }

    /**
     * The int is widened to Long, so putValI(name, 5) stores 5 in value_int.
     */
    public static boolean putValI(String name, int val) {
        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        Config config = new Config(name, null, Long.valueOf(val));
        if (!existName(name)) {
            appDbStore.insertConfig(config);
            return true;
        } else {
            config = appDbStore.selectConfigByName(name);
            config.value_int = Long.valueOf(val);
            appDbStore.updateConfig(config);
            return true;
        }
    }

    /**
     * String.valueOf stores 2.5 as "2.5"; a null val is stored as the text "null".
     */
    public static boolean putValD(String name, Double val) {

        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        Config config = new Config(name, String.valueOf(val), null);
        if (!existName(name)) {
            appDbStore.insertConfig(config);
            return true;
        } else {
            config = appDbStore.selectConfigByName(name);
            config.value_str = String.valueOf(val);
            appDbStore.updateConfig(config);
            return true;
        }
    }

    /**
     * Stores getTime() epoch milliseconds; a null date throws NullPointerException before any
     * write.
     */
    public static boolean putValDT(String name, Date val) {
        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        Config config = new Config(name, null, Long.valueOf(val.getTime()));
        if (!existName(name)) {
            appDbStore.insertConfig(config);
            return true;
        } else {
            config = appDbStore.selectConfigByName(name);
            config.value_int = Long.valueOf(val.getTime());
            appDbStore.updateConfig(config);
            return true;
        }
    }

    public static boolean putValB(String name, boolean b) {
        AppDatabase db = AppDatabase.get(TexecomApplication.Companion.getContext());
        AppDbStore appDbStore = db.dbStore();
        // Booleans are stored as 1 for true and 0 for false, matching what getValB tests.
        long val = b ? 1 : 0;
        Config config = new Config(name, null, val);
        if (!existName(name)) {
            appDbStore.insertConfig(config);
            return true;
        } else {
            config = appDbStore.selectConfigByName(name);
            config.value_int = val;
            appDbStore.updateConfig(config);
            return true;
        }
    }


}
