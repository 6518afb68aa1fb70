package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.models.NotificationSetting;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.google.gson.annotations.SerializedName;

public class GetNotificationSettingsServiceResponse {
    @SerializedName("ReceiveTaskReminders")
    private boolean  _receiveTaskReminders = false; // Only used when myc3 not in play.
    @SerializedName("UseDailyDigest")
    private boolean _useDailyDigest = false;
    @SerializedName("DailyDigestTimeUTC")
    private String _dailyDigestTimeUTC = "";

    @SerializedName("Setting")
    private NotificationSetting _setting = new NotificationSetting();

    /**
     * Copies the single reminder flag into all five task-type reminder flags, so one value from
     * the service turns every category on or off together; the digest flag and digest time pass
     * through unchanged.
     */
    private NotificationSetting buildSettings() {
        NotificationSetting setting = new NotificationSetting(true);

        setting.setReceiveDailyDigest(_useDailyDigest);
        setting.setDailyDigestTimeUTC(_dailyDigestTimeUTC);

        setting.setReceiveGeneralTaskReminders(_receiveTaskReminders);
        setting.setReceiveEducationTaskReminders(_receiveTaskReminders);
        setting.setReceiveMedicationTaskReminders(_receiveTaskReminders);
        setting.setReceiveQuestionnaireTaskReminders(_receiveTaskReminders);
        setting.setReceiveFlowsheetTaskReminders(_receiveTaskReminders);
        return setting;
    }

    public NotificationSetting getSettings(PatientContext context) {
        if (!ToDoUtils.isMyc3TaskTypeNotificationsEnabled(context))
            return buildSettings();
        else
            return _setting;
    }
}
