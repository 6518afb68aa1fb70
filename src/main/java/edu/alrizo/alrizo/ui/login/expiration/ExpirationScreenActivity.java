package edu.alrizo.alrizo.ui.login.expiration;

import androidx.compose.runtime.internal.StabilityInferred;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
@StabilityInferred(
        parameters = 1
)
public final class ExpirationScreenActivity extends Hilt_ExpirationScreenActivity {
    /**
     * Zero tells Compose that instances of this activity count as stable.
     */
    public static final int $stable = 0;

}
