/*
 * Lists the chats with one coach and opens a detail screen for the tapped chat. onCreate reads the
 * coach and the chat list from the arguments. onCreateView shows the list in a recycler through
 * TwoLineRowAdapter, and the adapter's click callback leads to onChatClick, which starts
 * CoachChatDetailActivity with the coach and that chat.
 */
package edu.alrizo.alrizo.fragment.patient.hlp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.activity.patient.hlp.CoachChatDetailActivity;
import edu.alrizo.alrizo.adapter.recycler.patient.TwoLineRowAdapter;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.hlp.Coach;
import edu.alrizo.alrizo.model.hlp.CoachChatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the chats with the coach ("CURRENT_COACH_RESPONSE", "COACH_CHAT_INFO_LIST"); a tap opens
 * that chat.
 */
public class CoachChatFragment extends BaseFragment<MobileResponse<?>> {

    public Coach coach;
    /**
     * Starts as an empty list and is replaced only when the arguments hold a
     * "COACH_CHAT_INFO_LIST", so the adapter always receives a non-null list.
     */
    public List<CoachChatInfo> chats = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            coach = arguments.getParcelable("CURRENT_COACH_RESPONSE");
            // The list is fetched twice, once to test it for null and once to assign it.
            if (arguments.getParcelableArrayList("COACH_CHAT_INFO_LIST") != null) {
                chats = arguments.getParcelableArrayList("COACH_CHAT_INFO_LIST");
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fragment_hlp_coach_chat_title);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each chat becomes a row with its subject as the title line and its category as the
        // detail line; a tap hands the chat and its position to onChatClick.
        recyclerView.setAdapter(new TwoLineRowAdapter<>(chats, new TwoLineRowAdapter.RowText<CoachChatInfo>() {
            @Override
            public String getTitle(CoachChatInfo chat) {
                return chat.getSubject();
            }

            @Override
            public String getDetail(CoachChatInfo chat) {
                return chat.getCategory();
            }
        }, this::onChatClick));
        return view;
    }

    /**
     * Passes the coach and the tapped chat under the same keys that CoachChatDetailFragment reads
     * from its arguments; the position is not used.
     */
    private void onChatClick(CoachChatInfo chat, int position) {
        Intent intent = new Intent(getActivity(), CoachChatDetailActivity.class);
        intent.putExtra("CURRENT_COACH_RESPONSE", coach);
        intent.putExtra("COACH_CHAT_INFO", chat);
        startActivity(intent);
    }
}
