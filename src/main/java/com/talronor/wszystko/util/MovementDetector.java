/*
 * Decides from accelerometer events whether the device is moving and reports each change through a
 * BooleanCallback. Events fill one 50-slot array per axis. The next event is not stored but
 * triggers evaluation: a window counts as moving if any axis has at least 8 samples far from that
 * axis's mean. Three consecutive moving windows report true. Five consecutive still windows report
 * false once stillness began more than 30 seconds earlier. The listener is called only when the
 * reported state changes.
 */
package com.talronor.wszystko.util;

import android.hardware.SensorEvent;

import com.talronor.wszystko.listeners.BooleanCallback;

public class MovementDetector {
    /**
     * Window length, and also the fixed divisor for each axis mean in hasEnoughCrossings.
     */
    private static final int PARAM_SENSOR_SAMPLE_COUNT = 50;
    /**
     * Minimum number of far-from-mean samples on one axis for the window to count as moving.
     */
    private static final int PARAM_SENSOR_SAMPLE_PEAKS_COUNT = 8;
    private static final int PARAM_MOVEMENT_DETECTION_CONSECUTIVE_SAMPLES_COUNT = 3;
    private static final int PARAM_MOVEMENT_STOP_DETECTION_CONSECUTIVE_SAMPLES_COUNT = 5;
    private static final int PARAM_MOVEMENT_STOP_DETECTION_AFTER_MILLIS = 30000; // 30 seconds
    // accelerometer data
    private float[] zSamples;
    private float[] ySamples;
    private float[] xSamples;
    /**
     * Changes only together with a listener call, so it holds the last reported result, or UNKNOWN
     * before the first one.
     */
    private MovementState movementState = MovementState.UNKNOWN;
    private BooleanCallback listener;
    private float sumX = 0;
    private float sumY = 0;
    private float sumZ = 0;
    private int sampleCount = 0;
    private int crossingCount = 0; // number of crossing of median
    private int movingCount = 0;
    private int stillCount = 0;
    /**
     * Wall-clock time of the first still window in the current still run; -1 means no run is being
     * timed. reset does not clear it.
     */
    private long stillSince = -1; // miliseconds

    public MovementDetector(BooleanCallback listener) {
        this.listener = listener;
    }

    /**
     * Counts samples beyond 1.8 times the mean on the mean's side, or beyond 0.8 times its
     * magnitude on the other side. Example: with mean 10 the cutoffs are 18 and -8, so 20 and -9
     * count but 15 and -7 do not. With mean 0 every nonzero sample counts.
     */
    private boolean hasEnoughCrossings(float[] samples, float sum) {
        // calculate median as average
        float median = sum / PARAM_SENSOR_SAMPLE_COUNT;
        // define threshold
        float threshold = median * 1.8F;

        // Overwritten on each call, so after an evaluation it holds the count for the last axis
        // checked.
        crossingCount = 0;
        for (float sample : samples) {
            if (median < 0) {
                if (sample < 0) {
                    if (sample < threshold) {
                        crossingCount++;
                    }
                } else { // sample >= 0
                    // 0.79999995F is 1.8F - 1 in float arithmetic
                    if (sample > 0 + Math.abs(median) * 0.79999995F) {
                        crossingCount++;
                    }
                }
            } else { // median >= 0
                if (sample > 0) {
                    if (sample > threshold) {
                        crossingCount++;
                    }
                } else { // sample <= 0
                    if (sample < 0 - Math.abs(median) * 0.79999995F) {
                        crossingCount++;
                    }
                }
            }
        }
        if (crossingCount >= PARAM_SENSOR_SAMPLE_PEAKS_COUNT) {
            return true;
        } else {
            return false;
        }
    }

    public void reset() {
        xSamples = null;
        ySamples = null;
        zSamples = null;
        zSamples = new float[PARAM_SENSOR_SAMPLE_COUNT];
        ySamples = new float[PARAM_SENSOR_SAMPLE_COUNT];
        xSamples = new float[PARAM_SENSOR_SAMPLE_COUNT];
        sampleCount = 0;
        crossingCount = 0; // number of crossing of median
        movingCount = 0;
        stillCount = 0;
        movementState = MovementState.UNKNOWN;

        sumX = 0;
        sumY = 0;
        sumZ = 0;
    }

