/*
 * Adds three paging fields to MobileResponse, a has-more flag, a load key and an oldest load date,
 * each with a getter and a setter. DocumentsResponse fills them while parsing.
 */
package edu.alrizo.alrizo.model.response.patient;

import edu.alrizo.library.model.response.MobileResponse;

public class LazyLoadResponse<T extends MobileResponse> extends MobileResponse<T> {
    /**
     * Defaults to false when never set.
     */
    public boolean hasMore;
    public String loadKey;
    public String oldestLoadDate;

    public String getLoadKey() {
        return loadKey;
    }

    public String getOldestLoadDate() {
        return oldestLoadDate;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
    public void setLoadKey(String loadKey) {
        this.loadKey = loadKey;
    }
    public void setOldestLoadDate(String oldestLoadDate) {
        this.oldestLoadDate = oldestLoadDate;
    }
}
