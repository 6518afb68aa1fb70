/*
 * Shows the share-with-a-friend screen, adding a ShareWithFriendFragment only if the fragment
 * manager holds none.
 */
package edu.alrizo.alrizo.activity.profile;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.profile.ShareWithFriendFragment;

/**
 * Hosts ShareWithFriendFragment (the share-with-a-friend screen); the fragment gets the caller's extras as its arguments.
 */
public class ShareWithFriendActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Must precede the tag lookup, as saved fragments are restored during this call.
        super.onCreate(savedInstanceState);

        fragment = (ShareWithFriendFragment) getSupportFragmentManager().findFragmentByTag("fragment_share_with_friend");

        if (fragment == null)
        {
            fragment = new ShareWithFriendFragment();
            Bundle extras = getIntent().getExtras();
            // Uses the same tag as the lookup, so a later recreation finds this fragment; null
            // extras become an empty Bundle.
            loadFragment(fragment, "fragment_share_with_friend", extras != null ? extras : new Bundle());
        }
    }
}
