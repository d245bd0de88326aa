/*
 * Runs the computer player for a 4x4 board game between sides 2 and 3, over the sixteen pieces
 * shared through ContentFragment.Chesses, where typeC 1 marks an empty square. runAI plays one
 * computer turn. It first removes an enemy piece already marked with mode 4. Failing that, it
 * replays a move from recorded games that the same side won and that began with the moves played
 * so far; failing that too, it moves a random own piece into an empty orthogonal neighbour. After
 * acting it rebuilds neighbours, vertical groups and capture marks, then checks for a winner. Each
 * move or capture goes into MainActivity's step lists and into the game string that
 * endGameWinOrNot saves before resetting the board.
 */
package com.taldador.relaxarea;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChessAI extends AppCompatActivity {

    private Context context;

    private FrameLayout msg_parent_ai;
    private TextView win_txt_ai;

    /**
     * Same array object as ContentFragment.Chesses, so changes here are what the board holds;
     * index i is position i + 1, with positions 1 to 16 laid out four per row.
     */
    private Chess All_Chesses[];

    private List<itemData> iData_red = new ArrayList<>();
    private List<List<itemData>> iDataItemMain_red = new ArrayList<List<itemData>>();

    private List<itemData> iData_black = new ArrayList<>();
    private List<List<itemData>> iDataItemMain_black = new ArrayList<List<itemData>>();

    /**
     * Move counter whose parity picks the side: even and positive means side 2, odd means side 3.
     * runAI does nothing while it is 0 or below, and endGameWinOrNot leaves it at -1.
     */
    public int turnAI = 0;
    /**
     * 0 while no one has won, otherwise the winning side (2 or 3); endGameWinOrNot saves it with
     * the record and then sets it back to 0.
     */
    private int winner = 0;

    /**
     * Starting typeC for positions 1 to 16: side 2 on 1 to 5 and 8, side 3 on 9 and 12 to 16, and
     * 6, 7, 10, 11 empty.
     */
    private int defaultTypeC[] = {2, 2, 2, 2, 2, 1, 1, 2, 3, 1, 1, 3, 3, 3, 3, 3};

    /**
     * Whole game as comma-joined steps, "from:to" for a move or "k:pos" for a capture; _sStep
     * holds the latest step until saveStepInString moves it here.
     */
    private String gameStep = "";
    public String _sStep = "";

    // DB 當時儲存時字串化的記錄
    private ArrayList<String> dbStringList = new ArrayList<>();

    /**
     * Takes the pieces and result text from ContentFragment's static fields, so those must be set
     * before construction.
     */
    public ChessAI(Context context) {
        this.context = context;

        this.win_txt_ai = ContentFragment.win_txt;
        this.All_Chesses = ContentFragment.Chesses;

        this.init();
    }

    /**
     * Clears both step strings and the shared move history that findPosInDBForStep matches records
     * against, so a new game starts with no played steps.
     */
    void init() {
        gameStep = "";
        _sStep = "";

        MainActivity.gameStepPos.clear();
        MainActivity.gameStepToPos.clear();
    }

    public void runAI(Chess pressBtnChess) {
        if (turnAI > 0) {
            // 判斷目前輪到誰行動？1、吃子；2、移動...
            // 然後 查詢 DB 紀錄中的走法，最後 隨機 模式
            int AIAction = (turnAI % 2 == 0 ? 2 : 3);
            // Stays true until one action is taken; each later stage checks it, so only one of
            // capture, recorded move or random move happens per call.
            boolean randomPlay = true;

            // 先吃子
            for (int i = 0; i < All_Chesses.length; i++) {
                // On an even turn (side 2) this removes a marked side-3 piece, and the reverse on
                // an odd turn; only the first marked piece found is taken.
                if (All_Chesses[i].mode == 4 && All_Chesses[i].typeC == (turnAI % 2 == 0 ? 3 : 2)) {
                    killChess(All_Chesses[i]);
                    gameOver(pressBtnChess);
                    // AIAction was computed before this increment, but randomPlay is now false, so
                    // the move stages below do nothing.
                    turnAI++;
                    changeTurnDisplay();
                    randomPlay = false;

                    break;
                }
            }

            // 後走棋
            if (randomPlay && MainActivity.gameStepPos.size() > 0) {
                // 從 手上數據找
                String[] pp = findPosInDBForStep(AIAction);
                int[] ppStep = {0, 0};

                // Both strings stay empty when no recorded step fits both the played history and
                // the legal moves, leaving the random stage to act.
                if (!pp[0].equals("") && !pp[1].equals("")) {

                    ppStep[0] = Integer.valueOf(pp[0]);
                    ppStep[1] = Integer.valueOf(pp[1]);

                    if (ppStep[0] > 0 && ppStep[1] > 0) {
                        changeTwoPosPosition(ppStep[0], ppStep[1], AIAction);
                        randomPlay = false;
                    }
                }
            }

            // 隨機移動
            Chess _Chess = pressBtnChess;
            // In the first pass k is redrawn each iteration from 1 to 15, so that loop ends after
            // an iteration that drew 15; the second pass counts k from 0 to 15, so any piece of
            // this side with an empty neighbour is reached.
            for (int j = 0; j < 2; j++) {
                int k; // AI 隨機走法 Pos 值
                for (k = 0; k < All_Chesses.length; k++) {
                    k = j == 0 ? new Random().nextInt(15) + 1 : k;

                    // A piece qualifies if it belongs to the side to move and is in mode 1 or 4,
                    // so a piece marked for capture may still move.
                    if (randomPlay && ((All_Chesses[k].mode == 1 && All_Chesses[k].typeC == AIAction) || (All_Chesses[k].mode == 4 && All_Chesses[k].typeC == AIAction))) {
                        int a_chess[] = {0, 0, 0, 0};
                        _Chess = All_Chesses[k];

                        // Recomputes the neighbours of position k + 1 before reading them; the
                        // mode string is not read by findAroundChess.
                        Chess pressBtnChess_C = findAroundChess("find", k + 1, _Chess);
                        a_chess[0] = pressBtnChess_C.upC;
                        a_chess[1] = pressBtnChess_C.rightC;
                        a_chess[2] = pressBtnChess_C.downC;
                        a_chess[3] = pressBtnChess_C.leftC;

                        for (int i = 0; i < a_chess.length; i++) {
                            if (a_chess[i] > 0 && randomPlay) {
                                Chess _aC = All_Chesses[a_chess[i] - 1];
                                // The first empty neighbour in the order up, right, down, left
                                // becomes the target; e.g. a piece at 6 with 2 occupied and 7
                                // empty moves to 7.
                                if (_aC.typeC == 1) {
                                    changeTwoPosPosition(pressBtnChess_C.pos, _aC.pos, AIAction);
                                    randomPlay = false;

                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // reset area
            resetAllMode();
            // Groups are emptied before matchAllGroup refills them, because matchAllGroup only
            // adds and would otherwise keep stale partners.
            resetAllGroup();
            matchAllGroup();
            // Must follow matchAllGroup, since capture marks are decided from the group sizes it
            // builds.
            findMarkKillChess();
            // _Chess is the last piece the random stage looked at, or the pressed piece if that
            // stage never matched; endGameWinOrNot uses it only to reach pieces through
            // posGetChess and the change methods.
            checkMoveArea(_Chess); // 檢查誰贏了
        }
    }

    /**
     * Returns the game records dbHelper.getRecords gives for "list" under the condition winner =
     * isWin.
     */
    private List<itemData> getAllDataIsWinList(int isWin) {
        String strSQL = " AND `winner` = " + isWin + " ";
        return MainActivity.dbHelper.getRecords("list", strSQL);
    }

    /**
     * For each game record in order, loads its step rows (mid equal to the game's rid, ordered by
     * rid), so list i of the result holds the steps of game i; empty input gives an empty result.
     */
    private List<List<itemData>> getAllDataIsWinStep(List<itemData> uid_data) {
        List<List<itemData>> iDataItemMain = new ArrayList<List<itemData>>();
        List<itemData> iDataItem = new ArrayList<itemData>();

        if (uid_data.size() > 0) {
            for (int i = 0; i < uid_data.size(); i++) { // 有存在該賽果的被 $isWin，則 以 uid 尋找對應的 該盤走法
                String strSQL_step = " AND `mid` = " + uid_data.get(i).getRid() + " ORDER BY `rid` ASC ";
                iDataItem = MainActivity.dbHelper.getRecords("step", strSQL_step);
                iDataItemMain.add(iDataItem);
            }
        }

        return iDataItemMain;
    }

    /**
     * Returns {from, to} position strings for a recorded move of side _turnAI, or {"", ""} when
     * none applies. Candidates are the next step of each won game whose earlier steps equal the
     * played history exactly, captures included. They are then cut down to moves legal now, and
     * one is picked at random.
     */
    private String[] findPosInDBForStep(int _turnAI) {
        List<List<String>> AreaPos = new ArrayList<List<String>>();
        List<String> findPosArea = new ArrayList<String>();
        List<String> findToPosArea = new ArrayList<String>();
        List<String> filterToPosArea = new ArrayList<String>();
        List<String> filterFromPosArea = new ArrayList<String>();
        List<String> findFromPosArea_3 = new ArrayList<String>();
        List<String> findToPosArea_3 = new ArrayList<String>();
        String[] result = {"", ""};

        List<itemData> uid_data = new ArrayList<>();
        List<List<itemData>> iDataItemMain = new ArrayList<List<itemData>>();

        // Because && binds before ||, the query runs when it is side 2's turn and its cache is
        // empty, or whenever side 3's cache is empty; otherwise the cached lists are reused.
        boolean isFromMyDB = _turnAI == 2 && iData_red.size() < 1 || iData_black.size() < 1;

        if (isFromMyDB) {
            uid_data = getAllDataIsWinList(_turnAI);
            iDataItemMain = getAllDataIsWinStep(uid_data);

            if (_turnAI == 2) {
                iData_red = uid_data;
                iDataItemMain_red = iDataItemMain;
            } else {
                iData_black = uid_data;
                iDataItemMain_black = iDataItemMain;
            }
        } else {
            if (_turnAI == 2) {
                uid_data = iData_red;
                iDataItemMain = iDataItemMain_red;
            } else {
                uid_data = iData_black;
                iDataItemMain = iDataItemMain_black;
            }
        }

        // Holds "from:to" keys already taken, so a move recorded in several games enters the
        // candidate lists once.
        final List<String> temp = new ArrayList<>();
        if (uid_data.size() > 0) {
            for (int i = 0; i < iDataItemMain.size(); i++) {
                List<itemData> iDataItem = iDataItemMain.get(i);

                for (int j = 0; j < iDataItem.size(); j++) {
                    String s = iDataItem.get(j).getPos();
                    String tp = String.valueOf(iDataItem.get(j).getToPos());

                    // Step j is the one right after the played steps, and is taken only from a
                    // record whose steps before it are the played steps, in order.
                    for (int k = 0; k < MainActivity.gameStepPos.size() && j == MainActivity.gameStepPos.size(); k++) {
                        // Example: with played history 3→7 then k→5, the record must have at least
                        // three steps, and its steps 0 and 1 must be 3:7 and k:5; a mismatch at
                        // any k drops the record.
                        if (!iDataItem.get(k).getPos().equals(MainActivity.gameStepPos.get(k)) || !String.valueOf(iDataItem.get(k).getToPos()).equals(MainActivity.gameStepToPos.get(k))) {
                            break;
                        }
                        // Reaching k == j - 1 means every earlier step matched, so step j is
                        // taken; the loop runs only when j equals the history length.
                        if (k == j - 1) {
                            final String fromPosArea = s + ":" + tp;

                            // 盡量排除重複走法
                            boolean isNew = true;
                            if (temp.size() > 0) {
                                for (int l = 0; l < temp.size(); l++) {
                                    if (temp.get(l).equals(fromPosArea)) {
                                        isNew = false;
                                        break;
                                    }
                                }
                            }
                            if (isNew) {
                                temp.add(fromPosArea);

                                findPosArea.add(s);
                                findToPosArea.add(tp);
                            }

                            break;
                        }
                    }
                }
            }
            temp.clear(); // 置空

            // 從 DB 庫尋找 之後，開始以 可走位置 比對 結果
            if (findPosArea.size() > 0) {
                // Legal moves are built from the neighbour fields currently stored on the pieces;
                // lists 0 and 1 hold side 2 moves, lists 2 and 3 side 3 moves, paired by index.
                AreaPos = findAllMoveAreaPos();
                int _p = 0;
                if (_turnAI == 2) {
                    _p = 0;
                } else if (_turnAI == 3) {
                    _p = 2;
                }

                if (AreaPos.get(_p).size() > 0) { // 可走位置 [from]
                    for (int i = 0; i < AreaPos.get(_p).size(); i++) {
                        findFromPosArea_3.add(AreaPos.get(_p).get(i));
                        findToPosArea_3.add(AreaPos.get(_p + 1).get(i)); // 可走位置 [to]
                    }

                    // Only a move that can be made now and is also a recorded pair is kept, once.
                    for (int j = 0; j < findToPosArea_3.size(); j++) { // 可走位置 ＝vs= [from:to]
                        // A recorded capture has "k" as its from value, which never equals a
                        // position string, so captures never pass this filter.
                        for (int k = 0; k < findPosArea.size(); k++) {
                            // 透濾 非本次記錄執行之 走法數據
                            if (findToPosArea_3.get(j).equals(findToPosArea.get(k)) && findFromPosArea_3.get(j).equals(findPosArea.get(k))) {
                                filterToPosArea.add(findToPosArea_3.get(j)); // 位置 [=vs=]
                                filterFromPosArea.add(findFromPosArea_3.get(j));
                            }
                        }
                    }
                }

                // 隨機取一步
                if (filterFromPosArea.size() > 0) {
                    // Each surviving pair is equally likely; the from and to lists were filled
                    // together, so one index gives a matching pair.
                    int rand = new Random().nextInt(filterFromPosArea.size());
                    result[0] = filterFromPosArea.get(rand);
                    result[1] = filterToPosArea.get(rand);
                }
            }
        }

        return result;
    }

    /**
     * Moves a piece of side currentPlayerChess from position from to empty position to (both 1 to
     * 16), sets both to mode 1, passes the turn and records the step; capture marks are left for
     * runAI to recompute.
     */
    private void changeTwoPosPosition(int from, int to, int currentPlayerChess) {
        Chess fromLocation = All_Chesses[from - 1];
        Chess toLocation = All_Chesses[to - 1];

        toLocation.typeC = currentPlayerChess;
        toLocation.changeChessType(toLocation.pos);
        fromLocation.typeC = 1;
        fromLocation.changeChessType(fromLocation.pos);
        toLocation.mode = 1;
        toLocation.changeChessMode(toLocation.pos);
        fromLocation.mode = 1;
        fromLocation.changeChessMode(fromLocation.pos);

        turnAI++;
        changeTurnDisplay();

        _sStep = fromLocation.pos + ":" + toLocation.pos;

        // The shared history grows by one pair per move or capture; findPosInDBForStep compares
        // recorded games against it step by step.
        MainActivity.gameStepPos.add(String.valueOf(fromLocation.pos));
        MainActivity.gameStepToPos.add(String.valueOf(toLocation.pos));
    }

    /**
     * Appends the pending step, comma-separated from earlier ones, and empties _sStep so the same
     * step is not added twice.
     */
    private void saveStepInString() {
        // 存仔走方記錄
        gameStep += (gameStep != "" ? "," : "") + _sStep;
        _sStep = "";
    }

    private void resetAllMode() {
        for (int i = 0; i < 16; i++) {
            Chess _allChesses = All_Chesses[i];
            _allChesses.mode = 1;
            _allChesses.changeChessMode(_allChesses.pos);
        }
    }

    /**
     * Marks a non-empty piece with mode 4 when it has no vertical partner of its own colour but
     * the piece directly above or below it has one. Empty squares never join groups, so that
     * neighbour belongs to the other side; e.g. a side-3 piece at 9 is marked when 1 and 5 are
     * side 2 and 13 is not side 3.
     */
    private void findMarkKillChess() {
        for (int i = 0; i < 16; i++) {
            Chess _Chess = All_Chesses[i];

            if (_Chess.upC > 0) {
                Chess _aP = All_Chesses[_Chess.upC - 1];
                if (_aP.group.size() > 1 && _Chess.group.size() < 2) {
                    if (_Chess.typeC != 1) {
                        _Chess.mode = 4;
                        _Chess.changeChessMode(_Chess.pos);
                    }
                }
            }

            if (_Chess.downC > 0) {
                Chess _aP = All_Chesses[_Chess.downC - 1];
                if (_aP.group.size() > 1 && _Chess.group.size() < 2) {
                    if (_Chess.typeC != 1) {
                        _Chess.mode = 4;
                        _Chess.changeChessMode(_Chess.pos);
                    }
                }
            }
        }
    }

    private void resetAllGroup() {
        for (int i = 0; i < 16; i++) {
            Chess _Chess = All_Chesses[i];
            _Chess.group.clear(); // 清空
            _Chess.group.add(i + 1);
        }
    }

    /**
     * Links each non-empty piece with same-colour pieces directly above or below; horizontal
     * neighbours never join. Each pair is added from both ends, so side-2 pieces at 1 and 5 end
     * with groups [1, 5, 5] and [5, 1, 1]; findMarkKillChess compares only sizes.
     */
    private void matchAllGroup() {
        findAllArrowPos();

        for (int i = 0; i < 16; i++) {
            Chess _Chess = All_Chesses[i];

            if (_Chess.upC > 0) {
                Chess _aP = All_Chesses[_Chess.upC - 1];
                if (_aP.typeC == _Chess.typeC && _Chess.typeC != 1) {
                    _Chess.group.add(_aP.pos);
                    _aP.group.add(_Chess.pos);
                }
            }

            if (_Chess.downC > 0) {
                Chess _aP = All_Chesses[_Chess.downC - 1];
                if (_aP.typeC == _Chess.typeC && _Chess.typeC != 1) {
                    _Chess.group.add(_aP.pos);
                    _aP.group.add(_Chess.pos);
                }
            }
        }
    }

    /**
     * Stores the four neighbour positions of each piece, 0 where the board edge cuts one off; e.g.
     * position 8 gets up 4, right 0, down 12, left 7.
     */
    private void findAllArrowPos() {
        for (int i = 0; i < 16; i++) {
            Chess _Chess = All_Chesses[i];

            _Chess.upC = i + 1 - 4; // up
            if (_Chess.upC < 1) { // 上邊緣
                _Chess.upC = 0;
            }

            _Chess.rightC = 0;
            // Positions 4, 8, 12 and 16 end a row, so they have no right neighbour.
            if ((i + 1) % 4 != 0) { // 避免 r 延伸到 下一層
                _Chess.rightC = i + 1 + 1; // right
            }

            _Chess.downC = i + 1 + 4; // down
            if (_Chess.downC > 16) { // 下邊緣
                _Chess.downC = 0;
            }

            _Chess.leftC = 0;
            // (i + 1) - 1 is divisible by 4 exactly for 1, 5, 9 and 13, the first column.
            if (((i + 1) - 1) % 4 != 0 && (i + 1) != 1) { // 非最左欄
                _Chess.leftC = (i + 1) - 1;
            }
        }
    }

    /**
     * 重置周圍的步徑，先清至最初，之後 再仔上 「點到區域不再成員內」
     */
    public void pressBtnReset(Chess _pressBtnChess, int i) {
        // Neighbours must be fresh before changeAroundMode reads them.
        findAroundChess("delete", i, _pressBtnChess);
        changeAroundMode("delete", i, _pressBtnChess);
    }

    /**
     * 尋找周圍成員，及周圍的成員，是誰？
     */
    public Chess findAroundChess(Chess _pressBtnChess) {
        return findAroundChess("find", _pressBtnChess.pos, _pressBtnChess);
    }

    /**
     * 尋找周圍的成員是誰？
     */
    public Chess findAroundChess(int i, Chess _pressBtnChess) {
        return findAroundChess("checkGroup", i, _pressBtnChess);
    }

    /**
     * 儲存 chess 周圍 是哪 pos 的成員
     */
    public Chess findAroundChess(String mode, int i, Chess _pressBtnChess) {
        // Sets neighbour fields on the piece posGetChess returns for position i, by the same rules
        // as findAllArrowPos; mode is never read, so all three overloads compute the same thing.
        Chess Chess = _pressBtnChess.posGetChess(i);

        Chess.upC = 0;
        if ((i - 4) > 0) { // 能 up
            Chess.upC = i - 4;
        }

        Chess.rightC = 0;
        if (i % 4 != 0) { // 避免 r 延伸到 下一層
            Chess.rightC = i + 1; // right
        }

        Chess.downC = 0;
        if ((i + 4) < 17) { // 能 down
            Chess.downC = i + 4;
        }

        Chess.leftC = 0;
        if ((i - 1) % 4 != 0 && i != 1) { // 非最左欄
            Chess.leftC = (i - 1);
        }

        return Chess;
    }

    /**
     * 更改成員點到後，周圍的狀態
     * <p>
     * 直接於 pressBtnChess 加注 成員
     */
    public boolean changeAroundMode(String mode, int i, Chess _pressBtnChess) {
        // True when a neighbour was made a target or marked for capture, or, in "checkGroup", when
        // a vertical partner of the same type was found.
        boolean AIDeadMode = false;
        Chess Chess = _pressBtnChess.posGetChess(i);

        // 展開 4 邊
        int a_chess[] = {0, 0, 0, 0};
        // Slots 0 and 2 are up and down; loops stepping by 2 below length - 1 visit only these
        // two.
        a_chess[0] = Chess.upC;
        a_chess[1] = Chess.rightC;
        a_chess[2] = Chess.downC;
        a_chess[3] = Chess.leftC;

        if (mode.equals("delete")) {
            for (int i2 = 0; i2 < 16; i2++) {
                Chess Chess2 = _pressBtnChess.posGetChess(i2 + 1); // 取得

                // 非選取 及 AI 不選重置，於下階段重算，以排除 點位後果，不影些結果。
                if (_pressBtnChess.mode == 3 || (_pressBtnChess.mode == 1 && MainActivity.gameMode == 2)) {
                    // The test above depends only on the pressed piece, not on Chess2, so when it
                    // holds and position i has a vertical neighbour, every piece's group is reset
                    // to itself.
                    for (int i4 = 0; i4 < a_chess.length - 1; i4 += 2) { // 上、下
                        if (a_chess[i4] > 0) {

                            Chess2.group.clear(); // 清空
                            Chess2.group.add(Chess2.pos); // 自己

                            // reset 死棋
                            if (Chess2.pos == Chess.pos) {
                                // Only for the piece at position i: a vertical neighbour marked
                                // for capture goes back to mode 1.
                                Chess _aP2 = _pressBtnChess.posGetChess(a_chess[i4]); // reset 4 邊對方的 mode
                                if (_aP2.mode == 4) {
                                    _aP2.mode = 1;
                                    _pressBtnChess.changeChessMode(a_chess[i4]);
                                }
                            }
                        }
                    }
                }
            }

            for (int i3 = 0; i3 < 16; i3++) {
                Chess Chess3 = _pressBtnChess.posGetChess(i3 + 1); // 取得
                // The four neighbours of position i keep their mode unless it is 2; every other
                // piece, position i included, returns to mode 1.
                if ((Chess.upC == Chess3.pos || Chess.rightC == Chess3.pos || Chess.downC == Chess3.pos || Chess.leftC == Chess3.pos) && Chess3.mode != 2) {
                    // 固定 1 邊
                } else {
                    Chess3.mode = 1;
                    _pressBtnChess.changeChessMode(i3 + 1);
                }
            }
        } else if (mode.equals("cancelSelected")) { // 取消選取

            for (int i5 = 0; i5 < a_chess.length; i5++) { // 口 走勢
                if (a_chess[i5] > 0) {
                    Chess _aP5 = _pressBtnChess.posGetChess(a_chess[i5]); // reset 4 邊的 mode
                    // Clears move targets (mode 3) around position i; neighbours of the same type
                    // are left alone.
                    if (Chess.typeC != _aP5.typeC && _aP5.mode == 3) {
                        _aP5.mode = 1;
                        _pressBtnChess.changeChessMode(_aP5.pos);
                    }
                }
            }
        } else if (mode.equals("checkGroup")) { // 找出周圍同類型，並回傳有無同分類棋子

            // Links position i both ways with same-type pieces above or below; empty squares count
            // as the same type as each other.
            for (int i5 = 0; i5 < a_chess.length - 1; i5 += 2) { // 上、下
                if (a_chess[i5] > 0) {
                    Chess _aP5 = _pressBtnChess.posGetChess(a_chess[i5]);

                    if ((Chess.typeC == _aP5.typeC && i5 == 0) || (Chess.typeC == _aP5.typeC && i5 == 2)) {
                        Chess.group.add(_aP5.pos);
                        _aP5.group.add(i); // 對方幫自己增加

                        AIDeadMode = true;
                    }
                }
            }
        } else {

            // 同型態成員 互相增至群落內
            // 大於 2 的陣容，不能自殺
            if (_pressBtnChess.mode != 3) {

                // Any other mode, "checkAgain" included, first links same-type vertical
                // neighbours, skipping positions already present, unless the pressed piece is in
                // mode 3.
                for (int i4 = 0; i4 < a_chess.length - 1; i4 += 2) { // 上、下
                    if (a_chess[i4] > 0) {

                        Chess _aP4 = _pressBtnChess.posGetChess(a_chess[i4]);

                        if ((Chess.typeC == _aP4.typeC && i4 == 0) || (Chess.typeC == _aP4.typeC && i4 == 2)) {
                            boolean mark1 = true;
                            for (int a1 = 0; a1 < Chess.group.size(); a1++) {
                                if (Chess.group.get(a1) == _aP4.pos) {
                                    mark1 = false;
                                }
                            }
                            if (mark1 && _aP4.pos > 0) {
                                Chess.group.add(_aP4.pos);
                            }

                            boolean mark2 = true;
                            for (int a2 = 0; a2 < _aP4.group.size(); a2++) {
                                if (_aP4.group.get(a2) == i) {
                                    mark2 = false;
                                }
                            }
                            if (mark2 && i > 0) {
                                _aP4.group.add(i);
                            }
                        }
                    }
                }
            }

            // 更新周圍為可走（選取）或死棋狀態
            for (int i5 = 0; i5 < a_chess.length; i5++) { // 口 走勢

                if (a_chess[i5] > 0) {
                    Chess _aP5 = ContentFragment.Chesses[a_chess[i5] - 1];
                    // && binds before ||, so a neighbour becomes a target if it is empty in mode 1
                    // or already in mode 3; "checkAgain" re-evaluates without setting targets.
                    if (_aP5.mode == 1 && a_chess[i5] > 0 && _aP5.typeC == 1 || _aP5.mode == 3) {
                        if (!mode.equals("checkAgain")) {
                            _aP5.mode = 3;
                            _pressBtnChess.changeChessMode(a_chess[i5]);
                            AIDeadMode = true;
                        }
                    } else if (Chess.group.size() > 1 && _aP5.typeC != 1 && Chess.typeC != 1 && _aP5.typeC != Chess.typeC && _aP5.group.size() < 2 && (i5 == 0 || i5 == 2)) { // 口
                        findAroundChess(a_chess[i5], _pressBtnChess);
                        boolean _checkGroup = changeAroundMode("checkGroup", a_chess[i5], _pressBtnChess);
                        if (!_checkGroup) {
                            _aP5.mode = 4;
                            _pressBtnChess.changeChessMode(a_chess[i5]);
                            AIDeadMode = true;
                        }
                    }
                }
            }
        }

        return AIDeadMode;
    }

    /**
     * Empties the piece and records the capture as "k:pos"; in the history lists the from slot
     * holds "k", so captures keep their place in step order.
     */
    public void killChess(Chess aC) {
        aC.mode = 1;
        aC.typeC = 1; // 1無色，2紅方
        aC.changeChessType(aC.pos);
        aC.changeChessMode(aC.pos);

        _sStep = "k:" + aC.pos;

        MainActivity.gameStepPos.add("k");
        MainActivity.gameStepToPos.add(String.valueOf(aC.pos));
    }

    /**
     * Counts both sides; a side with fewer than two pieces loses, and if both drop below two the
     * later test wins, giving winner 2.
     */
    public void gameOver(Chess _pressBtnChess) {
        // 遊戲結束 顯示提示訊息 ＆ 重置棋盤
        int r = 0;
        int b = 0;
        for (int i6 = 0; i6 < 16; i6++) {
            Chess _aP6 = _pressBtnChess.posGetChess(i6 + 1);
            if (_aP6.typeC == 2) {
                r++;
            } else if (_aP6.typeC == 3) {
                b++;
            }
        }
        if (r < 2) {
            winner = 3; // red lose
        }
        if (b < 2) {
            winner = 2; // black lose
        }

        // 決勝負
        endGameWinOrNot(_pressBtnChess);
    }

    public void changeTurnDisplay() {
        // A positive even count highlights turnIcon2; odd, zero and negative counts highlight
        // turnIcon3.
        if (turnAI % 2 == 0 && turnAI > 0) {
            ContentFragment.turnIcon2.setAlpha(1.0f);
            ContentFragment.turnIcon3.setAlpha(0.3f);
        } else {
            ContentFragment.turnIcon2.setAlpha(0.3f);
            ContentFragment.turnIcon3.setAlpha(1.0f);
        }
    }

    /**
     * Lists every legal move as parallel string lists: indexes 0 and 1 hold from and to for side
     * 2, indexes 2 and 3 for side 3, one entry per piece and empty orthogonal neighbour. It reads
     * stored neighbour fields, so findAllArrowPos or findAroundChess must have set them.
     */
    private List<List<String>> findAllMoveAreaPos() {
        List<List<String>> AreaPos = new ArrayList<List<String>>();

        List<String> _areaPos2 = new ArrayList<String>();
        List<String> _areaToPos2 = new ArrayList<String>();
        List<String> _areaPos3 = new ArrayList<String>();
        List<String> _areaToPos3 = new ArrayList<String>();
        int a_chess[] = {0, 0, 0, 0};

        for (int i = 0; i < 16; i++) {
            Chess chei = ContentFragment.Chesses[i];

            a_chess[0] = chei.upC;
            a_chess[1] = chei.rightC;
            a_chess[2] = chei.downC;
            a_chess[3] = chei.leftC;

            for (int k = 0; k < a_chess.length; k++) {
                if (a_chess[k] > 0) {
                    Chess _aChess = ContentFragment.Chesses[a_chess[k] - 1]; // 此刻 周圍的 chess

                    if (chei.typeC == 2 && _aChess.typeC == 1) { // 關鍵比對 紅方
                        _areaPos2.add(String.valueOf(chei.pos)); // 位置
                        _areaToPos2.add(String.valueOf(_aChess.pos)); // 位置
                    } else if (chei.typeC == 3 && _aChess.typeC == 1) { // 藍方
                        _areaPos3.add(String.valueOf(chei.pos)); // 位置
                        _areaToPos3.add(String.valueOf(_aChess.pos)); // 位置
                    }
                }
            }
        }

        AreaPos.add(_areaPos2);
        AreaPos.add(_areaToPos2);
        AreaPos.add(_areaPos3);
        AreaPos.add(_areaToPos3);

        return AreaPos;
    }

    /**
     * A side with no legal move loses; side 3 is checked first, so if neither can move winner
     * becomes 2.
     */
    public void checkMoveArea(Chess _pressBtnChess) {
        // 從 可走位置找出
        List<List<String>> AreaPos = findAllMoveAreaPos();

        int _areaPos2_size = AreaPos.get(0).size();
        int _areaPos3_size = AreaPos.get(2).size();

        if (_areaPos3_size < 1) {
            winner = 2; // Y 藍方無步可走
        } else if (_areaPos2_size < 1) {
            winner = 3;
        }

        // 決勝負
        endGameWinOrNot(_pressBtnChess);
    }

    /**
     * Appends "%turnAI,winner;" to the game string, writes it to internal storage and the
     * database, then clears it; turnAI and winner must still hold the finished game's values.
     */
    private void saveAllStepInFile() {
        ReadWriteFilesActivity rW = new ReadWriteFilesActivity(context);

        gameStep += "%" + turnAI + "," + winner + ";";

        rW.writeFileOnInternalStorage(gameStep);
        MainActivity.dbHelper.addRecordStringToDB(gameStep);

        gameStep = "";
    }

    public void endGameWinOrNot(Chess _pressBtnChess) {
        // The last step of this turn goes into gameStep before any save.
        if (!_sStep.equals("")) {
            saveStepInString();
        }

        // 有勝方時結束遊戲
        if (winner == 2 || winner == 3) {
            saveAllStepInFile();

            // Setting 1 first makes changeTurnDisplay highlight turnIcon3; -1 then makes runAI
            // return at once until turnAI is set positive again.
            turnAI = 1;
            changeTurnDisplay();

            turnAI = -1;

            // The userWin text has its userWinReplace placeholder swapped for the winning side's
            // name.
            String _sTxt1 = (winner == 2 ? context.getResources().getString(R.string.redWin) : context.getResources().getString(R.string.blackWin));
            String _sTxt2 = context.getResources().getString(R.string.userWinReplace);
            String _sTxt3 = context.getResources().getString(R.string.userWin).replace(_sTxt2, _sTxt1);

            ContentFragment.win_txt.setText(_sTxt3);

            // 顯示結果訊息
            msg_parent_ai = ContentFragment.msg_parent;
            msg_parent_ai.setVisibility(View.VISIBLE);

            // Cleared only after saveAllStepInFile has written it.
            winner = 0;

            // 清除現場
            for (int i = 0; i < 16; i++) {
                // Each position returns to its defaultTypeC value in mode 1, with a group holding
                // only itself.
                Chess _aC = _pressBtnChess.posGetChess(i + 1);

                // 預置 all chess data
                _aC.typeC = defaultTypeC[i];
                _aC.mode = 1;
                _aC.group.clear(); // 清空
                _aC.group.add(_aC.pos); // 自己

                // 重置 all chess 型態
                _pressBtnChess.changeChessType(_aC.pos);
                _pressBtnChess.changeChessMode(_aC.pos);
            }
        }
    }
}
