/*
 * Holds an operation's result: a message that starts empty, an untyped item list that starts as a
 * new empty ArrayList, and a success flag that starts false. Each field has a plain setter and
 * getter.
 */
package epic.mychart.android.library.sharedmodel;

import java.util.ArrayList;
import java.util.List;

//Object to store a message, a success flag and a list of items
public class DataPayload<T>
{
    private String message = "";
    private List items = new ArrayList<>();
    private boolean success = false;

    public void setMessage(String message)
    {
        this.message = message;
    }
    public void setItems(List items)
    {
        this.items = items;
    }
    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public String getMessage()
    {
        return this.message;
    }
    public List getItems()
    {
        return this.items;
    }
    public boolean isSuccess()
    {
        return this.success;
    }
}
