package com.dorvofen.azul.wrapper;

/**
 * Exponential smoothing of a three-axis vector, where alpha is derived from the average input
 * interval measured since the first call.
 */
public class LowPassFilter {

    public static final float DEFAULT_TIME_CONSTANT = 0.18f;
    public static final String TAG = "LowPassFilter";

    public float timeConstant;

    public float[] output;
    public long startTime;
    public long timestamp;
    public int count;

    /**
     * Constructor using the default time constant (0.18f).
     */
    public LowPassFilter() {
        this(DEFAULT_TIME_CONSTANT);
    }

    /**
     * Constructor for a LowPassFilter with a given time constant.
     */
    public LowPassFilter(final float timeConstant) {
        this.timeConstant = timeConstant;
        reset();
    }

    /**
     * Sends values from the provided input through a low pass filter and returns the filtered.
     */
    public float[] filter(float[] values) {
        // Store the time this filter was first used to init the start time
        if (startTime == 0) {
            startTime = System.nanoTime();
        }
        // Store the time this method was called
        timestamp = System.nanoTime();
        // Calculate the average time between inputs in seconds since the start time
        float dt = 1 / (count++ / ((timestamp - startTime) / 1000000000.0f));
        // On the first call with no elapsed time, treat the interval as unbounded so the input passes through
        if (Float.isNaN(dt)) {
            dt = Float.POSITIVE_INFINITY;
        }
        // With the default constant 0.18 and dt 0.02, alpha = 0.18 / 0.20 = 0.9, so each new input
        // contributes 10%.
        float alpha = timeConstant / (timeConstant + dt);

        output[0] = alpha * output[0] + (1 - alpha) * values[0];
        output[1] = alpha * output[1] + (1 - alpha) * values[1];
        output[2] = alpha * output[2] + (1 - alpha) * values[2];

        return output;
    }

    /**
     * Resets the output to 0,0,0, start time to 0, and counter to 0.
     */
    public void reset() {
        output = new float[]{0.0f, 0.0f, 0.0f};
        startTime = 0;
        timestamp = 0;
        count = 0;
    }

    /**
     * Sets the time constant.
     */
    public void setTimeConstant(float timeConstant) {
        this.timeConstant = timeConstant;
    }
}
