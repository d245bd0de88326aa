/*
 * Builds a 4x4 board game screen at runtime inside the layout's board_main frame: title rows, a
 * turn indicator, sixteen Chess cells and a hidden message overlay with a play-again button. Taps
 * on cells go through fragmentOnClick to pressedBtn. pressedBtn uses the process flag and a
 * ChessAI instance to select a piece, move it into an empty cell or capture. After a completed
 * turn it calls gameOver, increments turnAI and refreshes the turn display. In gameMode 2 the
 * computer answers after the human's turn, and in gameMode 3 a Handler loop plays both sides.
 * Board cells, the selected position and the overlay views are kept in public static fields, and
 * gameStart must run only after init has built them.
 */
package com.taldador.relaxarea;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Screen fragment that owns the board views, the ChessAI instance and the auto-play Handler loop.
 */
public class ContentFragment extends Fragment {

    private Typeface typeFace;
    /**
     * Created in gameStart and posted on handler; onDestroyView removes it.
     */
    private Runnable RUNautoPlay;
    private LinearLayout board_parent;
    private LinearLayout board_row;
    private FrameLayout board_main;
    private TextView TurnText;
    /**
     * Delay in milliseconds between auto-play steps, passed to Handler.postDelayed.
     */
    private int AUTOPLAYSPEED = 500;
    /**
     * Copied from MainActivity when the fragment is constructed, so later changes to
     * MainActivity.gameWhich do not affect this instance.
     */
    private int gameWhich = MainActivity.gameWhich;
    /**
     * Starting typeC for each cell in row-major order, indexed by pos - 1. Type 1 cells are the
     * empty ones that pressedBtn swaps into. Types 2 and 3 are the two sides: typeC 2 moves on
     * even turnAI and typeC 3 on odd.
     */
    private int[] defaultTypeC = new int[]{2, 2, 2, 2,
            2, 1, 1, 2,
            3, 1, 1, 3,
            3, 3, 3, 3};
    /**
     * Guard for pressedBtn: taps act only while it is true, and it is cleared while a tap or an AI
     * move is being handled.
     */
    boolean process = false;
    /**
     * 1-based pos of the currently selected piece, set in selectedBtn and used as the origin when
     * an empty cell is tapped.
     */
    public static int selectedM;
    /**
     * Index is pos - 1, so Chesses[9] is the cell with pos 10.
     */
    public static Chess[] Chesses;
    public static FrameLayout msg_parent;
    public static ImageView turnIcon2;
    public static ImageView turnIcon3;
    public static TextView win_txt;
    public Button playAgain_btn;
    private ChessAI cAI;

