/*
 * Replacement for the Ani animation library (de.looksgood.ani), which no registry serves here.
 * Ani.to moves a named float field of an object to an end value over some seconds, by reflection,
 * advancing once a frame on the sketch's own clock.
 */
package de.looksgood.ani;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public class Ani {
    public interface Easing {
        float calc(float t);
    }

    public static final Easing CUBIC_IN_OUT = t -> t < 0.5f ? 4 * t * t * t : 1 - 4 * (1 - t) * (1 - t) * (1 - t);

    static PApplet parent;
    static Easing defaultEasing = CUBIC_IN_OUT;
    static final List<Ani> running = new ArrayList<Ani>();

    Object target;
    Field field;
    float begin;
    float end;
    float millis;
    int start;
    Easing easing = defaultEasing;

    // The animations advance in the sketch's "pre" step, once a frame before draw().
    public static void init(PApplet sketch) {
        parent = sketch;
        sketch.registerMethod("pre", new Ani());
    }

    public static void setDefaultEasing(Easing easing) {
        defaultEasing = easing;
    }

    /**
     * Only this four-argument form exists here, and it always uses the default easing. The Ani
     * library also has longer overloads that take a delay, an easing and a callback.
     */
    public static Ani to(Object target, float seconds, String fieldName, float end) {
        Ani ani = new Ani();
        try {
            ani.field = target.getClass().getDeclaredField(fieldName);
            ani.field.setAccessible(true);
            ani.begin = ani.field.getFloat(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Ani cannot animate " + fieldName, e);
        }
        ani.target = target;
        ani.end = end;
        ani.millis = seconds * 1000;
        ani.start = parent.millis();
        // A new animation of the same field replaces the one still running.
        running.removeIf(a -> a.target == target && a.field.equals(ani.field));
        running.add(ani);
        return ani;
    }

    public void pre() {
        running.removeIf(Ani::step);
    }

    // Sets the field for this frame; true once it has reached its end.
    boolean step() {
        float t = Math.min(1, (parent.millis() - start) / millis);
        try {
            field.setFloat(target, t < 1 ? begin + (end - begin) * easing.calc(t) : end);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return t >= 1;
    }
}
