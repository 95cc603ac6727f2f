/*
 * Assembles the playfield as a scene2d group: the drawn layers are child actors added in a fixed
 * order, and the rule helpers (swaps, matches, fall, pending, solve, shuffle, freeze and the three
 * goals) act on those layers but are not actors. Callers run init, then load with a level grid,
 * then start, which fills or restores the gems and sets up arcade decorations and goals. Each
 * frame act advances swaps, child actions, falling, matching and pending work, then arcade goals
 * and freezing. Most other public methods forward to one helper, so the board is the single entry
 * point for game logic.
 */
package com.prileren.jewels.entities;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.rules.Fall;
import com.prileren.jewels.rules.Freeze;
import com.prileren.jewels.rules.Matches;
import com.prileren.jewels.rules.Pending;
import com.prileren.jewels.rules.Shuffle;
import com.prileren.jewels.rules.Solve;
import com.prileren.jewels.rules.Swaps;
import com.prileren.jewels.rules.goal.FlipGoal;
import com.prileren.jewels.rules.goal.ObjectGoal;
import com.prileren.jewels.rules.goal.ScoreGoal;
import com.prileren.jewels.states.ArcadeState;

public class Board extends Group {

    private final Cells cells;
    private final Border border;
    private final Warning warning;
    private final Position position;
    private final Gems gems;
    private final Cover cover;
    private final Wall wall;
    private final Selector selector;
    private final Hinter hinter;
    private final Swaps swaps;
    private final Matches matches;
    private final Fall fall;
    private final Pending pending;
    private final Solve solve;
    private final Shuffle shuffle;
    private final Freeze freeze;
    private final FlipGoal flipGoal;
    private final ObjectGoal objectGoal;
    private final ScoreGoal scoreGoal;

    public Board() {
        setSize(Assets.boardSize, Assets.boardSize);
        setTouchable(Touchable.disabled);
        cells = new Cells(this);
        // The order of addActor calls is the draw order: gems paint over cells, border, warning
        // and position, while cover, wall, selector and hinter paint over gems.
        addActor(cells);
        border = new Border(cells);
        addActor(border);
        warning = new Warning();
        addActor(warning);
        position = new Position(cells);
        addActor(position);
        gems = new Gems(this);
        addActor(gems);
        cover = new Cover(cells);
        addActor(cover);
        wall = new Wall();
        addActor(wall);
        selector = new Selector(this);
        addActor(selector);
        hinter = new Hinter();
        addActor(hinter);
        // Rule helpers get no act or draw calls from the group; they run only when act or a public
        // method below calls them.
        swaps = new Swaps(cells, wall);
        matches = new Matches(cells);
        fall = new Fall(this);
        pending = new Pending(cells);
        solve = new Solve(cells, wall);
        // Shuffle takes the solve helper, so solve has to be built before it.
        shuffle = new Shuffle(this, solve);
        freeze = new Freeze(this);
        flipGoal = new FlipGoal(cells);
        objectGoal = new ObjectGoal(this);
        scoreGoal = new ScoreGoal();
    }

    public void init() {
        // Dropping pending actions, selection, hint and queued swaps before resetting cells, gems
        // and wall lets one board be reused across levels.
        clearActions();
        selector.unselect();
        hinter.unhint();
        swaps.clear();
        fall.clear();
        solve.clear();
        freeze.clear();
        cells.init();
        gems.init();
        wall.init();
    }

    /**
     * One byte grid feeds both the cell layout and the wall.
     */
    public void load(byte[][] data) {
        cells.load(data);
        wall.load(data);
    }

    public void start() {
        // gems stays null when the mode is neither Classic nor Time, or when the saved state holds
        // no grid; either way the board is filled fresh.
        int[][] gems = null;
        switch (Jewels.state.getMode()) {
        case Classic:
            gems = Jewels.state.classic.gems;
            break;
        case Time:
            gems = Jewels.state.time.gems;
            break;
        }
        // shuffleIn runs in both branches, whether the gems come from a fresh fill or a saved
        // grid.
        if (gems == null) {
            shuffle.fill();
            shuffle.shuffleIn();
        } else {
            this.gems.deserialize(gems);
            shuffle.shuffleIn();
        }
        // Border and wall are shown only in arcade mode; a goal type outside Flip, Object and
        // Score starts nothing.
        if (Jewels.state.isArcadeMode()) {
            border.setVisible(true);
            wall.setVisible(true);
            switch (ArcadeState.type.goal) {
            case Flip:
                flipGoal.start();
                break;
            case Object:
                objectGoal.start();
                break;
            case Score:
                scoreGoal.start();
                break;
            default:
                break;
            }
        } else {
            border.setVisible(false);
            wall.setVisible(false);
        }
    }

