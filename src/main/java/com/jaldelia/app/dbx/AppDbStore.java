/*
 * Room DAO declaring the reads, inserts, updates and deletes for the language_flag, language_value
 * and config tables; single-row methods return null when nothing matches.
 */
package com.jaldelia.app.dbx;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface AppDbStore {

    ////// language_flag begin
    @Query("Select * from language_flag")
    List<LanguageFlag> selectLanguageFlags();

    /**
     * If several rows share the code, only the first row returned is mapped.
     */
    @Query("Select * from language_flag where language_code = :code")
    LanguageFlag selectLanguageFlagsByLanguageCode(String code);

    @Query("Select DISTINCT language_code from language_flag")
    List<String> selectLanguageCodes();

    /**
     * Returns null when no row has the code.
     */
    @Query("Select language_name from language_flag where language_code = :code LIMIT 1")
    String selectLanguageNameByCode(String code);

    @Insert
    void insertLanguageFlag(LanguageFlag object);

    /**
     * Updates match rows by primary key id, so the object must come from a prior select or carry
     * its id.
     */
    @Update
    void updateLanguageFlag(LanguageFlag object);

    @Query("DELETE FROM language_flag")
    void deleteAllLanguageFlags();

    @Query("DELETE FROM language_flag where language_code = :code")
    void deleteLanguageFlagByCode(String code);
    ////// language_flag end


    ////// language_value begin
    @Query("select *from language_value where language_code = :code")
    List<LanguageValue> selectLanguageValueByCode(String code);

    /**
     * Overload keyed by code and value together; null when no row matches.
     */
    @Query("select *from language_value where language_code = :code AND value = :value")
    LanguageValue selectLanguageValueByCode(String code, String value);

    /**
     * Changes every matching row and inserts nothing when none match.
     */
    @Query("update language_value set translation=:translation where language_code = :code AND value = :value")
    void updateLanguageValue(String code, String value, String translation);

    @Insert
    void insertLanguageValue(LanguageValue object);

    @Insert
    void insertLanguageValues(List<LanguageValue> object);

    @Query("DELETE FROM language_value where language_code = :code")
    void deleteAllLanguageValuesByCode(String code);

    @Query("DELETE FROM language_value")
    void deleteAllLanguageValues();
    ////// language_value end

    @Query("Select * from config where value_name = :name")
    Config selectConfigByName(String name);

    @Insert
    void insertConfig(Config object);

    @Query("DELETE FROM config")
    void deleteAllConfig();

    /**
     * Deletes all rows with that name, so duplicates go together.
     */
    @Query("DELETE FROM config where value_name = :name")
    void deleteConfigByName(String name);

    /**
     * Matches by id; the Config put helpers select the row first so the id is set.
     */
    @Update
    void updateConfig(Config object);

}
