package com.prileren.jewels.physics;

public class Physics {

    // distance = time * velocity
    public static float s(float velocity, float elapsedTime) {
        // Uniform motion only, with no acceleration term, so the result is exact for any sign of
        // velocity and elapsed time.
        return velocity * elapsedTime;
    }

    // distance = time * velocity + acceleration * time * time * 0.5
    public static float s(float velocity, float acceleration, float elapsedTime) {
        return velocity * elapsedTime + acceleration * 0.5f * elapsedTime * elapsedTime;
    }

    // time = (final velocity - initial velocity) / acceleration
    public static float t(float initialVelocity, float finalVelocity, float acceleration) {
        // Divides by acceleration, so a zero acceleration yields infinity or NaN rather than an
        // exception; callers here always pass a nonzero gravity.
        return (finalVelocity - initialVelocity) / acceleration;
    }

    // final velocity = initial velocity + acceleration * time
    public static float v(float initialVelocity, float acceleration, float elapsedTime) {
        return initialVelocity + acceleration * elapsedTime;
    }
}
