/*
 * Runs a full-screen laughing game: a welcome page whose title and buttons slide sideways to
 * reveal instructions, then a mirrored webcam view where OpenCV finds faces and a health bar
 * floats above each one. The State field current picks what draw() paints each frame and what
 * mousePressed() does with a click. Start_button.mode, set while the pointer is over its SINGLE or
 * DUAL row, decides whether one or two players are tracked. During GAMING, face crops go to
 * EmotionProcessing on fixed frames of a cycle, and the happiness score becomes damage on a
 * Healthbar, whose death can move the game to OVER.
 */
import de.looksgood.ani.Ani;

import emotionprocessing.EmotionProcessing;

import gab.opencv.OpenCV;

import java.awt.Rectangle;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.data.FloatDict;
import processing.video.Capture;

public class emotion2 extends PApplet {

Capture cam;
OpenCV opencv;

EmotionProcessing emo_recog;
int api_debug_counter = 0;

PImage output ;
/**
 * Face rectangles from the last detection, in 320x240 coordinates of the mirrored camera image;
 * index 0 is player one and index 1 player two.
 */
Rectangle[] faces;
/**
 * Replaced in setup by width*2/640, the factor that stretches the 320-pixel-wide camera frame to
 * the screen width; for example, width 1920 gives 6.
 */
float scale = .5f;

/**
 * Horizontal offset of the welcome panel, tweened by Ani between 0 and -width; the title and each
 * button add it to their x every frame.
 */
float slider = 0;
State current = State.WELCOME_PAGE;
Start_title title;
Start_button bt;
Instr_button it;
GameStart_button gst;
Back_button bbt;
Healthbar hb;
Healthbar hb2;

/**
 * Position in the recognition cycle during GAMING; it only advances on frames where a new camera
 * image arrived.
 */
int frames = 0;

public void setup() {
    
    // Ani must be initialised with the sketch before the Ani.to calls in mousePressed.
    Ani.init(this);
    Ani.setDefaultEasing(Ani.CUBIC_IN_OUT);
    
    title = new Start_title();
    bt = new Start_button();
    it = new Instr_button();
    bbt = new Back_button();
    hb = new Healthbar();
    hb2 = new Healthbar();
    gst = new GameStart_button();


    // settings() has already called fullScreen, so width here is the screen width.
    scale = width*2 / 640f;

    emo_recog = new EmotionProcessing("YOUR_API_KEY");
} 

public void draw() {
    switch (current) {
        case WELCOME_PAGE: case INSTRUCTION:
            fill(255,96,89);
            strokeWeight(0);
            rect(0,0,width,height);
            title.draw();
            bt.draw();
            it.draw();
            break;

        case READY: 
            // Forces the panel offset back to 0 so START and BACK, whose x follows slider, sit at
            // their home spots even if the instruction page had slid the panel away.
            slider = 0;
            // The camera and OpenCV are created on the first entry to READY and reused by GAMING
            // and OVER, which read cam without checking it.
            if (cam == null) 
            {
                cam = new Capture(this, 640/2, 480/2);// video size

                opencv = new OpenCV(this, cam.width, cam.height); //load cam image into OpenCV
                opencv.loadCascade("haarcascade_frontalface_alt.xml"); // face detection pre-trained
                cam.start();
                output = new PImage(cam.width, cam.height);
            }
            if (cam.available()) {
                cam.read();
                opencv.loadImage(cam);
                opencv.flip(1); // mirror the image
                faces = opencv.detect();
                opencv.useColor(RGB);
                output = cam.copy();
                pushMatrix();
                // Translating by width and then scaling x by -scale mirrors the frame so it fills
                // 0..width; the -240 lifts it, so with scale 6 the 1440-high image starts 240 px
                // above the top edge.
                translate(width,-240);
                scale(-scale,scale);
                image(output, 0, 0);
                popMatrix();
                drawHealthBar();
                gst.draw();
                bbt.draw();
            }
            break;

        case GAMING: 
            if (cam.available()) {
                cam.read();
                opencv.loadImage(cam);
                opencv.flip(1); // mirror the image
                faces = opencv.detect();
                opencv.useColor(RGB);
                output = cam.copy();
                pushMatrix();
                translate(width,-240);
                scale(-scale,scale);
                image(output, 0, 0);
                popMatrix();
                drawHealthBar();

                // faces are only sent for recognition on certain frames of the cycle
                int upper = 0;
                // Cycle length by mode: single player restarts after 12 (13 frames), dual after 24
                // (25 frames). Mode 0 leaves upper at 0, so frames drops back to 0 every time and
                // nothing is sent.
                if (bt.mode == 1) upper = 12;
                if (bt.mode == 2) upper = 24;

                frames++;
                if (frames > upper) frames = 0;
                try {
                    // Player one's face is sent once per cycle, on frame 6.
                    if (frames == 6 && faces.length>0) {

                        // Crops from the pixels already drawn on screen, mapping the face
                        // rectangle with the same scale and 240 px lift used for the camera image.
                        PImage crop = get(parseInt(faces[0].x*scale),parseInt(faces[0].y*scale-240),parseInt(faces[0].width*scale),parseInt(faces[0].height*scale)); 
                        FloatDict emotions = emo_recog.recognizeFromCamera(crop);
                        float happiness = emotions.get("happiness");
                        api_debug_counter++;
                        println ("\n[DEBUG]------INDEX: " + api_debug_counter + "-----" + millis()/1000f + "s------Happiness: " + happiness + "------------");
                        hb.receive_damage(happiness);
                    }

                    // Player two is sent only in dual mode, on frame 11, five frames after player
                    // one.
                    if (frames == 11 && bt.mode == 2 && faces.length>1) {
                        PImage crop = get(parseInt(faces[1].x*scale),parseInt(faces[1].y*scale-240),parseInt(faces[1].width*scale),parseInt(faces[1].height*scale)); 
                        FloatDict emotions = emo_recog.recognizeFromCamera(crop);
                        float happiness = emotions.get("happiness");
                        api_debug_counter++;
                        println ("\n[DEBUG]------INDEX: " + api_debug_counter + "-----" + millis()/1000f + "s------Happiness: " + happiness + "------------");
                        hb2.receive_damage(happiness);
                    }
                }
                catch (Exception e) {}
            }
            break;

        case OVER: 
            if (cam.available()) {
                cam.read();
                opencv.loadImage(cam);
                opencv.flip(1); // mirror the image
                faces = opencv.detect();
                opencv.useColor(RGB);
                output = cam.copy();
                pushMatrix();
                translate(width,-240);
                scale(-scale,scale);
                image(output, 0, 0);
                popMatrix();
                drawHealthBar();
                gst.draw();
                bbt.draw();
            }
            break;

    }
}

public void mousePressed() {

    switch (current) {
        case WELCOME_PAGE:
            // bt.mouseOver() sets bt.mode here; bt is not drawn again outside the welcome and
            // instruction pages, so the chosen mode stays fixed for the game.
            if (bt.mouseOver()) current = State.READY;
            if (it.mouseOver()) {
                current = State.INSTRUCTION;
                // Tweens slider to -width over 3 seconds, sliding the title and welcome buttons
                // off to the left and the instruction text in from the right.
                Ani.to(this,3,"slider",-width);
            }


            break;

        case INSTRUCTION:
            if (bt.mouseOver()) current = State.READY;
            if (it.mouseOver()) {
                current = State.WELCOME_PAGE;
                Ani.to(this,3,"slider",0);
            }

            break;

        case READY:
            // Bars are not reset here; they are full from construction or from the reset done
            // whenever BACK is used.
            if (gst.mouseOver()) current = State.GAMING;
            if (bbt.mouseOver()) { 
                hb.reset();
                hb2.reset();
                current = State.WELCOME_PAGE;
            }
            break;

        case OVER:
            // AGAIN resets both bars and replays with the same bt.mode.
            if (gst.mouseOver()) { 
                hb.reset();
                hb2.reset();
                current = State.GAMING;
            }
            if (bbt.mouseOver()) {
                hb.reset();
                hb2.reset();
                current = State.WELCOME_PAGE;
            }
            break;

    }

}

/**
 * Places each bar one face width above the top of its face and scales it so the 500-unit outline
 * matches the face's on-screen width. For example, a 50-pixel face at scale 6 is 300 px wide,
 * giving a scale of 0.6. It reads faces, so detection must have run first.
 */
public void drawHealthBar () {
    if (faces.length>0) {
        pushMatrix();
        float faceWidth = faces[0].width * scale;
        // This shift comes before the scale call, so it stays in screen pixels whatever the face
        // size.
        translate(-90,-50);
        translate(faces[0].x*scale,faces[0].y*scale - faceWidth);
        scale (faces[0].width * scale/500);
        hb.draw();
        popMatrix();

        if (bt.mode == 2 && faces.length>1) {
            pushMatrix();
            float faceWidth2 = faces[1].width * scale;
            translate(-90,-50);
            translate(faces[1].x*scale,faces[1].y*scale-faceWidth2);
            scale (faces[1].width*scale/500);
            hb2.draw();
            popMatrix();
        }
    }

}

