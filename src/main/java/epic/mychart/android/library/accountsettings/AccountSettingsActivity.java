package epic.mychart.android.library.accountsettings;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment;

/**
 * The account settings feature's activity. The screen itself is AccountSettingsFragment, hosted as
 * a component; this activity opens it and closes.
 */
public class AccountSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(AccountSettingsFragment.createIntent(this));
        finish();
    }
}
