package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The MyChartWebArgs are a model that represents the different values that can be passed to a
 * MyChartWeb[Activity/Fragment] in order to configure what the resulting MyChart webpage will look like.
 *
 */
public class MyChartWebArgs implements Parcelable {

    @NonNull private final UserContext _userContext;
    @Nullable private final PatientContext _patientContext;
    @Nullable private final EncounterContext _encounterContext;
    @NonNull private final String _mode;
    /**
     * This is the only mutable field, so it is kept out of the constructors and set afterwards
     * through setOverridePrintTitle. It still travels through the parcel.
     */
    @Nullable @SuppressWarnings("NotNullFieldNotInitialized")
    private String _overridePrintActivityTitle = null;
    @NonNull private final List<Parameter> _parameters;
    @NonNull private final PEOrganizationInfo _organization;

    /**
     * Constructor to specify the context, mode, and parameters.
     * @param userContext           The user context for the web page to display.
     * @param patientContext        Specify the patient context.
     * @param mode                  Specify the mode for the MyChart web app.
     * @param parameters            Specify the parameters to be sent to MyChart.
     */
    public MyChartWebArgs(@NonNull UserContext userContext,
                          @Nullable PatientContext patientContext,
                          @NonNull String mode,
                          @Nullable List<Parameter> parameters)
    {
        this(userContext, patientContext, null, mode, parameters, new PEOrganizationInfo());
    }

    /**
     * Constructor to specify the context, mode, and parameters.
     * @param userContext           The user context for the web page to display.
     * @param patientContext        Specify the patient context.
     * @param encounterContext      Specify the patient encounter context.
     * @param mode                  Specify the mode for the MyChart web app.
     * @param parameters            Specify the parameters to be sent to MyChart.
     */
    public MyChartWebArgs(@NonNull UserContext userContext,
                          @Nullable PatientContext patientContext,
                          @Nullable EncounterContext encounterContext,
                          @NonNull String mode,
                          @Nullable List<Parameter> parameters)
    {
        this(userContext, patientContext, encounterContext, mode, parameters, new PEOrganizationInfo());
    }
    
    /**
     * Constructor to specify the context pair, mode, parameters and organization.
     * @param userContext           The user context for the web page to display.
     * @param patientContext        Specify the patient context.
     * @param mode                  Specify the mode for the MyChart web app.
     * @param parameters            Specify the parameters to be sent to MyChart.
     * @param organization          Specify the organization related to this MyChartWebArgs
     */
    public MyChartWebArgs(@NonNull UserContext userContext,
                          @Nullable PatientContext patientContext,
                          @NonNull String mode,
                          @Nullable List<Parameter> parameters,
                          @NonNull PEOrganizationInfo organization) {
        this(userContext, patientContext, null, mode, parameters, organization);
    }

    /**
     * Constructor to specify the context pair, mode, parameters and organization.
     * @param userContext           The user context for the web page to display.
     * @param patientContext        Specify the patient context.
     * @param encounterContext      Specify the patient encounter context.
     * @param mode                  Specify the mode for the MyChart web app.
     * @param parameters            Specify the parameters to be sent to MyChart.
     * @param organization          Specify the organization related to this MyChartWebArgs
     */
    public MyChartWebArgs(@NonNull UserContext userContext,
                          @Nullable PatientContext patientContext,
                          @Nullable EncounterContext encounterContext,
                          @NonNull String mode,
                          @Nullable List<Parameter> parameters,
                          @NonNull PEOrganizationInfo organization) {
        _userContext = userContext;
        // When no patient context is given, the user context stands in for it if it is also a
        // PatientContext.
        if (patientContext != null) {
            _patientContext = patientContext;
        } else if (userContext instanceof PatientContext) {
            _patientContext = (PatientContext) userContext;
        } else {
            _patientContext = null;
        }
        // The encounter context falls back to the resolved patient context, not to the argument
        // given, so an encounter can come from the user context through the patient context.
        if (encounterContext != null) {
            _encounterContext = encounterContext;
        } else if (_patientContext instanceof EncounterContext) {
            _encounterContext = (EncounterContext) _patientContext;
        } else {
            _encounterContext = null;
        }
        _mode = mode;
        // A null parameter list is replaced with an empty mutable list, so addParameter never
        // throws on null. A supplied list is kept, not copied, so it must be mutable for
        // addParameter to work and it is shared with the caller.
        if (parameters == null) {
            _parameters = new ArrayList<>();
        } else {
            _parameters = parameters;
        }
        _organization = organization;
    }

