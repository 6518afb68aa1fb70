package com.brivitra.patientengagement.authentication.login.models;

import java.util.ArrayList;

/**
 * Server response holding a list of {@link MyChartPatient}.
 */
public class GetPatientAccessesResponse extends ArrayList<MyChartPatient> {
}
