package com.brivitra.patientengagement.svgrasterizer;

@SuppressWarnings("java:S1118")
public final class R {
    private R() {
    }
}
