/*
 * Stand-in for the Capture class of Processing's video library, which no registry serves here; a
 * webcam is a device. Its frame is a still picture: the file that the system property
 * camera.image names, scaled to the capture size, or a black frame when the property is unset.
 * Like a webcam, it delivers a new frame once a sketch frame, not again until the next.
 */
package processing.video;

import processing.core.PApplet;
import processing.core.PImage;

public class Capture extends PImage {
    PImage still;
    boolean started = false;
    int readAt = -1;

    public Capture(PApplet parent, int width, int height) {
        super(width, height);
        this.parent = parent;
        String file = System.getProperty("camera.image");
        if (file != null) still = parent.loadImage(file);
    }

    public void start() {
        // Starting opens no device and never calls the sketch's captureEvent(), which the video
        // library calls when a new frame arrives.
        started = true;
    }

    // A frame is ready until it is read in this sketch frame.
    public boolean available() {
        return started && readAt != parent.frameCount;
    }

    public void read() {
        readAt = parent.frameCount;
        if (still != null) {
            copy(still, 0, 0, still.width, still.height, 0, 0, width, height);
        } else {
            loadPixels();
            java.util.Arrays.fill(pixels, 0xff000000);
            updatePixels();
        }
    }
}