  public void settings() {  fullScreen(); }

  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "--present", "--window-color=#666666", "--stop-color=#cccccc", "emotion2" };
    if (passedArgs != null) {
      // Command-line arguments are appended after the sketch name.
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }

enum State{
        WELCOME_PAGE, INSTRUCTION, READY, INSTR, GAMING, OVER;
    }

/**
 * mouseOver() reports whether the pointer is over the button, and the implementations here also
 * draw a hover outline when it is.
 */
public interface Button {
    public void draw();
    boolean mouseOver();
}

/**
 * BACK button shown in READY and OVER, 305 px left of START/AGAIN. Its hit area runs 230 px right
 * and 120 px down from (x, y), wider than the square it draws.
 */
public class Back_button implements Button{ 
    public float btwidth = 100;
    public float btheight = 100;
    public float x;
    public float y;

    Back_button() {
        x = width*0.8f-300+slider;
        y = height*(6/7f)-50;
    }

    public void draw() {
        // Recomputed each frame so the button follows slider.
        x = width*0.8f-300+slider;
        noFill();
        strokeWeight(12);
        stroke(255);
        rect (x, y, btwidth-20, btheight-20);
        // Called for its hover outline; the result is not used here.
        mouseOver();

        PFont f = createFont("BebasNeue Regular.otf",32);
        textFont(f);
        textSize(115);
        fill(255,96,89);
        text("BACK", x+25, y + 105);


    }
    public boolean mouseOver() {
        boolean b = mouseX >= x && mouseX <= x + btwidth*2.3f && mouseY >= y && mouseY <= y + btheight*1.2f;

        if (b) {
            noFill();
            strokeWeight(8);
            stroke(255);
            rect(x + 50, y-20, btwidth*1.3f, btheight+60);
        }
        return b;
    }
}

