/*
 * Finds the launch angle at which a projectile reaches a given height at a given horizontal
 * distance. The projectile is simulated tick by tick with drag and 0.05 gravity per tick.
 * elevation scans angles upward from -1.45 radians and bisects inside the first step whose
 * simulated heights bracket the wanted rise. When no step brackets it, elevation falls back to the
 * straight-line angle.
 */
package com.calnovel.mca.entity.ai;

public final class ArrowTrajectory {
    private ArrowTrajectory() {}

    public static double elevation(double distance, double rise, double speed) {
        return elevation(distance, rise, speed, 0.99);
    }

    public static double elevation(double distance, double rise, double speed, double drag) {
        // Below 0.001 the simulation would be meaningless, so the angle points straight at the
        // rise over a tiny distance.
        if (distance < 0.001) return Math.atan2(rise, 0.001);
        double low = -1.45;
        double lowHeight = heightAt(distance, speed, low, drag) - rise;
        for (int i = 1; i <= 64; i++) {
            // 64 steps of 0.04453125 cover 2.85 radians, so the scan runs from -1.45 up to 1.4.
            // Because it scans upward, the flatter of two possible angles is found first.
            double high = -1.45 + i * 0.04453125;
            double highHeight = heightAt(distance, speed, high, drag) - rise;
            if (Double.isFinite(lowHeight) && Double.isFinite(highHeight) && lowHeight <= 0 && highHeight >= 0) {
                // 24 halvings shrink the 0.0445-radian bracket to below 3e-9 radians.
                for (int j = 0; j < 24; j++) {
                    double mid = (low + high) * 0.5;
                    if (heightAt(distance, speed, mid, drag) < rise) low = mid;
                    else high = mid;
                }
                return (low + high) * 0.5;
            }
            low = high;
            lowHeight = highHeight;
        }
        return Math.atan2(rise, distance);
    }

    static double heightAt(double distance, double speed, double theta) {
        return heightAt(distance, speed, theta, 0.99);
    }

    static double heightAt(double distance, double speed, double theta, double drag) {
        double dx = Math.cos(theta) * speed, dy = Math.sin(theta) * speed, x = 0, y = 0;
        for (int i = 0; i < 120; i++) {
            // Interpolates linearly within the tick in which x would pass the distance, instead of
            // returning the height at a whole tick.
            if (x + dx >= distance) return y + dy * ((distance - x) / dx);
            x += dx;
            y += dy;
            dx *= drag;
            dy = dy * drag - 0.05;
        }
        // NaN when the distance is not reached within 120 ticks; the isFinite checks in elevation
        // treat such angles as unable to bracket the rise.
        return Double.NaN;
    }
}
