package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.customobjects.Category;

import java.util.Comparator;

/**
 * Orders the centers of the location list by name; centers of the same name stay apart by id,
 * so the map keyed by them keeps each one.
 */
public class CategoryComparator implements Comparator<Category>
{
    @Override
    public int compare(Category first, Category second)
    {
        int result = String.CASE_INSENSITIVE_ORDER.compare(first.getName(), second.getName());
        if (result == 0)
        {
            result = first.getId().compareTo(second.getId());
        }
        return result;
    }
}
