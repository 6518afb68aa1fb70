package edu.alrizo.library.model.cell;

/**
 * Kinds of cells that list screens can show; BaseCell parcels a value by writeValue, so renaming
 * or removing a constant can break restoring cells that were already parcelled.
 */
public enum CellType {

    ACTION_ITEM,

    ALLERGY,

    APPOINTMENT,

    APPOINTMENT_CHANGE_CANCEL_NUMBER,

    APPOINTMENT_CONTACT,

    APPOINTMENT_TYPE,

    /**
     * The cell that is shown as a section that contains a button.
     */
     BUTTON,

    CHECK_IN,

    COACH_CHAT,

    /**
     * Cell for coach chat message
     */
    COACH_CHAT_MESSAGE,

    /**
     * The cell that is shown as a comment.
     */
    COMMENT,

    CONNECT_PATIENT_ACCOUNT,

    CONNECTED_ACCOUNT,

    CONTACT,

    CONTACT_CARE_TEAM,

    /**
     * The cell that is shown as a doc.
     */
    DOCUMENT,

    /**
     * The cell that is shown as a display view.
     */
    DISPLAY_VIEW,

    /**
     * The cell that is shown with two string values.
     */
    DOUBLE_STRING,

    /**
     * Placeholder cell with no content.
     */
    EMPTY,

    EXAM_INFO,

    EXPERIMENT,

    /**
     * The cell that is shown as a end of questionnaire with multiple answer question
     */
    EXPERIMENT_END_MULTIPLE_ANSWER_QUESTION,

    /**
     * The cell that is shown as a experiment end with two answer question
     */
    EXPERIMENT_END_TWO_ANSWER_QUESTION,

    /**
     * The cell that is shown as an experiment view.
     */
    EXPERIMENT_VIEW,

    EXPERIMENT_WITH_IQ,

    FAST_PASS_OFFER,

    /**
     * The cell representing the favorites preview page.
     */
    FAVORITES_PAGE,

    FAQ,

    FOOTER,

    /**
     * Footer variant without content, distinct from FOOTER.
     */
    FOOTER_EMPTY,

    /**
     * Spacer cell used only to separate other cells.
     */
    GREY_SPACER,

    /**
     * The cell that is shown as at the top of a section.
     */
    HEADER,

    /**
     * The cell that is shown as a health issue.
     */
    HEALTH_ISSUE,

    /**
     * The cell that is shown as an immunization.
     */
    IMMUNIZATION,

    /**
     * The cell that is used when the user is shown an informational message.
     */
    INFO,

    ITEM,

    /**
     * The cell that is shown as an important notice.
     */
    IMPORTANT,

    /**
     * Cell that stands for more items still to be loaded while the list scrolls.
     */
    LAZY_LOADING,

    /**
     * The letter cell.
     */
    LETTER,

    /**
     * Cell shown while content is still being fetched.
     */
    LOADING,

    LOCATION,

    MEDICAL_CONDITION,

    MEDICATION,

    MESSAGE,

    /**
     * The cell that is shown as a message attachment.
     */
    MESSAGE_ATTACHMENT,

    /**
     * The cell that is shown as a message attachments title.
     */
    MESSAGE_ATTACHMENTS,

    /**
     * The cell that is shown as a message contact item.
     */
    MESSAGE_CONTACT,

    MESSAGE_RECIPIENT,

    /**
     * The cell that is shown as a message sender item.
     */
    MESSAGE_SENDER,

    /**
     * The cell that is shown as a message subject item.
     */
    MESSAGE_SUBJECT,

    NOTES,

    NOTIFICATION,

    /**
     * The cell that is shown as a privacy policy card.
     */
    PRIVACY,

    /**
     * Cell shown when no disclosure is available to display.
     */
    NO_DISCLOSURE,

    /**
     * The cell that is shown when the user is not logged in.
     */
    NOT_LOGGED_IN,

    /**
     * The cell that is shown as appointment orders summary.
     */
    ORDERS_SUMMARY,

    PATIENT,

    PATIENT_HOME_ACTIONS,

    /**
     * The cell that is shown as a question.
     */
    QUESTIONNAIRE,

    REASON,

    /**
     * The cell that is shown as a refill prescription prompt.
     */
    REFILL_PRESCRIPTION,

    /**
     * The cell that is shown as a result summary.
     */
    RESULT_SUMMARY,

    /**
     * The cell that is shown as a result summary chart.
     */
    RESULT_SUMMARY_CHART,

    /**
     * The cell that is shown as a section header.
     */
    RESULT_SUMMARY_VALUES_HEADER,

    RESULT_VALUES,

    /**
     * The cell that is shown as a section header.
     */
    REQUEST_AUTHENTICATION_HEADER,

    /**
     * The cell that is shown as the User ended their session
     */
    SESSION_ENDED_BY_USER,

    /**
     *   The cell that is shown as the User session expired
     */
    SESSION_EXPIRED,

    SITE,

    /**
     * The cell that is shown as the shown as a system string.
     */
    SYSTEM,

    /**
     * A Search Action Item
     */
    SEARCH_ACTION_ITEM,

    /**
     * A Search Header
     */
    SEARCH_HEADER,

    /**
     * The cell that is shown in the header section for each search section.
     */
    SEARCH_LIST_HEADER,

    /**
     * The cell that is shown in the list section for each search item.
     */
    SEARCH_LIST_ITEM,

    /**
     * The cell that is shown in the header section for each search result section.
     */
    SEARCH_RESULT,

    SEARCH_TERM,

    SHARE,

    /**
     * The cell that is shown as an appointment section time.
     */
    TIME,

    /**
     * This is the Today Item Alert Cell
     */
    TODAY_ALERT,

    /**
     * This cell is used for Info items to Today Items
     */
    TODAY_ITEM_DEFAULT,

    /**
     * The cell used for text over image items on the Today Page
     */
    TODAY_ITEM_TEXT_OVER_IMAGE,

    /**
     * The cell used for quote items on the Today Page
     */
    TODAY_ITEM_QUOTE,

    /**
     * The cell used for tip items on the Today Page
     */
    TODAY_ITEM_TIP,

    /**
     * The cell used for video items on the Today Page
     */
    TODAY_ITEM_VIDEO,

    /**
     * The cell that is shown as a welcome back notice.
     */
    WELCOME_BACK
}
