package com.brivitra.patientengagement.questionnaires;

public final class BuildConfig {}
