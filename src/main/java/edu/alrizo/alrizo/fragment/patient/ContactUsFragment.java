/*
 * Shows a fixed list of four contact pages in a RecyclerView. Each row's title comes from
 * siteName, which maps a page to a string resource. A tap turns the tapped page into an address
 * through Urls.WebsiteUrl.Companion.get and hands a view intent to startExternalActivity. Rows
 * carry no detail text, and the click handler ignores the row position.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.adapter.recycler.patient.TwoLineRowAdapter;
import edu.alrizo.alrizo.fragment.base.BaseFragment;

import java.util.Arrays;
import java.util.List;

/**
 * Lists the sites to contact; a tap opens that site's contact page on the web site.
 */
public class ContactUsFragment extends BaseFragment<MobileResponse<?>> {

    /**
     * The rows appear on screen in the order of this list. Arrays.asList gives a fixed-size list
     * backed by these four constants.
     */
    private static final List<Urls.WebsiteUrl> CONTACT_PAGES = Arrays.asList(
            Urls.WebsiteUrl.CONTACT_ARIZONA, Urls.WebsiteUrl.CONTACT_FLORIDA, Urls.WebsiteUrl.CONTACT_MINNESOTA, Urls.WebsiteUrl.CONTACT_MCHS);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fragment_patient_contact_us_title);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // RowText supplies each row's two lines. The click lambda receives the tapped page and its
        // position, and only the page is used to build the address.
        recyclerView.setAdapter(new TwoLineRowAdapter<>(CONTACT_PAGES, new TwoLineRowAdapter.RowText<Urls.WebsiteUrl>() {
            @Override
            public String getTitle(Urls.WebsiteUrl page) {
                return getStringResource(siteName(page));
            }

            @Override
            public String getDetail(Urls.WebsiteUrl page) {
                // No detail text is given for contact rows.
                return null;
            }
        }, (page, position) -> startExternalActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Urls.WebsiteUrl.Companion.get(page))))));
        return view;
    }

    /**
     * Maps a contact page to the string resource that names its site. Any page not matched above,
     * CONTACT_MCHS among them, falls to the health-system name. For example, CONTACT_FLORIDA gives
     * fragment_patient_contact_us_florida.
     */
    private static int siteName(Urls.WebsiteUrl page) {
        switch (page) {
            case CONTACT_ARIZONA:
                return R.string.fragment_patient_contact_us_arizona;
            case CONTACT_FLORIDA:
                return R.string.fragment_patient_contact_us_florida;
            case CONTACT_MINNESOTA:
                return R.string.fragment_patient_contact_us_minnesota;
            default:
                return R.string.fragment_patient_contact_us_health_system;
        }
    }
}
