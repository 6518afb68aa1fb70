/*
 * A task-change event tagged with a ChangeType; subclasses add the payload. ChangeType maps each
 * kind to a fixed integer, so the kind can be written as an int and read back.
 */
package com.brivitra.patientengagement.todo.models;

public abstract class ChangeEvent {
    protected ChangeType changeType;

    public ChangeEvent() {}

    public ChangeEvent(ChangeType changeType){
        this.changeType = changeType;
    }

    public enum ChangeType {
        Unknown(0),
        TASKS_ADDED_CHANGE(1),
        MESSAGE_SENT_CHANGE(2);

        private final int value;
        ChangeType(final int newValue){
            this.value = newValue;
        }

        /**
         * Scans every constant and returns the first whose value equals enumVal; any unmatched
         * number falls back to Unknown, e.g. 2 gives MESSAGE_SENT_CHANGE and 7 gives Unknown.
         */
        public static ChangeType fromInt(int enumVal){
            for(ChangeType val : ChangeType.values()){
                if(val.getValue() == enumVal){
                    return val;
                }
            }
            return Unknown;
        }

        public int getValue(){
            return this.value;
        }
    }
}
