/*
 * Gathers a patient's contact, demographic, insurance and site details through setters, then
 * serializes them into a flat POST body with a nested address object. The JSON is built from
 * scratch rather than from super.toJSONObject(), so it holds exactly the keys put in toJSONObject.
 * The puts run in sequence inside one try, so the first failure stops the rest while the earlier
 * keys stay.
 */
package edu.alrizo.alrizo.model.request;

import edu.alrizo.library.model.request.BaseRequest;
import edu.alrizo.alrizo.model.Address;

import org.json.JSONObject;

public class OldPublicAppointmentRequest extends BaseRequest {

    public Address address;
    public String birthDate;
    public String comment;
    /**
     * coveredByInsurance starts as "no", so without setCoveredByInsurance the request reports
     * IsCoveredByInsurance as "false".
     */
    public String coveredByInsurance = "no";
    public String email;
    public String firstName;
    public String gender;
    public String insuranceProviderName;
    public String lastName;
    public String name;
    public String otherName;
    public String patientId;
    public String phone;
    public String requestType;
    public String site;
    public String phoneDialed;
    public String siteDetail;
    public String sessionId;

    /**
     * Fixes only the application id, the URL path and the POST method; every field except
     * coveredByInsurance starts null until its setter runs.
     */
    public OldPublicAppointmentRequest(String urlPath) {
        super("MyExampleHealth", urlPath, "POST");
    }

    public Address getAddress() {
        return address;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getComment() {
        return comment;
    }

    public String getCoveredByInsurance() {
        return coveredByInsurance;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getInsuranceProviderName() {
        return insuranceProviderName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public String getOtherName() {
        return otherName;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneDialed() {
        return phoneDialed;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSite() {
        return site;
    }

    public String getSiteDetail() {
        return siteDetail;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCoveredByInsurance(String coveredByInsurance) {
        this.coveredByInsurance = coveredByInsurance;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setInsuranceProviderName(String insuranceProviderName) {
        this.insuranceProviderName = insuranceProviderName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneDialed(String phoneDialed) {
        this.phoneDialed = phoneDialed;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteDetail(String siteDetail) {
        this.siteDetail = siteDetail;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // org.json's put drops keys whose values are null, so unset string fields are simply
            // absent from the body.
            json.put("ApplicationId", getApplicationId());
            json.put("BirthDate", getBirthDate());
            json.put("Comment", getComment());
            json.put("Email", getEmail());
            json.put("FirstName", getFirstName());
            json.put("Gender", getGender());
            json.put("LastName", getLastName());
            json.put("OtherName", getOtherName());
            json.put("Name", getName());
            // getAddress() must be non-null. A null address throws a NullPointerException here,
            // which the catch prints, and PatientId through DeviceId are then never added.
            json.put("Address", getAddress().toJSONObject());
            json.put("PatientId", getPatientId());
            json.put("Phone", getPhone());
            json.put("Site", getSite());
            json.put("InsuranceProviderName", getInsuranceProviderName());
            // The comparison ignores case: "Yes" or "YES" gives "true", while "no", "y" or ""
            // gives "false". The value sent is the string "true" or "false", not a JSON boolean. A
            // null set through setCoveredByInsurance throws here, and the last five keys are
            // skipped.
            json.put("IsCoveredByInsurance", getCoveredByInsurance().toLowerCase().equals("yes") ? "true" : "false");
            json.put("RequestType", getRequestType());
            json.put("SiteDetail", getSiteDetail());
            json.put("PhoneDialed", getPhoneDialed());
            json.put("SessionId", getSessionId());
            // DeviceId is read through the inherited getter. It is the last key, so any earlier
            // failure leaves it out.
            json.put("DeviceId", getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