public class GameStart_button implements Button{ 
    public float btwidth = 100;
    public float btheight = 100;
    public float x;
    public float y;

    GameStart_button() {
        x = width*0.8f+5+slider;
        y = height*(6/7f)-50;
    }

    public void draw() {
        x = width*0.8f+5+slider;
        noFill();
        strokeWeight(12);
        stroke(255);
        rect (x, y, btwidth-20, btheight-20);
        mouseOver();

        PFont f = createFont("BebasNeue Regular.otf",32);
        textFont(f);
        textSize(115);
        fill(255,96,89);
        // Shows START before the first round and AGAIN in the OVER state.
        if (current == State.READY) text("START", x+25, y + 105);
            else text("AGAIN",x+25,y + 105);

    }
    public boolean mouseOver() {
        boolean b = mouseX >= x && mouseX <= x + btwidth*2.3f && mouseY >= y && mouseY <= y + btheight*1.2f;

        if (b) {
            noFill();
            strokeWeight(8);
            stroke(255);
            rect(x + 50, y-20, btwidth*1.3f, btheight+60);
        }
        return b;
    }
}


/**
 * One box that toggles the instruction page, labelled INSTRUCTION at its left end and BACK at its
 * right end. Once slider reaches -width only the BACK end is on screen; for example, width 1920
 * puts x at -379 and BACK at 256.
 */
