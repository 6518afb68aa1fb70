/*
 * Holds a user's notification preferences as a Gson-mapped model: a daily digest with its delivery
 * time, plus reminder settings for six task kinds (general, medication, questionnaire, flowsheet,
 * education and appointment). The digest and each kind carry three flags: whether it is supported,
 * whether the user may change it, and whether the user receives it. Only the receive flags and the
 * digest time have setters. The supported and can-change flags come only from the constructor or
 * from deserialization. The constructor clears every field and, when asked, raises the supported
 * and can-change flags while leaving every receive flag off.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

public class NotificationSetting {

    /**
     * Field names carry a leading underscore, so each needs its SerializedName annotation to match
     * the capitalized JSON key; without it Gson would look for the underscored name instead.
     */
    @SerializedName("IsDailyDigestSupported")
    private boolean _isDailyDigestSupported;

    @SerializedName("CanChangeDailyDigest")
    private boolean _canChangeDailyDigest;

    @SerializedName("ReceiveDailyDigest")
    private boolean _receiveDailyDigest;

    /**
     * Stored as an unparsed string; nothing in this class checks its format, and the constructor
     * starts it as a non-null empty string.
     */
    @SerializedName("DailyDigestTimeUTC")
    private String _dailyDigestTimeUTC;

    @SerializedName("IsGeneralTaskReminderSupported")
    private boolean _isGeneralTaskReminderSupported;

    @SerializedName("CanChangeGeneralTaskReminder")
    private boolean _canChangeGeneralTaskReminder;

    @SerializedName("ReceiveGeneralTaskReminders")
    private boolean _receiveGeneralTaskReminders;

    @SerializedName("IsMedicationTaskReminderSupported")
    private boolean _isMedicationTaskReminderSupported;

    @SerializedName("CanChangeMedicationTaskReminder")
    private boolean _canChangeMedicationTaskReminder;

    @SerializedName("ReceiveMedicationTaskReminders")
    private boolean _receiveMedicationTaskReminders;

    @SerializedName("IsQuestionnaireTaskReminderSupported")
    private boolean _isQuestionnaireTaskReminderSupported;

    @SerializedName("CanChangeQuestionnaireTaskReminder")
    private boolean _canChangeQuestionnaireTaskReminder;

    @SerializedName("ReceiveQuestionnaireTaskReminders")
    private boolean _receiveQuestionnaireTaskReminders;

    @SerializedName("IsFlowsheetTaskReminderSupported")
    private boolean _isFlowsheetTaskReminderSupported;

    @SerializedName("CanChangeFlowsheetTaskReminder")
    private boolean _canChangeFlowsheetTaskReminder;

    @SerializedName("ReceiveFlowsheetTaskReminders")
    private boolean _receiveFlowsheetTaskReminders;

    @SerializedName("IsEducationTaskReminderSupported")
    private boolean _isEducationTaskReminderSupported;

    @SerializedName("CanChangeEducationTaskReminder")
    private boolean _canChangeEducationTaskReminder;

    @SerializedName("ReceiveEducationTaskReminders")
    private boolean _receiveEducationTaskReminders;

    @SerializedName("IsAppointmentTaskReminderSupported")
    private boolean _isAppointmentTaskReminderSupported;

    @SerializedName("CanChangeAppointmentTaskReminder")
    private boolean _canChangeAppointmentTaskReminder;

    @SerializedName("ReceiveAppointmentTaskReminders")
    private boolean _receiveAppointmentTaskReminders;

    /**
     * Gson calls a no-argument constructor when one exists, so a deserialized object starts with
     * every flag false and the digest time set by this(false), and any key absent from the JSON
     * keeps that starting value.
     */
    public NotificationSetting() {
        this(false);
    }

    /**
     * With overrideDefaults true, the result marks every feature as supported and changeable but
     * not yet subscribed; with false, everything stays off.
     */
    public NotificationSetting(boolean overrideDefaults) {
        // Every field is reset first so both branches start from the same all-off state; the early
        // return below then leaves that state untouched.
        _isDailyDigestSupported = false;
        _canChangeDailyDigest = false;
        _receiveDailyDigest = false;
        _dailyDigestTimeUTC = "";
        _isGeneralTaskReminderSupported = false;
        _canChangeGeneralTaskReminder = false;
        _receiveGeneralTaskReminders = false;
        _isMedicationTaskReminderSupported = false;
        _canChangeMedicationTaskReminder = false;
        _receiveMedicationTaskReminders = false;
        _isQuestionnaireTaskReminderSupported = false;
        _canChangeQuestionnaireTaskReminder = false;
        _receiveQuestionnaireTaskReminders = false;
        _isFlowsheetTaskReminderSupported = false;
        _canChangeFlowsheetTaskReminder = false;
        _receiveFlowsheetTaskReminders = false;
        _isEducationTaskReminderSupported = false;
        _canChangeEducationTaskReminder = false;
        _receiveEducationTaskReminders = false;
        _isAppointmentTaskReminderSupported = false;
        _canChangeAppointmentTaskReminder = false;
        _receiveAppointmentTaskReminders = false;

        // Example: new NotificationSetting(false) returns here with all 21 booleans false; new
        // NotificationSetting(true) continues on and sets 14 of them to true.
        if (!overrideDefaults) {
            return;
        }
        // Only the supported and can-change flags are raised; the receive flags stay false, so
        // opting in still requires the matching setter.
        _isDailyDigestSupported = true;
        _canChangeDailyDigest = true;
        _isGeneralTaskReminderSupported = true;
        _canChangeGeneralTaskReminder = true;
        _isMedicationTaskReminderSupported = true;
        _canChangeMedicationTaskReminder = true;
        _isQuestionnaireTaskReminderSupported = true;
        _canChangeQuestionnaireTaskReminder = true;
        _isFlowsheetTaskReminderSupported = true;
        _canChangeFlowsheetTaskReminder = true;
        _isEducationTaskReminderSupported = true;
        _canChangeEducationTaskReminder = true;
        _isAppointmentTaskReminderSupported = true;
        _canChangeAppointmentTaskReminder = true;
    }

    public boolean getIsDailyDigestSupported() {
        return _isDailyDigestSupported;
    }

    public boolean getCanChangeDailyDigest() {
        return _canChangeDailyDigest;
    }

    public boolean getReceiveDailyDigest() {
        return _receiveDailyDigest;
    }

    /**
     * Stores the value without consulting the digest's supported or can-change flags, so any
     * gating on those has to be applied by the caller.
     */
    public void setReceiveDailyDigest(boolean isSubscribed) {
        _receiveDailyDigest = isSubscribed;
    }

    public String getDailyDigestTimeUTC() {
        return _dailyDigestTimeUTC;
    }

    /**
     * Accepts any string, null included, exactly as given; no parsing or validation of the time
     * happens here.
     */
    public void setDailyDigestTimeUTC(String dailyDigestTimeUTC) {
        _dailyDigestTimeUTC = dailyDigestTimeUTC;
    }

    public boolean getIsGeneralTaskReminderSupported() {
        return _isGeneralTaskReminderSupported;
    }

    public boolean getCanChangeGeneralTaskReminder() {
        return _canChangeGeneralTaskReminder;
    }

    public boolean getReceiveGeneralTaskReminders() {
        return _receiveGeneralTaskReminders;
    }

    /**
     * Like every receive setter in this class, this writes the flag without checking the matching
     * supported or can-change flag.
     */
    public void setReceiveGeneralTaskReminders(boolean isSubscribed) {
        _receiveGeneralTaskReminders = isSubscribed;
    }

    public boolean getIsMedicationTaskReminderSupported() {
        return _isMedicationTaskReminderSupported;
    }

    public boolean getCanChangeMedicationTaskReminder() {
        return _canChangeMedicationTaskReminder;
    }

    public boolean getReceiveMedicationTaskReminders() {
        return _receiveMedicationTaskReminders;
    }

    public void setReceiveMedicationTaskReminders(boolean isSubscribed) {
        _receiveMedicationTaskReminders = isSubscribed;
    }

    public boolean getIsQuestionnaireTaskReminderSupported() {
        return _isQuestionnaireTaskReminderSupported;
    }

    public boolean getCanChangeQuestionnaireTaskReminder() {
        return _canChangeQuestionnaireTaskReminder;
    }

    public boolean getReceiveQuestionnaireTaskReminders() {
        return _receiveQuestionnaireTaskReminders;
    }

    public void setReceiveQuestionnaireTaskReminders(boolean isSubscribed) {
        _receiveQuestionnaireTaskReminders = isSubscribed;
    }

    public boolean getIsFlowsheetTaskReminderSupported() {
        return _isFlowsheetTaskReminderSupported;
    }

    public boolean getCanChangeFlowsheetTaskReminder() {
        return _canChangeFlowsheetTaskReminder;
    }

    public boolean getReceiveFlowsheetTaskReminders() {
        return _receiveFlowsheetTaskReminders;
    }

    public void setReceiveFlowsheetTaskReminders(boolean isSubscribed) {
        _receiveFlowsheetTaskReminders = isSubscribed;
    }

    public boolean getIsEducationTaskReminderSupported() {
        return _isEducationTaskReminderSupported;
    }

    public boolean getCanChangeEducationTaskReminder() {
        return _canChangeEducationTaskReminder;
    }

    public boolean getReceiveEducationTaskReminders() {
        return _receiveEducationTaskReminders;
    }

    public void setReceiveEducationTaskReminders(boolean isSubscribed) {
        _receiveEducationTaskReminders = isSubscribed;
    }

    public boolean getIsAppointmentTaskReminderSupported() {
        return _isAppointmentTaskReminderSupported;
    }

    public boolean getCanChangeAppointmentTaskReminder() {
        return _canChangeAppointmentTaskReminder;
    }

    public boolean getReceiveAppointmentTaskReminders() {
        return _receiveAppointmentTaskReminders;
    }

    /**
     * Appointment is the last of the six reminder kinds. Adding a kind means a new field triple,
     * its reset and default lines in the constructor, three getters and one setter.
     */
    public void setReceiveAppointmentTaskReminders(boolean isSubscribed) {
        _receiveAppointmentTaskReminders = isSubscribed;
    }
}
