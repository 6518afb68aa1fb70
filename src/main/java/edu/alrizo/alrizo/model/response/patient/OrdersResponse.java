/*
 * Parses a paged lab-order JSON object into a new OrdersResponse. "LabOrders" becomes a list of
 * OrdersSummary objects, while "LoadKey", "HasMore" and "OldestDateTime" fill the paging fields.
 * These fields are declared here rather than inherited from LazyLoadResponse, and the oldest date
 * is read with getOldestDate. Unknown fields are skipped, and an exception stops parsing and
 * stores its message as the reason.
 */
package edu.alrizo.alrizo.model.response.patient;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.patient.OrdersSummary;

import java.util.List;

public class OrdersResponse extends MobileResponse<OrdersResponse> {
    /**
     * Stays false unless the JSON supplies "HasMore".
     */
    public boolean hasMore = false;
    public String loadKey;
    /**
     * Starts as an empty string, unlike loadKey, which stays null when its field is absent.
     */
    public String oldestDate = "";
    public List<OrdersSummary> orders = null;

    @Override
    public OrdersResponse parseJson(JsonReader reader) {
        OrdersResponse ordersResponse = new OrdersResponse();
        try {
            if(reader.peek() != JsonToken.NULL) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = ((reader.peek() != JsonToken.NULL) ? reader.nextName() : "");
                    switch (name) {
                        // The array is read under the "LabOrders" key, not "Orders".
                        case "LabOrders":
                            ordersResponse.setOrders(SafeJsonParsing.parseJsonObjectArray(OrdersSummary.class, reader));
                            break;
                        case "LoadKey":
                            ordersResponse.setLoadKey(SafeJsonParsing.safeFieldString(reader));
                            break;
                        case "HasMore":
                            // nextBoolean throws on a JSON null or a non-boolean value; the catch
                            // then ends parsing, with the exception message as the reason.
                            ordersResponse.setHasMore(reader.nextBoolean());
                            break;
                        case "OldestDateTime":
                            ordersResponse.setOldestDate(SafeJsonParsing.safeFieldString(reader));
                            break;
                        case "UnavailableReason":
                        case "Message":
                            ordersResponse.setUnavailableReason(SafeJsonParsing.safeFieldString(reader));
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
            } else {
                reader.skipValue();
            }
        } catch(Exception e) {
            ordersResponse.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }
        return ordersResponse;
    }

    public String getLoadKey() {
        return loadKey;
    }

    public String getOldestDate() {
        return oldestDate;
    }

    public List<OrdersSummary> getOrders() {
        return orders;
    }
    /**
     * Named hasMore() rather than isHasMore() as in LazyLoadResponse.
     */
    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
    public void setLoadKey(String loadKey) {
        this.loadKey = loadKey;
    }
    public void setOldestDate(String oldestDate) {
        this.oldestDate = oldestDate;
    }
    public void setOrders(List<OrdersSummary> orders) {
        this.orders = orders;
    }
}