    /**
     * The no-argument Handler uses the Looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler();

    public static ContentFragment newInstance() {
        return new ContentFragment();
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_content, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // init looks views up through getActivity().findViewById, so it needs the fragment's view
        // to be attached, which is the case by onActivityCreated.
        init();
    }


    private void init() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        board_main = getActivity().findViewById(R.id.borad_main);
        // Cell size is a quarter of the screen width after 100 px are taken off. For example, a
        // width of 1080 gives (1080 - 100) / 4 = 245 px, which is used as each board row's height.
        int chess_width = (width - 100) / 4;

        //create a main layout parent
        board_parent = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lllpP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lllpP.setMargins(48, 48, 48, 48);
        board_parent.setLayoutParams(lllpP);
        board_parent.setPadding(0, 0, 0, 0);
        board_parent.setOrientation(LinearLayout.VERTICAL);
        board_parent.setGravity(Gravity.TOP | Gravity.LEFT);
        board_main.addView(board_parent);

        //create title
        board_row = new LinearLayout(getActivity());
        LinearLayout.LayoutParams title_row_lllp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                100
        );
        board_row.setLayoutParams(title_row_lllp);
        board_row.setPadding(0, 0, 0, 5);
        board_row.setOrientation(LinearLayout.HORIZONTAL);
        board_row.setGravity(Gravity.CENTER);
        board_row.setBackgroundColor(Color.TRANSPARENT);
        board_parent.addView(board_row);

        String TurnTextString = "";

        // Only gameWhich 1 has a title; any other value leaves the title row empty.
        if (gameWhich == 1) {
            TurnTextString = getString(R.string.chess_name_Confrontation);
        }
        // TurnText is likewise reassigned three times; after init it holds the "Turn" label.
        TurnText = new TextView(getActivity());
        TurnText.setText(TurnTextString);
        TurnText.setTextSize(20);
        TurnText.setTextColor(Color.DKGRAY);
        TurnText.setPadding(0, 0, 0, 0);
        typeFace = Typeface.createFromAsset(getResources().getAssets(), "fonts/HoboStd.otf");
        TurnText.setTypeface(typeFace);
        TurnText.setGravity(Gravity.CENTER);
        board_row.addView(TurnText);

        //create play mode title
        board_row = new LinearLayout(getActivity());
        LinearLayout.LayoutParams modeTitle_row_lllp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                100
        );
        board_row.setLayoutParams(modeTitle_row_lllp);
        board_row.setPadding(0, 0, 0, 5);
        board_row.setOrientation(LinearLayout.HORIZONTAL);
        board_row.setGravity(Gravity.CENTER);
        board_row.setBackgroundColor(Color.TRANSPARENT);
        board_parent.addView(board_row);

        String modeString = "";
        // gameMode 3 matches neither branch and shows an empty mode line.
        if (MainActivity.gameMode == 1) {
            modeString = getString(R.string.chess_1p_vs_2p);
        } else if (MainActivity.gameMode == 2) {
            modeString = getString(R.string.chess_play_with_computer);
        }
        TurnText = new TextView(getActivity());
        TurnText.setText(modeString);
        TurnText.setTextSize(18);
        TurnText.setTextColor(Color.MAGENTA);
        TurnText.setPadding(0, 0, 0, 0);
        typeFace = Typeface.createFromAsset(getResources().getAssets(), "fonts/HoboStd.otf");
        TurnText.setTypeface(typeFace);
        TurnText.setGravity(Gravity.CENTER);
        board_row.addView(TurnText);

        //create turn indicator row
        board_row = new LinearLayout(getActivity());
        LinearLayout.LayoutParams title_row_lllp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                100
        );
        board_row.setLayoutParams(title_row_lllp2);
        board_row.setPadding(0, 0, 0, 10);
        board_row.setOrientation(LinearLayout.HORIZONTAL);
        board_row.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        board_row.setBackgroundColor(Color.TRANSPARENT);
        board_parent.addView(board_row);

        TurnText = new TextView(getActivity());
        TurnText.setText(R.string.Turn);
        TurnText.setTextSize(15);
        TurnText.setTextColor(Color.DKGRAY);
        TurnText.setPadding(0, 0, 50, 0);
        typeFace = Typeface.createFromAsset(getResources().getAssets(), "fonts/ALGER.TTF");
        TurnText.setTypeface(typeFace);
        TurnText.setGravity(Gravity.LEFT);
        board_row.addView(TurnText);

        turnIcon2 = new ImageView(getActivity());
        LinearLayout.LayoutParams circleLayoutParam2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Equal weights make the two icons split any extra width of the row evenly.
        circleLayoutParam2.weight = 1.0f;
        turnIcon2.setPadding(0, 0, 0, 0);
        turnIcon2.setImageResource(R.drawable.chess01);
        turnIcon2.setLayoutParams(circleLayoutParam2);
        turnIcon2.setBackgroundColor(Color.TRANSPARENT);
        turnIcon2.setBackgroundResource(0);
        turnIcon2.setAdjustViewBounds(true);
        turnIcon2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // getIdentifier returns 0 when no id resource of that name exists. The tag is set as well,
        // so the view can also be found with findViewWithTag.
        int resID2 = getActivity().getResources().getIdentifier("turnIcon2", "id", getActivity().getPackageName());
        turnIcon2.setTag("turnIcon2");
        turnIcon2.setId(resID2);
        board_row.addView(turnIcon2);

        turnIcon3 = new ImageView(getActivity());
        LinearLayout.LayoutParams circleLayoutParam3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        circleLayoutParam3.weight = 1.0f;

        turnIcon3.setImageResource(R.drawable.chess02);
        turnIcon3.setLayoutParams(circleLayoutParam3);
        turnIcon3.setBackgroundColor(Color.TRANSPARENT);
        turnIcon3.setBackgroundResource(0);
        turnIcon3.setAdjustViewBounds(true);
        turnIcon3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int resID3 = getActivity().getResources().getIdentifier("turnIcon3", "id", getActivity().getPackageName());
        turnIcon3.setTag("turnIcon3");
        turnIcon3.setId(resID3);
        board_row.addView(turnIcon3);

        //create chess board

        Chesses = new Chess[16];

        for (int gridNo = 0; gridNo < 4; gridNo++) {
            //create a row
            board_row = new LinearLayout(getActivity());
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    chess_width);
            board_row.setLayoutParams(lllp);
            board_row.setPadding(0, 0, 0, 0);
            board_row.setOrientation(LinearLayout.HORIZONTAL);
            board_row.setGravity(Gravity.CENTER);
            board_row.setBackgroundColor(Color.TRANSPARENT);
            board_row.setBackgroundResource(R.drawable.bg01);
            board_parent.addView(board_row);

            //create the chess pieces of this row
            for (int gridNoItem = 0; gridNoItem < 4; gridNoItem++) {
                // Converts row and column to a 0-based index. For example, gridNo 2 and gridNoItem
                // 1 give 9, and that Chess gets pos 10 with the starting type defaultTypeC[9],
                // which is 1.
                int tmpPos = gridNo * 4 + gridNoItem;
                Chesses[tmpPos] = new Chess(getActivity(), tmpPos + 1, board_row, defaultTypeC[tmpPos]);
                // All sixteen cells share one listener; it tells them apart by the Chess passed
                // in.
                Chesses[tmpPos].setOnClickListener(fragmentOnClick);
            }
        }
        //create msg_parent

        msg_parent = new FrameLayout(getActivity());
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        );
        flp.gravity = Gravity.CENTER;
        msg_parent.setLayoutParams(flp);
        msg_parent.setPadding(10, 10, 10, 10);
        msg_parent.setForegroundGravity(Gravity.CENTER);
        msg_parent.setBackgroundResource(R.drawable.bg02);
        msg_parent.setVisibility(View.GONE);
        msg_parent.getBackground().setAlpha(200);
        // A clickable view consumes touches, so taps on the visible overlay never reach the cells
        // beneath it.
        msg_parent.setClickable(true);

        board_main.addView(msg_parent);

        win_txt = new TextView(getActivity());
        FrameLayout.LayoutParams titleLayoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The bottom margin lifts the text above the play-again button, which is centered in the
        // same frame.
        titleLayoutParam.setMargins(0, 0, 0, 150);
        titleLayoutParam.gravity = Gravity.CENTER;
        win_txt.setLayoutParams(titleLayoutParam);
        win_txt.setGravity(Gravity.CENTER);
        win_txt.setText("");
        win_txt.setTextSize(19);
        win_txt.setTextColor(Color.WHITE);
        typeFace = Typeface.createFromAsset(getResources().getAssets(), "fonts/ALGER.TTF");
        win_txt.setTypeface(typeFace);

        msg_parent.addView(win_txt);

        playAgain_btn = new Button(getActivity());
        FrameLayout.LayoutParams btnLayoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        btnLayoutParam.gravity = Gravity.CENTER;
        playAgain_btn.setLayoutParams(btnLayoutParam);
        playAgain_btn.setText(R.string.playAgain);

        msg_parent.addView(playAgain_btn);

        playAgain_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAgain();
            }
        });

        // Runs last because gameStart uses Chesses[0] and the turn icons built above.
        gameStart();
    }

    @Override
    public void onDestroyView() {
        // The auto-play loop uses this board's views, so it ends with them.
        handler.removeCallbacks(RUNautoPlay);
        super.onDestroyView();
    }

    public void playAgain() {
        // The check comes before turnAI is reset. Only a stopped auto-play loop (turnAI below 1)
        // gets reposted, so a running loop is never posted twice. This method resets the turn
        // counter, the overlay and, through ChessAI.init, the move history that ChessAI matches
        // to records, not the pieces.
        if (cAI.turnAI < 1) {
            handler.postDelayed(RUNautoPlay, AUTOPLAYSPEED);
        }
        cAI.turnAI = 1;
        cAI.init();
        msg_parent.setVisibility(View.GONE);
    }

    private void gameStart() {
        // turnAI starts at 1, and 1 % 2 equals 3 - 2, so the typeC 3 side moves first. This is why
        // turnIcon2 is dimmed and turnIcon3 is fully opaque.
        cAI = new ChessAI(getActivity());
        cAI.turnAI = 1;

        turnIcon2.setAlpha(0.3f);
        turnIcon3.setAlpha(1.0f);

        process = true;
        // Chesses[0] serves as the reference piece for a reset: its mode becomes 1 and the
        // checkAgain pass runs over all sixteen indices.
        cancelSelected(Chesses[0]);

        RUNautoPlay = new Runnable() {
            @Override
            public void run() {
                // Auto-play runs only in gameMode 3, stepping the AI every AUTOPLAYSPEED ms (500).
                // When a game has ended (turnAI 0 or -1), playAgain reposts this runnable and sets
                // turnAI back to 1, so the loop restarts. In other modes it ends after one run.
                if (MainActivity.gameMode == 3 && cAI.turnAI > 0) {
                    Chess chess = Chesses[0];
                    chess_ai(chess);
                    handler.postDelayed(RUNautoPlay, AUTOPLAYSPEED);
                } else {
                    handler.removeCallbacks(RUNautoPlay);
                    if (MainActivity.gameMode == 3 && cAI.turnAI < 1) {
                        playAgain();
                    }
                }
            }
        };
        // The first post happens in every mode; outside mode 3 the runnable removes itself on its
        // first run.
        handler.postDelayed(RUNautoPlay, AUTOPLAYSPEED);
    }

    /**
     * Taps are ignored in mode 3. In mode 2, the AI moves right after a human move that leaves
     * turnAI even and positive. For example, finishing turn 1 increments turnAI to 2, so chess_ai
     * runs. The > 0 test excludes turnAI 0 after a game has ended, since 0 % 2 is also 0.
     */
    View.OnClickListener fragmentOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MainActivity.gameMode != 3) {
                pressedBtn(v);
                if (MainActivity.gameMode == 2 && cAI.turnAI % 2 == 0 && cAI.turnAI > 0) {
                    chess_ai(v);
                }
            }
        }
    };

    private void chess_ai(View v) {
        // process stays false while runAI works, so pressedBtn ignores taps for the duration.
        process = false;
        Chess chess = (Chess) v;
        cAI.runAI(chess);
        process = true;
    }

    /**
     * Handles one tap on one cell. Tapping an empty cell may complete a move, tapping a piece of
     * the side to move selects or deselects it, and tapping a piece in mode 4 captures it.
     */
    private void pressedBtn(View v) {
        Chess chess = (Chess) v;
        boolean turnDone = false;
        if (process) {
            process = false;
            int chessMode = chess.mode;

            if (chess.typeC == 1) {

                // An empty cell in mode 2 does nothing.
                if (chessMode == 2) {
                }
                else if (chessMode == 3) {
                    //exchange with space
                    Chess chessTo = chess.posGetChess(selectedM);
                    // A move is a swap of typeC between the tapped empty cell and the cell at
                    // selectedM. Both cells are then redrawn through changeChessType with their
                    // positions.
                    int typeCTmp = chess.typeC;
                    chess.typeC = chessTo.typeC;
                    chessTo.typeC = typeCTmp;

                    chess.changeChessType(chess.pos);
                    chess.changeChessType(selectedM);
                    // Records the origin first, then the tapped cell, as ChessAI does. Moving from
                    // pos 9 to pos 10 stores "9:10", with 9 in gameStepPos and 10 in gameStepToPos.
                    cAI._sStep = selectedM + ":" + chess.pos;
                    MainActivity.gameStepPos.add(String.valueOf(selectedM));
                    MainActivity.gameStepToPos.add(String.valueOf(chess.pos));

                    // Both affected positions are reset, then every cell is re-marked by the
                    // checkAgain pass.
                    cAI.pressBtnReset(chess, chess.pos);
                    cAI.pressBtnReset(chess, selectedM);

                    for (int y = 0; y < 16; y++) {
                        cAI.findAroundChess("checkAgain", y, chess);
                        cAI.changeAroundMode("checkAgain", y, chess);
                    }
                    turnDone = true;
                }
            } else if (cAI.turnAI % 2 == chess.typeC - 2) {
                if (chessMode == 2) {
                    // Tapping the already selected piece (mode 2) deselects it.
                    cancelSelected(chess);
                } else {
                    cAI.findAroundChess(chess);
                    // The piece is selected only when the find pass reports true.
                    if (cAI.changeAroundMode("find", chess.pos, chess)) {
                        cAI.pressBtnReset(chess, chess.pos);

                        if (chess.mode == 1) {
                            chess.mode = 2;
                        }
                        selectedBtn(chess);
                    }
                }
            } else if (chessMode == 4) {
                // A capture ends the turn just as a move does.
                cAI.killChess(chess);
                turnDone = true;
            }

            if (turnDone) {
                // gameOver is checked before turnAI is incremented, and the turn display is
                // updated last. Taps that do not finish a turn skip this block but still reach
                // checkMoveArea.
                cAI.gameOver(chess);
                cAI.turnAI++;
                cAI.changeTurnDisplay();
            }
            cAI.checkMoveArea(chess);
            process = true;
        }
    }

    private void cancelSelected(Chess chess) {

        // Clears the marks around the piece, returns it to mode 1 and redraws it, then re-runs the
        // checkAgain pass over all sixteen indices so no stale marks remain.
        cAI.findAroundChess("cancelSelected", chess.pos, chess);
        cAI.changeAroundMode("cancelSelected", chess.pos, chess);
        chess.mode = 1;

        chess.changeChessType(chess.pos);
        chess.changeChessMode(chess.pos);

        for (int y = 0; y < 16; y++) {
            cAI.findAroundChess("checkAgain", y, chess);
            cAI.changeAroundMode("checkAgain", y, chess);
        }
    }

    private void selectedBtn(Chess chess) {
        chess.changeChessType(chess.pos);

        chess.changeChessMode(chess.pos);

        // Records the origin that the next tap on an empty mode-3 cell moves from.
        selectedM = chess.pos;
    }
}