public class Instr_button implements Button{ 
    public float btwidth = 800;
    public float btheight = 400;
    public float x;
    public float y;

    Instr_button() {
        x = width*0.8f+5+slider;
        y = height*(4/7f)-60;
    }

    public void draw() {
        x = width*0.8f+5+slider;
        noFill();
        strokeWeight(10);
        stroke(255);
        rect (x, y, btwidth, btheight);

        PFont f = createFont("BebasNeue Regular.otf",32);
        textFont(f);
        textSize(90);
        text("INSTRUCTION", x + 30, y + 100);
        text("BACK", x + 635, y + 100);

        mouseOver();
    }
    public boolean mouseOver() {
        boolean b = mouseX >= x && mouseX <= x + btwidth && mouseY >= y && mouseY <= y + btheight;
        if (b) {
            noFill();
            strokeWeight(7);
            stroke(255);
            rect(x + 15, y+15, btwidth-30, btheight-30);
        }
        return b;
    }
}

/**
 * mode is 0 when the pointer is off both rows, 1 over the SINGLE row and 2 over the DUAL row; it
 * is rewritten on every mouseOver call.
 */
public class Start_button implements Button{ 
    int mode = 0;
    public float btwidth = 800;
    public float btheight = 400;
    public float x;
    public float y;

    Start_button() {
        x = width*0.8f+5+slider;
        y = height*(1/7f)-60;
    }

    public void draw() {
        x = width*0.8f+5+slider;
        noFill();
        strokeWeight(10);
        stroke(255);
        rect (x, y, btwidth, btheight);

        PFont f = createFont("BebasNeue Regular.otf",32);
        textFont(f);
        textSize(95);
        text("START", x + 30, y + 100);
        text("START", x + 600, y + 100);

        textSize(80);
        text("SINGLE", x + 180, y + 210);
        text("SINGLE", x + 433, y + 210);

        textSize(80);
        text("DUAL", x + 200, y + 330);
        text("DUAL", x + 455, y + 330);

        mouseOver();
    }

    public boolean mouseOver() {
        // The row ranges y+120..220 and y+215..325 overlap between 215 and 220, and that band
        // gives mode 1 because it is tested first. Pointing at the START heading gives 0, so a
        // click there starts nothing.
        if (mouseX >= x && mouseX <= x + btwidth && mouseY >= y +120 && mouseY <= y + 220) mode = 1;
        else if (mouseX >= x && mouseX <= x + btwidth && mouseY >= y +215 && mouseY <= y + 325) mode = 2;
        else mode =0;
            


        if (mode == 1) { 
            noFill();
            strokeWeight(6);
            stroke(255);
            rect(x+35, y+130, btwidth-60, 98);
        }

        if (mode == 2) { 
            noFill();
            strokeWeight(6);
            stroke(255);
            rect(x+35, y+255, btwidth-60, 98);
        }

        return mode != 0;
    }
}

/**
 * The welcome words are drawn at x, and the instruction lines at width+x plus an offset, so those
 * lines stay off the right edge until slider moves toward -width.
 */
public class Start_title {
float x;

    Start_title() {
        x = slider;
    }
    public void draw() {
    x = slider;
    fill(255);
    PFont f = createFont("BebasNeue Regular.otf",32);
    textFont(f);
    textSize(500);
    text("TRY", x, 400);
        
    textSize(300);
    text("NOT TO",x,height/2+110);

    textSize(500);
    text("LAUGH",x, height/2+500);

    textSize(190);
    text("WATCH A FUNNY VIDEO",width+ x + 640,140);

    textSize(180);
    text("OR COMPETE WITH",width+ x + 945,290);

    textSize(180);
    text("YOUR FRIEND", width+ x + 1235, 430);

    textSize(250);
    text("IF YOU LAUGH", width+ x + 940, 620);

    textSize(250);
    text("YOU TAKE DAMAGE", width+ x + 540, 820);

        textSize(290);
    text("TRY TO SURVIVE", width+ x + 550, 1070);
}
}

