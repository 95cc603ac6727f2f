/*
 * Owns one reusable instance of each game banner and starts the matching one on request. Each
 * start passes an input token that the banner later returns to the GameStage through its callback.
 * The ready-go request picks the arcade variant when the game state is in arcade mode. removeAll
 * detaches every banner at once, whether or not it is showing.
 */
package com.prileren.jewels.scenes.banners;

import com.prileren.jewels.Jewels;

public class Banners {
    private final ReadyGo readyGo;
    private final ReadyGoArcade readyGoArcade;
    private final LevelUp levelUp;
    private final LevelComplete levelComplete;
    private final NoMoreMatches noMoreMatches;
    private final OutOfMoves outOfMoves;
    private final OutOfTime outOfTime;

    public Banners() {
        readyGo = new ReadyGo();
        readyGoArcade = new ReadyGoArcade();
        levelUp = new LevelUp();
        levelComplete = new LevelComplete();
        noMoreMatches = new NoMoreMatches();
        outOfMoves = new OutOfMoves();
        outOfTime = new OutOfTime();
    }

    public void removeAll() {
        readyGo.remove();
        readyGoArcade.remove();
        levelUp.remove();
        levelComplete.remove();
        noMoreMatches.remove();
        outOfMoves.remove();
        outOfTime.remove();
    }

    /**
     * The token is stored by the banner and returned through GameStage.readyGoCallback when the
     * animation ends.
     */
    public void readyGo(int inputToken) {
        if (Jewels.state.isArcadeMode()) {
            readyGoArcade.begin(inputToken);
        } else {
            readyGo.begin(inputToken);
        }
    }

    public void levelUp(int inputToken) {
        levelUp.begin(inputToken);
    }

    public void levelComplete(int inputToken) {
        levelComplete.begin(inputToken);
    }

    public void noMoreMatches(int inputToken) {
        noMoreMatches.begin(inputToken);
    }

    public void outOfMoves(int inputToken) {
        outOfMoves.begin(inputToken);
    }

    public void outOfTime(int inputToken) {
        outOfTime.begin(inputToken);
    }
}
