/*
 * Holds one to-do change as received from the web service, with its reasons and a list of raw
 * action records. buildActions must run after deserialization to turn those records into typed
 * change events, which getActionsOfType then filters. In a Parcel the events are split into task
 * events and message-sent events. Reading them back puts all task events before all message events
 * and drops entries of any other kind.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ToDoChange implements Parcelable {

    @SerializedName("ChangeID") private String _changeId;
    @SerializedName("ChangeDAT") private String _changeDAT;
    @SerializedName("ViewedByUser") private boolean _viewedByUser;
    @SerializedName("ChangeInstant") private Date _changeInstant;
    @SerializedName("ChangeReason") private List<String> _changeReason;
    /**
     * Raw action records as deserialized; they become typed events only through buildActions.
     */
    @SerializedName("ChangeActions") private List<ToDoChangeActionDummy> _dummyActions;
    /**
     * Stays null until buildActions or the Parcel constructor fills it; getActionsOfType then
     * finds nothing.
     */
    private List actions;

    public ToDoChange(){

    }

    public List<ChangeEvent> getActions(){
        return actions;
    }



    public ToDoChange(Parcel in){
        _changeId = in.readString();
        _changeDAT = in.readString();
        boolean[] bools = new boolean[1];
        in.readBooleanArray(bools);
        _viewedByUser = bools[0];
        // The instant travels as epoch milliseconds, so writeToParcel needs a non-null instant.
        _changeInstant = new Date(in.readLong());
        _changeReason = new ArrayList<String>();
        in.readStringList(_changeReason);
        List<TasksChangeEvent> tasks = new ArrayList<>();
        List<MessageSentChange> messages = new ArrayList<>();
        // Tasks are read before messages to mirror writeToParcel.
        in.readTypedList(tasks, TasksChangeEvent.CREATOR);
        in.readTypedList(messages, MessageSentChange.CREATOR);
        // A fresh list is always built here, so actions is non-null after reading even when both
        // lists are empty.
        this.actions = new ArrayList();
        actions.addAll(tasks);
        actions.addAll(messages);
    }

    public void setViewedByUser(boolean viewed) {
        _viewedByUser = viewed;
    }

    /**
     * Keeps only entries that are instances of type. Null entries never match, and a change whose
     * actions were never built gives an empty list.
     */
    public List getActionsOfType(Class type){
        List results = new ArrayList();
        for (int i = 0; actions != null && i < actions.size(); i++){
            if(type.isInstance(actions.get(i))){
                results.add((ChangeEvent)actions.get(i));
            }
        }
        return results;
    }

    public String getChangeDat() {
        return _changeDAT;
    }

    public String getChangeId() {
        return _changeId;
    }

    public Date getChangeInstant() {
        return _changeInstant;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Joins reasons with newlines, with no trailing newline. An empty or missing list gives an
     * empty string.
     */
    public String getReasonText() {
        StringBuilder builder = new StringBuilder();
        if (_changeReason == null) { return builder.toString(); }
        for (String reason : _changeReason){
            if(builder.length() > 0){
                builder.append("\n");
            }
            builder.append(reason);
        }
        return builder.toString();
    }

    public boolean isViewedByUser() {
        return _viewedByUser;
    }

    public void buildActions() {
        actions = new ArrayList();
        // Replaces any earlier actions and keeps one entry per raw record, including null for
        // unrecognized types. The raw list must be present.
        for (int i = 0; i < _dummyActions.size(); i++){
            actions.add(_dummyActions.get(i).toChangeAction());
        }
    }

    public static final Creator<ToDoChange> CREATOR = new Creator<ToDoChange>() {
        @Override
        public ToDoChange createFromParcel(Parcel in) {
            return new ToDoChange(in);
        }

        @Override
        public ToDoChange[] newArray(int size) {
            return new ToDoChange[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(_changeId);
        out.writeString(_changeDAT);
        boolean[] bools = new boolean[1];
        bools[0] = _viewedByUser;
        out.writeBooleanArray(bools);
        out.writeLong(_changeInstant.getTime());
        out.writeStringList(_changeReason);
        // Because this goes through the filter, a change without built actions writes two empty
        // lists.
        List tasks = getActionsOfType(TasksChangeEvent.class);
        List messages = getActionsOfType(MessageSentChange.class);
        out.writeTypedList(tasks);
        out.writeTypedList(messages);
    }
}
