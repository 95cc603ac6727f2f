/*
 * Runs the drop-the-objects goal. start() finds, for each row index, the first enabled column,
 * which update() treats as the exit, and turns one gem in the highest column that holds a usable
 * gem into an object. When update() finds a movable object at an exit, it counts it, marks it
 * matched and plays its removal after a delay. fell() then either sets the achieve flag, once both
 * object counts reach their goals, or asks the board for the next object half a second later.
 * Counters and goals live in ArcadeState.
 */
package com.prileren.jewels.rules.goal;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.entities.Board;
import com.prileren.jewels.entities.Cell;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.scenes.actions.OnceAction;
import com.prileren.jewels.scenes.effects.ObjectEffect;
import com.prileren.jewels.states.ArcadeState;
import com.prileren.jewels.utils.ArrayUtils;

public class ObjectGoal {

    private final Board board;
    /**
     * dest[row] is the column index of the first enabled cell in that row, or 0 when the row has
     * none.
     */
    private final int[] dest;
    /**
     * Row order, reshuffled for every column scanned, so the object lands in a random row.
     */
    private final int[] indices;

    public ObjectGoal(Board board) {
        this.board = board;

        dest = new int[8];
        indices = new int[8];
        for (int i = 0; i < 8; i++) {
            indices[i] = i;
        }
    }

    public void start() {
		int row, col;
		for (row = 0; row < 8; row++) {
			dest[row] = 0;
			for (col = 0; col < 8; col++) {
				if (board.cell(row, col).enabled()) {
					dest[row] = col;
					break;
				}
			}
		}

		int type = nextObject();
		// Level 10 always puts the object at cell (2, 7) instead of choosing a random cell.
		if (ArcadeState.level == 10) {
			board.cell(2, 7).gem().setType(type);
			return;
		}

		// place the object in a random cell of the highest possible column
		for (col = 7; col >= 0; col--) {
			ArrayUtils.shuffle(indices, MathUtils.random);
			for (int idx = 0; idx < indices.length; idx++) {
				Cell cell = board.cell(indices[idx], col);
				Gem gem = cell.gem();
				if (gem == null) {
					continue;
				}

				// Cells whose prop is 1 are skipped; if no column has a usable gem, no object is
				// placed.
				if (cell.prop() != 1) {
					gem.setType(type);
					return;
				}
			}
		}
	}

	public void update(float delta) {
		for (int u = 0; u < 8; u++) {
			Cell cell = board.cell(u, dest[u]);
			Gem gem = cell.gem();
			if (gem != null && gem.isObject() && gem.movable()) {
				fell(gem.type());
				// The matched flag and the extra reference are set now, while the effect, the
				// releaseRef that pairs with this addRef and the sound wait 0.15 s in
				// ObjectFellAction.
				gem.setMatched(true);
				gem.addRef();
                gem.addAction(Actions.delay(0.15F, Actions.action(ObjectFellAction.class)));
            }
        }
    }

	private void fell(int type) {
		// Any type other than TYPE_OBJECT1 counts toward object 2.
		if (type == Gem.TYPE_OBJECT1) {
			ArcadeState.fellObject1++;
		} else {
			ArcadeState.fellObject2++;
		}

		if (ArcadeState.fellObject1 >= ArcadeState.goalObject1 && ArcadeState.fellObject2 >= ArcadeState.goalObject2) {
			ArcadeState.achieve = true;
		} else {
			RequireAction action = Actions.action(RequireAction.class);
			action.board = board;
			action.type = nextObject();
			board.addAction(Actions.delay(0.5f, action));
		}
	}

	private int nextObject() {
		// Picks the type with more left to drop, and ties go to object 1. E.g. goals 3 and 2 with
		// 1 and 0 fallen leave 2 each, so TYPE_OBJECT1.
		if (ArcadeState.goalObject1 - ArcadeState.fellObject1 >= ArcadeState.goalObject2 - ArcadeState.fellObject2) {
			return Gem.TYPE_OBJECT1;
		} else {
			return Gem.TYPE_OBJECT2;
		}
	}

    private static class RequireAction extends OnceAction {

        public Board board;
        public int type;

        @Override
        public void act() {
            board.require(type);
        }

        @Override
        public void reset() {
            // Clearing the board reference on reset keeps a pooled action from holding on to the
            // board.
            super.reset();
            board = null;
        }
    }

    private static class ObjectFellAction extends OnceAction {

        @Override
        public void act() {
            // The actor is the gem this action was added to in update().
            Gem gem = (Gem) actor;
            ObjectEffect.create(gem.type(), gem.getX(), gem.getY());
            gem.releaseRef(0.1f);
            Audios.playSound(Audios.ObjectFell);
        }
    }
}
