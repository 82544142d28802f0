/*
 * Drives the emotion2 sketch frame by frame without a window and checks its states, its slide
 * animation and its health bars. sketch() must come first: it sets the camera picture, hangs an
 * offscreen graphics on a new sketch, and runs setup and one draw. click() sets the mouse
 * position, calls the sketch's mousePressed() and draws one frame. Each button helper is a click
 * at a fixed point of the 1920x1080 layout. Between calls to handleDraw() the tests read, and
 * sometimes set, the sketch's fields current, slider, faces, bt, hb and hb2 directly.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import processing.awt.PGraphicsJava2D;

// Runs the sketch's own setup(), draw() and mousePressed() headless, on an offscreen JAVA2D
// graphics of 1920x1080, with the camera stand-in showing the pictures under stubs/.
public class emotion2Test {

    static emotion2 sketch(String picture) {
        if (picture == null) System.clearProperty("camera.image");
        else System.setProperty("camera.image", "stubs/processing/video/" + picture);
        emotion2 s = new emotion2();
        s.sketchPath();
        s.width = 1920;
        s.height = 1080;
        PGraphicsJava2D g = new PGraphicsJava2D();
        g.setParent(s);
        // No window surface is made: the sketch draws into this offscreen image, and get() in the
        // tests reads its pixels.
        g.setPrimary(false);
        g.setSize(s.width, s.height);
        s.g = g;
        s.handleDraw(); // the first frame runs setup()
        // The second frame runs draw() once, so the welcome page is already drawn when a test
        // begins.
        s.handleDraw();
        return s;
    }

    static void click(emotion2 s, int x, int y) {
        s.mouseX = x;
        s.mouseY = y;
        // mousePressed() is called directly, so the state changes at once, and the frame after it
        // draws the new state.
        s.mousePressed();
        s.handleDraw();
    }

    static void framesFor(emotion2 s, int millis) {
        // Runs on elapsed milliseconds rather than a frame count because the slide animation
        // advances on the sketch's clock. The number of frames drawn therefore varies with machine
        // speed.
        int end = s.millis() + millis;
        while (s.millis() < end) s.handleDraw();
    }

    // START box rows, INSTRUCTION box, and the START/AGAIN and BACK buttons of play.
    static void single(emotion2 s) { click(s, 1700, 260); }
    static void dual(emotion2 s) { click(s, 1700, 370); }
    static void start(emotion2 s) { click(s, 1600, 920); }
    static void back(emotion2 s) { click(s, 1300, 920); }

    static void playUntilOver(emotion2 s) {
        // The 400-frame cap makes a round that never ends fail at the assertion instead of looping
        // forever.
        for (int i = 0; i < 400 && s.current == emotion2.State.GAMING; i++) s.handleDraw();
        assertEquals(emotion2.State.OVER, s.current);
    }

    // Both bars die at their next hit.
    static void lowBarsUntilOver(emotion2 s) {
        s.hb.health = 5;
        s.hb2.health = 5;
        playUntilOver(s);
    }

    @Test
    void welcomePageDrawsInItsFont() {
        emotion2 s = sketch(null);
        assertEquals(emotion2.State.WELCOME_PAGE, s.current);
        assertEquals("BebasNeueRegular", s.g.textFont.getName());
        assertEquals(s.color(255, 96, 89), s.get(900, 20));
        assertEquals(s.color(255), s.get(80, 200)); // the T of TRY
    }

    @Test
    void instructionSlidesInAndBackSlidesOut() {
        emotion2 s = sketch(null);
        click(s, 1700, 750);
        assertEquals(emotion2.State.INSTRUCTION, s.current);
        // The slider is midway at 1.5 s and at -1920 by 3.2 s, so the slide lasts between those
        // two times.
        framesFor(s, 1500);
        assertTrue(s.slider < 0 && s.slider > -s.width, "mid-slide: " + s.slider);
        framesFor(s, 1700);
        assertEquals(-s.width, s.slider);
        click(s, 200, 750);
        assertEquals(emotion2.State.WELCOME_PAGE, s.current);
        framesFor(s, 3200);
        assertEquals(0, s.slider);
    }

    @Test
    void singleSmilingFaceLosesUntilDead() {
        emotion2 s = sketch("one.jpg");
        single(s);
        assertEquals(emotion2.State.READY, s.current);
        assertEquals(1, s.faces.length);
        start(s);
        assertEquals(emotion2.State.GAMING, s.current);
        for (int i = 0; i < 13; i++) s.handleDraw();
        assertTrue(s.hb.health < 100 && s.hb.health >= 87, "one hit: " + s.hb.health);
        playUntilOver(s);
        assertTrue(s.hb.dead);
        assertEquals(0, s.hb.health);
    }

    @Test
    void dualRoundEndsOnlyWhenBothAreDead() {
        emotion2 s = sketch("two.jpg");
        dual(s);
        assertEquals(2, s.faces.length);
        s.hb.health = 40;
        s.hb2.health = 40;
        start(s);
        boolean oneDeadStillPlaying = false;
        for (int i = 0; i < 400 && s.current == emotion2.State.GAMING; i++) {
            s.handleDraw();
            // Set on any frame where exactly one bar is dead while the round goes on, which shows
            // that dual mode waits for the second death.
            if (s.hb.dead != s.hb2.dead && s.current == emotion2.State.GAMING) oneDeadStillPlaying = true;
        }
        assertEquals(emotion2.State.OVER, s.current);
        assertTrue(s.hb.dead && s.hb2.dead);
        assertTrue(oneDeadStillPlaying);
    }

    @Test
    void againAndBackResetBothBars() {
        emotion2 s = sketch("two.jpg");
        dual(s);
        s.hb2.health = 50;
        back(s);
        assertEquals(emotion2.State.WELCOME_PAGE, s.current);
        assertEquals(100, s.hb2.health);

        dual(s);
        start(s);
        lowBarsUntilOver(s);
        // On the OVER screen the same button acts as AGAIN, and it must restart with both bars
        // full.
        start(s);
        assertEquals(emotion2.State.GAMING, s.current);
        assertFalse(s.hb.dead || s.hb2.dead);
        assertEquals(100, s.hb.health);
        assertEquals(100, s.hb2.health);

        lowBarsUntilOver(s);
        back(s);
        assertEquals(emotion2.State.WELCOME_PAGE, s.current);
        assertFalse(s.hb.dead || s.hb2.dead);
    }

    @Test
    void harmlessMistakes() {
        emotion2 s = sketch("plain.jpg");
        click(s, 1700, 150); // the START box, above the SINGLE row
        assertEquals(emotion2.State.WELCOME_PAGE, s.current);
        single(s);
        start(s);
        for (int i = 0; i < 30; i++) s.handleDraw();
        assertEquals(2, s.api_debug_counter);
        assertEquals(100, s.hb.health);
        assertEquals(emotion2.State.GAMING, s.current);
    }

    @Test
    void damageRules() {
        emotion2 s = sketch(null);
        emotion2.Healthbar hb = s.hb;
        hb.receive_damage(0.049f);
        assertEquals(100, hb.health);
        for (int i = 0; i < 20; i++) {
            // Damage has a random part, so 20 fresh bars are tried. A hit of 0.5 must cost between
            // 2.5 and 3.25, leaving health from 96.75 to 97.5, with 0.001 of slack for float
            // rounding.
            hb.reset();
            hb.receive_damage(0.5f);
            assertTrue(hb.health > 96.75f - 0.001f && hb.health <= 97.5f, "0.5 costs 2.5 to 3.25: " + hb.health);
        }
        hb.health = 5;
        // A hit larger than the remaining health holds it at 0 and marks the bar dead, and a
        // further hit leaves it at 0.
        hb.receive_damage(1);
        assertEquals(0, hb.health);
        assertTrue(hb.dead);
        hb.receive_damage(1);
        assertEquals(0, hb.health);
    }

    @Test
    void singleEndsOnOneDeathDualOnBoth() {
        emotion2 s = sketch(null);
        s.current = emotion2.State.GAMING;
        s.bt.mode = 1;
        s.hb.health = 1;
        // receive_damage() itself moves the sketch to OVER; no frame is drawn between the hit and
        // the check.
        s.hb.receive_damage(1);
        assertEquals(emotion2.State.OVER, s.current);

        s.current = emotion2.State.GAMING;
        s.bt.mode = 2;
        s.hb.reset();
        s.hb.health = 1;
        s.hb.receive_damage(1);
        assertEquals(emotion2.State.GAMING, s.current);
        s.hb2.health = 1;
        s.hb2.receive_damage(1);
        assertEquals(emotion2.State.OVER, s.current);
    }
}
