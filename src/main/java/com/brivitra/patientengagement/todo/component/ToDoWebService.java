/*
 * Declares the to-do service requests as factory methods. Each takes the patient context and
 * returns an IWebService that the caller runs. The paged methods take a start index and a page
 * size. The untyped List parameters carry identifiers of changes or task instances.
 */
package com.brivitra.patientengagement.todo.component;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.todo.models.NotificationSetting;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;

import java.util.List;

public interface ToDoWebService {
    IWebService getToDoList(PatientContext patientContext);

    /**
     * Paged form of getToDoList, fetching pageSize tasks from startIndex onward.
     */
    IWebService getToDoListPage(PatientContext patientContext, int startIndex, int pageSize);

    IWebService getToDoListByType(PatientContext patientContext, int taskTypeId, String status);

    IWebService addPatientCreatedTask(PatientContext patientContext, PatientCreatedTask taskToAdd);

    IWebService getToDoTask(PatientContext patientContext, String instanceId);

    IWebService getToDoTaskDetails(PatientContext patientContext, String taskStatus, String taskId);

    /**
     * Paged history for one task, chosen by its status and identifier.
     */
    IWebService getToDoTaskHistory(PatientContext patientContext, String taskStatus, String taskId, int startIndex, int pageSize);

    IWebService updateToDoTask(PatientContext patientContext, String taskStatus, String taskId, boolean useScheduledDate);

    /**
     * Takes a list of change identifiers, as markToDoChangesRead does.
     */
    IWebService submitToDoChanges(PatientContext patientContext, List changeIds);

    IWebService setToDoNotifications(PatientContext patientContext, boolean isAuthorized);

    IWebService updateNotificationSettings(PatientContext patientContext, boolean reminderEnabled, boolean dailySummaryEnabled, String dailySummaryTime, NotificationSetting setting);

    IWebService getNotificationSettings(PatientContext patientContext);

    IWebService updatePatientCreatedTask(PatientContext patientContext, PatientCreatedTask taskToUpdate);

    /**
     * Dismisses tasks in bulk by their instance identifiers.
     */
    IWebService dismissToDoTasks(PatientContext patientContext, List instanceIds);

    IWebService getToDoChanges(PatientContext patientContext);
    IWebService markToDoChangesRead(PatientContext patientContext, List changeIds);

    IWebService getCompletedToDoTasks(PatientContext patientContext);

    IWebService getPatientCreatedTasks(PatientContext patientContext);
}
