/*
 * Copies four ProfileFragment properties into a Bundle through its getters when state is saved,
 * and back through its setters on restore. The user type and the photo file go in as Serializable
 * values, the image Uri as a Parcelable and the deleted flag as a boolean, each under a fixed key.
 */
package com.jaldelia.app.profile;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;
import com.jaldelia.app.user.UserType;

import java.io.File;
import java.util.HashMap;

/**
 * Saves and restores the @State fields of ProfileFragment; found by its class name.
 */
public class ProfileFragment$$StateSaver<T extends ProfileFragment> extends Injector.Object<T> {

    /**
     * No custom bundlers are registered, so the helper gets an empty map.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.jaldelia.app.profile.ProfileFragment$$StateSaver", BUNDLERS);

    @Override
    public void save(T target, Bundle state) {
        // Keys must match those read in restore.
        HELPER.putSerializable(state, "UserType", target.getUserType());
        HELPER.putParcelable(state, "ImageUri", target.getImageUri());
        HELPER.putSerializable(state, "PostPhotoFile", target.getPostPhotoFile());
        HELPER.putBoolean(state, "UserPicDeleted", target.getUserPicDeleted());
    }

    @Override
    public void restore(T target, Bundle state) {
        // Each cast must match the type written under the same key in save.
        target.setUserType((UserType) HELPER.getSerializable(state, "UserType"));
        target.setImageUri(HELPER.getParcelable(state, "ImageUri"));
        target.setPostPhotoFile((File) HELPER.getSerializable(state, "PostPhotoFile"));
        target.setUserPicDeleted(HELPER.getBoolean(state, "UserPicDeleted"));
    }
}
