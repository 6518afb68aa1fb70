/*
 * Screen for writing a message in a coach chat. onCreate takes the chat id, the coach's lan id and
 * the chat category from the arguments, and any saved draft from the saved state. onCreateView
 * shows the category as the toolbar title and puts the draft in the edit text. onSaveInstanceState
 * copies the edit text back into message, so the draft survives the fragment being recreated.
 */
package edu.alrizo.alrizo.fragment.patient.hlp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.fragment.base.BaseFragment;

/**
 * Writes a message in a chat with a coach, named by the chat id, the coach's lan id and the
 * chat category.
 */
public class CoachChatMessageFragment extends BaseFragment<MobileResponse<?>>
{
    /**
     * These keep their empty defaults when the arguments lack a key, so the toolbar title never
     * gets null from a missing category.
     */
    public String coachChatId = "";
    public String coachLanId = "";
    public String coachChatCategory = "";
    public String message = "";

    private EditText messageEditText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            coachChatId = arguments.getString("COACH_CHAT_ID", coachChatId);
            coachLanId = arguments.getString("COACH_LAN_ID", coachLanId);
            coachChatCategory = arguments.getString("COACH_CHAT_CATEGORY", coachChatCategory);
        }
        // Restores the draft saved by onSaveInstanceState; onCreateView, which runs later, puts it
        // back in the edit text.
        if (savedInstanceState != null)
        {
            message = savedInstanceState.getString("MESSAGE", message);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_hlp_coach_chat_message, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(coachChatCategory);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        messageEditText = view.findViewById(R.id.fragment_hlp_coach_chat_message_edit_text);
        messageEditText.setText(message);

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The edit text exists only after onCreateView; before that, the last known message is
        // saved unchanged.
        if (messageEditText != null)
            message = messageEditText.getText().toString();
        outState.putString("MESSAGE", message);
    }
}
