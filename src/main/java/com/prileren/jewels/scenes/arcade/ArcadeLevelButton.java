/*
 * A row in the arcade level list that draws itself from saved state. Locked levels show a single
 * locked image. Unlocked levels show a background, the level number, a level-type icon, the best
 * score and the star count, and are tinted while pressed. Row art, digits and stars alternate
 * between "odd" and "even" variants. The textures are loaded lazily into a static holder that
 * registers with Assets, so they can be dropped and reloaded.
 */
package com.prileren.jewels.scenes.arcade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.AssetUsage;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Numbers;
import com.prileren.jewels.graphics.GraphicsUtils;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.scenes.ui.AbstractButton;
import com.prileren.jewels.utils.StringUtils;

import java.util.EnumMap;

public class ArcadeLevelButton extends AbstractButton {

	private ArcadeLevelStage stage;
	/**
	 * 1-based position within the current pack; Rules.Arcade.toLevel turns it into the global
	 * level.
	 */
	private int packLevel;
	
	public ArcadeLevelButton(ArcadeLevelStage stage, int packLevel) {
		this.stage = stage;
		this.packLevel = packLevel;
	}
	
	
	public int getLevel() {
		return Rules.Arcade.toLevel(stage.getPack(), packLevel);
	}
	
	/**
	 * Global levels are 1-based, so level n reads slot n-1.
	 */
	public boolean isUnlocked() {
		return Jewels.state.unlocked[getLevel()-1] != 0;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		LevelAssets.load();
		float x = getX(), y = getY();
		if(!isUnlocked())
			batch.draw(LevelAssets.item_locked, x, y);
		else {
			// The pressed tint is suppressed while the list is being dragged, so a scroll gesture
			// does not flash the row.
			boolean pressed = isPressed() && !stage.isScrolling();
			if(pressed) {
				GraphicsUtils.pushColor(batch);
				batch.setColor(Color.LIGHT_GRAY);
			}
			int level = getLevel();
			batch.draw(packLevel%2==0 ? LevelAssets.item_even : LevelAssets.item_odd, x, y);
			TextureRegion[] digits = level%2==0 ? LevelAssets.digit_even : LevelAssets.digit_odd;
			// Digits are drawn from least significant leftward, 13 px apart. Level 127 puts 7 at
			// x+32, 2 at x+19 and 1 at x+6. The digit colour follows the level's parity, while the
			// row background and stars follow packLevel.
			int digitX = 32, t = level;
			while(t>0) {
				batch.draw(digits[t%10], x + digitX, y + 34);
				t /= 10;
				digitX -= 13;
			}
			batch.draw(LevelAssets.getType(Rules.Arcade.getLevelType(level)), x + 51, y + 6);
			
			// Switches to a 0-based index for the score and star arrays.
			level -= 1;
			Numbers.draw(batch, StringUtils.toString(Jewels.state.scores[level]), x+188, y+15, 19, Numbers.Align.Center);
			batch.draw(LevelAssets.getStar(packLevel, Jewels.state.stars[level]), x + 258, y+17);
			
			if(pressed) GraphicsUtils.popColor(batch);
		}
	}

	private static class LevelAssets implements AssetUsage {
		public static TextureRegion item_odd, item_even, item_locked;
		public static TextureRegion[] digit_odd, digit_even;
		private static TextureRegion[] star_odd, star_even;
		private static final EnumMap<Rules.Arcade.Type, TextureRegion> typeMap = 
				new EnumMap<Rules.Arcade.Type, TextureRegion>(Rules.Arcade.Type.class);
		
		public static void load() {
			// item_odd doubles as the loaded flag; disposeAssets nulls it, so the next draw
			// reloads everything.
			if(item_odd == null) {
				TextureAtlas arcade = Assets.arcade();
				item_odd = arcade.findRegion("level_item_odd");
				item_even = arcade.findRegion("level_item_even");
				item_locked = arcade.findRegion("level_item_locked");
				digit_odd = arcade.findRegions("level_digit_odd").toArray(TextureRegion.class);
				digit_even = arcade.findRegions("level_digit_even").toArray(TextureRegion.class);
				star_odd = arcade.findRegions("level_star_odd").toArray(TextureRegion.class);
				star_even = arcade.findRegions("level_star_even").toArray(TextureRegion.class);
				typeMap.put(Rules.Arcade.Type.MovesFlip, arcade.findRegion("level_type_moves_flip"));
				typeMap.put(Rules.Arcade.Type.MovesObject, arcade.findRegion("level_type_moves_object"));
				typeMap.put(Rules.Arcade.Type.MovesScore, arcade.findRegion("level_type_moves_score"));
				typeMap.put(Rules.Arcade.Type.TimeFlip, arcade.findRegion("level_type_time_flip"));
			}
		}
		
		/**
		 * star is used directly as an array index, so the star regions run from 0 stars upward.
		 */
		public static TextureRegion getStar(int packLevel, int star) {
			return packLevel%2==0 ? star_even[star] : star_odd[star];
		}
		
		public static TextureRegion getType(Rules.Arcade.Type type) {
			return typeMap.get(type);
		}

		@Override
		public void disposeAssets() {
			item_odd = item_even = item_locked = null;
			digit_odd = digit_even = star_even = star_odd = null;
			typeMap.clear();
		}
		
		static {
			Assets.registerUsage(new LevelAssets());
		}
	}
	
}
