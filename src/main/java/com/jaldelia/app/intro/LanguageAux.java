/*
 * Writes the language list received from the server into the local database and then refreshes the
 * in-memory translation state. storeLanguages runs every write inside one database transaction.
 * For each language it inserts or updates a flag row keyed by language code, then inserts or
 * updates one value row per translation entry. Only after the transaction is marked successful
 * does it hand the languages to TranslationManager and make sure a current language is set.
 */
package com.jaldelia.app.intro;

import android.content.Context;
import android.text.TextUtils;

import com.jaldelia.app.TexecomApplication;
import com.jaldelia.app.dbx.AppDatabase;
import com.jaldelia.app.dbx.AppDbStore;
import com.jaldelia.app.dbx.LanguageFlag;
import com.jaldelia.app.dbx.LanguageValue;
import com.jaldelia.app.translations.Flag;
import com.jaldelia.app.translations.Language;
import com.jaldelia.app.translations.LanguageImages;
import com.jaldelia.app.translations.LanguageServerData;
import com.jaldelia.app.translations.Translation;
import com.jaldelia.app.translations.TranslationManager;
import com.jaldelia.app.util.Logger;

import java.util.List;

public class LanguageAux {



    public void storeLanguages(Context context, LanguageServerData languageServerData) {
        // The database is opened through the application-wide context, not the context parameter.
        AppDatabase appDatabase = AppDatabase.get(TexecomApplication.Companion.getContext());
        appDatabase.beginTransaction();
        try {
            AppDbStore appDbStore = appDatabase.dbStore();



            List<Language> languages = languageServerData.getLanguages();

            long storeTime = System.currentTimeMillis();
            for (Language language : languages) {
                String language_name = language.getName();
                String language_code = language.getCode();
                Translation langJson = language.getTranslation();
                LanguageImages languageImages = language.getLanguage_images();
                // Missing or empty image links are stored as empty strings rather than null, so
                // both link columns always get a value.
                String language_flag_url = "";
                String language_circle_url = "";
                Flag flag = languageImages.flag_image;
                if (flag != null && !TextUtils.isEmpty(languageImages.flag_image.getLink())) {
                    language_flag_url = languageImages.flag_image.getLink();
                }
                if (languageImages.circle_image != null && !TextUtils.isEmpty(languageImages.circle_image.getLink())) {
                    language_circle_url = languageImages.circle_image.getLink();
                }

                // Upserts the flag row by language code, so repeated syncs update name and links
                // in place instead of adding duplicate rows.
                LanguageFlag lFlag = appDbStore.selectLanguageFlagsByLanguageCode(language_code);
                if (lFlag != null) {
                    // UPDATE
                    lFlag.setLanguage_name(language_name);
                    lFlag.setFlag_image_link(language_flag_url);
                    lFlag.setCircle_image_link(language_circle_url);
                    appDbStore.updateLanguageFlag(lFlag);
                } else {
                    LanguageFlag newLangFlag = new LanguageFlag(language_code, language_name, language_flag_url, language_circle_url);
                    appDbStore.insertLanguageFlag(newLangFlag);

                }


                // Get List of language Values

                List<LanguageValue> lValues = LanguageValue.getTranslation(langJson, language_code, language_name);
                // Each value is matched on its language code plus its value key; a match only has
                // its translation text overwritten, otherwise the value is inserted as a new row.
                for (LanguageValue languageValue : lValues) {
                    LanguageValue lValueExisting = appDbStore.selectLanguageValueByCode(languageValue.getLanguage_code(), languageValue.getValue());
                    if (lValueExisting != null) {
                        // UPDATE value
                        appDbStore.updateLanguageValue(languageValue.getLanguage_code(), languageValue.getValue(), languageValue.getTranslation());
                    } else {
                        // add new
                        appDbStore.insertLanguageValue(languageValue);
                    }
                }


            }
            // An exception from any language skips this call, so the endTransaction in finally
            // does not commit, and none of the batch is written.
            appDatabase.setTransactionSuccessful();
            storeTime = System.currentTimeMillis() - storeTime;

            Logger.logInfo("Store value Language " + (storeTime));

            // An empty list leaves TranslationManager's previous languages untouched.
            if (languages != null && languages.size() > 0) {
                TranslationManager.INSTANCE.setLanguages(languages);
            }
            // The system language is only applied when no current language has been chosen yet, so
            // an existing user choice survives a sync.
            if (TranslationManager.INSTANCE.getCurrentLanguage() == null) {
                TranslationManager.INSTANCE.setSystemLanguage();
            }

        } catch (Exception e) {
            Logger.logError("storeLanguages", e);
        } finally {
            appDatabase.endTransaction();
        }

    }
}
