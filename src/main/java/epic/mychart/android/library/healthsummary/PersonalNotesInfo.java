/*
 * A Gson-mapped holder for the notes of a single PersonalNoteType: a preformatted update date, the
 * note strings and the type. The constructor sets only the list and the type, so the update date
 * stays null unless Gson fills it during deserialization.
 */
package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The personal notes of one personal note type.
 */
public class PersonalNotesInfo {

    @SerializedName("UpdatedDateFormatted")
    private String _updatedDateFormatted;

    @SerializedName("PersonalNoteList")
    private List<String> _personalNoteList;

    @SerializedName("Type")
    private PersonalNoteType _type;

    public PersonalNotesInfo(PersonalNoteType personalNoteType, List<String> personalNotesList){
        _personalNoteList = personalNotesList;
        _type = personalNoteType;
    }

    public List<String> getNotes() {
        return _personalNoteList;
    }

    public String getUpdatedDateFormatted() {
        return _updatedDateFormatted;
    }

    /**
     * Replaces the list reference itself, so later changes to the passed list show through
     * getNotes.
     */
    public void setNotes(List<String> _personalNoteList) {
        this._personalNoteList = _personalNoteList;
    }
}
