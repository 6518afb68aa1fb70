/*
 * Defines what the care-team provider list needs from each parcelable item: a display name, a role
 * label and sort options.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;

import java.util.ArrayList;

public interface ProviderListItem extends Parcelable, IProviderImageDataSource {

    String getRoleDisplayName(Context context);

    ArrayList getSortOptions(Context context);

    String getName();
}
