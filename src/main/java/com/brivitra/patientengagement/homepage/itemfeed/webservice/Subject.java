package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountsResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One person's slice of the mixed item feed. An account ID is tied to its feed items, the
 * zero-state icon, the explore-more group and any linked accounts.
 */
public class Subject {
    @SerializedName("AccountID")
    private String _accountId;
    @SerializedName("FeedItems")
    private List<FeedItem> _feedItems;
    @SerializedName("ZeroStateIconKey")
    private String _zeroStateIconKey;
    @SerializedName("ExploreMoreGroupItem")
    private ExploreMoreGroupItem _exploreMoreItem;
    @Nullable
    @SerializedName("LinkedAccounts")
    private LinkedAccountsResponse _linkedAccounts;

    public Subject(){
        // Used by GSON during automatic parsing.
    }

    public String getAccountId() {
        return _accountId;
    }

    public Subject(String accountId, List<FeedItem> feedItems) {
        _accountId = accountId;
        _feedItems = feedItems;
    }

    /**
     * Resolves which person this subject's feed belongs to. It returns null when the context is
     * null or no listed person matches the account ID.
     */
    public IPEPerson findPerson(UserContext context) {
        IPEPerson person;

        // If context is empty, we cannot find person.
        if (context == null) {
            return null;
        }

        // If feed does not specify an account ID, display it for the logged in user.
        if (_accountId == null) {
            return context.getUser();
        }

        person = null;

        List<IPEPerson> personList = context.getPersonList();

        // The subject specified an account.
        // Try to find the actual person account in our list of all the people being accessed.
        if (personList != null) {
            for (IPEPerson testPerson : personList) {
                // IDs are compared without regard to case, and the first match wins. A person
                // whose identifier is null would throw here.
                if (testPerson.getIdentifier().equalsIgnoreCase(_accountId)) {
                    person = testPerson;
                    break;
                }
            }
        }

        // When the account ID is set but nobody matches, the result is null, not the logged-in
        // user.
        return person;
    }

    public ExploreMoreGroupItem getExploreMoreItem() {
        return _exploreMoreItem;
    }

    /**
     * Raw List of FeedItem, null when the server omits "FeedItems".
     */
    public List<FeedItem> getFeedItems() {
        return _feedItems;
    }

    public LinkedAccountsResponse getLinkedAccounts() {
        return _linkedAccounts;
    }

    public String getZeroStateIconKey() {
        return _zeroStateIconKey;
    }

}
