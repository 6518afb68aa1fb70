package com.brivitra.patientengagement.homepage.header;

/**
 * Told when the link of a fun fact shown in the header is selected.
 */
public interface HeaderCallback {

    void onSelected(String url);
}
