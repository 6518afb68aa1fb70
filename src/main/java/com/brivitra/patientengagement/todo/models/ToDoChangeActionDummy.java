/*
 * Flat record for one change action as deserialized, with the fields of every action kind side by
 * side. toChangeAction picks the typed event from the numeric type.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ToDoChangeActionDummy {
    @SerializedName("ChangeActionType") private int _changeActionType;

    //AddedTasks
    @SerializedName("TasksAdded") private List<Task> _tasksAdded;

    //MessageSent
    @SerializedName("SingleRecipientInfoAvailable") private boolean _singleRecipientInfoAvailable;
    @SerializedName("ProviderContacted") private EscalationProvider _provider;

    public ChangeEvent toChangeAction(){
        // Task-added events take only the task list, and message-sent events take only the
        // recipient flag and the provider. Any other type gives null.
        ChangeEvent.ChangeType type = ChangeEvent.ChangeType.fromInt(_changeActionType);
        switch (type){
            case TASKS_ADDED_CHANGE:
                return new TasksChangeEvent(type, _tasksAdded);
            case MESSAGE_SENT_CHANGE:
                return new MessageSentChange(type, _singleRecipientInfoAvailable, _provider);
            default:
                return null;
        }
    }

}
