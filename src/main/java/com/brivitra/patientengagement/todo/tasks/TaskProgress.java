/*
 * Holds three task counts for SummaryViewHolder and marks itself as the summary item among
 * Actionable entries.
 */
package com.brivitra.patientengagement.todo.tasks;

import com.brivitra.patientengagement.todo.models.Actionable;

/**
 * Simple wrapper containing progress data for display by a TaskViewHolder
 */
public class TaskProgress implements Actionable {
    @Override
    public boolean matches(Actionable actionable) {
        // Any two TaskProgress objects match, because the counts are never compared.
        return (actionable instanceof TaskProgress);
    }

    private int total;
    private int completed;
    private int remaining;

    /**
     * All counts stay zero, which SummaryViewHolder shows as the no-tasks layout.
     */
    public TaskProgress(){

    }

    /**
     * The counts are stored as given and are not checked against each other.
     */
    public TaskProgress(int totalTasks, int completedTasks, int remainingTasks){
        this.total = totalTasks;
        this.completed = completedTasks;
        this.remaining = remainingTasks;
    }

    public int getCompletedCount(){
        return completed;
    }

    public int getRemainingCount(){
        return remaining;
    }

    public int getTotalCount(){
        return total;
    }
}
