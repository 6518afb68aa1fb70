/*
 * Builds the linked accounts feed item from the session's subjects, or returns null when there is
 * nothing to show. create fills one list in stages: favorited phonebook organizations first, then
 * active links merged into matching entries, then a sort that puts favorites on top, and finally
 * failed links merged in or appended after the sorted list. Payvider organizations get a second,
 * payvider-marked item, so they appear twice. indexFor is the matching rule every stage uses.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.guard
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem

internal class LinkedAccountsFeedItem() : AbstractFeedItem() {
    
    var items:List<LinkedAccountItem> = emptyList()
        private set
    
    constructor(orgList:List<LinkedAccountItem>) : this() {
        items = orgList
    }
    
    
    override fun getViewHolderLayoutId():Int {
        return R.layout.wp_hmp_linked_accounts_group
    }

    override fun shouldShowSideBar(): Boolean {
        return false
    }
    
    companion object {
        fun create(context: Context, subjects: List<Subject>): LinkedAccountsFeedItem? {
            // Each guard ends create with null when it yields a non-null result for its condition:
            // here for the first subject's account id, below for the branded-app check.
            if (guard(subjects.firstOrNull()?.accountId != null) != null) { return null }

            val componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            if (guard(componentAPI?.isBrandedApp() != true) != null) { return null }

            val items = mutableListOf<LinkedAccountItem>()
            val favorites = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)?.getFavoritedOrgs() ?: mutableListOf()

            for(favorite in favorites) {
                // Skips the favorite for the organization the current context is signed in to.
                if (favorite.orgId != ContextProvider.get().context?.organization?.identifier) {
                    items.add(LinkedAccountItem(favorite, context))
                }
            }

            for(subject in subjects) {
                subject.linkedAccounts?.activeLinks?.let { activeLinks ->
                    for (active in activeLinks) {
                        // A link merges into an existing non-payvider item at the same location,
                        // which can be a favorite created above; otherwise it becomes a new item
                        // and index points at it.
                        var index = items.indexFor(active.organization)
                        if (index != -1) {
                            items[index].addActive(active, subject.accountId)
                        } else {
                            items.add(LinkedAccountItem(active, subject.accountId))
                            index = items.count() - 1
                        }
                        // The payvider twin is found or created separately; when created, it
                        // copies the item at index after this link was merged, so it already holds
                        // this subject.
                        if (active.organization.isPayvider) {
                            val pIndex = items.indexFor(active.organization, true)
                            if (pIndex != -1) {
                                items[pIndex].addActive(active, subject.accountId)
                            } else {
                                items.add(items[index].copy())
                            }
                        }
                    }
                }
            }

            if (items.count() > 1) {
                // Rank is the favorite position by orgId; non-favorites get 10000 plus their list
                // index, and favorites lacking an organization get 1000 added. For example, with
                // favorites [F0, F1] where F0 has no organization, F1 ranks 1, F0 ranks 1000 and a
                // non-favorite at index 2 ranks 10002. Items sharing an orgId, such as a payvider
                // twin, get equal ranks and keep their order because the sort is stable.
                fun rank(item: LinkedAccountItem): Int {
                    var rank = favorites.indexOfFirst { it.orgId == item.orgId }
                    val originalIndex = items.indexOf(item)
                    if (rank == -1) {
                        rank = originalIndex + 10000 //Place items that aren't favorites at the bottom of the list
                    } else if (item.organization == null) {
                        rank += 1000 //Place favorites without a linked organization after favorites with one
                    }
                    return rank
                }
                items.sortWith(compareBy { rank(it) })
            }

            // Failed links are added after sorting, so organizations known only through failures
            // land at the end in the order they are met.
            for(subject in subjects) {
                subject.linkedAccounts?.failedLinks?.let { failedLinks ->
                    for (failed in failedLinks) {
                        var index  = items.indexFor(failed.organization)
                        if (index != -1) {
                            items[index].addFailed(context, failed, subject.accountId)
                        } else {
                            items.add(LinkedAccountItem(context, failed, subject.accountId))
                            index = items.count() - 1
                        }
                        // Same as the active pass; a newly created twin copies the failed state
                        // and sign-up flags just set.
                        if (failed.organization.isPayvider) {
                            val pIndex = items.indexFor(failed.organization, true)
                            if (pIndex != -1) {
                                items[pIndex].addFailed(context, failed, subject.accountId)
                            } else {
                                items.add(items[index].copy())
                            }
                        }
                    }
                }
            }
            if (items.isNotEmpty()) {
                return LinkedAccountsFeedItem(items)
            }

            return null
        }

        private fun MutableList<LinkedAccountItem>.indexFor(organization: LinkedOrganization, favoredOnly: Boolean = false):Int {
            // favoredOnly chooses between regular items (false) and payvider twins (true), so the
            // two kinds never match each other.
            return this.indexOfFirst { it.dxoId == organization.ceLocationId && it.isPayvider == favoredOnly}
        }
    }
}
