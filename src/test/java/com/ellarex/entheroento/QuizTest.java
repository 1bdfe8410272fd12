/*
 * Runs the quiz screen on the bundled database, served before the class so the update check gets
 * an answer. Each test starts from empty preferences, since Robolectric resets them between tests.
 * The checks rely on the bundled content: question 1 is the circle colour with choice 2 right, and
 * question 2 is the shape question. Points, LastQuestion and the countdown are read from
 * preferences and views after moving the main looper's clock.
 */
package com.ellarex.entheroento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class QuizTest extends AppTest {

    @BeforeClass
    public static void serveTheBundledDatabase() throws Exception {
        serve(new File("src/main/assets/imagedb"));
    }

    @Test
    public void startPutsTheBundledDatabaseInPlaceAndShowsTheFirstQuestion() {
        start();
        assertTrue(activity.getDatabasePath("imagedb").exists());
        assertTrue(shows("What colour is this circle?"));
    }

    @Test
    public void showsQuestionAfterTheLastAnsweredWithImageChoicesHintAndCountdown() {
        // LastQuestion counts answered questions, so 1 makes the screen show question 2.
        prefs().edit().putInt("LastQuestion", 1).commit();
        start();
        assertTrue(shows("What shape is this?"));
        for (String choice : new String[] {"Circle", "Triangle", "Square", "Star", "Hint"}) {
            assertTrue(choice, shows(choice));
        }
        ImageView image = (ImageView) activity.findViewById(R.id.ivImage);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        CircularProgressBar countdown = (CircularProgressBar) activity.findViewById(R.id.countdown_bar1);
        // The quiz countdown runs for 15 seconds, against 99 for the puzzle.
        assertEquals(15, countdown.getMax());
        int secondsLeft = countdown.getProgress();
        wait(1000);
        assertEquals(secondsLeft - 1, countdown.getProgress());
    }

    @Test
    public void rightChoiceScoresSavesAndShowsTheNextQuestionAfterTwoSeconds() {
        start();
        click(R.id.btnChoice2);
        assertEquals(2, pref("Points"));
        assertEquals(1, pref("LastQuestion"));
        assertTrue(shows("Correct Answer"));
        // The next question waits 2 seconds, so right after the click the old one is still
        // showing.
        assertFalse(shows("What shape is this?"));
        wait(2000);
        assertTrue(shows("What shape is this?"));
    }

    @Test
    public void rightChoiceOnTheLastQuestionOpensTheFinishScreen() {
        // With two answered, question 3 is the last of the three, and its right choice is button
        // 4.
        prefs().edit().putInt("LastQuestion", 2).commit();
        start();
        click(R.id.btnChoice4);
        wait(2000);
        assertTrue(shows(Constants.MSG_YOU_WON));
    }

    @Test
    public void wrongChoiceCostsAPointAndTurnsTheButtonsOffForThreeSeconds() {
        start();
        click(R.id.btnChoice1);
        // A wrong choice costs 1 point, leaves LastQuestion at 0 and disables every choice button
        // for 3 seconds.
        assertEquals(-1, pref("Points"));
        assertTrue(shows("Wrong Answer"));
        Button right = (Button) activity.findViewById(R.id.btnChoice2);
        assertFalse(right.isEnabled());
        wait(3000);
        assertTrue(right.isEnabled());
        assertEquals(0, pref("LastQuestion"));
    }

    @Test
    public void fifteenSecondsWithoutTheRightAnswerCostThreePoints() {
        start();
        // No penalty at 14 seconds; the 15th second costs 3 points.
        wait(14000);
        assertEquals(0, pref("Points"));
        wait(1000);
        assertEquals(-3, pref("Points"));
        assertTrue(shows("Timeout"));
    }

    @Test
    public void hintCostsFivePointsAndShowsTheHint() {
        start();
        click(R.id.btnHint);
        assertEquals(-5, pref("Points"));
        assertTrue(shows("The colour of a ripe tomato"));
    }

    @Test
    public void coinsMenuShowsThePoints() {
        // Written before start so the screen reads 7 when the menu item is pressed.
        prefs().edit().putInt("Points", 7).commit();
        start();
        menu(R.id.action_coins);
        assertTrue(shows("You have 7 Coins"));
    }

    @Test
    public void soundMenuSwitchesTheSoundsOffAndOn() {
        // Robolectric's MediaPlayer shadow needs media info for each source. This one gives every
        // sound 500 ms of length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        start();
        menu(R.id.action_sound);
        assertEquals(1, pref("isSoundDisabled"));
        click(R.id.btnChoice1);
        // With sound disabled, no player is created at all.
        assertNull(MainActivity.frgmnt.mediaPlayer);

        menu(R.id.action_sound);
        assertEquals(0, pref("isSoundDisabled"));
        // The wrong answer above disabled the buttons for 3 seconds; clicking sooner would not
        // reach the handler.
        wait(3000);
        click(R.id.btnChoice1);
        assertTrue(MainActivity.frgmnt.mediaPlayer.isPlaying());
    }

    @Test
    public void aNewSoundReleasesThePlayerOfTheOneBefore() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        start();
        click(R.id.btnHint);
        MediaPlayer hintSound = MainActivity.frgmnt.mediaPlayer;
        click(R.id.btnChoice1);
        // END is the state after release, so creating the wrong-answer sound released the hint's
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(hintSound).getState());
    }

    @Test
    public void goingToTheBackgroundCancelsTheCountdown() {
        start();
        // stop triggers MainActivity.onStop and so onCancelTimer. 16 seconds, past the 15-second
        // limit, then pass without the timeout penalty.
        controller.pause().stop();
        wait(16000);
        assertEquals(0, pref("Points"));
    }
}
