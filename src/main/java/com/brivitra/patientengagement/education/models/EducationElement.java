package com.brivitra.patientengagement.education.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.enums.ElementType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An Element can be a title, topic, or a point. This is the base representation of
 *   the learning content.
 */
public class EducationElement {

    /** The unencrypted identifier of this element. */
    @NonNull
    @SerializedName("ElementId")
    private String elementId = "";

    /** The encrypted element ID. */
    @NonNull
    @SerializedName("EncryptedElementId")
    private String encryptedElementId = "";

    /** The name to display to the user */
    @NonNull
    @SerializedName("DisplayName")
    private String displayName = "";

    /**
     * An unique ID representing the path to this element
     */
    @Nullable
    @SerializedName("ElementKey")
    private String elementKey;

    /**
     * The list is kept in the order received. The last entry is taken as the current status.
     */
    @NonNull
    @SerializedName("StatusList")
    private List<EducationStatus> statusList = new ArrayList<>();

    /**
     * This stays null until the JSON supplies children or addChildEducationElement creates the
     * list.
     */
    @Nullable
    @SerializedName("ChildEducationElements")
    private List<EducationElement> childEducationElements;

    /**
     * Only consulted for Title elements, in isComplete and in getStatus when no status entries
     * exist.
     */
    @SerializedName("IsTitleComplete")
    private boolean isTitleComplete;

    /**
     * May return null. Callers must check before iterating.
     */
    public List<EducationElement> getChildEducationElements() {
        return childEducationElements;
    }

    public EducationElement() { }

    /**
     * Helper function to generate a topic.
     */
    public EducationElement(@NonNull String displayName){
        this.displayName = displayName;
    }

    /**
     * The child list is created lazily on first add, so hasChildren stays false until something is
     * added.
     */
    public void addChildEducationElement(EducationElement element){
        if(childEducationElements == null){
            childEducationElements = new ArrayList<>();
        }
        childEducationElements.add(element);
    }

    /** The user-friendly name of this Education element. */
    public String getDisplayName() {
        return displayName;
    }

    /** A unique identifier for this element. */
    public String getElementId() {
        return elementId;
    }

    /** The ^-delimited representation of this element's path. */
    public String getElementKey() {
        return elementKey;
    }

    /** Returns true if ALL of this element's children (at ANY level) are complete. */
    private boolean isComplete() {
        switch (this.getElementType()){
            case Title:
                return isTitleComplete;
            case Point:
                return this.getStatus() == EducationStatusEnum.Done;
            default:
                break;
        }

        // With no children the element's own status decides, so a Topic with no points is complete
        // only if marked Done.
        if(childEducationElements == null || childEducationElements.size() == 0){
            // a leaf with no explicit completeness status marked can be complete or not, but this passes it along.
           return this.getStatus() == EducationStatusEnum.Done;
        }

        for(EducationElement element : childEducationElements){
            if(!element.isComplete()){
                return false;
            }
        }
        return true;
    }

    /**
     * Counts only direct children, not grandchildren, which matches countPoints so the two give a
     * consistent ratio.
     */
    private int countCompletedPoints(){
        if(childEducationElements == null || childEducationElements.size() == 0){
            return 0;
        }

        int completedPoints = 0;
        for (EducationElement element : childEducationElements) {
            if(element.getElementType() == ElementType.Point && element.isComplete()){
                completedPoints++;
            }
        }
        return completedPoints;
    }


    private int countPoints(){
        if(childEducationElements == null || childEducationElements.size() == 0){
            return 0;
        }

        int points = 0;
        for (EducationElement element : childEducationElements) {
            if(element.getElementType() == ElementType.Point){
                    points++;
            }
        }
        return points;
    }

    /** Indicates what type of element this is */
    public ElementType getElementType(){
        return ElementType.fromElement(this);
    }

    /** The most recent status that has been applied to this element. */
    public EducationStatusEnum getStatus(){
        // No known status for this element, since we haven't fetched it, or it doesn't have one.
        if(statusList.size() == 0){
            if(getElementType() == ElementType.Title && isTitleComplete){
                return EducationStatusEnum.Done;
            }
            return EducationStatusEnum.Unread;
        }

        // Relies on the server sending statuses oldest first. A null status in the last entry
        // comes back as null.
        return statusList.get(statusList.size() - 1).getStatus();
    }

    /** A historical list of all statuses this element has received. */
    public List<EducationStatus> getStatusList() {
        return statusList;
    }

    /** Returns true if this element has any children. */
    public boolean hasChildren(){
        return childEducationElements != null && childEducationElements.size() > 0;
    }

    /** Returns the fraction of this element's direct child points that are complete.
     *
     * @return A number on the interval [0,1]. If this element has no child points, 0 is returned, which is
     *      indistinguishable from having no completed points. Further checks are required to differentiate these cases.
     */
    public float getProgress(){

        int points = countPoints();

        if(points == 0){
            return 0;
        }

        int completedPoints = countCompletedPoints();
        // Float division, for example 2 of 3 points complete gives about 0.667.
        return (float)completedPoints / (float)points;
    }
}
