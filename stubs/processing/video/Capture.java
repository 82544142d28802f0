/*
 * Stand-in for the Capture class of Processing's video library, which no registry serves here; a
 * webcam is a device. Its frame is a still picture: the file that the system property
 * camera.image names, scaled to the capture size, or a black frame when the property is unset.
 */
package processing.video;

import processing.core.PApplet;
import processing.core.PImage;

public class Capture extends PImage {
    PImage still;
    boolean started = false;

    public Capture(PApplet parent, int width, int height) {
        super(width, height);
        String file = System.getProperty("camera.image");
        if (file != null) still = parent.loadImage(file);
    }

    public void start() {
        started = true;
    }

    // A still picture always has a frame ready.
    public boolean available() {
        return started;
    }

    public void read() {
        if (still != null) {
            copy(still, 0, 0, still.width, still.height, 0, 0, width, height);
        } else {
            loadPixels();
            java.util.Arrays.fill(pixels, 0xff000000);
            updatePixels();
        }
    }
}