    private MyChartWebArgs(Parcel source) {
        // These reads must follow the exact order of writeToParcel: user, patient, encounter,
        // mode, print title, parameters, organization. Any change to one method must be made in
        // the other.
        _userContext = source.readParcelable(UserContext.class.getClassLoader());
        _patientContext = source.readParcelable(PatientContext.class.getClassLoader());
        _encounterContext = source.readParcelable(EncounterContext.class.getClassLoader());
        _mode = source.readString();
        _overridePrintActivityTitle = source.readString();

        //Parcel the parameters
        List<Parameter> parameters = new ArrayList<>();
        // The empty and non-empty branches both give a fresh mutable list; an empty parcel list
        // behaves the same as a null list in the constructor.
        source.readTypedList(parameters, Parameter.CREATOR);
        if (!parameters.isEmpty()) {
            _parameters = parameters;
        } else {
            _parameters = new ArrayList<>();
        }
        _organization = source.readParcelable(PEOrganizationInfo.class.getClassLoader());
    }

    /**
     * This changes the list that getParameters returns, and that may be the caller's own list.
     */
    public void addParameter(Parameter parameter){
        _parameters.add(parameter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return The encounter context that is associated to the user.  Null if none was provided and the patient context is not an encounter context.
     */
    @Nullable
    public EncounterContext getEncounterContext() {
        return _encounterContext;
    }

    /**
     * @return The mode for the MyChart web app.
     */
    @NonNull
    public String getMode() {
        return _mode;
    }

    @NonNull
    public PEOrganizationInfo getOrganization() { return _organization; }

    /**
     * @return The title override to use when a request is made to print this MyChartWebArgs.
     */
    @Nullable
    public String getOverridePrintTitle() {
        return _overridePrintActivityTitle;
    }

    /**
     * @return The parameters that were passed to the constructor.
     */
    @Nullable
    public List<Parameter> getParameters() {
        return _parameters;
    }

    /**
     * @return The patient context that is associated to the user.  Null if none was provided and the user context is not a patient context.
     */
    @Nullable
    public PatientContext getPatientContext() {
        return _patientContext;
    }

    /**
     * @return The user context that was passed to the constructor.
     */
    @NonNull
    public UserContext getUserContext() {
        return _userContext;
    }

    /**
     * Set the title override to use when this MyChartWebArgs is printed.
     * @param printActivityClassName The title to use.
     */
    public void setOverridePrintTitle(String printActivityClassName) {
        _overridePrintActivityTitle = printActivityClassName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_userContext, flags);
        dest.writeParcelable(_patientContext, flags);
        dest.writeParcelable(_encounterContext, flags);
        dest.writeString(_mode);
        dest.writeString(_overridePrintActivityTitle);

        //Parcel the parameters
        dest.writeTypedList(_parameters);
        dest.writeParcelable(_organization, flags);
    }

    //region Parcelable Creator
    public static final Parcelable.Creator<MyChartWebArgs> CREATOR  = new Parcelable.Creator<MyChartWebArgs>() {
        @Override
        public MyChartWebArgs createFromParcel(Parcel source) {
            return new MyChartWebArgs(source);
        }

        @Override
        public MyChartWebArgs[] newArray(int size) {
            return new MyChartWebArgs[size];
        }
    };
    //endregion Parcelable Creator
}
