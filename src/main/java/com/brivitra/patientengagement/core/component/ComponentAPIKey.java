/*
 * Keys for looking up component APIs through ComponentAPIProvider. The caller supplies the
 * matching interface class with each key, as ContinuingCareFragmentManager does by pairing
 * MyChartRef with IMyChartRefComponentAPI and MyChartNow with IMyChartNowComponentAPI.
 */
package com.brivitra.patientengagement.core.component;

public enum ComponentAPIKey {
    MyChartRef,
    MyChartNow,
    ShareEverywhere,
    ToDo,
    Questionnaires,
    QuestionnairesBridging,
    EducationWebView,
    Appointment,
    TrackMyHealth,
    HomePage,
    CareTeam,
    HappeningSoon,
    Authentication,
    ProblemList,
    Education,
    HealthSummaryBridging,
    PreventiveCare,
    TestResults,
    TestResultDetail,
    Medications,
    MedicationsBridging,
    HappyTogether,
    HappyTogetherOrgPopup,
    Application,
    DeepLinkManager,
    UpcomingOrders,
    Messages,
    NativeMessages,
    PersistentStorage,
    InfectionControl,
    WebUploadBridging,
    ContinuingCare,
    Billing,
    MyDocuments,
    Requests,
    Onboarding,
    Visits,
    WorkflowStep,
    Checklist,
    FriendsAndFamily
}
