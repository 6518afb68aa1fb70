/*
 * Declares an empty final class with no fields or methods.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

public final class MyChartNowFragments {}
