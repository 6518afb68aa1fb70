package com.brivitra.patientengagement.education.models;

import android.content.Context;

import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.enums.ElementType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The full list of elements returned by the get book web service call. */
public class EducationElementList  {

    @SerializedName("ChildEducationElements")
    private List<EducationElement> _childEducationElements;

    private List topics;
    private List<EducationElement> points;

    // This EducationElementList is the root of the tree. Following the root are topics and points.

    // Helper function that flattens tree of topic-->points into points (which represent the user's want to "consume"
    // this information).
    public List<EducationElement> getPoints(){
        if(points == null){
            points =  new ArrayList();
            if(getChildEducationElements() == null) return points;

            List<EducationElement> pointsWithoutTopics = new ArrayList<>();
            // Points nested under topics are added first and loose top-level points are appended
            // after, so output order is not tree order.
            for(EducationElement element : (List<EducationElement>) getChildEducationElements()){
                switch (element.getElementType()){
                    case Point:
                        pointsWithoutTopics.add(element);
                        break;
                    case Topic:
                        List topicElements = element.getChildEducationElements();
                        // The continue moves on to the next top-level element, which is equivalent
                        // to a break here.
                        if(topicElements == null) continue;

                        // Only one level deep: points under a topic's children are collected, but
                        // deeper nesting is ignored.
                        for(Object topicElement : topicElements) {
                            EducationElement el = (EducationElement)topicElement;
                            if(el.getElementType() == ElementType.Point) {
                                points.add(el);
                            }
                        }
                        break;
                    case Unknown: // titles and unknown elements are skipped
                    default:
                        continue;
                }
            }

            points.addAll(pointsWithoutTopics);
        }
        return points;
    }

    // Helper function that flattens tree of topic-->points into topic-->multiple points. The latter is a more accurate
    // representation of which point supports which topic.
    public List getTopics(Context context){
        if(topics == null){
            topics = new ArrayList();
            // With a null Context the grouping topic's name stays an empty string.
            String otherTopicName = "";
            if(context != null)  {
                otherTopicName = context.getString(R.string.wp_education_chapter_section_header_other_topics);
            }

            // Collects loose top-level points into a synthetic keyless topic that is appended
            // last, and only if it got any points.
            EducationElement otherTopic = new EducationElement(otherTopicName);
            if(getChildEducationElements() == null) return topics;

            for(EducationElement element : (List<EducationElement>) getChildEducationElements()){
                switch (element.getElementType()){
                    case Point:
                        otherTopic.addChildEducationElement(element);
                        break;
                    case Topic:
                        // Topics with no children are dropped from the list.
                        if(element.hasChildren()){
                            topics.add(element);
                        }
                        break;
                    case Unknown: // titles and unknown elements are skipped
                    default:
                        continue;
                }
            }
            if(otherTopic.hasChildren()){
                topics.add(otherTopic);
            }
        }
        return topics;
    }

    public List<EducationElement> getChildEducationElements(){
        return _childEducationElements;
    }

    /**
     * True if any flattened point has a status other than Unread. This builds and caches the
     * points list as a side effect.
     */
    public boolean hasProgress(){
        List points = getPoints();
        for(Object point : points){
            EducationElement el = (EducationElement)point;
            if(el.getStatus() != EducationStatusEnum.Unread){
                return true;
            }
        }
        return false;
    }
}
