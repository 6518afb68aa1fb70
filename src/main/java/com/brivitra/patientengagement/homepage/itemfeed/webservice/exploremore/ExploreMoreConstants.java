/*
 * Empty final class with no members; being final, it cannot be extended.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

public final class ExploreMoreConstants {
}
