package com.brivitra.patientengagement.todo.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a collection of tasks
 */

public class TaskInstanceList {
   /**
    * Starts empty. setTasks replaces the reference, and every element is cast to Task when read.
    */
   private List tasks = new ArrayList();

    public void setTasks(List tasks) {
        this.tasks = tasks;
    }

    /**
     * Returns a list of tasks that are Questionnaires
     */
    public List getQuestionnaireTasks(){
        // Only questionnaire tasks with a non-null series are returned. This lets getTasksByType
        // read the series without a null check.
        List results = new ArrayList();
        for (Task task : (List<Task>)tasks){
            if(task.getTaskType() == Task.TaskType.QUESTIONNAIRE && task.getTaskDetails().getQuestionnaireSeries() != null){
                results.add(task);
            }
        }
        return results;
    }

    /**
     * Returns a list of tasks that match the given QuestionnaireType
     */
    public List getTasksByType(QuestionnaireSeries.QuestionnaireType type){
        // Builds a new list on every call. countTasksOfType and hasTasksOfType rerun the full
        // filter each time.
        List results = new ArrayList();
        for (Task task : (List<Task>)getQuestionnaireTasks()){
            if (task.getTaskDetails().getQuestionnaireSeries().getQuestionnaireType() == type){
                results.add(task);
            }
        }
        return results;
    }

    /**
     * Returns whether there are any tasks of the given QuestionnaireType
     */
    public boolean hasTasksOfType(QuestionnaireSeries.QuestionnaireType type){
        return countTasksOfType(type) > 0;
    }

    /**
     * Returns the number of tasks of the given QuestionnaireType
     */
    public int countTasksOfType(QuestionnaireSeries.QuestionnaireType type){
        return getTasksByType(type).size();
    }
}
