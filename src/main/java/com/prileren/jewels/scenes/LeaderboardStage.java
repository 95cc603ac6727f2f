/*
 * Shows the Time-mode leaderboard inside a framed page. LeaderboardPage reads the records from the
 * global game state on every draw and renders eight fixed rows from the top down. Each row has a
 * rank number and, when a record exists for that slot, its date as month/day/year and its score
 * aligned right. A single reusable StringBuilder holds the date text, so drawing does not allocate
 * a new buffer for each row.
 */
package com.prileren.jewels.scenes;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.StringBuilder;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.Backgrounds;
import com.prileren.jewels.assets.Numbers;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.states.JewelsState;
import com.prileren.jewels.utils.IntDate;
import com.prileren.jewels.utils.StringUtils;

public class LeaderboardStage extends AbstractFrameStage {
    public LeaderboardStage() {
        this.setBackgroundImage(Backgrounds.Leaderboard);

        LeaderboardPage page = new LeaderboardPage(Rules.Mode.Time);
        addContent(page);
    }

    @Override
    protected String getName() {
        return "leaderboard";
    }

    private static class LeaderboardPage extends Actor {
        private final Rules.Mode mode;
        private final StringBuilder text;

        public LeaderboardPage(Rules.Mode mode) {
            this.mode = mode;
            this.text = new StringBuilder(10);
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            // The row count is fixed at eight, so records must hold at least eight entries; a slot
            // with no record is expected to be null.
            final int rows = 8;
            JewelsState.Record[] records = Jewels.state.getLeaderboard(mode);
            for (int i = 0; i < rows; i++) {
                float x = getX();
                // Row i sits (i+1)*50 below the content top less a 15 margin, so row 0 starts 65
                // below the top and each next row is 50 lower.
                float y = getY() + contentHeight - 15f - (i + 1) * 50;
                Numbers.draw(batch, StringUtils.toString(i + 1),
                             x + 32f, y + 7, 36, Numbers.Align.Center);
                JewelsState.Record record = records[i];
                if (record != null) {
                    Numbers.draw(batch, dateString(record.date),
                                 x + 85, y + 14, 22);
                    Numbers.draw(batch, StringUtils.toString(records[i].score),
                                 x + 373, y + 14, 22, Numbers.Align.Right);
                }
            }
        }

        private CharSequence dateString(int date) {
            int year = IntDate.year(date);
            // The month gets +1 before printing, so an IntDate month of 0 shows as 1.
            int month = IntDate.month(date) + 1;
            int day = IntDate.day(date);
            StringBuilder text = this.text;
            // The buffer is cleared and refilled on each call, so the returned sequence is only
            // valid until the next dateString call; Numbers.draw has to use it before the next row
            // asks for a date.
            text.setLength(0);
            text.append(StringUtils.toString(month))
                    .append('/')
                    .append(StringUtils.toString(day))
                    .append('/')
                    .append(StringUtils.toString(year));
            return text;
        }
    }
}
