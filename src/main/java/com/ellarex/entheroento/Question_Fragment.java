/*
 * Runs one quiz question at a time. The index of the last solved question is read from shared
 * preferences, the next question is loaded through the db adapter, four choice buttons, a text and
 * an image are filled, and a 15-second countdown starts. A tap on a choice is compared
 * case-insensitively with the answer. A right answer stops the timer, advances the stored index,
 * adds points and, after two seconds, swaps in a fresh instance of this fragment, or
 * Finish_Fragment when no next question exists. Wrong answers and timeouts deduct points and lock
 * the buttons for three seconds. Progress and points live only in preferences, which is how each
 * new instance continues the quiz.
 */
package com.ellarex.entheroento;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

public class Question_Fragment extends Fragment implements View.OnClickListener,ICancelTimer
{
    public CircularProgressBar mCountdownBar1;
    Typeface tf;
    /**
     * Count of questions already solved, as stored in preferences; the question on screen is
     * LastQuestion + 1.
     */
    int LastQuestion = 0;
    /**
     * Filled only by ShowPoints; the scoring methods read and write the stored total directly
     * instead of this field.
     */
    int Points = 0;
    int screenWidth;
    int screenHeight;
    CopyAdapter db;
    Question CurrentQuestion;
    MediaPlayer mediaPlayer;
    Button btnChoice1;
    Button btnChoice2;
    Button btnChoice3;
    Button btnChoice4;
    Button btnHint;
    String Hint = "";
    ImageView ivImage;
    TextView tvQuestion;
    View rootView;
    /**
     * Set by cancelTimer and never reset in this instance; onFinish checks it so a cancelled timer
     * cannot apply the timeout penalty.
     */
    boolean boolTimerCancelled = false;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {
            // With no saved value loadPreferences returns 0, so a first run asks question 1.
            LastQuestion = loadPreferences(Constants.SHARED_PREF_LAST_QUESTION_TAG);
            tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
            db = new CopyAdapter(getActivity());
            // Any exception in this block leaves CurrentQuestion null, which onCreateView treats
            // as having no question left and shows the finish screen.
            CurrentQuestion = db.getQuestion(LastQuestion+1);

        }

        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        try{
            // Fills screenWidth, which the button width below depends on.
            getScreenDimensions();
            rootView = inflater.inflate(R.layout.fragment_question, container, false);

            btnChoice1 = rootView.findViewById(R.id.btnChoice1);
            btnChoice1.setOnClickListener(this);
            btnChoice1.setTypeface(tf);

            btnChoice2 = rootView.findViewById(R.id.btnChoice2);
            btnChoice2.setOnClickListener(this);
            btnChoice2.setTypeface(tf);

            btnChoice3 = rootView.findViewById(R.id.btnChoice3);
            btnChoice3.setOnClickListener(this);
            btnChoice3.setTypeface(tf);

            btnChoice4 = rootView.findViewById(R.id.btnChoice4);
            btnChoice4.setOnClickListener(this);
            btnChoice4.setTypeface(tf);

            btnHint = rootView.findViewById(R.id.btnHint);
            btnHint.setOnClickListener(this);
            btnHint.setTypeface(tf);

            ivImage = rootView.findViewById(R.id.ivImage);
            tvQuestion = rootView.findViewById(R.id.tvQuestion);
            tvQuestion.setTypeface(tf);

            mCountdownBar1 = rootView.findViewById(R.id.countdown_bar1);

            // Each choice button is half the screen wide minus 10 dp. For example, on a 1080 px
            // wide screen where dpToPx(10) is 28, each button is 540 - 28 = 512 px. The same
            // params object is shared by all four buttons.
            TableRow.LayoutParams lp = new TableRow.LayoutParams(screenWidth / 2 - dpToPx(10),
                    TableRow.LayoutParams.WRAP_CONTENT);

            lp.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));

            btnChoice1.setLayoutParams(lp);
            btnChoice2.setLayoutParams(lp);
            btnChoice3.setLayoutParams(lp);
            btnChoice4.setLayoutParams(lp);

            if(CurrentQuestion != null)
            {
                btnChoice1.setText(CurrentQuestion.getChoice1());
                btnChoice2.setText(CurrentQuestion.getChoice2());
                btnChoice3.setText(CurrentQuestion.getChoice3());
                btnChoice4.setText(CurrentQuestion.getChoice4());
                tvQuestion.setText(CurrentQuestion.getQuestion());
                // The question image arrives as a raw byte array and is decoded over its full
                // length. Any exception here jumps to the outer catch and skips the rest of the
                // setup, including the timer.
                ivImage.setImageBitmap(BitmapFactory.decodeByteArray(CurrentQuestion.getQuestionImage(),0,CurrentQuestion.getQuestionImage().length));
            }
            else
            {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                ft.replace(R.id.container, new Finish_Fragment());
                ft.commit();
            }

            // Counts 15000 ms in 1000 ms ticks, and the first tick arrives right after start.
            mTimerCountDown = new CountDownTimer(15000,
                    1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                        /**
                         *
                         * The Answer Time is only 15 seconds for each question....
                         * When about 3 seconds remain, the countdown sound is played once.
                         */
                        if(millisUntilFinished < 4000 && millisUntilFinished > 3500)
                        {
                            playMySound(R.raw.countdown);
                        }

                        /**
                         * Calculating for updating the progress bar and passing the value of it....
                         */
                        int secondsRemaining = (int) (millisUntilFinished / 1000);

                        mCountdownBar1.setProgress(secondsRemaining);
                }

                @Override
                public void onFinish() {

                    // User didn't answer in time
                    if (!boolTimerCancelled)
                    {
                        // The last tick leaves the bar at 1 or 0, so it is forced to empty before
                        // the penalty runs.
                        mCountdownBar1.setProgress(0);
                        TimeOut();
                    }
                }
            }.start();

            // Stores whatever fragment the container holds in MainActivity's static field. If that
            // fragment is not a Question_Fragment, the cast throws and the catch below absorbs it.
            MainActivity.frgmnt = (Question_Fragment)this.getFragmentManager().findFragmentById(R.id.container);


        }

        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return  rootView;
    }

    /**
     * Scales by the horizontal dpi over the 160 dpi baseline and rounds. For example, with xdpi
     * 480, 10 dp gives 10 * 3 = 30 px.
     */
    public  int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
    /**
     * Plays a raw resource unless the sound-disabled preference holds a nonzero value. A missing
     * value reads as 0, so sound is on by default. If MediaPlayer.create fails it returns null,
     * and the resulting exception is caught and printed.
     */
    private void playMySound(int ResourceId)
    {
        if(loadPreferences(Constants.SHARED_PREF_SOUND_DISABLED) == 0)
        {
            try {
                // The player of the sound before is released first, so players don't pile up.
                if(mediaPlayer != null)
                    mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(getActivity(),ResourceId);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.start();
            }
            catch(IllegalStateException e)
            {
                e.printStackTrace();
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the full display size in pixels into the two fields; only screenWidth is used further
     * in this class.
     */
    public void getScreenDimensions()
    {
        try{
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public SharedPreferences getPreferences()
    {
        // Every preference in this class lives in this one file.
        return  getActivity().getSharedPreferences(Constants.SHARED_PREF_TAG, Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, so the next loadPreferences already sees the new value.
     * CorrectAnswer relies on this before the next fragment reads the index.
     */
    public void savePreferences(String key,int value)
    {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns 0 for a missing key. It also returns 0 when getActivity() is null, for example after
     * detach, because the NullPointerException is swallowed.
     */
    public int loadPreferences(String key)
    {
        int i = 0;
        try {
            i = getPreferences().getInt(key, 0);
        }
        catch (NullPointerException npe)
        {

        }
        return i;
    }

    /**
     * Refreshes Points from storage and shows it. Type 4 falls into the default 3-second branch of
     * ShowMessage.
     */
    public void ShowPoints()
    {
        try{
            Points = loadPreferences(Constants.SHARED_PREF_POINT_TAG);
            ShowMessage("Coins","You have "+Points+" Coins", R.drawable.coins_msg,4);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    @Override
    public void onClick(View v)
    {
        // Every tap on any of the five buttons, including the hint button, replays the reveal on
        // the image.
        AnimateView(ivImage);

        switch (v.getId())
        {
            case R.id.btnChoice1:
                // Case is ignored, so a choice "Paris" matches a stored answer "paris".
                if(CurrentQuestion.getChoice1().equalsIgnoreCase(CurrentQuestion.getAnswer()))
                {
                    CorrectAnswer();
                }
                else {
                    WrongAnswer();
                }
                break;
            case R.id.btnChoice2:
                if(CurrentQuestion.getChoice2().equalsIgnoreCase(CurrentQuestion.getAnswer()))
                {
                    CorrectAnswer();
                }
                else {
                    WrongAnswer();
                }
                break;
            case R.id.btnChoice3:
                if(CurrentQuestion.getChoice3().equalsIgnoreCase(CurrentQuestion.getAnswer()))
                {
                    CorrectAnswer();
                }
                else {
                    WrongAnswer();
                }
                break;
            case R.id.btnChoice4:
                if(CurrentQuestion.getChoice4().equalsIgnoreCase(CurrentQuestion.getAnswer()))
                {
                    CorrectAnswer();
                }
                else {
                    WrongAnswer();
                }
                break;
            case R.id.btnHint:
                playMySound(R.raw.hint);
                // Subtracts the hint cost from the stored total with no lower bound, so the total
                // can go negative. The timer keeps running while the hint is shown.
                savePreferences(Constants.SHARED_PREF_POINT_TAG, loadPreferences(Constants.SHARED_PREF_POINT_TAG) - Constants.POINT_HINT_TAKEN);
                ShowMessage("Hint", CurrentQuestion.getHint(), R.drawable.info, 3);
                break;

        }
    }

    @TargetApi(11)
    public void AnimateView(View myView)
    {
        try {
            // The circular reveal exists only from Lollipop on; older devices get no animation.
            // The radius grows from 0 to the larger side of the view.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                int cx = (myView.getLeft() + myView.getRight()) / 2;
                int cy = (myView.getTop() + myView.getBottom()) / 2;
                Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy,0, Math.max(myView.getWidth(), myView.getHeight()));
                myView.setVisibility(View.VISIBLE);
                anim.start();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Enables or disables all five buttons. Choice text is reset to white in both cases; the hint
     * button's colour is left alone.
     */
    public void ToggleControls(boolean b)
    {
        try {
            btnChoice1.setEnabled(b);
            btnChoice2.setEnabled(b);
            btnChoice3.setEnabled(b);
            btnChoice4.setEnabled(b);
            btnHint.setEnabled(b);
            btnChoice1.setTextColor(Color.WHITE);
            btnChoice2.setTextColor(Color.WHITE);
            btnChoice3.setTextColor(Color.WHITE);
            btnChoice4.setTextColor(Color.WHITE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    public void CorrectAnswer()
    {
        try {
            // The timer is cancelled first so it cannot fire the timeout penalty during the
            // two-second wait before the next screen.
            cancelTimer();
            playMySound(R.raw.correct);

            ToggleControls(false);
            // Saved before the delayed replacement, because the new fragment's onCreate reads this
            // value to pick its question.
            savePreferences(Constants.SHARED_PREF_LAST_QUESTION_TAG, LastQuestion + 1);
            savePreferences(Constants.SHARED_PREF_POINT_TAG, loadPreferences(Constants.SHARED_PREF_POINT_TAG) + Constants.POINT_CORRECT_ANSWER);
            ShowMessage("Correct Answer", "You have recieved 2 points", R.drawable.correct,1);

            // Looks up the question after the one just solved. For example, with LastQuestion 4
            // the user solved question 5, and this checks whether question 6 exists.
            if (db.getQuestion(LastQuestion + 2) != null)
            {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The runnable fires two seconds later, when the fragment may already be
                        // detached; a null manager means the transaction is skipped.
                        if(getFragmentManager() != null)
                        {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                            ft.replace(R.id.container, new Question_Fragment());
                            ft.commit();
                        }

                    }
                }, 2000);
            }
            else
            {

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(getFragmentManager() != null)
                        {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                            ft.replace(R.id.container, new Finish_Fragment());
                            ft.commit();
                        }
                    }
                }, 2000);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The timer keeps running, so after the three-second lockout the user can try again until time
     * runs out.
     */
    public void WrongAnswer()
    {
        try {
            playMySound(R.raw.losing);

            ToggleControls(false);
            // Deducts the wrong-answer cost from the stored total, with no lower bound.
            savePreferences(Constants.SHARED_PREF_POINT_TAG, loadPreferences(Constants.SHARED_PREF_POINT_TAG) - Constants.POINT_WRONG_ANSWER);
            ShowMessage("Wrong Answer", "1point(s) has been reduced", R.drawable.cross,2);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ToggleControls(true);
                }
            }, 3000);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs only from the timer's onFinish. The timer is not restarted, so the re-enabled buttons
     * accept answers with no further time limit and no second timeout.
     */
    public void TimeOut()
    {
        try {
            playMySound(R.raw.losing);

            ToggleControls(false);
            savePreferences(Constants.SHARED_PREF_POINT_TAG, loadPreferences(Constants.SHARED_PREF_POINT_TAG) - Constants.POINT_TIMEOUT);
            ShowMessage("Timeout", "3point(s) has been reduced", R.drawable.cross,2);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ToggleControls(true);
                }
            }, 3000);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a Crouton over the activity, built from a custom layout with a heading, subheading and
     * icon. Type picks the duration: 1 and 2 give 2000 ms, 3 gives 5000 ms for hints, and any
     * other value gives 3000 ms.
     */
    public void ShowMessage(String Heading,String SubHeading,int IconResourceId,int Type)
    {
        try {
            LayoutInflater inflater = getLayoutInflater(null);
            View CustomCroutonView = inflater.inflate(R.layout.crouton_custom_view,null);

            TextView tvHeading = CustomCroutonView.findViewById(R.id.tvHeading);
            TextView tvSubHeading = CustomCroutonView.findViewById(R.id.tvSubHeading);
            ImageView ivIcon = CustomCroutonView.findViewById(R.id.ivIcon);


            tvHeading.setText(Heading);
            tvSubHeading.setText(SubHeading);
            ivIcon.setImageResource(IconResourceId);

            tvHeading.setTypeface(tf);
            tvSubHeading.setTypeface(tf);

            Crouton crouton = Crouton.make(getActivity(), CustomCroutonView);
            if(Type == 1)
            {
                crouton.setConfiguration(
                        new Configuration.Builder()
                                .setDuration(2000)
                                .build()
                );
            }
            else if(Type == 2)
            {
                crouton.setConfiguration(
                        new Configuration.Builder()
                                .setDuration(2000)
                                .build()
                );
            }
            else if(Type == 3)
            {
                crouton.setConfiguration(
                        new Configuration.Builder()
                                .setDuration(5000)
                                .build()
                );
            }
            else
            {
                crouton.setConfiguration(
                        new Configuration.Builder()
                                .setDuration(3000)
                                .build()
                );
            }
            crouton.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }


    /**
     * Created in onCreateView and null before that, which cancelTimer checks for.
     */
    public  CountDownTimer         mTimerCountDown;


    /**
     * Stops any playing sound and nulls the player so playMySound won't release it again. It then
     * marks the timer cancelled and cancels it. It can be called repeatedly, since each step
     * checks for null, and cancelling a cancelled CountDownTimer does nothing.
     */
    public void cancelTimer()
    {
        try {
            if(mediaPlayer != null)
            {
                if(mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        boolTimerCancelled = true;
        if (mTimerCountDown != null) {
            mTimerCountDown.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        // Each teardown callback calls cancelTimer, so sound and countdown stop at whichever stage
        // fires first.
        cancelTimer();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        cancelTimer();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        cancelTimer();
        super.onDetach();
    }

    /**
     * Entry point from the ICancelTimer interface, letting code that holds this fragment stop its
     * timer and sound.
     */
    @Override
    public void onCancelTimer()
    {
        cancelTimer();
    }
}
