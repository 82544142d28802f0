/*
 * Replacement for the EmotionProcessing library, which sent the face picture with the API key to a
 * cloud emotion-recognition service; neither can be had here. Happiness is computed from the
 * picture itself instead: 1 when OpenCV's smile cascade finds a smile in the face, 0 when not.
 */
package emotionprocessing;

import gab.opencv.OpenCV;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import processing.core.PImage;
import processing.data.FloatDict;

public class EmotionProcessing {
    CascadeClassifier smile;

    /**
     * The key is ignored in this stub and nothing is sent anywhere, so recognition works offline
     * and without a valid key.
     */
    public EmotionProcessing(String apiKey) {
        smile = OpenCV.cascade("haarcascade_smile.xml");
    }

    public FloatDict recognizeFromCamera(PImage face) {
        // On the enlarged screen crop the cascade finds false smiles, so the face is scaled down first.
        Mat small = new Mat();
        Imgproc.resize(OpenCV.gray(face), small, new Size(100, 100));
        MatOfRect smiles = new MatOfRect();
        smile.detectMultiScale(small, smiles, 1.1, 10);
        FloatDict emotions = new FloatDict();
        emotions.set("happiness", smiles.empty() ? 0 : 1);
        return emotions;
    }
}
