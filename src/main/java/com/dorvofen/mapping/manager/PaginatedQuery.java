/*
 * One page of results of type T, together with an expiry string and paging details.
 */
package com.dorvofen.mapping.manager;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class PaginatedQuery<T> {
    public List<T> data;
    public String expiry;
    public Pagination pagination;
}
