/*
 * Paging details: Results holds the from, to and total numbers, and Pages holds the current and
 * total page numbers plus strings for the next and previous pages.
 */
package com.dorvofen.mapping.manager;

import androidx.annotation.Keep;

@Keep
public class Pagination {
    public Results results;
    public Pages pages;

    public static class Results {
        public int from;
        public int to;
        public int total;
    }

    public static class Pages {
        public int current;
        public int total;
        public String next;
        public String prev;
    }
}