    public boolean shuffle() {
        // With no potential solve the board is left untouched and false is returned; otherwise
        // selection and hint are cleared because gem positions have changed.
        if (!solve.hasPotentialSolve()) {
            return false;
        }
        shuffle.shuffleOut();
        shuffle.shuffle();
        shuffle.shuffleIn();
        selector.unselect();
        hinter.unhint();
        return true;
    }

    public boolean hasSolve() {
        return solve.hasSolve();
    }

    public void hint() {
        hinter.hint(solve.hint());
    }

    public void enableInput() {

    }

    public void disableInput() {
        // Swaps still queued when input turns off are discarded rather than applied later.
        swaps.clear();
    }

    public int mask() {
        return gems.mask();
    }

    public void unmask(int bit) {
        gems.unmask(bit);
    }

    public boolean hasCell(int x, int y) {
        return cells.hasCell(x, y);
    }

    public Cell cell(int x, int y) {
        return cells.cell(x, y);
    }

    public boolean allow(int x0, int y0, int x1, int y1) {
        return wall.allow(x0, y0, x1, y1);
    }

    public void freeze() {
        freeze.freeze();
    }

    public void thawed(Cell cell) {
        freeze.thawed(cell);
    }

    public void flipped(Cell cell) {
        flipGoal.flipped(cell);
    }

    public void predefine(int[][] types) {
        gems.predefine(types);
    }

    public Gem create(int x, int y) {
        return gems.create(x, y);
    }

    public void require(int type) {
        gems.require(type);
    }

    public void explode(float x, float y) {
        fall.explode(x, y);
    }

    public void front(Gem gem) {
        gems.front(gem);
    }

    public void serialize(int[][] types) {
        gems.serialize(types);
    }

    @Override
    public void act(float delta) {
        // Queued swaps are applied before child actions advance, and matching runs after gems
        // update, so a match formed this frame is found in the same frame.
        swaps.update();
        super.act(delta);
        // Falling is paused while the gems are masking.
        if (!gems.isMasking()) {
            fall.update(delta);
        }
        gems.update();
        matches.match();
        pending.update();
        if (Jewels.state.isArcadeMode()) {
            switch (ArcadeState.type.goal) {
            case Flip:
                flipGoal.update(delta);
                break;
            case Object:
                objectGoal.update(delta);
                break;
            case Score:
                scoreGoal.update(delta);
                break;
            default:
                break;
            }
            // Freeze updates only in arcade mode, after the goal update.
            freeze.update();
        }
    }

    public boolean isStatic() {
        Gem gem;
        // The loop assumes a fixed 8 by 8 grid whose every cell exists, as the Border passes do
        // too.
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                gem = cell(x, y).gem();
                if (gem != null && !gem.movable()) {
                    return false;
                }
            }
        }
        // True only if no gem anywhere is unmovable, no new match is pending and nothing is
        // masking.
        return !matches.hasNewMatch() && !gems.isMasking();
    }

    /**
     * The static checks need both the cell and its gem to allow the action; the gem may be null
     * when the cell is empty, and Gem's helpers receive it as is.
     */
    public static boolean movable(Cell cell) {
        return cell.movable() && Gem.movable(cell.gem());
    }

    public static boolean fallable(Cell cell) {
        return cell.fallable() && Gem.fallable(cell.gem());
    }

    public static boolean pendable(Cell cell) {
        return cell.pendable() && Gem.pendable(cell.gem());
    }

    public static boolean matchable(Cell cell) {
        return cell.matchable() && Gem.matchable(cell.gem());
    }

    public boolean swap(int x0, int y0, int x1, int y1, boolean undo) {
        return swaps.add(x0, y0, x1, y1, undo);
    }

    public void select(int x, int y) {
        // Coordinates without a cell, or whose cell fails movable, leave the selection unchanged.
        if (hasCell(x, y) && movable(cell(x, y))) {
            selector.select(x, y);
        }
    }

    public void unselect() {
        selector.unselect();
    }

    public boolean isSelected(int x, int y) {
        // The hasCell check comes first, so off-board coordinates return false without asking the
        // selector.
        return hasCell(x, y) && selector.equals(x, y);
    }

}
