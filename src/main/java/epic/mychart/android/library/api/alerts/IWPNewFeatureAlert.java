/*
 * Extends IWPAlert with a nullable WPAPINewFeatureKey, an enum whose two constants each store a
 * fixed int in _value.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

public interface IWPNewFeatureAlert extends IWPAlert {

    enum WPAPINewFeatureKey {
        HappyTogether(0),
        FamilyAccess(1);

        private int _value;

        private WPAPINewFeatureKey(int value) {
            _value = value;
        }
    }

    @Nullable WPAPINewFeatureKey getNewFeatureKey();
}
