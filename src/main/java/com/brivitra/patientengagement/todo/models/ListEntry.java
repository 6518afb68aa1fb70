package com.brivitra.patientengagement.todo.models;

import android.content.Context;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.tasks.DateHeader;
import com.brivitra.patientengagement.todo.tasks.LinkTask;
import com.brivitra.patientengagement.todo.tasks.SectionHeader;
import com.brivitra.patientengagement.todo.tasks.TaskProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The patient's To Do list: every appointment, health advisory and task instance, each listed
 * under its day. The list is split by day into overdue items (earlier days, not yet completed or
 * skipped), today's items and future items (later days).
 * <p>
 * Adapters read rows through five filter flags:
 * <ul>
 * <li>includeOverdue selects the today view: today's items, a day-complete row when none of them
 * is pending, and the link rows added with {@link #addDateFilter}.</li>
 * <li>Otherwise the rows are grouped under a {@link DateHeader} per day: includeIncomplete lists
 * the overdue items, includeFuture the future items, and both includeIncomplete and includeSkipped
 * list every day.</li>
 * <li>Completed items are shown only with includeCompleted and skipped items only with
 * includeSkipped.</li>
 * </ul>
 * The rows of each filter are built on first use and kept until {@link #invalidate()}.
 */
public class ListEntry {

    /**
     * One item of the list with the day it is listed under.
     */
    public static class BaseListItem {
        private Actionable item;
        private final Date date;
        private boolean hidden;

        BaseListItem(Actionable item, Date date) {
            this.item = item;
            this.date = date;
        }

        public Actionable getActionable() {
            return item;
        }

        public Actionable getItem() {
            return item;
        }

        public Date getDate() {
            return date;
        }

        /**
         * Hidden items are kept in the list but are not offered for the reminder schedule.
         */
        public boolean isHidden() {
            return hidden;
        }
    }

    /**
     * A link row of the today view that leads to the overdue or the future items.
     */
    public static class DateFilter {
        private final LinkTask.LinkType linkType;

        public DateFilter(LinkTask.LinkType linkType) {
            this.linkType = linkType;
        }

        public LinkTask.LinkType getLinkType() {
            return linkType;
        }
    }

    private final List<BaseListItem> items = new ArrayList<>();
    private final List<DateFilter> filters = new ArrayList<>();
    private final TreeMap<Date, SectionHeader> sectionHeaders = new TreeMap<>();
    private final Hashtable<String, Task> taskMap = new Hashtable<>();
    private final Map<String, List<Actionable>> rowCache = new HashMap<>();
    private PatientContext patientContext;
    private TimeZoneSetting timeZoneSetting;
    private boolean todayView;
    private boolean ready;

    /**
     * Fills the list from a To Do reply; the list is then shown as the patient's today view.
     */
    public void populate(PatientContext patientContext, List<Appointment> appointments, List<HealthAdvisory> healthAdvisories,
                         List extraItems, List<Task> tasks, List<TaskInstance> taskInstances, List<FutureTask> futureTasks,
                         TimeZoneSetting timeZoneSetting) {
        loadItems(patientContext, appointments, healthAdvisories, extraItems, tasks, taskInstances, futureTasks, timeZoneSetting);
        todayView = true;
    }

    /**
     * Replaces the items of the list; any list argument may be null.
     */
    public void loadItems(PatientContext patientContext, List<Appointment> appointments, List<HealthAdvisory> healthAdvisories,
                          List extraItems, List<Task> tasks, List<TaskInstance> taskInstances, List<FutureTask> futureTasks,
                          TimeZoneSetting timeZoneSetting) {
        this.patientContext = patientContext;
        this.timeZoneSetting = timeZoneSetting;
        items.clear();
        taskMap.clear();
        if (appointments != null) {
            for (Appointment appointment : appointments) {
                add(appointment);
            }
        }
        if (healthAdvisories != null) {
            for (HealthAdvisory advisory : healthAdvisories) {
                add(advisory);
            }
        }
        if (extraItems != null) {
            for (Object extra : extraItems) {
                if (extra instanceof Actionable) {
                    add((Actionable) extra);
                }
            }
        }
        if (tasks != null) {
            for (Task task : tasks) {
                taskMap.put(task.getTaskId(), task);
                List<TaskInstance> instances = task.getTaskInstances();
                if (instances != null) {
                    for (TaskInstance instance : instances) {
                        // The reply lists each instance inside its task: the instance takes the
                        // task's details (type, title, medication, ...).
                        instance.setTaskDetails(task.getTaskDetails());
                        add(instance);
                    }
                }
            }
        }
        if (taskInstances != null) {
            for (TaskInstance instance : taskInstances) {
                add(instance);
            }
        }
        if (futureTasks != null) {
            for (FutureTask futureTask : futureTasks) {
                add(futureTask);
            }
        }
        sortItems();
        ready = true;
        invalidate();
    }

    /**
     * Gives every task instance the patient context again and rebuilds the rows.
     */
    public void updateItems(Context context, PatientContext patientContext) {
        this.patientContext = patientContext;
        for (BaseListItem item : items) {
            if (item.item instanceof TaskInstance) {
                ((TaskInstance) item.item).setPatientContext(patientContext);
            }
        }
        ready = true;
        invalidate();
    }

    private void add(Actionable actionable) {
        if (actionable instanceof TaskInstance) {
            TaskInstance instance = (TaskInstance) actionable;
            instance.setPatientContext(patientContext);
            if (timeZoneSetting != null) {
                instance.setTimeZoneSetting(timeZoneSetting);
            }
        }
        Date date = dateOf(actionable);
        items.add(new BaseListItem(actionable, date == null ? new Date() : date));
    }

    private void sortItems() {
        Collections.sort(items, (a, b) -> a.date.compareTo(b.date));
    }

    private static Date dateOf(Actionable actionable) {
        if (actionable instanceof TaskInstance) {
            return ((TaskInstance) actionable).getDueTime();
        } else if (actionable instanceof TaskGroup) {
            return ((TaskGroup) actionable).getDate();
        } else if (actionable instanceof Appointment) {
            return ((Appointment) actionable).getDate();
        } else if (actionable instanceof HealthAdvisory) {
            return ((HealthAdvisory) actionable).getDueDate();
        } else if (actionable instanceof FutureItem) {
            return ((FutureItem) actionable).getDueDate();
        }
        return null;
    }

    private static boolean isCompleted(Actionable actionable) {
        if (actionable instanceof TaskInstance) {
            return ((TaskInstance) actionable).getStatus() == Task.TaskStatus.COMPLETED;
        } else if (actionable instanceof TaskGroup) {
            return ((TaskGroup) actionable).getStatus() == Task.TaskStatus.COMPLETED;
        } else if (actionable instanceof Appointment) {
            return ((Appointment) actionable).getStatus() == Appointment.CheckInStatus.COMPLETED;
        } else if (actionable instanceof HealthAdvisory) {
            HealthAdvisory.HealthAdvisoryStatus status = ((HealthAdvisory) actionable).getStatus();
            return status == HealthAdvisory.HealthAdvisoryStatus.COMPLETED || status == HealthAdvisory.HealthAdvisoryStatus.ADDRESSED;
        }
        return false;
    }

    private static boolean isSkipped(Actionable actionable) {
        if (actionable instanceof TaskInstance) {
            return ((TaskInstance) actionable).getStatus() == Task.TaskStatus.SKIPPED;
        } else if (actionable instanceof TaskGroup) {
            return ((TaskGroup) actionable).getStatus() == Task.TaskStatus.SKIPPED;
        }
        return false;
    }

    private static boolean isResolved(Actionable actionable) {
        return isCompleted(actionable) || isSkipped(actionable);
    }

    private static Date today() {
        return DateUtil.getBeginningOfDay(new Date());
    }

    private static boolean isBeforeToday(BaseListItem item) {
        return DateUtil.getBeginningOfDay(item.date).before(today());
    }

    private static boolean isAfterToday(BaseListItem item) {
        return DateUtil.getBeginningOfDay(item.date).after(today());
    }

    private static boolean isOverdue(BaseListItem item) {
        return isBeforeToday(item) && !isResolved(item.item);
    }

    private static boolean isToday(BaseListItem item) {
        return !isBeforeToday(item) && !isAfterToday(item);
    }

    private static boolean passesStatus(Actionable actionable, boolean includeCompleted, boolean includeSkipped) {
        if (isCompleted(actionable)) {
            return includeCompleted;
        }
        if (isSkipped(actionable)) {
            return includeSkipped;
        }
        return true;
    }

    private List<Actionable> getRows(boolean includeCompleted, boolean includeSkipped, boolean includeIncomplete,
                                     boolean includeFuture, boolean includeOverdue) {
        String key = "" + includeCompleted + includeSkipped + includeIncomplete + includeFuture + includeOverdue;
        List<Actionable> rows = rowCache.get(key);
        if (rows == null) {
            rows = includeOverdue ? buildTodayRows(includeCompleted, includeSkipped)
                    : buildDayRows(includeCompleted, includeSkipped, includeIncomplete, includeFuture);
            rowCache.put(key, rows);
        }
        return rows;
    }

    private List<Actionable> buildTodayRows(boolean includeCompleted, boolean includeSkipped) {
        List<Actionable> rows = new ArrayList<>();
        int total = 0;
        int completed = 0;
        for (BaseListItem item : items) {
            if (isToday(item)) {
                total++;
                if (isResolved(item.item)) {
                    completed++;
                }
            }
        }
        if (total > 0 && completed == total) {
            rows.add(new TaskProgress(total, completed, 0));
        }
        for (BaseListItem item : items) {
            if (isToday(item) && passesStatus(item.item, includeCompleted, includeSkipped)) {
                rows.add(item.item);
            }
        }
        for (DateFilter filter : filters) {
            rows.add(new LinkTask(filter.getLinkType()));
        }
        return rows;
    }

    private List<Actionable> buildDayRows(boolean includeCompleted, boolean includeSkipped, boolean includeIncomplete,
                                          boolean includeFuture) {
        boolean allDays = includeIncomplete && includeSkipped;
        TreeMap<Date, List<Actionable>> days = new TreeMap<>();
        for (BaseListItem item : items) {
            boolean inRange = allDays
                    || (includeIncomplete && isOverdue(item))
                    || (!includeIncomplete && includeFuture && isAfterToday(item));
            if (inRange && passesStatus(item.item, includeCompleted, includeSkipped)) {
                Date day = DateUtil.getBeginningOfDay(item.date);
                List<Actionable> dayItems = days.get(day);
                if (dayItems == null) {
                    dayItems = new ArrayList<>();
                    days.put(day, dayItems);
                }
                dayItems.add(item.item);
            }
        }
        List<Actionable> rows = new ArrayList<>();
        for (Map.Entry<Date, List<Actionable>> day : days.entrySet()) {
            rows.add(DateHeader.create(day.getKey()));
            rows.addAll(day.getValue());
            SectionHeader footer = sectionHeaders.get(day.getKey());
            if (footer != null) {
                rows.add(footer);
            }
        }
        return rows;
    }

    /**
     * Drops the rows built for each filter; they are built again on the next read.
     */
    public void invalidate() {
        rowCache.clear();
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * @return true for the patient's own list, filled by {@link #populate}.
     */
    public boolean isTodayView() {
        return todayView;
    }

    public List<BaseListItem> getItems() {
        return items;
    }

    /**
     * @return the patient's tasks by task id.
     */
    public Hashtable getTaskMap() {
        return taskMap;
    }

    public int getItemCount(boolean includeCompleted, boolean includeSkipped, boolean includeIncomplete,
                            boolean includeFuture, boolean includeOverdue) {
        return getRows(includeCompleted, includeSkipped, includeIncomplete, includeFuture, includeOverdue).size();
    }

    /**
     * @return the row at the position, or null when the position is outside the rows.
     */
    public Actionable getItem(boolean includeCompleted, boolean includeSkipped, boolean includeIncomplete,
                              boolean includeFuture, boolean includeOverdue, int position) {
        List<Actionable> rows = getRows(includeCompleted, includeSkipped, includeIncomplete, includeFuture, includeOverdue);
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    /**
     * @return the position of the first row of the same kind as the probe (the day-complete row
     * for a {@link TaskProgress}), or of the row itself; -1 when there is none.
     */
    public int indexOf(boolean includeCompleted, boolean includeSkipped, boolean includeIncomplete,
                       boolean includeFuture, boolean includeOverdue, Actionable probe) {
        List<Actionable> rows = getRows(includeCompleted, includeSkipped, includeIncomplete, includeFuture, includeOverdue);
        for (int i = 0; i < rows.size(); i++) {
            Actionable row = rows.get(i);
            if (row == probe || (probe instanceof TaskProgress && row instanceof TaskProgress) || probe.matches(row)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the day the item is listed under, or null when it is not a row of the filter.
     */
    public Date getDateForItem(boolean includeCompleted, boolean includeSkipped, boolean includeIncomplete,
                               boolean includeFuture, boolean includeOverdue, Actionable item) {
        for (BaseListItem listItem : items) {
            if (listItem.item == item) {
                return DateUtil.getBeginningOfDay(listItem.date);
            }
        }
        return null;
    }

    /**
     * @return the position of the day's header row, or -1 when the day has no header in the rows.
     */
    public int getDateHeaderIndex(boolean includeCompleted, boolean includeSkipped, boolean includeIncomplete,
                                  boolean includeFuture, boolean includeOverdue, Date day) {
        if (day == null) {
            return -1;
        }
        List<Actionable> rows = getRows(includeCompleted, includeSkipped, includeIncomplete, includeFuture, includeOverdue);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof DateHeader && day.equals(((DateHeader) rows.get(i)).getDate())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets a task instance's status and rebuilds the rows.
     *
     * @return true when the item leaves the rows that hide completed items.
     */
    public boolean setItemStatus(Actionable item, boolean includeCompleted, Task.TaskStatus status) {
        if (!(item instanceof TaskInstance)) {
            return false;
        }
        ((TaskInstance) item).setStatus(status);
        invalidate();
        return !includeCompleted && (status == Task.TaskStatus.COMPLETED || status == Task.TaskStatus.SKIPPED);
    }

    /**
     * Puts the instance in place of the list's instance that matches it.
     */
    public void updateTaskInstance(TaskInstance instance) {
        for (BaseListItem item : items) {
            if (item.item instanceof TaskInstance && instance.matches(item.item)) {
                item.item = instance;
            }
        }
        invalidate();
    }

    /**
     * Copies a medication bucket returned from its own screen into the list's matching bucket.
     */
    public void updateMedication(MedicationItem medication) {
        for (BaseListItem item : items) {
            if (item.item instanceof MedicationItem && medication.matches(item.item)) {
                ((MedicationItem) item.item).copyFrom(medication);
            }
        }
        invalidate();
    }

    /**
     * Replaces a placeholder for later items by the items it stands for.
     *
     * @return the number of rows that now stand in its place, or -1 when it is not in the list.
     */
    public int expandFutureItem(FutureItem futureItem) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).item == futureItem) {
                items.remove(i);
                invalidate();
                return 0;
            }
        }
        return -1;
    }

    /**
     * Adds a link row to the today view.
     */
    public void addDateFilter(Date date, DateFilter filter) {
        filters.add(filter);
        invalidate();
    }

    /**
     * Adds a row shown after the items of the header's day.
     */
    public void addSectionHeader(Date date, SectionHeader header) {
        sectionHeaders.put(DateUtil.getBeginningOfDay(date), header);
        invalidate();
    }

    public int getOverdueCount() {
        int count = 0;
        for (BaseListItem item : items) {
            if (isOverdue(item)) {
                count++;
            }
        }
        return count;
    }

    public int getFutureCount() {
        int count = 0;
        for (BaseListItem item : items) {
            if (isAfterToday(item)) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return the number of items due today or earlier that are neither completed nor skipped.
     */
    public int getPendingCount() {
        int count = 0;
        for (BaseListItem item : items) {
            if (!isAfterToday(item) && !isResolved(item.item)) {
                count++;
            }
        }
        return count;
    }

    public int getTotalCount() {
        return items.size();
    }

    /**
     * @return the number of today's items.
     */
    public int getVisibleCount() {
        int count = 0;
        for (BaseListItem item : items) {
            if (isToday(item)) {
                count++;
            }
        }
        return count;
    }

    public boolean hasIncomplete() {
        return getPendingCount() > 0;
    }

    /**
     * @return the share of today's items that are completed or skipped, from 0 to 100.
     */
    public float getProgressPercent() {
        int total = 0;
        int resolved = 0;
        for (BaseListItem item : items) {
            if (isToday(item)) {
                total++;
                if (isResolved(item.item)) {
                    resolved++;
                }
            }
        }
        return total == 0 ? 0 : resolved * 100f / total;
    }

    /**
     * @return true when the patient asked to be told that the device's time zone differs from the
     * one the reminders use.
     */
    public boolean needsTimeZoneCheck() {
        return timeZoneSetting != null && timeZoneSetting.isAlertWhenTimeZoneDiffers();
    }
}
