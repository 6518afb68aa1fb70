/*
 * Defines the content statuses with Gson wire codes "0" to "4", and maps a status back to its wire
 * code by reading its SerializedName annotation through reflection.
 */
package com.brivitra.patientengagement.education.enums;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;

/**
 * The possible statuses of Patient Education Content
 */
public enum EducationStatusEnum {
    @SerializedName("0")
    Unread,
    @SerializedName("1")
    Read,
    @SerializedName("2")
    Done,
    @SerializedName("3")
    Hidden,
    @SerializedName("4")
    Question;

    /**
     * A null status, or a constant whose field lookup fails, yields "0", the same code Unread
     * carries.
     */
    public static String getStatusCode(EducationStatusEnum state){
        if(state == null){
            return "0";
        }
        SerializedName annotation = null;
        try {
            Field field = EducationStatusEnum.class.getField(state.name());
            annotation = field.getAnnotation(SerializedName.class);
        } catch (NoSuchFieldException e) { }
        if(annotation != null){
            return annotation.value();
        }
        return "0";
    }
}
