/*
 * Builds the form for writing a patient message. onCreate reads the recipient contact, an optional
 * message being answered, an optional subject contact and the message type from the arguments.
 * onCreateView then inflates the layout, sets up the toolbar with an up arrow, shows the
 * recipient's display name (empty when absent) and prefills the subject field.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.patient.Message;
import edu.alrizo.alrizo.model.patient.MessageContact;

/**
 * The new-message form: the contact it goes to ("MESSAGE_CONTACT"), and its subject and text; a
 * reply ("MESSAGE") starts from the subject of the message answered.
 */
public class MessageSendFragment extends BaseFragment<MobileResponse<?>> {

    public MessageContact messageContact;
    public Message message;
    /**
     * A contact whose display name is used as the starting subject text, but only when no message
     * is being answered.
     */
    public MessageContact subject;
    /**
     * Kept as the type when the arguments carry no "MESSAGE_TYPE", because getString is given the
     * current value as its default.
     */
    public String messageType = "MSG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            messageContact = arguments.getParcelable("MESSAGE_CONTACT");
            message = arguments.getParcelable("MESSAGE");
            subject = arguments.getParcelable("SUBJECT");
            messageType = arguments.getString("MESSAGE_TYPE", messageType);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_message_send, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fragment_patient_message_send_title);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) view.findViewById(R.id.fragment_patient_message_send_to_text_view)).setText(messageContact != null ? messageContact.getDisplayName() : "");
        EditText subjectEditText = view.findViewById(R.id.fragment_patient_message_send_subject_edit_text);
        // A replied-to message wins over the subject contact: with both present the field shows
        // the message's subject, and with neither it stays as inflated.
        if (message != null) {
            subjectEditText.setText(message.getSubject());
        } else if (subject != null) {
            subjectEditText.setText(subject.getDisplayName());
        }
        return view;
    }
}
