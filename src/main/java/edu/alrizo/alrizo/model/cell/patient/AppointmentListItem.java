package edu.alrizo.alrizo.model.cell.patient;

import edu.alrizo.library.model.patient.Appointment;

/**
 * One row of the appointment detail list: the appointment itself, a line of text with an icon, an
 * action row (map, patient appointment guide, education link), a row of buttons, a divider, a
 * section header, the special instructions or the e-check-in state.
 */
public class AppointmentListItem
{
    public enum Type
    {
        DETAIL, DISPlAY, ACTION_ITEM, BUTTONS, DIVIDER, SPECIAL_INSTRUCTIONS, HEADER,
        ECHECKIN_NOT_YET_AVAILABLE, ECHECKIN_COMPLETED, ECHECKIN_NOT_STARTED, ECHECKIN_IN_PROGRESS
    }

    public enum Action
    {
        MAPS, PAG, LINKS
    }

    public enum ButtonType
    {
        CALENDAR, CANCEL_RESCHEDULE
    }

    /**
     * A button of a BUTTONS row
     */
    public static class Button
    {
        private final String title;
        private final ButtonType buttonType;

        public Button(String title, ButtonType buttonType)
        {
            this.title = title;
            this.buttonType = buttonType;
        }

        public String getTitle()
        {
            return title;
        }

        public ButtonType getButtonType()
        {
            return buttonType;
        }
    }

    private final Type type;
    private Appointment appointment;
    private String title;
    private int iconResourceId;
    private String link;
    private Action action;
    private Button[] buttons;
    /**
     * The section the row belongs to: 0 for the overview, 1 for the other helpful information
     */
    private int section;

    public AppointmentListItem(Type type)
    {
        this.type = type;
    }

    public AppointmentListItem(Type type, Appointment appointment)
    {
        this.type = type;
        this.appointment = appointment;
    }

    public AppointmentListItem(Type type, String title)
    {
        this.type = type;
        this.title = title;
    }

    public AppointmentListItem(Type type, String title, int iconResourceId)
    {
        this(type, title);
        this.iconResourceId = iconResourceId;
    }

    public AppointmentListItem(Type type, String title, int iconResourceId, Action action)
    {
        this(type, title, iconResourceId);
        this.action = action;
    }

    public AppointmentListItem(Type type, String title, int iconResourceId, Action action, int section)
    {
        this(type, title, iconResourceId, action);
        this.section = section;
    }

    public AppointmentListItem(Type type, String title, int iconResourceId, String link, Action action, int section)
    {
        this(type, title, iconResourceId, action, section);
        this.link = link;
    }

    public AppointmentListItem(Type type, Button... buttons)
    {
        this.type = type;
        this.buttons = buttons;
    }

    public Type getType()
    {
        return type;
    }

    public Appointment getAppointment()
    {
        return appointment;
    }

    public String getTitle()
    {
        return title;
    }

    public int getIconResourceId()
    {
        return iconResourceId;
    }

    public String getLink()
    {
        return link;
    }

    public Action getAction()
    {
        return action;
    }

    public Button[] getButtons()
    {
        return buttons;
    }

    public int getSection()
    {
        return section;
    }
}
