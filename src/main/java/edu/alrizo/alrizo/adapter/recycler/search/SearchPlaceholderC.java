/*
 * An empty final class; it declares no fields, methods or constructors.
 */
package edu.alrizo.alrizo.adapter.recycler.search;

public final class SearchPlaceholderC {


}
