/*
 * Declares an empty final class that defines no constants or members.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

public final class MyChartNowFragmentConstants {
}
