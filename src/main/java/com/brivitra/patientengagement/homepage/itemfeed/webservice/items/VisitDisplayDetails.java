/*
 * Holds the display strings for a visit's date, time, department, provider and arrival location,
 * as deserialized from JSON. getDate parses the ISO date string through a component API looked up
 * at call time. getYear takes the year from that parsed date and falls back to the separate Year
 * field when no date can be produced.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

/**
 * Class for visit date display details
 */
public class VisitDisplayDetails {
    /**
     * Raw server date string; only getDate reads it, and the parsed result is not cached.
     */
    @SerializedName("DateIso")
    private String _dateIso;
    @SerializedName("DayDisplayText")
    private String _dayDisplayText;
    @SerializedName("MonthDisplayText")
    private String _monthDisplayText;
    @SerializedName("WeekdayDisplayText")
    private String _weekdayDisplayText;
    /**
     * Fallback for getYear when DateIso is blank or the component API is not registered.
     */
    @SerializedName("Year")
    private int _year;
    @SerializedName("YearDisplayText")
    private String _yearDisplayText;
    @SerializedName("DepartmentDisplayText")
    private String _departmentDisplayText;
    @SerializedName("TimeDisplayText")
    @Nullable
    private String _timeDisplayText;
    @SerializedName("ProviderDisplayText")
    @Nullable
    private String _providerDisplayText;
    @SerializedName("ArrivalLocationDisplayText")
    @Nullable
    private String _arrivalLocationDisplayText;

    @Nullable
    public String getArrivalLocationDisplayText() {
        return _arrivalLocationDisplayText;
    }

    @Nullable
    public Date getDate() {
        // Looked up on every call, so the null check below covers an unregistered API, and the
        // parse repeats each time getDate or getYear runs.
        IMyChartRefComponentAPI iMyChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (iMyChartRefComponentAPI != null && !StringUtils.isNullOrWhiteSpace(_dateIso)) {
            return iMyChartRefComponentAPI.getDateFromServerDateFormat(_dateIso);
        }
        return null;
    }

    public String getDayDisplayText() {
        return _dayDisplayText;
    }

    public String getDepartmentDisplayText() {
        return _departmentDisplayText;
    }

    public String getMonthDisplayText() {
        return _monthDisplayText;
    }

    @Nullable
    public String getProviderDisplayText() {
        return _providerDisplayText;
    }

    @Nullable
    public String getTimeDisplayText() {
        return _timeDisplayText;
    }

    public String getWeekdayDisplayText() {
        return _weekdayDisplayText;
    }

    public int getYear() {
        Date date = getDate();
        if(date == null) {
            return _year;
        }
        // Calendar.getInstance uses the device's default time zone and locale, so the year is read
        // from the parsed date in local time; when DateIso is blank, the JSON Year field is
        // returned unchanged.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }

    public String getYearDisplayText() {
        return _yearDisplayText;
    }
}
