package com.brivitra.patientengagement.education.enums;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.education.models.EducationElement;

/**
 * Indicates which kind of element this is. Title is the top-level element, which contain topics.
 * Topics contain one or more points.
 */
public enum ElementType {
    Title,
    Topic,
    Point,
    Unknown;

    @NonNull
    public static ElementType fromElement(@NonNull EducationElement element) {
        int keyCount;

        // A null key gives a count of zero, so a keyless element is treated as a Title. Unknown is
        // never returned here.
        String elementKey = element.getElementKey();
        if(elementKey != null){
            // split takes a regex, so the caret must be escaped. Trailing empty segments are
            // dropped, so "a^b^" counts as 2 parts, a Topic.
            String pattern = "\\^";
            keyCount = elementKey.split(pattern).length;
        }
        else{
            keyCount = 0;
        }

        // ElementKeys will be a ^-delimited string. If there are two delimiters, this is a point.
        // If there is one delimiter, this is a topic. And if there are no delimiters, it's a title.
        if(keyCount > 2){
            return Point;
        }

        if(keyCount > 1){
            return Topic;
        }

        return Title;
    }
}