/**
 * health runs from 100 down to 0, and dead becomes true once it falls below 1; only reset()
 * restores either value.
 */
public class Healthbar {
    float health = 100;
    int len = 300;
    int hgt = 100;
    boolean dead = false;

    Healthbar() {

    }

    public void draw() {
        // Nothing is drawn on frames without a detected face.
        if (faces.length > 0) {


            noFill();
            strokeWeight(8);
            stroke(255);
            beginShape();
            vertex(40, 0);
            vertex(0, 40);
            vertex(460, 40);
            vertex(500, 0);
            vertex(40, 0);
            endShape();

            PFont f = createFont("Segoe UI Italic",32);
            textFont(f);
            
            // The number is drawn twice, as a gray shadow and then in front. At exactly 100 it is
            // shown whole. From 10 up, the tens digit is drawn large with a smaller units digit
            // beside it, and the cast happens before dividing, so 57.3 shows 5 and 7. Below 10 a
            // single red digit is drawn.
            if (health == 100) {
                textSize(140);
                    fill(125);
                    text((int)health, -65, 60);
                    fill(255);
                    text((int)health, -85, 27);
            } else if (health >= 10)
            {
                textSize(140);
                    fill(125);
                    text((int)health/10, -55, 53);
                    fill(255);
                    text((int)health/10, -75, 26);

                    textSize(95);
                    fill(125);
                    text((int)health%10, 25, 39);
                    fill(255);
                    text((int)health%10, 5, 26);
                
                


            } else {
                textSize(140);
                    fill(125);
                    text((int)health, -55, 53);
                    fill(204, 33, 19);
                    text((int)health, -75, 26);
            }

            // Gray track 790 units wide, drawn behind the coloured fill.
            fill(155);
            strokeWeight(0);
            pushMatrix();
            translate (67, 26);
            beginShape();
            vertex(45,0);
            vertex(0,45);
            vertex(745,45);
            vertex(790,0);
            vertex(45,0);
            endShape();
            popMatrix();


            // Above 70 the bar is green, above 30 up to 70 it is yellow, and 30 or below it is
            // red.
            String Color = "Green";
            if (health <= 70 && health > 30) Color = "Yellow";
            if (health <= 30) Color = "Red";

            if (Color == "Green") fill(47,255,101);
            else if (Color == "Yellow") fill(255,203,33);
            else if (Color == "Red") fill(255,71,61);


            // The fill's length scales with health; at 50 it is 365 units long.
            float ratio = health/100f;
            strokeWeight(0);
            pushMatrix();
            translate (30, 14);
            beginShape();
            vertex(40,0);
            vertex(0,40);
            vertex(730*ratio,40);
            vertex(730*ratio+40,0f);
            vertex(40,0);
            endShape();
            popMatrix();

            if (dead) {
                fill(204, 33, 19);
                PFont df = createFont("BebasNeue Regular.otf", 32);
                textFont(df);
                textSize(130);
                text("YOU ARE DEAD!", 200, 45);

            }
        }
    }

    public void reset() {
        health = 100;
        dead = false;
    }

    public void receive_damage(float dmg) {
        // Happiness scores under 0.05 do no damage.
        if (dmg<0.05f) return;

        // Once health has reached 0, nothing more is subtracted.
        if (health != 0) {
            // random(100) % 30 falls between 0 and 30, so rng lies in [1, 1.3). With happiness 0.8
            // the damage is 6.4 to about 8.3, and with 1.0 it is 10 to 13.
            float rng = (random(100) % 30f)/100f + 1;
            println(rng);
            health -= dmg*dmg*10*(rng);
        }
        // Health below 1 is clamped to 0. Single mode ends at once, while dual mode ends only when
        // the sketch's hb and hb2 are both dead.
        if (health < 1)   {
            health = 0;
            dead = true;
            if (bt.mode == 1) current = State.OVER;
            if (bt.mode == 2 && hb.dead && hb2.dead) current = State.OVER;
        }

    }
}
}
