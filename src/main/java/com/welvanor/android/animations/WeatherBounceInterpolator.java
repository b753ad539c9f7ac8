package com.welvanor.android.animations;

import android.view.animation.Interpolator;

/**
 * A damped spring: the value overshoots 1 and settles on it in ever smaller swings.
 */
public class WeatherBounceInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    /**
     * @param amplitude how long the swings last; smaller values settle sooner (e.g. 0.2)
     * @param frequency how many swings there are (e.g. 10)
     */
    public WeatherBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 this is 0, and the swing around 1 shrinks with e^(-time/amplitude); with
        // amplitude 0.2 at time 1 that factor is about 0.0067.
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
