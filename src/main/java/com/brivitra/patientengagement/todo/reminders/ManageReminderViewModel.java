package com.brivitra.patientengagement.todo.reminders;

import androidx.lifecycle.ViewModel;

public class ManageReminderViewModel extends ViewModel
{
    /*
    *   Set when reminder settings have been changed on this screen.
    */
    private boolean dirty = false;

    public void setDirty(boolean isDirty)
    {
        this.dirty = isDirty;
    }

    public boolean isDirty()
    {
        return this.dirty;
    }
}
