/*
 * Replacement for the OpenCV for Processing library (gab.opencv), which no registry serves here.
 * It hands the work on to OpenCV's own Java API (org.openpnp:opencv) and loads the Haar cascades
 * that Debian's opencv-data package installs.
 */
package gab.opencv;

import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import processing.core.PApplet;
import processing.core.PImage;

public class OpenCV {
    static final String CASCADES = "/usr/share/opencv4/haarcascades/";

    static {
        nu.pattern.OpenCV.loadLocally();
    }

    CascadeClassifier cascade;
    /**
     * Only the gray copy of the loaded picture is kept. The library also keeps colour images of
     * it, which this stub never holds.
     */
    Mat gray;

    // The native library is loaded by the static block above, before the first instance.
    public OpenCV(PApplet parent, int width, int height) {
    }

    public static CascadeClassifier cascade(String name) {
        return new CascadeClassifier(CASCADES + name);
    }

    // Processing's ARGB pixels, read as little-endian bytes, are OpenCV's BGRA.
    public static Mat gray(PImage img) {
        img.loadPixels();
        ByteBuffer bytes = ByteBuffer.allocate(img.pixels.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asIntBuffer().put(img.pixels);
        Mat bgra = new Mat(img.pixelHeight, img.pixelWidth, CvType.CV_8UC4);
        bgra.put(0, 0, bytes.array());
        Mat result = new Mat();
        Imgproc.cvtColor(bgra, result, Imgproc.COLOR_BGRA2GRAY);
        return result;
    }

    public void loadCascade(String name) {
        cascade = cascade(name);
    }

    public void loadImage(PImage img) {
        gray = gray(img);
    }

    public void flip(int flipCode) {
        Core.flip(gray, gray, flipCode);
    }

    public Rectangle[] detect() {
        MatOfRect found = new MatOfRect();
        cascade.detectMultiScale(gray, found);
        org.opencv.core.Rect[] rects = found.toArray();
        Rectangle[] faces = new Rectangle[rects.length];
        for (int i = 0; i < rects.length; i++) {
            faces[i] = new Rectangle(rects[i].x, rects[i].y, rects[i].width, rects[i].height);
        }
        return faces;
    }

    // Detection always works on the gray image, so the colour mode changes nothing here.
    public void useColor(int flag) {
    }
}
