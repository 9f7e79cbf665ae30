/*
 * Draws the in-game screen for a 360x640 display and keeps per-level progress counters. tick
 * advances levelIndex and score, and hands off to level-end handling once the index runs past
 * data. The draw methods compare Engine.instance.time against stored timestamps to decide what is
 * visible, and register touch areas on Hud.instance for the buttons they draw. The count and has
 * methods scan two stores: levels, whose keys parse into int lists with the type first, and
 * objects, a flat array of five-int records.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class GameScreen {

	// Pulsing green corner brackets around the given rectangle
	private void drawFrame(Graphics g, int px, int py, int w, int h) {
		// Resets the clip to the whole screen so the brackets are not cut off by an earlier clip.
		g.setClip(0, 0, 360, 640);
		
		int tick = Engine.instance.time % 1000;
		
		// Scales the 0..999 phase to 0..13, then folds values above 7 back down (9 becomes 5),
		// giving a triangle wave 0..7..0.
		tick = 14 * tick/1000;
		if(tick > 7)
			tick = 14 - tick;
		// Reduces to tick/2 + 3, so the outset swings between 3 and 6 px; at phase 500,
		// 14*500/1000 = 7 and 7/2 + 3 = 6.
		tick = (tick - 7 + 7) / 2 + 3;

		g.setColor(0, 240, 0);
		Rect r = new Rect(px - tick, py - tick, w + 2 * tick, h + 2 * tick);

		// Each corner is two 12 px strokes drawn outward from the expanded rectangle's corner
		// point.
		int len = 12;
		g.drawLine(r.x + 0, r.y + 0, r.x + 0 + len, r.y + 0);
		g.drawLine(r.x + r.width - len, r.y + 0, r.x + r.width, r.y + 0);

		g.drawLine(r.x + r.width, r.y + 0, r.x + r.width, r.y + len);
		g.drawLine(r.x + r.width, r.y + r.height - len, r.x + r.width, r.y + r.height);

		g.drawLine(r.x + r.width, r.y + r.height, r.x + r.width - len, r.y + r.height);
		g.drawLine(r.x + 0, r.y + r.height, r.x + len, r.y + r.height);

		g.drawLine(r.x + 0, r.y + r.height - len, r.x + 0, r.y + r.height);
		g.drawLine(r.x + 0, r.y, r.x + 0, r.y + len);
		
	}
	
	private static void drawArrow(Graphics g, int ax, int ay, int bx, int by) {
		// Angle of the vector from b back to a; adding 90 turns it into the perpendicular used to
		// widen the line.
		int angle = Helper.angle(-(bx - ax), -(by - ay));
		angle += 90;
		
		// Offsets of 2 px (fixed point, 1024 = 1.0) to both sides of the line
		int ax1 = ax + (Helper.cos(angle + 180) << 1) / 1024,
			ay1 = ay - (Helper.sin(angle + 180) << 1) / 1024,
			bx1 = bx + (Helper.cos(angle + 180) << 1) / 1024,
			by1 = by - (Helper.sin(angle + 180) << 1) / 1024,
			ax2 = bx + (Helper.cos(angle) << 1) / 1024,
			ay2 = by - (Helper.sin(angle) << 1) / 1024,
			bx2 = ax + (Helper.cos(angle) << 1) / 1024,
			by2 = ay - (Helper.sin(angle) << 1) / 1024;
		
		g.setColor(0, 255, 0);
		// The two triangles together fill a band about 4 px wide; ax2/ay2 lie at the b end and
		// bx2/by2 at the a end.
		g.fillTriangle(ax1, ay1, bx1, by1, ax2, ay2);
		g.fillTriangle(ax1, ay1, ax2, ay2, bx2, by2);
		
		g.setColor(255, 255, 255);
		g.drawLine(ax, ay, bx, by);

		// Both points sit at the a end, so this draws a white crossbar across the band there.
		g.drawLine(ax1, ay1, bx2, by2);
	}
	
	private void tick() {
		// Cached level data is dropped before the index moves, so nothing from the previous index
		// is reused.
		LevelCache.clear();

		++levelIndex;
		
		// maxLevelIndex is raised before clamping, so it can reach data.length.
		if(maxLevelIndex < levelIndex)
			maxLevelIndex = levelIndex;
		
		score += scorePerTick;
		
		updateState();

		// handleLevelEnd sees the unclamped index, and the clamp below then holds levelIndex to
		// 0..data.length-1.
		if(levelIndex == data.length) {
			handleLevelEnd(27);
		}
		
		levelIndex = Helper.clamp(levelIndex, 0, data.length - 1);
	}

	private void drawBackgroundRow(Graphics g, boolean enableHighLevels, int row) {
		if(!enableHighLevels)
			return;

		int pat0[] = new int[] { 3, 3, 3, 3, 4, 5, 5, 5, 5, 4, 5, 3, 3, 3, 3, 3 };
		int pat1[] = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
		
		int l0 = 0, off0 = 0;
		
		// Only the first 16 - reservedCount = 12 pattern entries set the scroll period l0; if
		// their widths sum to 0 the modulo below throws.
		for(int i = 0; i != pat0.length - reservedCount; ++i)
			l0 += backgroundSprite.items[pat0[i]].width;

		int l1 = 0, off1 = 0;
		
		for(int i = 0; i != pat1.length - reservedCount; ++i)
			l1 += backgroundSprite.items[pat1[i]].width;
			
		// Scrolls one pixel every 5 time units and wraps at the period; at time 1000 the shift is
		// 200 % l0.
		off0 = (Engine.instance.time / 5) % l0;
		off1 = (Engine.instance.time / 5) % l1;
		
		int off = -off0;
		// Both patterns have 16 entries; each frame's bottom edge is aligned to row.
		for(int i = 0; i != pat1.length; ++i){
			TextRenderer.drawGlyph(g, backgroundSprite, pat0[i], false, off + offsets[1], row - backgroundSprite.items[pat0[i]].height);
			off += backgroundSprite.items[pat0[i]].width;
		}
			
		off = -off1;

		for(int i = 0; i != pat1.length; ++i){
			// j is the top of a frame-3 column; frame-1 tiles are stacked upward from it.
			int j = row - backgroundSprite.items[3].height;
			if(j > 0){
				// Enough tiles to reach the top: j = 100 with tile height 30 gives 4 tiles, at y
				// 70, 40, 10 and -20.
				int count = j / backgroundSprite.items[1].height + 1;

				for(int k = 0; k != count; ++k) {
					TextRenderer.drawGlyph(g, backgroundSprite, 1, false, off, j - backgroundSprite.items[1].height * (1 + k));
				}
			}
			off += backgroundSprite.items[pat1[i]].width;
		}
	}

	private void drawBars(Graphics g) {
		g.setClip(0, 0, 360, 640);
		g.setColor(0, 0, 0);
		// Black letterbox bars barHeight (18) px tall at top and bottom.
		g.fillRect(0, 0, 360, barHeight);
		g.fillRect(0, 640 - barHeight, 360, barHeight);
		
		if(mode != 6) {
			// Outside mode 6 the menu icon is drawn near the bottom left, and its touch area is a
			// box twice the sprite's size in that corner.
			TextRenderer.drawGlyph(g, Hud.instance.sprites, 2, false, Hud.instance.sprites.items[2].width / 2, 640 - (Hud.instance.sprites.items[2].height << 2) / 3);
			Hud.instance.menuButtonArea = TouchGrid.addCell(0, 640 - (Hud.instance.sprites.items[2].height << 1), Hud.instance.sprites.items[2].width << 1, Hud.instance.sprites.items[2].height << 1);
		}
		
		if(mode == 6)
			TextRenderer.drawGlyph(g, Hud.instance.sprites, 3, false, 360 - (Hud.instance.sprites.items[3].width << 2) / 3, 640 - (Hud.instance.sprites.items[3].height << 2) / 3);
	}
	
	private void drawHud(Graphics g) {
		if(pendingIndex != -1)
			Hud.instance.drawSelection(g, pendingValue);

		// Frame 83 shows the button pressed while the last key was '5'; otherwise frame 84 is
		// drawn.
		if(lastKey != -1 && lastKey == '5'){
			TextRenderer.drawGlyph(g, Hud.instance.sprites, 83, false, buttonX - buttonSize / 2, 640 - buttonYOffset - buttonSize / 2);
		} else {				
			TextRenderer.drawGlyph(g, Hud.instance.sprites, 84, false, buttonX - buttonSize / 2, 640 - buttonYOffset - buttonSize / 2);
		}
		
		Hud.instance.drawControls(g);
		
		if(currentKind == 0 || currentKind == 1 || currentKind == 6 || currentKind == 3 || currentKind == 9) {
			int ind = Hud.instance.starIndexOf(levelIndex);
			
			// Defaults to 1 star when starIndexOf gives an index outside levelStars; 4+ stars add
			// the key button and 5+ add the second one.
			int stars = 1;
			if(ind >= 0 && ind < levelStars.length)
				stars = levelStars[ind];
				
			if(stars > 3){
				TextRenderer.drawGlyph(g, Hud.instance.sprites, 88, false, keyX - keySize / 2, keyY - keySize / 2);
				Hud.instance.keyButtonArea = TouchGrid.addCell(keyX - keySize / 2, keyY - keySize / 2, keySize, keySize);
			}
			
			if(stars > 4){
				TextRenderer.drawGlyph(g, Hud.instance.sprites, 90, false, keyX2 - keySize / 2, keyY2 - keySize / 2);
				Hud.instance.secondKeyButtonArea = TouchGrid.addCell(keyX2 - keySize / 2, keyY2 - keySize / 2, keySize, keySize);
			}
		}
		
		Animation.drawItem(g, "11", "interface.anm3", false, 0, 0, 0, 0, false, false);
		Animation an = Animation.findItem("interface.anm3", "11");
	
		int x;
		int y;
		
		x = Animation.getOffsetX(an, "L2");
		y = Animation.getOffsetY(an, "L2");
		
		// States 4 and 5 both use animation "16".
		if(state == 0)
			Animation.drawItem(g, "12", "interface.anm3", false, x + 0, y + 0, 0, 0, false, false);
			
		if(state == 1)
			Animation.drawItem(g, "13", "interface.anm3", false, x, y + 0, 0, 0, false, false);

		if(state == 2)
			Animation.drawItem(g, "14", "interface.anm3", false, x, y + 0, 0, 0, false, false);
		
		if(state == 3)
			Animation.drawItem(g, "15", "interface.anm3", false, x, y + 0, 0, 0, false, false);
		
		if(state == 4)
			Animation.drawItem(g, "16", "interface.anm3", false, x, y + 0, 0, 0, false, false);
			
		if(state == 5)
			Animation.drawItem(g, "16", "interface.anm3", false, x, y + 0, 0, 0, false, false);
		
		{
			x = Animation.getOffsetX(an, "L1");
			y = Animation.getOffsetY(an, "L1");
			
			int maxpix = barScale;
			// Clip width is barScale * barPercent / 100; with 20 and 59 that is 1180/100 = 11 px.
			maxpix = (maxpix * barPercent) / 100;
		
			TextRenderer.restoreClip(new Rect(x, 0, maxpix, 640));
			{
				Animation.drawItem(g, "18", "interface.anm3", false, x, y + 0, 0, 0, false, false);
			}
			TextRenderer.resetClip();
		}

		{
			x = Animation.getOffsetX(an, "L4");
			y = Animation.getOffsetY(an, "L4");
			
			// With barMax 10000 and barOffset 100 the visible width is 100 px, starting barOffset
			// px left of the layer.
			int maxpix = barMax * barOffset / 10000;
			
			TextRenderer.restoreClip(new Rect(x - barOffset, 0, maxpix, 640));
			{
				Animation.drawItem(g, "25", "interface.anm3", false, x, y + 0, 0, 0, false, false);
			}
			TextRenderer.resetClip();
		}
		
		// x and y still hold the L4 layer position, so "26" plays there, driven by the current
		// time.
		if(barMax < 1000)
			Animation.drawItem(g, "26", "interface.anm3", false, x, y + 0, Engine.instance.time, 0, true, false);
			
		// Each message stays up for 2500 time units; the -5000 start values keep them hidden until
		// set, as long as time is not negative.
		if(Engine.instance.time - messageTime < 2500) {
			Hud.instance.drawMessage(g, Engine.instance.time - messageTime, 2500, message);
		}

		if(Engine.instance.time - lastHitTimeB < 2500) {
			String str = Obj_s.getString(324);
			Hud.instance.drawMessage(g, Engine.instance.time - lastHitTimeB, 2500, str);
		}
		
		if(Engine.instance.time - lastHitTimeA < 2500) {
			String str = Obj_s.getString(325);
			Hud.instance.drawMessage(g, Engine.instance.time - lastHitTimeA, 2500, str);

			an = Animation.findItem("interface.anm3", "24");
			int frameH = an.getResource().items[68].height;
			int frameW = an.getResource().items[68].width;
			
			int c = countUpgradePoints();
			int s = countSpecialObjects();
			
			int border = frameW / 10;
			
			// c slots plus one spare frame width plus gaps; frameW 20 and c 3 give border 2 and
			// width 60 + 20 + 4 = 84.
			int width = (frameW * c) + frameW + (border * (c - 1));
			
			Hud.instance.drawPanel(g, frameH, (640 - frameH) / 2, width, (360 - width) / 2, true);

			for(int i = 0; i != c; ++i) {
				// Slot centre: panel left edge, plus i frames and i gaps, plus half a frame.
				int tx = ((360 - width) / 2) + (i * frameW) + (frameW / 2) + (i > 0 ? (border * i) : 0);
				int ty = 320 - frameH / 2;
				
				// The first c - s slots use frame 68 and the remaining s use frame 81.
				if(i < c - s) {
					// The last collected point blinks for a while
					if(i == c - s - 1) {
						// Visible in the upper half of each 80-unit cycle, and steady once more
						// than 833 units have passed since the hit.
						if(Engine.instance.time % 80 > 40 || (Engine.instance.time - lastHitTimeA) > 833)
							TextRenderer.drawGlyph(g, an.getResource(), 68, false, tx, ty);
					} else
						TextRenderer.drawGlyph(g, an.getResource(), 68, false, tx, ty);
				} else {
					TextRenderer.drawGlyph(g, an.getResource(), 81, false, tx, ty);
				}
			}
		}
		
		if(Engine.instance.time - rewardTime < 1000)
			Hud.instance.drawReward(g, (int)(Engine.instance.time - rewardTime), rewardValue);
		}
	
	public final int countUpgradePoints() {
		int n = 0;

		// Each key is parsed into ints and only the first value is checked; the value stored under
		// the key is not used.
		for(Enumeration e = levels.keys(); e.hasMoreElements();) {
			String str = (String)e.nextElement();
			int params[] = Helper.parseInts(str);
			levels.get(str);
			
			try {
				switch(params[0]) {
				case 42:
					++n;
					break;
				}
			} catch(Exception ex) {
				System.out.println("GetTotalUpgradePointsOnLevel: " + str);
			}
		}

		return n;
	}
	
	private boolean hasObjectOfType(int type) {
		boolean ok = false;

		// Returns as soon as one key's first value equals type, else false after all keys.
		for(Enumeration e = levels.keys(); e.hasMoreElements();) {
			String str = (String)e.nextElement();
			int params[] = Helper.parseInts(str);
			levels.get(str);
			
			try {
				if(params[0] == type) {
					ok = true;
				}
			} catch(Exception ex) {
				System.out.println("IfGeometryObjectOnLevel: " + str);
			}

			if(ok)
				break;
		}

		return ok;
	}

	private boolean hasMatchingObject(int value) {
		boolean ok = false;

		for(Enumeration e = levels.keys(); e.hasMoreElements();) {
			String str = (String)e.nextElement();
			int params[] = Helper.parseInts(str);
			levels.get(str);
			
			try {
				switch(params[0]) {
				case 50:
					// Type-50 entries need at least nine values; shorter ones skip to the next key
					// through continue.
					if(params.length <= 8)
						continue;
					if(value == params[8])
						ok = true;
					break;
				}
			} catch(Exception ex) {
				System.out.println("IfGeometryObjectOnLevel: " + str);
			}

			if(ok)
				break;
		}

		return ok;
	}
	
	// objects holds records of 5 ints; the first one is the kind
	public final int countSpecialObjects() {
		int count = 0;
		
		// Integers past the last full five-int record are ignored.
		for(int i = 0; i != objects.length / 5; ++i) {
			int b = i * 5;
			if(objects[b] == 3)
				++count;
		}

		return count;
	}
	
	private int countTypeOneOrTwo() {
		int count = 0;
		
		for(int i = 0; i != objects.length / 5; ++i) {
			int b = i * 5;
			// Counts records whose kind is 1 or 2.
			if(objects[b] == 2 || objects[b] == 1)
				++count;
		}

		return count;
	}
	

	/**
	 * Static, so the level position is shared by every instance.
	 */
	public static int levelIndex = 0;
	public static int maxLevelIndex = 1;
	public static int levelStars[];

	private int objects[];
	
	/**
	 * Start far in the past so the hit messages and the points panel are hidden at first.
	 */
	private int lastHitTimeA = -5000;
	private int lastHitTimeB = -5000;
	
	private int rewardValue = 0;
	private long rewardTime = 0;
	
	private int buttonX = 360 - 165;
	private int buttonYOffset = 50;
	
	private int keyX = 360 - 165;
	private int keyY = 21;

	private int keyX2 = 360 - 220;
	private int keyY2 = 21;
	
	private int buttonSize = 45;
	/**
	 * 43 px square, used for both key buttons and their touch areas.
	 */
	private int keySize = 44 - 1;
	
	/**
	 * Trailing pattern entries left out of the background scroll period.
	 */
	private int reservedCount = 4;
	
	private int barPercent = 59;
	private int barOffset = 100;
	private int barHeight = 18;
	private int barScale = 20;
	/**
	 * Scales the L4 bar as barMax * barOffset / 10000; below 1000 the extra "26" animation is
	 * shown.
	 */
	private int barMax = 10000;
	
	public int score = 0;
	public int scorePerTick = 0;
	
	private String message = "";
	private int messageTime = -5000;
	
	private Group backgroundSprite = null;
	
	private int state = 0;
	
	public int mode = -1;
	
	private int pendingIndex = -1;
	private int pendingValue = -1;
	
	private Hashtable levels = null;
	
	private int currentKind = -1;
	
	private int lastKey = -1;
	
	/**
	 * Element 1 is added to the x of every frame in the first background pattern.
	 */
	private int offsets[] = new int[2];

}
