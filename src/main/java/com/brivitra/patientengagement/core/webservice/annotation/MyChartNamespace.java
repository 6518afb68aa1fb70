/*
 * Each constant carries one suffix string that is set in the constructor and returned unchanged by
 * getNameSpaceSuffix. None holds the empty string, so appending it leaves a name as it was, while
 * Namespace_2019 turns "Svc" into "Svc_2019".
 */
package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * Suffix values to append to namespace based on the server version of MyChart
 */
public enum MyChartNamespace {

    /** No namespace */
    None(""),
    /** "_2011" */
    Namespace_2011("_2011"),
    /** "_2012" */
    Namespace_2012("_2012"),
    /** "_2013" */
    Namespace_2013("_2013"),
    /** "_2014" */
    Namespace_2014("_2014"),
    /** "_2015" */
    Namespace_2015("_2015"),
    /** "_2016" */
    Namespace_2016("_2016"),
    /** "_2017" */
    Namespace_2017("_2017"),
    /** "_2018" */
    Namespace_2018("_2018"),
    /** "_2019" */
    Namespace_2019("_2019"),
    /** "_2020" */
    Namespace_2020("_2020"),
    /** "_2021" */
    Namespace_2021("_2021"),
    /** "_2022" */
    Namespace_2022("_2022"),
    /** "_2023" */
    Namespace_2023("_2023"),
    /** "_2024" */
    Namespace_2024("_2024"),
    /** "_2025" */
    Namespace_2025("_2025");

    /**
     * Final, so a constant's suffix never changes after the enum is initialised.
     */
    private final String _nameSpaceSuffix;

    MyChartNamespace(String nameSpaceSuffix){
        _nameSpaceSuffix = nameSpaceSuffix;
    }
    public String getNameSpaceSuffix(){
        return _nameSpaceSuffix;
    }
}