    public void onSensorChanged(SensorEvent sensorEvent) {
        // Lazily sets up the same state that reset sets, so calling reset before the first event
        // is optional.
        if (xSamples == null || ySamples == null || zSamples == null) {
            zSamples = new float[PARAM_SENSOR_SAMPLE_COUNT];
            ySamples = new float[PARAM_SENSOR_SAMPLE_COUNT];
            xSamples = new float[PARAM_SENSOR_SAMPLE_COUNT];
            sampleCount = 0;
            crossingCount = 0; // number of crossing of median
            movingCount = 0;
            stillCount = 0;
            sumX = 0;
            sumY = 0;
            sumZ = 0;
            movementState = MovementState.UNKNOWN;
        }
        if (sampleCount < PARAM_SENSOR_SAMPLE_COUNT) {
            // single sample
            sumX += sensorEvent.values[0];
            sumY += sensorEvent.values[1];
            sumZ += sensorEvent.values[2];
            xSamples[sampleCount] = sensorEvent.values[0];
            ySamples[sampleCount] = sensorEvent.values[1];
            zSamples[sampleCount] = sensorEvent.values[2];
            sampleCount++;
        } else {
            // last sample from group
            sampleCount = 0;
            // Axes are tried in x, y, z order and the checks stop at the first moving axis. The
            // triggering event's own values are dropped, so each window uses 51 events.
            boolean movingNow = hasEnoughCrossings(xSamples, sumX);
            if (!movingNow) {
                movingNow = hasEnoughCrossings(ySamples, sumY);
            }
            if (!movingNow) {
                movingNow = hasEnoughCrossings(zSamples, sumZ);
            }

            // Only the sums need clearing: the next window overwrites all 50 slots before they are
            // evaluated again.
            sumX = 0;
            sumY = 0;
            sumZ = 0;

            if (movingNow) {
                movingCount++;
                stillCount = 0;

                // Example: three moving windows in a row report true unless MOVEMENT_DETECTED is
                // already set. A still window in between sets movingCount back to 0.
                if (movingCount >= PARAM_MOVEMENT_DETECTION_CONSECUTIVE_SAMPLES_COUNT) {
                    // check previous state, do clean up (set to predefined value) when required, inform listener
                    if (!movementState.equals(MovementState.MOVEMENT_DETECTED)) {
                        // previous state - not moving or unknown
                        stillSince = -1;
                        movementState = MovementState.MOVEMENT_DETECTED;
                        movingCount = 0;
                        listener.onResult(true);
                    } else {
                        // previous state - moving -> reset counter for the next detection
                        movingCount = 0;
                    }
                }
            } else {
                // A single moving window resets stillCount but not stillSince. The 30-second timer
                // therefore spans brief movement until movement is actually reported.
                if (stillSince == -1) {
                    stillSince = System.currentTimeMillis();
                }
                movingCount = 0;
                stillCount++;

                if (stillCount >= PARAM_MOVEMENT_STOP_DETECTION_CONSECUTIVE_SAMPLES_COUNT) {
                    if (!movementState.equals(MovementState.MOVEMENT_NOT_DETECTED)) {
                        // Example: if stillness began at T, a fifth still window at T+20 s reports
                        // nothing. stillCount keeps growing, and each later still window checks
                        // again until T+30 s has passed.
                        if ((stillSince + PARAM_MOVEMENT_STOP_DETECTION_AFTER_MILLIS) < System
                                .currentTimeMillis()) {
                            movementState = MovementState.MOVEMENT_NOT_DETECTED;
                            stillSince = -1;
                            stillCount = 0;
                            listener.onResult(false);
                        }
                    } else {
                        // previous state - still -> reset counter for the next detection
                        stillSince = -1;
                        stillCount = 0;
                    }
                }
            }
        }
    }
}
