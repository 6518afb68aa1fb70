/*
 * Shows one coach chat. onCreate takes the coach and the chat info from the arguments, which
 * CoachChatFragment passes under these keys when a chat is tapped. onCreateView puts the coach's
 * full name in the toolbar and the chat's subject and category in two text views.
 */
package edu.alrizo.alrizo.fragment.patient.hlp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.hlp.Coach;
import edu.alrizo.alrizo.model.hlp.CoachChatInfo;

/**
 * Shows one chat with a coach: the coach, the subject and category of the chat.
 */
public class CoachChatDetailFragment extends BaseFragment<MobileResponse<?>>
{
    /**
     * The empty default Coach remains only when the fragment has no arguments; otherwise the
     * argument value replaces it.
     */
    public Coach coach = new Coach();
    public CoachChatInfo coachChatInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            coach = arguments.getParcelable("CURRENT_COACH_RESPONSE");
            coachChatInfo = arguments.getParcelable("COACH_CHAT_INFO");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_hlp_coach_chat_detail, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        // The toolbar title depends on the coach field, so onCreate must have run first.
        toolbar.setTitle(coach.getFullName());
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both views are looked up even when no chat info exists, and then keep their layout text.
        TextView subjectTextView = view.findViewById(R.id.fragment_hlp_coach_chat_detail_subject_text_view);
        TextView categoryTextView = view.findViewById(R.id.fragment_hlp_coach_chat_detail_category_text_view);
        // The chat info may be missing; the activity passes it as it came.
        if (coachChatInfo != null)
        {
            subjectTextView.setText(coachChatInfo.getSubject());
            categoryTextView.setText(coachChatInfo.getCategory());
        }

        return view;
    }
}
