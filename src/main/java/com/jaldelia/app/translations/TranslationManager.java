/*
 * Keeps the app's current UI language and the list of language codes found in the database,
 * through one shared instance. init loads the stored codes, reads the code saved in default shared
 * preferences (or the device locale's language), and builds that language from its database rows.
 * If no rows exist, it falls back in order: the system language among the known codes, then the
 * "en" rows, then a built-in English Language with an empty Translation. changeLanguage also saves
 * the chosen code, and setLanguages merges new languages into the list. getTranslation and
 * setLanguages need currentLanguage to be set by init or changeLanguage first.
 */
package com.jaldelia.app.translations;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.jaldelia.app.TexecomApplication;
import com.jaldelia.app.dbx.AppDatabase;
import com.jaldelia.app.dbx.LanguageValue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslationManager {
    /**
     * Shared instance read by other classes, for example the dialog helpers.
     */
    public static TranslationManager INSTANCE = new TranslationManager();

    private static final String TAG = TranslationManager.class.getSimpleName();

    /**
     * Preference key under which changeLanguage saves the user's chosen code and from which init
     * reads it.
     */
    private static final String SHARED_PREFS_CURRENT_LANGUAGE_CODE = "__current_language_code";

    /**
     * Null until init or changeLanguage runs; after either returns it is non-null, because every
     * fallback path ends at setFallbackLanguage.
     */
    private Language currentLanguage;
    private List<String> availableLanguageCodes = new ArrayList<>();

    public void init() {
        // Must run before the fallback below, because setSystemLanguage searches this list.
        availableLanguageCodes = loadStoredLanguageCodes();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(TexecomApplication.Companion.getContext());
        // Example: with nothing saved and a device locale of German in Germany, this yields "de".
        String languageCode = sharedPrefs.getString(SHARED_PREFS_CURRENT_LANGUAGE_CODE, getSystemLanguageCode());
        Log.i(TAG, "Stored language code: " + languageCode);

        currentLanguage = loadLanguage(languageCode);
        // The saved code had no rows in the database, so the system language is chosen instead.
        if (currentLanguage == null)
            setSystemLanguage();
    }

    public Language getCurrentLanguage() {
        return currentLanguage;
    }

    public String getCurrentLanguageCode() {
        // Falls back to the device locale's language, so this works even before init.
        return currentLanguage != null ? currentLanguage.getCode() : getSystemLanguageCode();
    }

    public Translation getTranslation() {
        // Dereferences currentLanguage, so this throws NullPointerException if init has not run.
        return currentLanguage.getTranslation();
    }

    public List<LanguageInfo> getLanguagesInfo() {
        List<LanguageInfo> languagesInfo = new ArrayList<>();
        // Adds one entry per known code; an entry is null when the database has no rows for that
        // code.
        for (String languageCode : availableLanguageCodes) {
            languagesInfo.add(loadLanguageInfo(languageCode));
        }
        return languagesInfo;
    }

    public void changeLanguage(LanguageInfo languageInfo) {
        currentLanguage = loadLanguage(languageInfo.getCode());
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(TexecomApplication.Companion.getContext());
        // The code is saved even when it has no rows, so the next init tries it again before
        // falling back.
        sharedPrefs.edit().putString(SHARED_PREFS_CURRENT_LANGUAGE_CODE, languageInfo.getCode()).apply();

        // Same fallback order as in init.
        if (currentLanguage == null)
            setSystemLanguage();
    }

    public void setLanguages(List<Language> languages) {
        for (Language language : languages) {
            // Keeps the list free of duplicates while keeping the order in which codes first
            // appeared.
            if (!availableLanguageCodes.contains(language.getCode()))
                availableLanguageCodes.add(language.getCode());

            // Swaps in the new object for the current language so its newer translation takes
            // effect at once; this needs currentLanguage to be non-null.
            if (language.getCode().equals(currentLanguage.getCode()))
                currentLanguage = language;

            storeLanguage(language);
        }
        // Saved under a separate key, joined with commas, e.g. ["en", "de"] becomes "en,de".
        storeLanguageCodes(availableLanguageCodes);
    }

    public String getSystemLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public void setSystemLanguage() {
        String systemLanguageCode = Locale.getDefault().getLanguage();
        // Does nothing when the current language already matches the device locale; Locale
        // lowercases the language, so a current code "EN" matches a system "en".
        if (currentLanguage == null || !systemLanguageCode.equals((new Locale(currentLanguage.getCode()).getLanguage()))) {
            boolean isSet = false;
            // The first matching known code wins; with no match, the "en" rows are used.
            for (String languageCode : availableLanguageCodes) {
                if (systemLanguageCode.equals(new Locale(languageCode).getLanguage())) {
                    setLanguage(languageCode);
                    isSet = true;
                    break;
                }
            }
            if (!isSet)
                setDefaultLanguage();
        }
    }

    /**
     * Loads the given code, dropping to English when the database has no rows for it.
     */
    private void setLanguage(String languageCode) {
        Language language = loadLanguage(languageCode);
        if (language != null)
            currentLanguage = language;
        else
            setDefaultLanguage();
    }

    /**
     * Tries the database rows for "en", then the built-in English language that needs no rows.
     */
    private void setDefaultLanguage() {
        Language language = loadLanguage("en");
        if (language != null)
            currentLanguage = language;
        else
            setFallbackLanguage();
    }

    private void setFallbackLanguage() {
        currentLanguage = new Language(new Translation(), "en", "English", null);
    }

    // Languages are read from the database, so nothing is stored here.
    private void storeLanguage(Language language) {
    }

    /**
     * Returns null when the database has no rows for the code; the name comes from the first row
     * and the Translation is built from all of them.
     */
    private Language loadLanguage(String languageCode) {
        Language language = null;

        List<LanguageValue> languageValues = AppDatabase.get(TexecomApplication.Companion.getContext()).dbStore().selectLanguageValueByCode(languageCode);
        if (languageValues != null && languageValues.size() > 0) {
            String language_name = languageValues.get(0).getLanguage_name();
            Translation translation = LanguageValue.setTranslation(languageValues);
            language = new Language(translation, languageCode, language_name, null);
        }

        return language;
    }

    /**
     * Runs the same query as loadLanguage but keeps only the code and the name.
     */
    private LanguageInfo loadLanguageInfo(String languageCode) {
        LanguageInfo languageInfo = null;

        List<LanguageValue> languageValues = AppDatabase.get(TexecomApplication.Companion.getContext()).dbStore().selectLanguageValueByCode(languageCode);
        if (languageValues != null && languageValues.size() > 0) {
            String language_name = languageValues.get(0).getLanguage_name();
            LanguageValue.setTranslation(languageValues);
            languageInfo = new LanguageInfo(languageCode, language_name);
        }

        return languageInfo;

    }

    /**
     * Reads the stream to its end in 1 KB chunks and decodes it as UTF-8, returning null if a read
     * fails; the stream is not closed here.
     */
    private String readFile(FileInputStream fis) {
        String result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        try {
            while ((n = fis.read(buf)) != -1)
                baos.write(buf, 0, n);
            result = new String(baos.toByteArray(), "UTF-8");
        }catch(IOException e){
            Log.e(TAG, "Cannot open a photo", e);
        }
        return result;
    }

    /**
     * Replaces each non-empty value under "language_values" with its HTML-decoded text, e.g. "A
     * &amp; B" becomes "A & B". On invalid JSON, or if "language_values" is not an object, the
     * input is returned unchanged.
     */
    private String preprocessJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("language_values")) {
                JSONObject languageValues = jsonObject.getJSONObject("language_values");
                Iterator<String> it = languageValues.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = languageValues.getString(key);
                    if (!TextUtils.isEmpty(value)) {
                        languageValues.put(key, Html.fromHtml(value).toString());
                    }
                }
            }
            return jsonObject.toString();
        }
        catch (JSONException e) {
            Log.e(TAG, "preprocessJson", e);
        }
        return json;
    }

    /**
     * Example: "de" gives "_lang_de.json".
     */
    private String getLanguageFileName(String languageCode) {
        return "_lang_" + languageCode + ".json";
    }

    /**
     * Returns a new mutable list, empty when the database has no codes, so setLanguages can append
     * to it.
     */
    private List<String> loadStoredLanguageCodes() {
        List<String> languagesCodes = new ArrayList<>();

        List<String> storedCodes = AppDatabase.get(TexecomApplication.Companion.getContext()).dbStore().selectLanguageCodes();
        if (storedCodes != null && storedCodes.size() > 0)
            languagesCodes.addAll(storedCodes);

        return languagesCodes;
    }

    private void storeLanguageCodes(List<String> languagesCodes) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TexecomApplication.Companion.getContext());
        String savedLanguages = TextUtils.join(",", languagesCodes);
        sharedPreferences.edit().putString("__lang_codes_available", savedLanguages).apply();
    }
}
