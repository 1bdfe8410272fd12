/*
 * Runs one timed picture puzzle: it loads the question after the last solved one, cuts its image
 * into GridRows × GridRows square tiles, shuffles them into a drag-enabled grid, and starts a
 * 99-second countdown. Each drag that ends checks the tile order. A solve stops the timer, saves
 * progress and points, and after two seconds swaps in a fresh puzzle or the finish screen. If the
 * countdown runs out instead, points are deducted. Progress, points and the sound switch all live
 * in one SharedPreferences file, and cancelTimer must run whenever the fragment is torn down or
 * the host calls onCancelTimer.
 */
package com.ellarex.entheroento;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import com.ellarex.entheroento.gridview.DragController;
import com.ellarex.entheroento.gridview.DynGridView;
import com.ellarex.entheroento.gridview.DynGridViewAdapter;
import com.ellarex.entheroento.gridview.DynGridViewItemData;

import java.util.ArrayList;
import java.util.Collections;

public class Puzzle_Fragment extends Fragment implements View.OnClickListener,
        DynGridView.DynGridViewListener, ICancelTimer {
    private static final int ONE_SECOND_IN_MS = 1000;
    public CircularProgressBar mCountdownBar1;
    public CountDownTimer mTimerCountDown;
    /**
     * Tiles in row-major order, index 0 being the top-left chunk; rebuilt by each splitImage call.
     */
    ArrayList<Bitmap> chunkedImages;
    int screenWidth;
    int screenHeight;
    Question CurrentQuestion;
    RelativeLayout rootView;
    CopyAdapter db;
    DynGridView imageGridView = null;
    DynGridViewAdapter m_gridviewAdapter = null;
    ArrayList<DynGridViewItemData> itemList = null;
    /**
     * Tiles per side; splitImage receives the square of it (16 for 4) and takes the root back, and
     * the grid shows this many columns.
     */
    public int GridRows = 4;
    /**
     * Index of the last solved question read from preferences (0 when unset), so the question
     * shown is LastQuestion + 1.
     */
    int LastQuestion = 0;
    int Points = 0;
    Typeface tf;
    /**
     * Set by cancelTimer so that onFinish, if it still fires after a cancel, neither zeroes the
     * bar nor charges the timeout penalty.
     */
    boolean boolTimerCancelled = false;
    /**
     * Holds at most one player; playMySound and cancelTimer release it before dropping it.
     */
    MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Saved value 4 loads question 5; with nothing saved the default 0 gives question 1.
            LastQuestion = loadPreferences(Constants.SHARED_PREF_PUZZLE_LAST_QUESTION_TAG);
            db = new CopyAdapter(getActivity());
            tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
            CurrentQuestion = db.getQuestion(LastQuestion + 1);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            getScreenDimensions();

            rootView = (RelativeLayout) inflater.inflate(
                    R.layout.fragment_puzzle, container, false);
            mCountdownBar1 = rootView.findViewById(R.id.countdown_bar1);
            // Ticks about once a second for 99 s; the bar shows whole seconds left, e.g. 42 700 ms
            // remaining shows 42.
            mTimerCountDown = new CountDownTimer(99000L, ONE_SECOND_IN_MS) {

                public void onTick(long millisUntilFinished) {
                    // The half-second window around the 4-second mark catches roughly one tick, so
                    // the countdown sound starts once rather than on every late tick.
                    if (millisUntilFinished < 4000 && millisUntilFinished > 3500) {
                        playMySound(R.raw.countdown);
                    }
                    int secondsRemaining = (int) (millisUntilFinished / ONE_SECOND_IN_MS);
                    mCountdownBar1.setProgress(secondsRemaining);

                }

                public void onFinish() {
                    if (!boolTimerCancelled) {
                        mCountdownBar1.setProgress(0);
                        TimeOut();

                    }

                }
            }.start();

            // CurrentQuestion is null if onCreate failed; the NullPointerException here is caught
            // and only the layout is returned.
            splitImage(BitmapFactory.decodeByteArray(CurrentQuestion.getQuestionImage()
                            , 0, CurrentQuestion.getQuestionImage().length),
                    GridRows * GridRows);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    public void TimeOut() {
        try {
            playMySound(R.raw.losing);
            // Read-modify-write with no lower bound, so the stored total can fall below zero.
            savePreferences(Constants.SHARED_PREF_PUZZLE_POINT_TAG, loadPreferences(Constants.SHARED_PREF_PUZZLE_POINT_TAG) - Constants.POINT_PUZZLE_TIMEOUT);
            ShowMessage("Timeout", "3point(s) has been reduced", R.drawable.cross, 2);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        // Scales by the screen's horizontal dpi over the 160 baseline, e.g. 10 dp at 480 xdpi
        // gives 10 × 3 = 30 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private void playMySound(int ResourceId) {


        //Play only if the user has not disabled the sound
        if (loadPreferences(Constants.SHARED_PREF_SOUND_DISABLED) == 0) {
            try {

                // The player of the sound before is released first, so players don't pile up.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = MediaPlayer.create(getActivity(), ResourceId);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.start();

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {


                e.printStackTrace();
            }
        }

    }


    /**
     * Can run any number of times, since the player is nulled after release and cancelling an
     * already stopped timer does nothing; the flag is set before the cancel so a pending onFinish
     * is ignored.
     */
    public void cancelTimer() {

        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();

                }
                mediaPlayer.release();
                mediaPlayer = null;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        boolTimerCancelled = true;
        if (mTimerCountDown != null) {
            mTimerCountDown.cancel();
        }

    }

    public void getScreenDimensions() {

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void splitImage(Bitmap CurrentImage, int chunkNumbers) {
        chunkedImages = new ArrayList<Bitmap>(chunkNumbers);
        //For the number of rows and columns of the grid to be displayed
        int rows, cols;

        //For height and width of the small image chunks
        int chunkHeight, chunkWidth;


        /*
         * Calculating the width and height
         * of the small image chunks
         */


        Bitmap bitmap = createSquaredBitmap(CurrentImage);
        // Square root of chunkNumbers, so the count must be a perfect square; a remainder from the
        // integer divisions below leaves a thin edge of pixels out of every tile.
        cols = rows = (int) Math.sqrt(chunkNumbers);

        chunkHeight = bitmap.getHeight() / rows;
        chunkWidth = bitmap.getWidth() / cols;

        //xCoord and yCoord are the pixel positions of the image chunks
        int yCoord = 0;
        for (int row = 0; row < rows; row++) {
            int xCoord = 0;
            for (int col = 0; col < cols; col++) {

                chunkedImages.add(Bitmap.createBitmap(bitmap, xCoord, yCoord, chunkWidth, chunkHeight));

                xCoord += chunkWidth;

            }

            yCoord += chunkHeight;

        }


        imageGridView = rootView.findViewById(R.id.imageGridView);

        itemList = new ArrayList<DynGridViewItemData>();
        for (int i = 0; i < chunkedImages.size(); i++) {

            // Each cell is a quarter of the screen width for GridRows 4, e.g. 1080 / 4 = 270 px,
            // and the item carries its chunk index i.
            DynGridViewItemData item = new DynGridViewItemData(
                    screenWidth / GridRows, screenWidth / GridRows, i, chunkedImages.get(i), i);
            itemList.add(item);

        }
        // Shuffling only the item list leaves each item's index data as built, which onDragStop
        // compares against.
        Collections.shuffle(itemList);

        m_gridviewAdapter = new DynGridViewAdapter(getActivity(), itemList);
        imageGridView.setAdapter(m_gridviewAdapter);
        imageGridView.setNumColumns(GridRows);
        imageGridView.setDynGridViewListener(this);

        DragController dragController = new DragController(getActivity());
        imageGridView.setDragController(dragController);


    }

    /**
     * Creates a squared bitmap out of certain dimensions.
     *
     * @param srcBmp the source bitmap
     * @return the resized bitmap
     */
    private Bitmap createSquaredBitmap(Bitmap srcBmp) {

        int bwidth = srcBmp.getWidth();
        int bheight = srcBmp.getHeight();

        // Target side is the screen width less a 10 dp margin, e.g. 1080 − 30 = 1050 px at 480
        // xdpi.
        int new_width = screenWidth - dpToPx(10);
        int new_height = screenWidth - dpToPx(10);
        int dim;

        // The shorter source side fixes dim. For 800×600, dim is 1050 and the width works out to
        // floor(800 × 1050 / 600) = 1400, so minval below is 1050 and normally equals dim.
        if (srcBmp.getWidth() < srcBmp.getHeight()) {
            dim = new_width;
            new_height = (int) Math.floor(bheight * ((double) new_width / bwidth));
        } else {
            dim = new_height;
            new_width = (int) Math.floor(bwidth * ((double) new_height / bheight));
        }

        Bitmap dstBmp = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);

        // calculate minimum dimension for the new bitmap
        int minval = Math.min(new_height, new_width);

        // resize original bitmap
        Bitmap newbitMap = Bitmap.createScaledBitmap(srcBmp, minval, minval, true);

        // create canvas for the new bitmap
        Canvas canvas = new Canvas(dstBmp);
        // The black fill covers any strip the scaled image leaves bare when minval comes out below
        // dim.
        canvas.drawColor(Color.BLACK);

        canvas.drawBitmap(newbitMap, 0f, 0f, null);
        return dstBmp;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(View v, int position, int id) {


    }

    @Override
    public void onItemFavClick(View v, int position, int id) {
        // Refreshes the adapter data and redraws every visible cell.
        m_gridviewAdapter.notifyDataSetChanged();
        imageGridView.invalidateViews();

    }

    @Override
    public void onItemsChanged(int positionOne, int positionTwo) {

    }

    @Override
    public void onItemDeleted(int position, int id) {

    }

    @Override
    public void onSwipeLeft() {

    }

    @Override
    public void onSwipeRight() {

    }

    @Override
    public void onSwipeUp() {

    }

    @Override
    public void onSwipeDown() {

    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onDragStop() {
        boolean isCorrect = true;
        // Solved only when, at every slot, getPosition() of the item there equals that slot's
        // index; the loop stops at the first mismatch.
        for (int i = 0; i < m_gridviewAdapter.getAllItems().size(); i++) {

            if (m_gridviewAdapter.getAllItems().get(i).getPosition() != i) {
                isCorrect = false;
                break;
            }
        }

        if (isCorrect) {
            try {
                // The countdown stops and the pieces lock first, so a late solve draws no timeout
                // penalty and a further drag scores no second time.
                cancelTimer();
                imageGridView.setDragController(null);
                ShowMessage("Correct Answer", "You have recieved 5 points", R.drawable.correct, 1);
                playMySound(R.raw.correct);
                // Progress is saved before the next fragment is built, because its onCreate reads
                // this value and adds one.
                savePreferences(Constants.SHARED_PREF_PUZZLE_LAST_QUESTION_TAG, LastQuestion + 1);
                savePreferences(Constants.SHARED_PREF_PUZZLE_POINT_TAG, loadPreferences(Constants.SHARED_PREF_PUZZLE_POINT_TAG) + Constants.POINT_PUZZLE_CORRECT_ANSWER);
                // LastQuestion + 1 is the question just solved, so + 2 tests whether a next one
                // exists. With LastQuestion 4, question 5 was solved and question 6 is looked up.
                if (db.getQuestion(LastQuestion + 2) != null) {
                    // The 2-second delay matches the success message's 2000 ms duration.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // getFragmentManager() returns null if the fragment is detached during
                            // the delay, and then no transaction is started.
                            if (getFragmentManager() != null) {
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_right,
                                        R.anim.exit_to_left);
                                ft.replace(R.id.container, new Puzzle_Fragment());
                                ft.commit();
                            }
                        }
                    }, 2000);


                } else {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getFragmentManager() != null) {
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_right,
                                        R.anim.exit_to_left);
                                ft.replace(R.id.container, new Finish_Fragment());
                                ft.commit();
                            }
                        }
                    }, 2000);
                }


            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }


    }

    public void ShowMessage(String Heading, String SubHeading, int IconResourceId, int Type) {
        try {
            View view = getLayoutInflater(null).inflate(R.layout.crouton_custom_view, null);
            TextView tvHeading = view.findViewById(R.id.tvHeading);
            TextView tvSubHeading = view.findViewById(R.id.tvSubHeading);
            ImageView ivIcon = view.findViewById(R.id.ivIcon);

            tvHeading.setText(Heading);

            tvSubHeading.setText(SubHeading);
            ivIcon.setImageResource(IconResourceId);
            tvHeading.setTypeface(tf);
            tvSubHeading.setTypeface(tf);
            Crouton crouton = Crouton.make(getActivity(), view);
            // Types 1 and 2 both show for 2000 ms, type 3 for 5000 ms, and any other value for
            // 3000 ms.
            if (Type == 1) {
                crouton.setConfiguration(new Configuration.Builder()
                        .setDuration(2000).build());
            } else if (Type == 2) {
                crouton.setConfiguration(new Configuration.Builder()
                        .setDuration(2000).build());
            } else if (Type == 3) {
                crouton.setConfiguration(new Configuration.Builder()
                        .setDuration(5000).build());
            } else {
                crouton.setConfiguration(new Configuration.Builder()
                        .setDuration(3000).build());
            }


            crouton.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public SharedPreferences getPreferences() {
        return getActivity().getSharedPreferences(Constants.SHARED_PREF_TAG,
                Context.MODE_PRIVATE);
    }

    public void savePreferences(String key, int value) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // commit() writes synchronously, so a loadPreferences right after sees the new value.
        editor.commit();
    }

    public int loadPreferences(String key) {
        int i = 0;
        try {
            // Missing keys read as 0; a NullPointerException, as when getActivity() is null after
            // detaching, also yields 0.
            i = getPreferences().getInt(key, 0);
        } catch (NullPointerException e) {

        }
        return i;
    }

    @Override
    public void onDestroyView() {
        // Called from each of the three teardown callbacks, which is harmless because cancelTimer
        // tolerates repeats.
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

    @Override
    public void onCancelTimer() {
        // Lets a holder of the ICancelTimer interface stop the countdown and sound without tearing
        // the fragment down.
        cancelTimer();
    }
}
