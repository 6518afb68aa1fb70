/*
 * Shows the saved user passed in as a parcelable argument, with their initials, username and name,
 * plus two buttons: one calls launchSignIn and the other goes back. The user is read in onCreate
 * and drawn in onCreateView, and going back only happens when the host is a BaseActivity.
 */
package edu.alrizo.alrizo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.ExistingUser;

/**
 * Shows the last signed-in user ("EXISTING_USER") and offers to sign in as them or to leave.
 */
public class LoginExistingUserFragment extends BaseFragment<MobileResponse<?>>
{
    /**
     * Null when the arguments are missing or hold no EXISTING_USER. The three text views then keep
     * whatever the layout gives them.
     */
    public ExistingUser existingUser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            existingUser = arguments.getParcelable("EXISTING_USER");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_login_existing_user_mvp, container, false);

        TextView initialsTextView = view.findViewById(R.id.fragment_login_existing_user_initials_text_view);
        TextView usernameTextView = view.findViewById(R.id.fragment_login_existing_user_username_text_view);
        TextView nameTextView = view.findViewById(R.id.fragment_login_existing_user_name_text_view);
        if (existingUser != null)
        {
            initialsTextView.setText(existingUser.getInitials());
            usernameTextView.setText(existingUser.getUsername());
            nameTextView.setText(existingUser.getName());
        }

        view.findViewById(R.id.fragment_login_existing_user_sign_in_button).setOnClickListener(v -> launchSignIn());
        // Cancel goes through onBackPressed below rather than the activity's own back handling, so
        // it ends in forceOnBackPressed.
        view.findViewById(R.id.fragment_login_existing_cancel_button).setOnClickListener(v -> onBackPressed());

        return view;
    }

    /**
     * LoginExistingUserActivity hands back to this fragment; it leaves the screen.
     */
    @Override
    public void onBackPressed()
    {
        // In any other host the call does nothing, so neither the cancel button nor a back press
        // handed here leaves the screen.
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).forceOnBackPressed();
    }
}
