package com.jaldelia.app.manual;

import android.os.Parcelable;

/**
 * interface for the different types of the instructions
 */
public interface InstructionContent extends Parcelable {

}
