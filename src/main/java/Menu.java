/*
 * Draws every menu screen of the game on a fixed 360 by 640 canvas and turns touch presses and
 * releases into menu actions. The integer screenState picks which screen paint draws and how
 * handleAction reads each action code; setScreen is the single place that switches it and resets
 * or restores the shared scroll and selection. Each paint clears the TouchGrid and registers a
 * fresh cell id for every visible control, so handleKeys compares touched cells against ids from
 * the most recent paint only. initialize must run before any drawing because it loads the sprite
 * groups and entry tables, and loadBackgrounds must have loaded the panel sprites and cover image
 * that drawPanel and the carousel screen dereference. Other game code calls the public drawing
 * helpers (banners, cards, ribbons, frame counter) directly through the static instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the state of all menu screens; drawing methods write touch ids into fields that the next
 * handleKeys call reads.
 */
public final class Menu{
	/**
	 * Set by the constructor to the newest Menu, and used inside this class to call drawSelector
	 * and findThresholdIndex.
	 */
	public static Menu instance = null;

	// touch region ids registered during the last paint, -100 when absent
	public int firstButtonId = 0;
	public int secondButtonId = 0;
	public int backButtonId = 0;
	public int helpButtonId = 0;
	public int prevArrowId = 0;
	public int nextArrowId = 0;
	public int spareButtonId = 0;
	
	/**
	 * One touch id per visible row drawn by drawListBox, with -100 for rows past the end;
	 * handleKeys adds scrollPosition to the row number to get the absolute list index.
	 */
	public int[] listItemIds = null;

	// touch zones of the game screen and its HUD, registered while they draw, -100 when absent
	public int backZone = -100;
	public int pauseZone = -100;
	public int firstOptionZone = -100;
	public int secondOptionZone = -100;
	public int leftZone = -100;
	public int rightZone = -100;
	public int upZone = -100;
	public int downZone = -100;
	public int fireZone = -100;
	public int menuButtonArea = -100;
	public int keyButtonArea = -100;
	public int secondKeyButtonArea = -100;

	// cells of the touch pad the play screen reads, -100 when absent
	public int upCell = -100;
	public int homeCell = -100;
	/**
	 * Row ids registered by drawLevelList and drawUpgradeList in the same way; paint nulls both so
	 * only the screen drawn last frame can match.
	 */
	private int[] carouselItemIds = null;
	private int[] gridItemIds = null;

	/**
	 * Registered by the carousel bar on screen 0 and by the selected upgrade row; their releases
	 * send 52 and 54, which step the carousel or spend and refund upgrade points.
	 */
	private int leftArrowId = 0;
	private int rightArrowId = 0;
	/**
	 * Registered only once the carousel slide has finished, over the committed entry's label.
	 */
	private int confirmButtonId = 0;

	public int extraCountA = 0;
	public int extraCountB = 0;

	/**
	 * Starts at 10, so the first paint shows the two-choice screen drawn by drawMenuScreen;
	 * previousScreenState is where the text screens return to.
	 */
	private int screenState = 10;
	private int previousScreenState = 10;
	/**
	 * Loaded and freed by loadBackgrounds and releaseBackgrounds; drawn only on screen 0.
	 */
	private Image coverImage = null;

	/**
	 * String ids of the carousel entries on screen 0; handleAction dispatches on the id value, not
	 * the position, so entries can be reordered freely. subMenuEntries plays the same role for the
	 * list on screen 4.
	 */
	private int[] menuEntries = null;
	private int[] subMenuEntries = null;

	/**
	 * selectedEntry is the carousel entry that is committed; alternateEntry is the one being slid
	 * to, and both are equal when no slide is running.
	 */
	private int selectedEntry = 0;
	private int alternateEntry = 0;
	/**
	 * Small-font pixel widths of the two labels; paint eases the label bar between them during a
	 * slide.
	 */
	private int selectedTextWidth = 0;
	private int alternateTextWidth = 0;
	/**
	 * Stored when screen 9 is entered and restored when screen 8 is entered from any screen other
	 * than 0, so the level list reopens where it was left.
	 */
	private int savedMenuIndex = 0;
	private int savedScrollOffset = 0;
	/**
	 * Row labels of the upgrade screen; its length of five sets how many rows drawUpgradeList and
	 * handleAction walk, and buttonIcons, upgradeIndices and upgradeLevels are indexed by the same
	 * row number.
	 */
	private int[] mainMenuIds = null;
	private int[] buttonIcons = null;
	/**
	 * upgradeIndices maps a row to the skill index passed to Game; upgradeLevels holds the levels
	 * bought on this visit that are not yet committed, cleared whenever screen 6 is entered.
	 */
	private int[] upgradeIndices = null;
	/**
	 * Entry i of levelCodes is the string shown for level group i and thresholds[i] is that
	 * group's first level; the switch in handleAction repeats the same pairs, so a change to one
	 * table needs the matching change in the other.
	 */
	private int[] levelCodes = null;
	private int[] aboutIds = null;
	private int[] helpIds = null;
	/**
	 * Must stay in ascending order, since findThresholdIndex stops at the first value above the
	 * level.
	 */
	private int[] thresholds = null;
	private int[] upgradeLevels = null;
	/**
	 * Skill index whose description screen 16 shows.
	 */
	private int selectedUpgrade = 0;
	/**
	 * Game time at which the current carousel slide started; compared against animationDuration in
	 * paint and handleAction.
	 */
	private long lastTickTime = 0;

	public Group sprites = null;
	private Group panelSprites = null;
	private Group optionSprites = null;
	private Group cardSprites = null;

	/**
	 * Shared by every list and text screen; handleAction only increments or decrements it, and
	 * each drawing method clamps it into range for its own content on the next paint.
	 */
	private int scrollPosition = 0;
	/**
	 * Shared the same way as scrollPosition; drawing methods clamp it and scroll it into view,
	 * handleKeys sets it from touched rows.
	 */
	public int selectedIndex = 0;
	/**
	 * Filled from the application descriptor when screen 3 is entered and appended to its text.
	 */
	private String versionString = "";

	/**
	 * Length of one carousel slide in Game time units; handleAction ignores carousel input until a
	 * slide of this length has passed.
	 */
	private long animationDuration = 400;

	/**
	 * Layout metrics in pixels; the constructor replaces most of them with larger values, while
	 * visibleItemCount, rowHeight, iconPadX and iconPadY keep these defaults.
	 */
	private int textTopOffset = 6;
	private int visibleItemCount = 5;
	private int iconOffsetX = 5;
	private int iconOffsetY = 13;
	private int buttonOffsetX = 18;
	private int buttonOffsetY = 13;
	private int panelOffsetY = -3;
	private int titleX = 58;
	private int titleY = 5;
	private int iconPadX = 8;
	private int iconPadY = 6;
	private int rowGap = 9;
	private int rowHeight = 43;
	private int innerPadding = 9;
	private int rowTextOffset = -7;

	/**
	 * Publishes this object as the static instance and applies the larger layout values used on
	 * the 360 by 640 canvas.
	 */
	public Menu(){
		instance = this;
		textTopOffset = 17;
		titleX = 116;
		titleY = 20;
		panelOffsetY = -6;
		iconOffsetX = 18;
		iconOffsetY = 20;
		buttonOffsetX = 20;
		buttonOffsetY = 20;
		innerPadding = 18;
		rowTextOffset = -14;
		rowGap = 18;
	}

	/**
	 * Builds the entry tables, acquires three sprite groups and measures the first carousel label.
	 * It reads Game.instance.time, so Game must exist first, and it must run before paint, which
	 * dereferences the sprite groups.
	 */
	public final void initialize(){
		subMenuEntries = new int[]{ 3, 71, 7, 22 };
		// With no progress saved the continue entry 3 is left out; selecting entry 1 then starts
		// play directly instead of asking first.
		if(Game.maxLevelIndex == 0){
			menuEntries = new int[]{ 1, 44, 72, 5, 8, 7, 9 };
		}else{
			menuEntries = new int[]{ 3, 1, 44, 72, 5, 8, 7, 9 };
		}
		
		mainMenuIds = new int[]{ 49, 50, 51, 52, 53 };

		buttonIcons = new int[]{
			31,
			6,
			17,
			35,
			30
		};

		upgradeIndices = new int[]{ 0, 1,2 ,3, 4 };
		upgradeLevels = new int[]{ 0, 0,0 ,0, 0 };

		aboutIds = new int[]{ 74, 23, 14 };

		helpIds = new int[]{ 75, 76, 77 };

		levelCodes = new int[]{ 127, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140 };

		thresholds = new int[]{ 0, 3, 5, 7, 9, 10, 13, 15, 17, 21, 22, 24, 26, 28 };

		// Starting the slide clock now with both entries equal means paint shows the carousel at
		// rest right away.
		lastTickTime = Game.instance.time;
		selectedEntry = 0;
		alternateEntry = selectedEntry;

		sprites = Obj_s.getResource("interface.obj", "interface.png");
		Obj_s.acquire(sprites);

		cardSprites = Obj_s.getResource("interface.obj","interface_1.png");
		Obj_s.acquire(cardSprites);

		optionSprites = Obj_s.getResource("interface.obj","picture.png");
		Obj_s.acquire(optionSprites);

		selectedTextWidth = GameCanvas.smallFont.stringWidth(Obj_s.getString(menuEntries[selectedEntry]));
		// Both widths come from the same entry, so the eased width stays constant until the first
		// slide.
		alternateTextWidth = GameCanvas.smallFont.stringWidth(Obj_s.getString(menuEntries[selectedEntry]));
	}

	/**
	 * Each resource is loaded only when its field is null, so repeated calls load nothing twice.
	 */
	public final void loadBackgrounds(){
		if (panelSprites == null){
			panelSprites = Obj_s.getResource("interface.obj","interface_3.png");
			Obj_s.acquire(panelSprites);
		}

		if (coverImage == null)
			coverImage = Obj_s.loadImage("cover.jpg");
	}

	/**
	 * Nulls each field after releasing it so a later loadBackgrounds loads a fresh copy instead of
	 * keeping a released one.
	 */
	public final void releaseBackgrounds(){
		if (panelSprites != null){
			Obj_s.release(panelSprites);
			panelSprites = null;
		}

		if (coverImage != null){
			Obj_s.releaseImage("cover.jpg");
			coverImage = null;
		}
	}

	/**
	 * A released key; the menu acts on presses and touch releases only.
	 */
	public final void releaseKey(int key){
	}

	/**
	 * Marks the pad cells, key areas and back button as absent and drops the list row ids so
	 * handleKeys cannot match them until the next draw registers new ones.
	 */
	public final void resetBoard(){
		upCell = -100;
		secondKeyButtonArea = -100;
		keyButtonArea = -100;
		homeCell = -100;
		backButtonId = -100;
		menuButtonArea = -100;
		listItemIds = null;
	}

	/**
	 * Returns the index of the last threshold not above level. Level 8: the first threshold above
	 * it is 9 at index 4, so 3 is returned. Level 0 gives 0, a negative level also gives 0, and a
	 * level of 28 or more finds no larger threshold and gives 13.
	 */
	public final int findThresholdIndex(int level){
		for (int index = 0; index != thresholds.length; index++)
			if (thresholds[index] > level)
				return index > 0 ? index - 1 : 0;
		return thresholds.length - 1;
	}

	/**
	 * Runs in two passes: the pressed cell moves the selection so the highlight follows the finger
	 * and pages with the arrows, then the released cell fires the action. Ids are those registered
	 * by the last paint.
	 */
	public final void handleKeys(){
		if (TouchGrid.isReleased()) TouchGrid.stop();

		int keyId = TouchGrid.getPressedCell();

		// Only the selection changes here; the release of the same button then sends 53, so the
		// choice made by press decides what is confirmed.
		if (keyId == firstButtonId) selectedIndex = 0;
		if (keyId == secondButtonId) selectedIndex = 1;
		// The list arrows act on press rather than release, sending the same codes handleAction
		// uses to scroll or move the selection.
		if (keyId == nextArrowId) handleAction(56);
		if (keyId == prevArrowId) handleAction(50);
		
		// Rows are registered starting at scrollPosition, so adding it turns the row number into
		// an absolute index.
		if (listItemIds != null)
			for (int id = 0; id != listItemIds.length; id++)
				if (listItemIds[id] == keyId)
					selectedIndex = scrollPosition + id;

		if (carouselItemIds != null)
			for (int id = 0; id != carouselItemIds.length; id++)
				if (carouselItemIds[id] == keyId)
					selectedIndex = scrollPosition + id;

		if (gridItemIds != null)
			for (int id = 0; id != gridItemIds.length; id++)
				if (gridItemIds[id] == keyId)
					selectedIndex = scrollPosition + id;

		// Only the first matching control in this else-if chain fires.
		keyId = TouchGrid.getReleasedCell();
		
		if (keyId == firstButtonId || keyId == secondButtonId)
			handleAction(53);
		else if (keyId == backButtonId)
			handleAction(-6);
		else if (keyId == helpButtonId)
			handleAction(-7);
		else if (keyId == leftArrowId)
			handleAction(52);
		else if (keyId == rightArrowId)
			handleAction(54);
		else if (keyId == confirmButtonId)
			handleAction(53);

		// Releasing on any visible list row confirms the entry that the press pass already
		// selected.
		if (listItemIds != null)
			for (int id = 0; id != listItemIds.length; id++)
				if (listItemIds[id] == keyId)
					handleAction(53);

		if (carouselItemIds != null)
			for (int id = 0; id != carouselItemIds.length; id++)
				if (carouselItemIds[id] == keyId)
					handleAction(53);

		if (gridItemIds != null)
			for (int id = 0; id != gridItemIds.length; id++)
				if (gridItemIds[id] == keyId)
					handleAction(53);
	}

	/**
	 * Clears the grid and sets every menu touch id to absent before drawing, so a control from the
	 * previous screen can never match. The state numbers tested below are all different, so one
	 * screen's branch draws each frame.
	 */
	public final void paint(Graphics graph){
		TouchGrid.clearCells();
		Rect panel = null;
		String labelText = "";

		firstButtonId = -100;
		secondButtonId = -100;
		backButtonId = -100;
		helpButtonId = -100;
		prevArrowId = -100;
		nextArrowId = -100;
		listItemIds = null;
		carouselItemIds = null;
		gridItemIds = null;
		leftArrowId = -100;
		rightArrowId = -100;
		confirmButtonId = -100;

		// The text screens 2, 16, 9 and 3 share one layout: a panel and a scrollable word-wrapped
		// text box that reads scrollPosition.
		if (screenState == 2){
			panel = drawPanel(graph, Obj_s.getString(7), true, false);
			labelText = Obj_s.getString(42);
			drawTextBox(graph, panel, labelText, false);
		}

		if (screenState == 16){
			panel = drawPanel(graph, Obj_s.getString(47), true, false);
			labelText = "";
			// Each of the five upgrade rows has its own description string; any other value of
			// selectedUpgrade shows an empty box.
			if(selectedUpgrade == 0) labelText = Obj_s.getString(55);
			if(selectedUpgrade == 1) labelText = Obj_s.getString(56);
			if(selectedUpgrade == 2) labelText = Obj_s.getString(57);
			if(selectedUpgrade == 3) labelText = Obj_s.getString(58);
			if(selectedUpgrade == 4) labelText = Obj_s.getString(59);
			drawTextBox(graph, panel, labelText, false);
		}
		
		if (screenState == 9){
			// Shows the level entry chosen on screen 8, using savedMenuIndex because setScreen
			// stored the selection there on entering screen 9.
			panel = drawPanel(graph, Obj_s.getString(Game.secondaryIds[savedMenuIndex]), true, false);
			labelText = Obj_s.getString(Game.tertiaryIds[savedMenuIndex]);
			drawTextBox(graph, panel, labelText, false);
		}
		
		if (screenState == 3){
			panel = drawPanel(graph, Obj_s.getString(8), true, false);
			labelText = Obj_s.getString(41) + versionString;
			drawTextBox(graph, panel, labelText, false);
		}

		if (screenState == 10 || screenState == 13)
			drawMenuScreen(graph);

		if (screenState == 15)
			drawConfirmScreen(graph);

		if (screenState == 11){
			panel = drawPanel(graph, Obj_s.getString(5), true, true);
			drawListBox(graph, panel, aboutIds, aboutIds.length);
		}

		if (screenState == 12){
			panel = drawPanel(graph, Obj_s.getString(74), true, false);
			drawListBox(graph, panel, helpIds, helpIds.length);
		}

		if (screenState == 7){
			panel = drawPanel(graph, Obj_s.getString(44), true, true);
			// Only the groups reached so far are listed: with maxLevelIndex 8, findThresholdIndex
			// returns 3 and the first four groups appear.
			drawListBox(graph, panel, levelCodes, findThresholdIndex(Game.maxLevelIndex) + 1);
		}

		if (screenState == 8)
			drawLevelList(graph);
			
		if (screenState == 6)
			drawUpgradeList(graph);
		if (screenState == 14)
			drawOptionsScreen(graph);

		if (screenState == 4){
			panel = drawPanel(graph, Obj_s.getString(43), false, true);
			drawListBox(graph, panel, subMenuEntries, subMenuEntries.length);
		}

		// The carousel screen: cover image, a bar along the bottom, and a label between two arrows
		// that slides to a neighbouring entry.
		if (screenState == 0){
			graph.setClip(0, 0, 360, 640);
			graph.drawImage(coverImage, 0, 0, 0);

			// diff is the time since the slide started; after animationDuration the slide is over.
			long diff = Game.instance.time - lastTickTime;
			labelText = Obj_s.getString(menuEntries[selectedEntry]);

			// the label switches to the next entry halfway through the slide
			if (diff < animationDuration && diff > animationDuration/2)
				labelText = Obj_s.getString(menuEntries[alternateEntry]);

			// The label bar's width moves from the committed label's width toward the target's, so
			// the arrows placed from textWidth follow it.
			int textWidth = Helper.easedPosition(selectedTextWidth, alternateTextWidth, animationDuration, diff, 10);

			Graphics graphics2 = graph;
			int drawX = 0;
			// Sprite 29 is tiled across the full width as the bottom bar's backing, then the end
			// pieces are placed from each edge.
			int yOffset = 640 - panelSprites.items[29].height;
			
			drawTiled(graphics2, panelSprites, 29, new Rect(drawX, yOffset, 360, panelSprites.items[29].height));
			yOffset = 640 - panelSprites.items[1].height;
			
			TextRenderer.drawGlyph(graphics2, panelSprites, 1, false, drawX, yOffset);
			drawX = panelSprites.items[1].width;
			TextRenderer.drawGlyph(graphics2, panelSprites, 2, false, drawX, yOffset);
			drawX = 360 - panelSprites.items[8].width;
			TextRenderer.drawGlyph(graphics2, panelSprites, 8, false, drawX, yOffset);
			drawX = 360 - panelSprites.items[8].width - panelSprites.items[7].width;
			TextRenderer.drawGlyph(graphics2, panelSprites, 7, false, drawX, yOffset);
			drawX = panelSprites.items[1].width + panelSprites.items[2].width;
			int right = 360 - panelSprites.items[7].width - panelSprites.items[8].width;
			drawTiled(graphics2, panelSprites, 10, new Rect(drawX, yOffset, right - drawX, panelSprites.items[10].height));

			// The arrows sit just outside the centred label area, one arrow-width to its left and
			// right.
			drawX = (360 - textWidth) / 2 - panelSprites.items[37].width;
			right = drawX + textWidth + panelSprites.items[37].width;

			TextRenderer.drawGlyph(graphics2, panelSprites, 38, false, drawX, yOffset);
			leftArrowId = TouchGrid.addCell(drawX, yOffset, panelSprites.items[38].width, panelSprites.items[38].height);

			TextRenderer.drawGlyph(graphics2, panelSprites, 37, false, right, yOffset);
			rightArrowId = TouchGrid.addCell(right, yOffset, panelSprites.items[37].width, panelSprites.items[37].height);
			
			drawX = (360 - textWidth) / 2;
			drawTiled(graphics2, panelSprites, 5, new Rect(drawX, yOffset, textWidth, panelSprites.items[5].height));

			yOffset += textTopOffset;

			// While sliding the label is drawn with no confirm cell, so a release on it does
			// nothing until the slide ends.
			if (diff < animationDuration){
				int labelWidth = GameCanvas.smallFont.stringWidth(labelText);
				TextRenderer.drawString(graph, (360 - labelWidth) / 2, yOffset, labelText, GameCanvas.smallFont);
				TextRenderer.resetClip();
			}else{
				// The slide is committed here during paint, not in handleAction, so selectedEntry
				// changes on the first frame painted after the slide ends.
				if (alternateEntry != selectedEntry)
					selectedEntry = alternateEntry;

				selectedTextWidth = GameCanvas.smallFont.stringWidth(Obj_s.getString(menuEntries[selectedEntry]));
				String labelText2 = Obj_s.getString(menuEntries[selectedEntry]);

				TextRenderer.drawString(graph, (360 - selectedTextWidth) / 2, yOffset, labelText2, GameCanvas.smallFont);
				// The confirm cell starts one font height above the text baseline and is three
				// font heights tall, giving a taller touch target than the glyphs.
				confirmButtonId = TouchGrid.addCell((360 - selectedTextWidth) / 2, yOffset - GameCanvas.smallFont.getGlyphIndex(), selectedTextWidth, GameCanvas.smallFont.getGlyphIndex() * 3);
			}

			drawButtons(graph);
		}
	}

	/**
	 * Two-choice screen with wrapped text 25 and buttons 12 and 13; handleAction reads it as
	 * screen 14, where the first choice resets progress and starts a new game.
	 */
	private void drawOptionsScreen(Graphics graph){
		int blockHeight = 0;
		int lineIndex = 0;
		int lineY = 0;
		int panelX = 0;
		String btnLabel = "";

		Rect panel = drawPanel(graph, Obj_s.getString(24), true, true);
		String[] lines = GameCanvas.largeFont.wrapText(Obj_s.getString(25), panel.width);

		// Height of the whole block, used to centre it: the text lines, two more lines for the
		// buttons and 40 pixels of gap. With three lines and a font height of 20 this is 60 plus
		// 40 plus 40, giving 140.
		blockHeight = lines.length * GameCanvas.largeFont.getGlyphIndex() + GameCanvas.largeFont.getGlyphIndex() * 2 + 40;
		int currentY = panel.y + (panel.height - blockHeight) / 2;

		for (lineIndex = 0; lineIndex != lines.length; lineIndex++){
			drawCenteredText(graph, currentY - GameCanvas.largeFont.getGlyphIndex() / 2, lines[lineIndex], GameCanvas.largeFont);
			currentY += GameCanvas.largeFont.getGlyphIndex();
		}

		currentY += GameCanvas.smallFont.getGlyphIndex();
		// Only two choices exist, so selectedIndex is forced to 0 or 1 before drawing the
		// selector.
		selectedIndex = Helper.clamp(selectedIndex, 0, 1);

		if (selectedIndex == 0) instance.drawSelector(graph, currentY, 180);

		btnLabel = Obj_s.getString(12);
		panelX = 0;
		drawCenteredText(graph, currentY - GameCanvas.largeFont.getGlyphIndex() / 2, btnLabel, GameCanvas.largeFont);
		lineY = currentY - GameCanvas.largeFont.getGlyphIndex() / 2;
		lineIndex = GameCanvas.largeFont.getGlyphIndex();
		// Each choice gets a full-width touch cell one large-font line tall, so touching anywhere
		// on its row selects it.
		firstButtonId = TouchGrid.addCell(panelX, lineY, 360, lineIndex);
		currentY += GameCanvas.smallFont.getGlyphIndex() + 20;

		if (selectedIndex == 1) instance.drawSelector(graph, currentY, 180);

		btnLabel = Obj_s.getString(13);
		panelX = 0;
		drawCenteredText(graph, currentY - GameCanvas.largeFont.getGlyphIndex() / 2, btnLabel, GameCanvas.largeFont);
		lineY = currentY - GameCanvas.largeFont.getGlyphIndex() / 2;
		lineIndex = GameCanvas.largeFont.getGlyphIndex();
		secondButtonId = TouchGrid.addCell(panelX, lineY, 360, lineIndex);
	}

	/**
	 * Same two-choice layout for screens 10 and 13, with text 20 and no back button on the panel;
	 * handleAction gives the choices a music meaning.
	 */
	private void drawMenuScreen(Graphics graph){
		int blockHeight = 0;
		int lineIndex = 0;
		int lineY = 0;
		int panelX = 0;
		String btnLabel = "";

		Rect panel = drawPanel(graph, Obj_s.getString(23), false, true);
		String[] lines = GameCanvas.largeFont.wrapText(Obj_s.getString(20), panel.width);

		// This layout reserves four extra lines plus 20 pixels and moves down two small-font lines
		// before the first choice, leaving more space than drawOptionsScreen.
		blockHeight = lines.length * GameCanvas.largeFont.getGlyphIndex() + GameCanvas.largeFont.getGlyphIndex() * 4 + 20;
		int currentY = panel.y + (panel.height - blockHeight) / 2;

		for (lineIndex = 0; lineIndex != lines.length; lineIndex++){
			drawCenteredText(graph, currentY - GameCanvas.largeFont.getGlyphIndex() / 2, lines[lineIndex], GameCanvas.largeFont);
			currentY += GameCanvas.largeFont.getGlyphIndex();
		}

		currentY += GameCanvas.smallFont.getGlyphIndex() << 1;
		selectedIndex = Helper.clamp(selectedIndex, 0, 1);

		if (selectedIndex == 0) instance.drawSelector(graph, currentY, 180);

		btnLabel = Obj_s.getString(12);
		panelX = 0;
		drawCenteredText(graph, currentY - GameCanvas.largeFont.getGlyphIndex() / 2, btnLabel, GameCanvas.largeFont);
		lineY = currentY - GameCanvas.largeFont.getGlyphIndex() / 2;
		lineIndex = GameCanvas.largeFont.getGlyphIndex();
		firstButtonId = TouchGrid.addCell(panelX, lineY, 360, lineIndex);
		currentY += GameCanvas.smallFont.getGlyphIndex() + 20;

		if (selectedIndex == 1) instance.drawSelector(graph, currentY, 180);

		btnLabel = Obj_s.getString(13);
		panelX = 0;
		drawCenteredText(graph, currentY - GameCanvas.largeFont.getGlyphIndex() / 2, btnLabel, GameCanvas.largeFont);
		lineY = currentY - GameCanvas.largeFont.getGlyphIndex() / 2;
		lineIndex = GameCanvas.largeFont.getGlyphIndex();
		secondButtonId = TouchGrid.addCell(panelX, lineY, 360, lineIndex);
	}

	/**
	 * Same two-choice layout for screen 15, where the first choice stops the application and the
	 * second returns to the carousel.
	 */
	private void drawConfirmScreen(Graphics graph){
		int blockHeight = 0;
		int lineIndex = 0;
		int lineY = 0;
		int panelX = 0;
		String btnLabel = "";

		Rect panel = drawPanel(graph, Obj_s.getString(9), false, true);
		String[] lines = GameCanvas.largeFont.wrapText(Obj_s.getString(21), panel.width);

		blockHeight = lines.length * GameCanvas.largeFont.getGlyphIndex() + GameCanvas.largeFont.getGlyphIndex() * 4 + 20;
		int currentY = panel.y + (panel.height - blockHeight) / 2;

		for (lineIndex = 0; lineIndex != lines.length; lineIndex++){
			drawCenteredText(graph, currentY - GameCanvas.largeFont.getGlyphIndex() / 2, lines[lineIndex], GameCanvas.largeFont);
			currentY += GameCanvas.largeFont.getGlyphIndex();
		}

		currentY += GameCanvas.smallFont.getGlyphIndex() << 1;
		selectedIndex = Helper.clamp(selectedIndex, 0, 1);

		if (selectedIndex == 0) instance.drawSelector(graph, currentY, 180);

		btnLabel = Obj_s.getString(12);
		panelX = 0;
		drawCenteredText(graph, currentY - GameCanvas.largeFont.getGlyphIndex() / 2, btnLabel, GameCanvas.largeFont);
		lineY = currentY - GameCanvas.largeFont.getGlyphIndex() / 2;
		lineIndex = GameCanvas.largeFont.getGlyphIndex();
		firstButtonId = TouchGrid.addCell(panelX, lineY, 360, lineIndex);
		currentY += GameCanvas.smallFont.getGlyphIndex() + 20;

		if (selectedIndex == 1) instance.drawSelector(graph, currentY, 180);

		btnLabel = Obj_s.getString(13);
		panelX = 0;
		drawCenteredText(graph, currentY - GameCanvas.largeFont.getGlyphIndex() / 2, btnLabel, GameCanvas.largeFont);
		lineY = currentY - GameCanvas.largeFont.getGlyphIndex() / 2;
		lineIndex = GameCanvas.largeFont.getGlyphIndex();
		secondButtonId = TouchGrid.addCell(panelX, lineY, 360, lineIndex);
	}


	/**
	 * Scrollable list of level cards, one per entry in Game.primaryIds, with the selected card
	 * highlighted and page arrows at the bottom.
	 */
	private void drawLevelList(Graphics graph){
		int itemIndex = 0;
		boolean hasPrev = false;
		boolean hasNext = false;
		int yOffset = 0;
		String label = "";

		Rect box = drawPanel(graph, Obj_s.getString(72), true, true);
		// Each row is one card plus 25/16 of a large-font line of spacing.
		int boxHeight = cardSprites.items[1].height + GameCanvas.largeFont.getGlyphIndex() * 25 / 16;
		int visibleItems = (box.height - sprites.items[53].height) / boxHeight;

		// Pulls the window back so it does not run past the end; with fewer entries than rows this
		// goes negative and the clamp below brings it to 0.
		if (scrollPosition + visibleItems > Game.primaryIds.length) scrollPosition = Game.primaryIds.length - visibleItems;

		scrollPosition = Helper.clamp(scrollPosition, 0, Game.primaryIds.length - 1);
		selectedIndex = Helper.clamp(selectedIndex, 0, Game.primaryIds.length - 1);

		// Keeps the selection in the window. With three visible rows, scroll 1 and selection 5 the
		// offset is 4, so scroll becomes 3 and rows 3 to 5 show.
		int scrollItemOffset = selectedIndex - scrollPosition;

		if (scrollItemOffset < 0)
			scrollPosition = selectedIndex;

		if (scrollItemOffset >= visibleItems)
			scrollPosition = selectedIndex - visibleItems + 1;

		int itemOffset = scrollPosition;
		yOffset = box.y;

		// When every entry fits, the rows are centred vertically in the panel instead of starting
		// at its top.
		if (Game.primaryIds.length <= visibleItems)
			yOffset = box.y + (box.height - Game.primaryIds.length * boxHeight) / 2 + GameCanvas.largeFont.getGlyphIndex() / 2;

		// Rebuilt on every paint with one id per row, left at -100 for rows past the end of the
		// list.
		carouselItemIds = new int[visibleItems];
		for (itemIndex = 0; itemIndex != visibleItems; itemIndex++){
			carouselItemIds[itemIndex] = -100;
			if (itemOffset >= 0 && itemOffset < Game.primaryIds.length){
				label = Obj_s.getString(Game.secondaryIds[itemOffset]);
				if (selectedIndex == itemOffset)
					drawLevelItem(graph, label, itemOffset, yOffset, true, box.width);
				else
					drawLevelItem(graph, label, itemOffset, yOffset, false, box.width);

				carouselItemIds[itemIndex] = TouchGrid.addCell(0, yOffset, 360, boxHeight);
				yOffset += boxHeight;
			}
			itemOffset++;
		}

		hasPrev = false;
		hasNext = false;

		// Arrows show whether entries exist above or below the window; both are centred together
		// at the panel's bottom.
		if (scrollPosition > 0)
			hasPrev = true;

		if (scrollPosition + visibleItems < Game.primaryIds.length)
			hasNext = true;

		int totalWidth = 0;

		if (hasPrev)
			totalWidth = sprites.items[53].width + 0;

		if (hasNext)
			totalWidth += sprites.items[52].width;

		int arrowY = box.getBottom() - sprites.items[53].height;
		int startX = (360 - totalWidth) / 2;

		if (hasPrev){
			TextRenderer.drawGlyph(graph, sprites, 53, false, startX, arrowY);
			prevArrowId = TouchGrid.addCell(startX, arrowY, sprites.items[53].width, sprites.items[53].height);
			startX += sprites.items[53].width;
		}

		if (hasNext){
			TextRenderer.drawGlyph(graph, sprites, 52, false, startX, arrowY);
			nextArrowId = TouchGrid.addCell(startX, arrowY, sprites.items[53].width, sprites.items[53].height);
		}
	}

	/**
	 * Results card centred on screen: a title, a separator, four value rows with labels at the
	 * left and numbers right-aligned, a second separator and a total row.
	 */
	public final void drawBanner(Graphics graph){
		BitmapFont font = GameCanvas.largeFont;
		String label = "";

		// Eight large-font lines of height hold the title, four rows, the total and the spacing
		// around both separators.
		int bannerHeight = font.getGlyphIndex() * 8;
		int bannerY = (640 - bannerHeight) / 2;
		int panelX = sprites.items[59].width;

		drawCard(graph, bannerHeight, bannerY, 360, 0, false);
		drawCenteredText(graph, bannerY, Obj_s.getString(6), GameCanvas.largeFont);
		bannerY += GameCanvas.largeFont.getGlyphIndex() / 2;
		bannerY += GameCanvas.largeFont.getGlyphIndex();

		graph.setClip(0, 0, 360, 640);
		graph.setColor(0x4CB1FF);
		graph.fillRect(panelX, bannerY, 360 - (panelX << 1), 1);

		bannerY += GameCanvas.largeFont.getGlyphIndex() / 2;

		label = Obj_s.getString(141);
		TextRenderer.drawString(graph, panelX, bannerY, label, GameCanvas.largeFont);
		TextRenderer.drawString(graph, 360 - panelX - GameCanvas.largeFont.stringWidth("" + Game.instance.killed), bannerY, "" + Game.instance.killed, GameCanvas.largeFont);
		bannerY += GameCanvas.largeFont.getGlyphIndex();

		label = Obj_s.getString(144);
		TextRenderer.drawString(graph, panelX, bannerY, label, GameCanvas.largeFont);
		TextRenderer.drawString(graph, 360 - panelX - GameCanvas.largeFont.stringWidth("" + Game.instance.hitCount), bannerY, "" + Game.instance.hitCount, GameCanvas.largeFont);
		// The third row shows countUpgradePoints minus countSpecialObjects, not either count
		// alone.
		int specialCount = Game.instance.countUpgradePoints();
		int plainCount = Game.instance.countSpecialObjects();

		specialCount -= plainCount;
		bannerY += GameCanvas.largeFont.getGlyphIndex();
		label = Obj_s.getString(145);
		TextRenderer.drawString(graph, panelX, bannerY, label, GameCanvas.largeFont);
		TextRenderer.drawString(graph, 360 - panelX - GameCanvas.largeFont.stringWidth("" + specialCount), bannerY, "" + specialCount, GameCanvas.largeFont);

		bannerY += GameCanvas.largeFont.getGlyphIndex();
		label = Obj_s.getString(142);
		TextRenderer.drawString(graph, panelX, bannerY, label, GameCanvas.largeFont);
		TextRenderer.drawString(graph, 360 - panelX - GameCanvas.largeFont.stringWidth("" + Game.instance.score), bannerY, "" + Game.instance.score, GameCanvas.largeFont);

		bannerY += GameCanvas.largeFont.getGlyphIndex();
		bannerY += GameCanvas.largeFont.getGlyphIndex() / 2;

		graph.setClip(0, 0, 360, 640);
		graph.setColor(0x4CB1FF);
		graph.fillRect(panelX, bannerY, 360 - (panelX << 1), 1);
		bannerY += GameCanvas.largeFont.getGlyphIndex() / 2;

		label = Obj_s.getString(143);
		TextRenderer.drawString(graph, panelX, bannerY, label, GameCanvas.largeFont);
		// The last row reuses specialCount to show score plus bonus.
		specialCount = Game.instance.score + Game.instance.bonus;
		TextRenderer.drawString(graph, 360 - panelX - GameCanvas.largeFont.stringWidth("" + specialCount), bannerY, "" + specialCount, GameCanvas.largeFont);
	}

	/**
	 * Upgrade screen: a header with the selected row's label and the bomb count, then one row per
	 * skill with an icon and either five level pips or a locked label, and page arrows at the
	 * bottom.
	 */
	private void drawUpgradeList(Graphics graph){
		selectedIndex = Helper.clamp(selectedIndex, 0, mainMenuIds.length - 1);
		// The number of rows that can be upgraded comes from Game.levelStars for the current
		// level's group; it stays 1 when that group index is outside the array.
		int levelIndex = instance.findThresholdIndex(Game.levelIndex);
		int maxLevelSlots = 1;

		if (levelIndex >= 0 && levelIndex < Game.levelStars.length)
			maxLevelSlots = Game.levelStars[levelIndex];

		Rect box = drawPanel(graph, Obj_s.getString(71), true, true);
		// Insets the panel by a quarter font height left, half a font height in width, and half a
		// font height at the top.
		box.x += GameCanvas.largeFont.getGlyphIndex() / 4;
		box.width -= GameCanvas.largeFont.getGlyphIndex() / 2;
		box.y += GameCanvas.largeFont.getGlyphIndex() / 2;
		box.height -= GameCanvas.largeFont.getGlyphIndex() / 2;

		String label = Obj_s.getString(mainMenuIds[selectedIndex]);

		// Width left for the header label after the bomb icon and two font heights of spacing.
		int availableWidth = box.width - sprites.items[68].width - (GameCanvas.largeFont.getGlyphIndex() << 1);
		int textY = (sprites.items[68].height - GameCanvas.smallFont.getGlyphIndex()) / 2;

		TextRenderer.drawScrolledText(graph, label, GameCanvas.smallFont, Game.instance.time, 20, false, true, box.x, box.y + textY, availableWidth, GameCanvas.smallFont.getGlyphIndex());
		TextRenderer.drawGlyph(graph, sprites, 69, false, box.x + availableWidth + GameCanvas.largeFont.getGlyphIndex() / 2, box.y);

		label = "" + Game.getBombCount();
		textY = (sprites.items[68].height - GameCanvas.largeFont.getGlyphIndex()) / 2;

		TextRenderer.drawString(graph, box.x + availableWidth + GameCanvas.largeFont.getGlyphIndex() + sprites.items[68].width, box.y + textY, label, GameCanvas.largeFont);

		textY = sprites.items[68].height + GameCanvas.largeFont.getGlyphIndex() / 4;

		graph.setClip(0, 0, 360, 640);
		graph.setColor(0x4CB1FF);
		graph.fillRect(box.x, box.y + textY, box.width, 1);

		// Moves the list below the header; the same amount is added back before the arrows so they
		// sit at the panel's bottom.
		box.y += sprites.items[68].width + GameCanvas.largeFont.getGlyphIndex();

		int rowStep = rowGap + rowHeight;
		// Rows that fit after leaving room for the arrow sprite and the header rule.
		int maxVisibleItems = (box.height - sprites.items[53].height - textY) / rowStep;

		if (scrollPosition + maxVisibleItems > mainMenuIds.length)
			scrollPosition = mainMenuIds.length - maxVisibleItems;

		scrollPosition = Helper.clamp(scrollPosition, 0, mainMenuIds.length - 1);

		int selectedOffset = selectedIndex - scrollPosition;

		if (selectedOffset < 0)
			scrollPosition = selectedIndex;

		if (selectedOffset >= maxVisibleItems)
			scrollPosition = selectedIndex - maxVisibleItems + 1;

		int itemOffset = scrollPosition;
		int yOffset = box.y;

		if (mainMenuIds.length <= maxVisibleItems)
			yOffset = box.y + (box.height - mainMenuIds.length * rowStep) / 2 + GameCanvas.largeFont.getGlyphIndex() / 2;

		gridItemIds = new int[maxVisibleItems];
		int rightPanelEdge = box.x + box.width - sprites.items[76].width * 3;

		for (int row = 0; row != maxVisibleItems; row++){
			gridItemIds[row] = -100;
			if (itemOffset >= 0 && itemOffset < mainMenuIds.length){
				// Every row gets a plain card; the selected row gets the larger highlighted frame
				// drawn over it.
				drawCard(graph, rowGap, yOffset, box.width, box.x, false);
				gridItemIds[row] = TouchGrid.addCell(0, yOffset, 360, rowStep);
				
				if (selectedIndex == itemOffset){
					drawCard(graph, rowGap, yOffset, box.width, box.x, true);
					int iconTop = (sprites.items[70].height - sprites.items[76].height) / 2;

					TextRenderer.drawGlyph(graph, sprites, 76, false, rightPanelEdge, rowTextOffset + yOffset + iconTop);
					TextRenderer.drawGlyph(graph, sprites, 75, false, rightPanelEdge + sprites.items[76].width * 3 / 2, rowTextOffset + yOffset + iconTop);
					// Only the selected row has left and right cells; their releases send 52 and
					// 54, which handleAction reads as refund and buy.
					leftArrowId = TouchGrid.addCell(rightPanelEdge, rowTextOffset + yOffset + iconTop, sprites.items[76].width, sprites.items[76].height);
					rightArrowId = TouchGrid.addCell(sprites.items[76].width * 3 / 2 + rightPanelEdge, rowTextOffset + yOffset + iconTop, sprites.items[76].width, sprites.items[76].height);
				}

				int slotWidth = sprites.items[6].width;
				int iconIndex = buttonIcons[itemOffset];
				int iconPad = (slotWidth - sprites.items[iconIndex].width) / 2;

				drawTiled(graph, sprites, 70, new Rect(box.x + innerPadding, rowTextOffset + yOffset, slotWidth, sprites.items[70].height));
				TextRenderer.drawGlyph(graph, sprites, iconIndex, false, box.x + innerPadding + iconPad, yOffset + rowTextOffset);

				if (itemOffset < maxLevelSlots){
					// five level pips, filled up to the current upgrade level
					int barWidth = box.width - slotWidth - innerPadding - sprites.items[76].width * 3;
					int barX = box.x + slotWidth + innerPadding;
					int stepX = barWidth / 5;
					int barTop = (sprites.items[70].height - sprites.items[73].height) / 2;
					
					for (int step = 0; step != 5; step++){
						// A pip is filled when its step is at or below the committed skill level
						// plus the pending amount. Skill 1 with 2 pending gives 3, so pips 0 to 3
						// are filled and pip 4 is empty; level 0 still fills one pip.
						int levelValue = Game.getSkillLevel(upgradeIndices[itemOffset]) + upgradeLevels[itemOffset];
						int iconX = stepX * step + barX + stepX / 2 - sprites.items[73].width / 2;

						if (step <= levelValue)
							TextRenderer.drawGlyph(graph, sprites, 74, false, iconX, rowTextOffset + yOffset + barTop);
						else
							TextRenderer.drawGlyph(graph, sprites, 73, false, iconX, rowTextOffset + yOffset + barTop);
					}
				}else{
					int labelX = box.x + slotWidth + innerPadding;
					int labelWidth = box.width - slotWidth - innerPadding - (sprites.items[76].width << 2);
					int labelTop = (sprites.items[70].height - GameCanvas.largeFont.getGlyphIndex()) / 2;
					TextRenderer.drawScrolledText(graph, Obj_s.getString(48), GameCanvas.largeFont, Game.instance.time, 20, false, true, labelX, rowTextOffset + yOffset + labelTop, labelWidth, GameCanvas.largeFont.getGlyphIndex());
				}

				yOffset += rowStep;
			}
			itemOffset++;
		}

		// Restores the panel top shifted at the header step so the arrows are placed from the
		// panel's real bottom.
		box.y -= sprites.items[68].width + GameCanvas.largeFont.getGlyphIndex();
		boolean hasPrev = false;
		boolean hasNext = false;

		if (scrollPosition > 0)
			hasPrev = true;

		if (scrollPosition + maxVisibleItems < mainMenuIds.length)
			hasNext = true;

		int arrowsWidth = 0;

		if (hasPrev)
			arrowsWidth = sprites.items[53].width + 0;

		if (hasNext)
			arrowsWidth += sprites.items[52].width;

		int arrowY = box.getBottom() - sprites.items[53].height;
		int panelX = (360 - arrowsWidth) / 2;

		if (hasPrev){
			TextRenderer.drawGlyph(graph, sprites, 53, false, panelX, arrowY);
			prevArrowId = TouchGrid.addCell(panelX, arrowY, sprites.items[53].width, sprites.items[53].height);
			panelX += sprites.items[53].width;
		}

		if (hasNext){
			TextRenderer.drawGlyph(graph, sprites, 52, false, panelX, arrowY);
			nextArrowId = TouchGrid.addCell(panelX, arrowY, sprites.items[53].width, sprites.items[53].height);
		}
	}

	/**
	 * Centres text horizontally on the 360-pixel canvas at the given y.
	 */
	public static void drawCenteredText(Graphics graph, int yPos, String text, BitmapFont font){
		int textWidth = font.stringWidth(text);
		TextRenderer.drawString(graph, (360 - textWidth) / 2, yPos, text, font);
	}

	/**
	 * Switches screens, remembering the previous one for the text screens' return, and resets or
	 * restores the shared list state according to the target screen.
	 */
	public final void setScreen(int stateId){
		previousScreenState = screenState;
		screenState = stateId;

		// The carousel entries are rebuilt on each return to screen 0, since maxLevelIndex may
		// have changed and decides whether the continue entry appears.
		if(screenState == 0){
			subMenuEntries = new int[]{ 3, 71, 7, 22 };
			if(Game.maxLevelIndex == 0){
				menuEntries = new int[]{ 1, 44, 72, 5, 8, 7, 9 };
			}else{
				menuEntries = new int[]{ 3, 1, 44, 72, 5, 8, 7, 9 };
			}
		}
		
		// Leaving the upgrade screen by any path saves the game, including the move to the
		// description screen 16.
		if(previousScreenState == 6)
			Game.instance.save();

		// These screens always open at the top of their content with the first item selected.
		if (stateId == 1 || stateId == 2 || stateId == 3 || stateId == 4 || screenState == 5 || screenState == 6 || screenState == 7 || screenState == 10 || screenState == 14 || screenState == 11){
			scrollPosition = 0;
			selectedIndex = 0;
		}

		// Screen 8 opens at the top when reached from the carousel; otherwise it restores the
		// position stored when screen 9 was entered, so returning from a level's text keeps the
		// same entry selected.
		if (screenState == 8){
			if (previousScreenState == 0){
				scrollPosition = 0;
				selectedIndex = 0;
			}else{
				scrollPosition = savedScrollOffset;
				selectedIndex = savedMenuIndex;
			}
		}

		if (screenState == 9){
			savedMenuIndex = selectedIndex;
			savedScrollOffset = scrollPosition;
		}

		if (stateId == 3)
			versionString = GameCanvas.instance.midlet.getAppProperty("MIDlet-Version");

		// Pending purchases are dropped on every entry to screen 6; by then any confirmed purchase
		// has already been added to the skill levels, so nothing is counted twice.
		if (stateId == 6)
			for (int i = 0; i != upgradeLevels.length; i++)
				upgradeLevels[i] = 0;

		// Preselects the row that matches the stored difficulty; difficulties other than 0 to 2
		// leave the selection unchanged.
		if (stateId == 12){
			if (Game.instance.difficulty == 0) selectedIndex = 0;
			if (Game.instance.difficulty == 1) selectedIndex = 1;
			if (Game.instance.difficulty == 2) selectedIndex = 2;
		}
	}

	/**
	 * Interprets an action code for the current screen. Codes come from handleKeys: 53 confirm, -6
	 * back button, -7 help button, 52 and 54 left and right, 50 and 56 previous and next. The
	 * first if-chain handles the carousel, the two-choice and list screens, and the return from
	 * the text screens; later blocks handle screens 4, 6, 16 and 8 and the shared scrolling.
	 */
	public final void handleAction(int actionId){
		int levelCode = 0;
		int firstLevel = 0;

		if (screenState == 0){
			long diff = Game.instance.time - lastTickTime;

			// All carousel input, including confirm, is ignored until the current slide has run
			// its full length.
			if (diff > animationDuration){
				// Starts a slide to the previous or next entry and restarts the slide clock; the
				// wrap-around below turns -1 into the last entry and one past the end into 0.
				if (actionId == 52){
					alternateEntry = selectedEntry - 1;
					lastTickTime = Game.instance.time;
				}

				if (actionId == 54){
					alternateEntry = selectedEntry + 1;
					lastTickTime = Game.instance.time;
				}

				if (alternateEntry < 0)
					alternateEntry = menuEntries.length - 1;

				if (alternateEntry >= menuEntries.length)
					alternateEntry = 0;

				// Measured on every accepted action so paint can ease the bar toward the target
				// width.
				alternateTextWidth = GameCanvas.smallFont.stringWidth(Obj_s.getString(menuEntries[alternateEntry]));

				// Confirm acts on selectedEntry, the entry committed by paint, not on a slide's
				// target.
				if (actionId == -7 || actionId == 53){
					if (menuEntries[selectedEntry] == 1) {
						// With progress saved, starting over first asks on screen 14, whose first
						// choice wipes progress; without progress it starts play at once.
						if(Game.maxLevelIndex != 0){
							setScreen(14);
						}else{
							GameCanvas.instance.startGame();
						}
					}
					
					if (menuEntries[selectedEntry] == 3){
						// Continue resumes at the furthest level reached.
						Game.levelIndex = Game.maxLevelIndex;
						GameCanvas.instance.startGame();
					}
			
					if (menuEntries[selectedEntry] == 9)
						setScreen(15);

					if (menuEntries[selectedEntry] == 7)
						setScreen(2);

					if (menuEntries[selectedEntry] == 5)
						setScreen(11);

					if (menuEntries[selectedEntry] == 8)
						setScreen(3);

					if (menuEntries[selectedEntry] == 44)
						setScreen(7);

					if (menuEntries[selectedEntry] == 72){
						setScreen(8);
						// Returns here because the screen 8 block below would otherwise see the
						// same 53 and open screen 9 at once.
						return;
					}
				}
			}
		}else if (screenState != 2 && screenState != 3 && screenState != 9 && screenState != 16){
			if (screenState == 10){
				// Either choice goes to the carousel; only the first also turns music on and
				// starts track 0.
				if (actionId == -7 || actionId == 53){
					setScreen(0);
					if (selectedIndex == 0){
						Music.setEnabled(true);
						Music.play(0);
					}
					return;
				}
			}else if (screenState == 11){
				if (actionId == -6){
					setScreen(0);
					return;
				}

				// The three rows of screen 11 open screen 12, screen 13, or go back to the
				// carousel.
				if (actionId == -7 || actionId == 53){
					if (selectedIndex == 0) setScreen(12);
					else if (selectedIndex == 1) setScreen(13);
					else if (selectedIndex == 2) setScreen(0);
				}
			}else if (screenState == 12){
				// Screen 12 acts only on the back button: the selected row becomes the difficulty,
				// it is saved, and screen 11 opens again.
				if (actionId == -6){
					if (selectedIndex == 0) Game.instance.difficulty = 0;
					if (selectedIndex == 1) Game.instance.difficulty = 1;
					if (selectedIndex == 2) Game.instance.difficulty = 2;

					Game.instance.save();
					setScreen(11);
				}
			}else if (screenState == 13){
				if (actionId == -7 || actionId == 53){
					// The first choice turns music on and plays track 0, the second turns it off
					// and stops it; both then return to screen 11.
					if (selectedIndex == 0){
						Music.setEnabled(true);
						Music.play(0);
					}

					if (selectedIndex == 1){
						Music.setEnabled(false);
						Music.stop();
					}

					setScreen(11);
				}
			}else if (screenState == 15){
				if (actionId == -7 || actionId == 53){
					// The first choice ends the application through the canvas; the second returns
					// to the carousel.
					if (selectedIndex == 0) GameCanvas.instance.stopRunning();

					if (selectedIndex == 1) setScreen(0);
				}
			}else if (screenState == 14){
				if (actionId == -7 || actionId == 53){
					if (selectedIndex == 0) {
						// Wipes progress so the carousel later drops the continue entry, saves
						// that state, then starts from level 0.
						Game.levelIndex = 0;
						Game.maxLevelIndex = 0;
						Game.instance.reset();
						Game.instance.save();
						GameCanvas.instance.startGame();
					}

					if (selectedIndex == 1) setScreen(0);
				}

				if (actionId == -6)
					setScreen(0);

			}else if (screenState == 7){
				if (actionId == 42 || actionId == -7 || actionId == 53){
					// levelCode comes from the selected row of the group list, whose rows follow
					// levelCodes from index 0.
					levelCode = levelCodes[selectedIndex];
					firstLevel = 0;

					// map the chosen level entry to its first level number
					switch (levelCode){
						case 127:
							firstLevel = 0;
							break;
						case 128:
							firstLevel = 3;
							break;
						case 129:
							firstLevel = 5;
							break;
						case 130:
							firstLevel = 7;
							break;
						case 131:
							firstLevel = 9;
							break;
						case 132:
							firstLevel = 10;
							break;
						case 133:
							firstLevel = 13;
							break;
						case 134:
							firstLevel = 15;
							break;
						case 135:
							firstLevel = 17;
							break;
						case 136:
							firstLevel = 21;
							break;
						case 137:
							firstLevel = 22;
							break;
						case 138:
							firstLevel = 24;
							break;
						case 139:
							firstLevel = 26;
							break;
						case 140:
							firstLevel = 28;
							break;
						default:
							break;
					}

					Game.levelIndex = firstLevel;
					GameCanvas.instance.startGame();
				}
				
				if (actionId == -6)
					setScreen(0);
			}
		}else if (actionId == 42 || actionId == -6 || actionId == 53){
			// Back, confirm and 42 all close a text screen by returning to the screen that opened
			// it, and return so no later block sees the same code.
			setScreen(previousScreenState);
			return;
		}

		if (screenState == 4){
			// On screen 4 the previous and next codes move both scrollPosition here and
			// selectedIndex in the block at the end; drawListBox then clamps both and keeps the
			// selection visible.
			if (actionId == 50)
				scrollPosition--;

			if (actionId == 56)
				scrollPosition++;

			if (actionId == -7 || actionId == 53){
				// Confirm dispatches on the selected entry's string id: 3 starts play, 71 opens
				// upgrades, 7 opens the text screen, and 22 returns to the carousel and restarts
				// track 0.
				if (subMenuEntries[selectedIndex] == 3){
					GameCanvas.instance.startGame();
					return;
				}

				if (subMenuEntries[selectedIndex] == 71){
					setScreen(6);
					return;
				}

				if (subMenuEntries[selectedIndex] == 7){
					setScreen(2);
					return;
				}

				if (subMenuEntries[selectedIndex] == 22){
					setScreen(0);
					Music.play(0);
					return;
				}
			}
		}

		if (screenState == 6){
			// Back commits every pending purchase into the skill levels before leaving for screen
			// 4.
			if (actionId == -6){
				for (int i = 0; i != upgradeLevels.length; i++)
					Game.setSkillLevel(upgradeIndices[i], Game.getSkillLevel(upgradeIndices[i]) + upgradeLevels[i]);
				
				setScreen(4);
				return;
			}

			// Same unlocked-row count as drawUpgradeList, so only rows drawn with pips can be
			// changed.
			int levelIndex = instance.findThresholdIndex(Game.levelIndex);
			int maxLevelSlots = 1;

			if (levelIndex >= 0 && levelIndex < Game.levelStars.length)
				maxLevelSlots = Game.levelStars[levelIndex];

			if (selectedIndex < maxLevelSlots){
				// Refunds one pending level to the bomb count; only levels bought on this visit
				// can be taken back, never committed ones.
				if (actionId == 52 && upgradeLevels[selectedIndex] > 0){
					upgradeLevels[selectedIndex]--;
					Game.setBombCount(Game.getBombCount() + 1);
				}

				// Buys one level for a bomb while committed plus pending stays below 4, matching
				// the five pips 0 to 4. With skill 3 and 1 pending the total is already 4, so the
				// purchase is refused.
				if (actionId == 54 && Game.getBombCount() > 0 && Game.getSkillLevel(upgradeIndices[selectedIndex]) + upgradeLevels[selectedIndex] < 4){
					upgradeLevels[selectedIndex]++;
					Game.setBombCount(Game.getBombCount() - 1);
				}

				// Confirm commits all rows' pending purchases and shows the selected skill's
				// description; the pending counts are cleared when screen 6 is entered again.
				if (actionId == -7 || actionId == 53){
					for (int i = 0; i != upgradeLevels.length; i++)
						Game.setSkillLevel(upgradeIndices[i], Game.getSkillLevel(upgradeIndices[i]) + upgradeLevels[i]);
					
					selectedUpgrade = upgradeIndices[selectedIndex];
					setScreen(16);
					return;
				}
			}
		}

		if (screenState == 16 && (actionId == -6 || actionId == 53)){
			setScreen(6);
		}else{
			if (screenState == 8){
				// Back returns to the carousel; confirm opens screen 9, which shows the selected
				// level's text and stores the list position.
				if (actionId == -6){
					setScreen(0);
					return;
				}

				if (actionId == -7 || actionId == 53){
					setScreen(9);
					return;
				}
			}

			// On text screens previous and next scroll by one line; drawTextBox and drawTopBanner
			// clamp the result.
			if (screenState == 1 || screenState == 2 || screenState == 3 || screenState == 9 || screenState == 16){
				if (actionId == 50)
					scrollPosition--;

				if (actionId == 56)
					scrollPosition++;
			}

			// On list and choice screens previous and next move the selection; each drawing method
			// clamps it and scrolls it into view.
			if (screenState == 4 || screenState == 5 || screenState == 6 || screenState == 7 || screenState == 8 || screenState == 10 || screenState == 11 || screenState == 12 || screenState == 13 || screenState == 14 || screenState == 15){
				if (actionId == 50)
					selectedIndex--;

				if (actionId == 56)
					selectedIndex++;
			}
		}
	}

	/**
	 * Fills bounds with copies of one sprite from its top-left corner, clipped to bounds so
	 * partial tiles at the right and bottom edges are cut off, then restores the caller's clip.
	 * The sprite must have nonzero width and height, since those are the loop steps.
	 */
	private static void drawTiled(Graphics graph, Group spriteSet, int spriteIndex, Rect bounds){
		Rect previousClip = TextRenderer.saveClip();
		TextRenderer.setClip(bounds.x, bounds.y, bounds.width, bounds.height);

		int startX = bounds.x;
		int startY = bounds.y;
		int endX = startX + bounds.width;
		int endY = startY + bounds.height;
		int sliceHeight = spriteSet.items[spriteIndex].height;
		int sliceWidth = spriteSet.items[spriteIndex].width;

		for (int y = startY; y <= endY; y += sliceHeight){
			for (int x = startX; x <= endX; x += sliceWidth){
				TextRenderer.drawGlyph(graph, spriteSet, spriteIndex, false, x, y);
			}
		}

		TextRenderer.restoreClip(previousClip);
	}

	/**
	 * Draws the selection bar centred horizontally: sprite 29 as left cap, sprite 33 as right cap
	 * and sprite 32 tiled between them, vertically centred on yPos.
	 */
	public final void drawSelector(Graphics graph, int yPos, int selectorWidth){
		int selectorX = (360 - selectorWidth) / 2;
		int startY = yPos - sprites.items[29].height / 2;

		TextRenderer.drawGlyph(graph, sprites, 29, false, selectorX - sprites.items[29].width, startY);
		TextRenderer.drawGlyph(graph, sprites, 33, false, selectorX + selectorWidth, startY);
		drawTiled(graph, sprites, 32, new Rect(selectorX, startY, selectorWidth, sprites.items[32].height));
	}

	/**
	 * Intro effect by phase: below 50 the screen is filled with a light colour; from 50 to 200 a
	 * band stays centred while its top and red component follow Helper.steppedValue, so its height
	 * 640 minus twice the top vanishes when the top reaches 320; from 150 the ribbon and title are
	 * drawn. Phase exactly 50 draws no fill.
	 */
	public final void drawTitleBanner(Graphics graph, int phase, String title){
		BitmapFont font = GameCanvas.largeFont;

		if (phase < 50){
			graph.setClip(0, 0, 360, 640);
			graph.setColor(0xFDFFFF);
			graph.fillRect(0, 0, 360, 640);
		}
		
		if (phase > 50 && phase < 200){
			int yPos = Helper.steppedValue(phase - 50, 0, 0, 320, 150);
			int colorR = Helper.steppedValue(phase - 50, 0, 253, 130, 150);
			graph.setClip(0, 0, 360, 640);
			graph.setColor(colorR, 255, 255);
			graph.fillRect(0, yPos, 360, 640 - (yPos << 1));
		}
		
		if (phase >= 150){
			int bannerInset = sprites.items[56].height - sprites.items[57].height;
			int bannerHeight = sprites.items[4].height - (bannerInset << 1);
			int bannerY = (640 - bannerHeight) / 2 - bannerInset;
			drawCenteredRibbon(graph, bannerHeight);
			bannerInset = (sprites.items[4].height - font.getGlyphIndex()) / 2;
			// The title is centred in the width left after one side sprite of the ribbon.
			int textX = (360 - sprites.items[59].width - font.stringWidth(title)) / 2;
			TextRenderer.drawString(graph, textX, bannerY + bannerInset, title, font);
		}
	}

	/**
	 * Same intro timing as drawTitleBanner, but from elapsed 150 it draws a card with heading 73
	 * and the level's name and icon for cardIndex.
	 */
	public final void drawSlidingPanel(Graphics graph, int elapsed, int cardIndex){
		if (elapsed < 50){
			graph.setClip(0, 0, 360, 640);
			graph.setColor(0xFDFFFF);
			graph.fillRect(0, 0, 360, 640);
		}

		if (elapsed > 50 && elapsed < 200){
			int yPos = Helper.steppedValue(elapsed - 50, 0, 0, 320, 150);
			int redByte = Helper.steppedValue(elapsed - 50, 0, 253, 130, 150);
			graph.setClip(0, 0, 360, 640);
			graph.setColor(redByte, 255, 255);
			graph.fillRect(0, yPos, 360, 640 - (yPos << 1));
		}

		if (elapsed >= 150){
			int bannerInset = sprites.items[56].height - sprites.items[57].height;
			int bannerHeight = sprites.items[4].height - (bannerInset << 1);
			int bannerY = (640 - (GameCanvas.largeFont.getGlyphIndex() + bannerHeight)) / 2 - bannerInset;

			String cardInfo = Obj_s.getString(Game.secondaryIds[cardIndex]);
			int cardHeight = cardSprites.items[1].height - (iconPadY << 1);
			int textY = bannerY + sprites.items[56].height;
			drawCard(graph, (GameCanvas.smallFont.getGlyphIndex() << 1) + cardHeight, textY, 360, 0, false);

			int levelIconIndex = Game.primaryIds[cardIndex];
			// When Game.flags is false for the entry, icon 24 replaces the entry's own icon.
			if (!Game.flags[cardIndex])
				levelIconIndex = 24;

			textY += GameCanvas.smallFont.getGlyphIndex() / 3;

			TextRenderer.drawScrolledText(graph, Obj_s.getString(73), GameCanvas.smallFont, Game.instance.time, 20, false, true, GameCanvas.smallFont.getGlyphIndex(), textY, 360 - GameCanvas.smallFont.getGlyphIndex(), GameCanvas.smallFont.getGlyphIndex());
			textY += GameCanvas.smallFont.getGlyphIndex() * 3 / 2;

			int labelInset = (sprites.items[4].height - GameCanvas.largeFont.getGlyphIndex()) / 2;
			int textX = cardSprites.items[1].width + 0 + GameCanvas.largeFont.getGlyphIndex() / 2;
			int textWidth = 360 - cardSprites.items[1].width - GameCanvas.largeFont.getGlyphIndex();

			TextRenderer.drawScrolledText(graph, cardInfo, GameCanvas.largeFont, Game.instance.time, 20, false, true, textX, textY + labelInset, textWidth, GameCanvas.largeFont.getGlyphIndex());
			TextRenderer.drawGlyph(graph, cardSprites, levelIconIndex, false, iconPadX + 0, textY - iconPadY);
		}
	}

	/**
	 * Draws one level card centred with width defaultWidth: the icon at the left, the scrolling
	 * name beside it, and a highlighted frame when selected.
	 */
	private void drawLevelItem(Graphics graph, String name, int levelIndex, int yPos, boolean selected, int defaultWidth){
		int cardHeight = cardSprites.items[1].height - (iconPadY << 1);
		int baseY = yPos + sprites.items[56].height;
		drawCard(graph, cardHeight, baseY, defaultWidth, (360 - defaultWidth) / 2, selected);

		int levelIconIndex = Game.primaryIds[levelIndex];

		if (!Game.flags[levelIndex])
			levelIconIndex = 24;

		int labelInset = (sprites.items[4].height - GameCanvas.largeFont.getGlyphIndex()) / 2;
		int textX = (360 - defaultWidth) / 2 + cardSprites.items[1].width + GameCanvas.largeFont.getGlyphIndex() / 2;
		int textWidth = defaultWidth - cardSprites.items[1].width - GameCanvas.largeFont.getGlyphIndex();

		TextRenderer.drawScrolledText(graph, name, GameCanvas.largeFont, Game.instance.time, 20, false, true, textX, baseY + labelInset, textWidth, GameCanvas.largeFont.getGlyphIndex());
		TextRenderer.drawGlyph(graph, cardSprites, levelIconIndex, false, (360 - defaultWidth) / 2 + iconPadX, baseY - iconPadY);
	}

	/**
	 * Shows a wrapped text block at the top that slides down into place during the first 175 time
	 * units and back up after 2325; between them it rests at offset 0, and from 2500 on it is
	 * fully above the screen.
	 */
	public final void drawScrollingText(Graphics graph, int elapsed, int duration, String text){
		BitmapFont font = GameCanvas.largeFont;
		int offsetY = 0;
		String[] lines = GameCanvas.largeFont.wrapText(text, 360 - (font.getGlyphIndex() << 1));
		int textHeight = lines.length * font.getGlyphIndex() + font.getGlyphIndex();

		// slide in during the first frames and out after frame 2325
		if (elapsed < 175){
			// The start offset is the block height plus the border sprite's height, so the border
			// below the block is hidden too.
			offsetY = Helper.easedPosition(-textHeight - sprites.items[12].height, 0, 175, elapsed, 10);
		}

		if (elapsed > 2325){
			offsetY = Helper.easedPosition(0, -textHeight - sprites.items[12].height, 175, elapsed - 2325, 10);
		}

		drawTiled(graph, sprites, 12, new Rect(0, offsetY + textHeight, 360, sprites.items[12].height));
		graph.setClip(0, 0, 360, 640);
		graph.setColor(0x0E2E4B);
		graph.fillRect(0, offsetY, 360, textHeight);
		offsetY = offsetY + font.getGlyphIndex() / 2;

		for (int z = 0; z != lines.length; z++){
			drawCenteredText(graph, offsetY, lines[z], font);
			offsetY += font.getGlyphIndex();
		}
	}

	/**
	 * Clears the screen and draws the common frame: the bottom bar, an optional back button at the
	 * bottom left, an optional help button at the bottom right, the top bar with the scrolling
	 * title and the ribbon around the content. Returns the content rectangle inside the ribbon's
	 * side edges.
	 */
	private Rect drawPanel(Graphics graph, String title, boolean showLogo, boolean showButtons){
		graph.setClip(0, 0, 360, 640);
		graph.setColor(0x0E2E4B);
		graph.fillRect(0, 0, 360, 640);

		new Rect();
		int yOffset = 640 - panelSprites.items[25].height;

		drawTiled(graph, panelSprites, 25, new Rect(0, yOffset, 360, panelSprites.items[25].height));

		if (showLogo){
			// The back button is sprite 28 drawn mirrored at the left; drawButtons draws the same
			// sprite unmirrored at the right as the help button.
			TextRenderer.drawGlyph(graph, panelSprites, 28, true, 0, 640 - panelSprites.items[28].height);
			TextRenderer.drawGlyph(graph, panelSprites, 27, false, iconOffsetX, 640 - panelSprites.items[28].height + iconOffsetY);
			backButtonId = TouchGrid.addCell(0, 640 - panelSprites.items[28].height, panelSprites.items[28].width, panelSprites.items[28].height);
		}

		if (showButtons)
			drawButtons(graph);

		drawTiled(graph, panelSprites, 29, new Rect(0, panelOffsetY, 360, panelSprites.items[29].height));
		TextRenderer.drawGlyph(graph, panelSprites, 2, false, 0, 0);
		TextRenderer.drawGlyph(graph, panelSprites, 2, true, 360 - panelSprites.items[2].width, 0);

		int leftEdge = panelSprites.items[2].width;
		int rightEdge = 360 - panelSprites.items[2].width - panelSprites.items[3].width;

		TextRenderer.drawGlyph(graph, panelSprites, 6, false, leftEdge, 0);
		TextRenderer.drawGlyph(graph, panelSprites, 3, false, rightEdge, 0);

		leftEdge += panelSprites.items[6].width;
		drawTiled(graph, panelSprites, 5, new Rect(leftEdge, 0, rightEdge - leftEdge, panelSprites.items[5].height));
		TextRenderer.drawScrolledText(graph, title, GameCanvas.smallFont, Game.instance.time, 20, false, true, titleX, titleY, 360 - (titleX << 1), GameCanvas.smallFont.getGlyphIndex());
		// The ribbon runs from just below the top bar to just above the bottom bar, leaving room
		// for its corner sprites.
		drawRibbon(graph, 640 - panelSprites.items[25].height - panelSprites.items[29].height - panelOffsetY - (sprites.items[36].height << 1), panelSprites.items[29].height + panelOffsetY + sprites.items[36].height);

		leftEdge = 59;
		return new Rect(sprites.items[59].width, panelSprites.items[29].height + panelOffsetY + sprites.items[57].height, 360 - (sprites.items[leftEdge].width << 1), 640 - panelSprites.items[25].height - panelSprites.items[29].height + panelOffsetY - (sprites.items[57].height << 1));
	}

	/**
	 * Draws a framed box of the given content height starting at yPos: a dark fill, four corner
	 * sprites, top and bottom edges tiled across, and side edges tiled down.
	 */
	public final void drawRibbon(Graphics graph, int contentHeight, int yPos){
		graph.setClip(0, 0, 360, 640);
		graph.setColor(0x0E2E4B);

		int labelInset = sprites.items[36].height - sprites.items[26].height;
		graph.fillRect(sprites.items[26].height, yPos - labelInset, 360 - (sprites.items[26].height << 1), (labelInset << 1) + contentHeight);

		TextRenderer.drawGlyph(graph, sprites, 36, false, 0, yPos - sprites.items[36].height);
		TextRenderer.drawGlyph(graph, sprites, 56, false, 360 - sprites.items[56].width, yPos - sprites.items[56].height);
		TextRenderer.drawGlyph(graph, sprites, 54, false, 0, yPos + contentHeight);
		TextRenderer.drawGlyph(graph, sprites, 55, false, 360 - sprites.items[55].width, yPos + contentHeight);

		drawTiled(graph, sprites, 57, new Rect(sprites.items[36].width, yPos - sprites.items[36].height, 360 - (sprites.items[36].width << 1), sprites.items[57].height));
		drawTiled(graph, sprites, 58, new Rect(sprites.items[36].width, yPos + contentHeight + sprites.items[54].height - sprites.items[58].height, 360 - (sprites.items[36].width << 1), sprites.items[58].height));
		drawTiled(graph, sprites, 59, new Rect(0, yPos, sprites.items[59].width, contentHeight));
		drawTiled(graph, sprites, 60, new Rect(360 - sprites.items[60].width, yPos, sprites.items[60].width, contentHeight));
	}

	/**
	 * Draws a card frame around a content band of minHeight at yPos. The plain frame uses one
	 * sprite set; the highlighted one uses the ribbon sprites and grows by the difference of the
	 * corner widths on each side, so with corners 20 and 14 wide it starts 6 pixels further left
	 * and is 12 pixels wider.
	 */
	public final void drawCard(Graphics graph, int minHeight, int yPos, int cardWidth, int xOffset, boolean highlighted){
		int padH;
		int originX;

		if (!highlighted){
			graph.setClip(0, 0, 360, 640);
			graph.setColor(0x0E2E4B);

			padH = sprites.items[36].height - sprites.items[26].height;
			graph.fillRect(sprites.items[26].height + xOffset, yPos - padH, cardWidth - (sprites.items[26].height << 1), (padH << 1) + minHeight);

			TextRenderer.drawGlyph(graph, sprites, 11, false, xOffset, yPos - sprites.items[11].height);
			TextRenderer.drawGlyph(graph, sprites, 45, false, cardWidth - sprites.items[45].width + xOffset, yPos - sprites.items[45].height);
			TextRenderer.drawGlyph(graph, sprites, 13, false, xOffset, yPos + minHeight);
			TextRenderer.drawGlyph(graph, sprites, 14, false, cardWidth - sprites.items[14].width + xOffset, yPos + minHeight);
			drawTiled(graph, sprites, 26, new Rect(sprites.items[11].width + xOffset, yPos - sprites.items[11].height, cardWidth - (sprites.items[11].width << 1), sprites.items[26].height));
			drawTiled(graph, sprites, 12, new Rect(sprites.items[11].width + xOffset, yPos + minHeight + sprites.items[13].height - sprites.items[12].height, cardWidth - (sprites.items[11].width << 1), sprites.items[12].height));
			drawTiled(graph, sprites, 37, new Rect(xOffset, yPos, sprites.items[37].width, minHeight));
			drawTiled(graph, sprites, 43, new Rect(cardWidth - sprites.items[43].width + xOffset, yPos, sprites.items[43].width, minHeight));
		}else{
			// the highlighted frame is wider than the plain one
			originX = xOffset - (sprites.items[36].width - sprites.items[11].width);
			padH = cardWidth + (sprites.items[36].width - sprites.items[11].width << 1);

			graph.setClip(0, 0, 360, 640);
			graph.setColor(0x0E2E4B);

			int labelInset = sprites.items[36].height - sprites.items[26].height;
			graph.fillRect(sprites.items[26].height + originX, yPos - labelInset, padH - (sprites.items[26].height << 1), (labelInset << 1) + minHeight);

			TextRenderer.drawGlyph(graph, sprites, 36, false, originX, yPos - sprites.items[36].height);
			TextRenderer.drawGlyph(graph, sprites, 56, false, padH - sprites.items[56].width + originX, yPos - sprites.items[56].height);
			TextRenderer.drawGlyph(graph, sprites, 54, false, originX, yPos + minHeight);
			TextRenderer.drawGlyph(graph, sprites, 55, false, padH - sprites.items[55].width + originX, yPos + minHeight);
			drawTiled(graph, sprites, 57, new Rect(sprites.items[36].width + originX, yPos - sprites.items[36].height, padH - (sprites.items[36].width << 1), sprites.items[57].height));
			drawTiled(graph, sprites, 58, new Rect(sprites.items[36].width + originX, yPos + minHeight + sprites.items[54].height - sprites.items[58].height, padH - (sprites.items[36].width << 1), sprites.items[58].height));
			drawTiled(graph, sprites, 59, new Rect(originX, yPos, sprites.items[59].width, minHeight));
			drawTiled(graph, sprites, 60, new Rect(padH - sprites.items[60].width + originX, yPos, sprites.items[60].width, minHeight));
		}
	}

	/**
	 * Scrollable list of string ids with rows two font lines apart, a selector behind the selected
	 * row, one touch cell per row and page arrows. bounds is changed in place by the insets.
	 */
	public final void drawListBox(Graphics graph, Rect bounds, int[] ids, int itemCount){
		int targetY = 0;
		int arrowX = 0;

		bounds.x += GameCanvas.largeFont.getGlyphIndex() / 2;
		bounds.width -= GameCanvas.largeFont.getGlyphIndex();
		bounds.y += GameCanvas.largeFont.getGlyphIndex() / 2;
		bounds.height -= GameCanvas.largeFont.getGlyphIndex();

		int fontHeight = GameCanvas.largeFont.getGlyphIndex() << 1;
		// Rows that fit after the arrow sprite is left room at the bottom.
		int maxVisible = (bounds.height - sprites.items[53].height) / fontHeight;

		if (scrollPosition + maxVisible > itemCount)
			scrollPosition = itemCount - maxVisible;

		// With no items the clamps are skipped, since their upper bound would be -1.
		if (itemCount > 0){
			scrollPosition = Helper.clamp(scrollPosition, 0, itemCount - 1);
			selectedIndex = Helper.clamp(selectedIndex, 0, itemCount - 1);
		}

		int relIndex = selectedIndex - scrollPosition;

		if (relIndex < 0)
			scrollPosition = selectedIndex;

		if (relIndex >= maxVisible)
			scrollPosition = selectedIndex - maxVisible + 1;

		int i = scrollPosition;
		int startY = bounds.y;

		if (itemCount <= maxVisible)
			startY = bounds.y + (bounds.height - itemCount * fontHeight) / 2 + GameCanvas.largeFont.getGlyphIndex() / 2;

		int textX = GameCanvas.largeFont.getGlyphIndex() << 2;

		listItemIds = new int[maxVisible];
		for (int row = 0; row != maxVisible; row++){
			listItemIds[row] = -100;
			if (i >= 0 && i < itemCount){
				// targetY first holds the text width, capped so the selector stays on screen. With
				// a font height of 20, textX is 80; a 300-pixel label is capped to 360 minus 80
				// minus 20, which is 260, and the selector is 20 plus that.
				targetY = GameCanvas.largeFont.stringWidth(Obj_s.getString(ids[i]));

				if (targetY > 360 - (GameCanvas.largeFont.getGlyphIndex() << 2))
					targetY = 360 - textX - GameCanvas.largeFont.getGlyphIndex();

				TextRenderer.drawScrolledText(graph, Obj_s.getString(ids[i]), GameCanvas.largeFont, Game.instance.time, 20, false, true, textX / 2, startY, 360 - textX, GameCanvas.largeFont.getGlyphIndex());

				listItemIds[row] = TouchGrid.addCell(0, startY, 360, GameCanvas.largeFont.getGlyphIndex());

				if (selectedIndex == i) instance.drawSelector(graph, GameCanvas.largeFont.getGlyphIndex() / 2 + startY, textX / 4 + targetY);

				startY += fontHeight;
			}
			i++;
		}

		boolean hasPrev = false;
		boolean hasNext = false;

		// Unlike the other lists, arrows here depend on the selection rather than the scroll, and
		// both are hidden when every item fits.
		if (selectedIndex > 0)
			hasPrev = true;

		if (selectedIndex < itemCount - 1)
			hasNext = true;

		if (maxVisible >= itemCount){
			hasNext = false;
			hasPrev = false;
		}

		arrowX = 0;

		if (hasPrev)
			arrowX = sprites.items[53].width + 0;

		if (hasNext)
			arrowX += sprites.items[52].width;

		targetY = bounds.getBottom() - sprites.items[53].height;
		arrowX = (360 - arrowX) / 2;

		if (hasPrev){
			TextRenderer.drawGlyph(graph, sprites, 53, false, arrowX, targetY);
			prevArrowId = TouchGrid.addCell(arrowX, targetY, sprites.items[53].width, sprites.items[53].height);
			arrowX += sprites.items[53].width;
		}

		if (hasNext){
			TextRenderer.drawGlyph(graph, sprites, 52, false, arrowX, targetY);
			nextArrowId = TouchGrid.addCell(arrowX, targetY, sprites.items[53].width, sprites.items[53].height);
		}
	}

	/**
	 * Word-wraps text to the inset bounds and shows a window of lines starting at scrollPosition,
	 * with page arrows when lines exist above or below. bounds is changed in place by the insets.
	 */
	private void drawTextBox(Graphics graph, Rect bounds, String text, boolean centered){
		int arrowX = 0;

		bounds.x += GameCanvas.largeFont.getGlyphIndex() / 2;
		bounds.width -= GameCanvas.largeFont.getGlyphIndex();
		bounds.y += GameCanvas.largeFont.getGlyphIndex() / 2;
		bounds.height -= GameCanvas.largeFont.getGlyphIndex();

		String[] lines = GameCanvas.largeFont.wrapText(text, bounds.width);
		int maxVisible = (bounds.height - sprites.items[53].height) / GameCanvas.largeFont.getGlyphIndex();

		// Pulls the window back so it ends at the last line; for short text this is negative and
		// the clamp below makes it 0.
		if (scrollPosition + maxVisible > lines.length)
			scrollPosition = lines.length - maxVisible;

		scrollPosition = Helper.clamp(scrollPosition, 0, lines.length - 1);

		int itemOffset = scrollPosition;
		int yLine = bounds.y;
		for (int line = 0; line != maxVisible; line++){
			if (itemOffset >= 0 && itemOffset < lines.length){
				TextRenderer.drawString(graph, bounds.x, yLine, lines[itemOffset], GameCanvas.largeFont);
				yLine += GameCanvas.largeFont.getGlyphIndex();
			}
			itemOffset++;
		}

		boolean hasPrev = false;
		boolean hasNext = false;

		if (scrollPosition > 0)
			hasPrev = true;

		if (scrollPosition + maxVisible < lines.length)
			hasNext = true;

		arrowX = 0;

		if (hasPrev)
			arrowX = sprites.items[53].width + 0;

		if (hasNext)
			arrowX += sprites.items[52].width;

		int arrowY = bounds.getBottom() - sprites.items[53].height;
		arrowX = (360 - arrowX) / 2;

		if (hasPrev){
			TextRenderer.drawGlyph(graph, sprites, 53, false, arrowX, arrowY);
			prevArrowId = TouchGrid.addCell(arrowX, arrowY, sprites.items[53].width, sprites.items[53].height);
			arrowX += sprites.items[53].width;
		}

		if (hasNext){
			TextRenderer.drawGlyph(graph, sprites, 52, false, arrowX, arrowY);
			nextArrowId = TouchGrid.addCell(arrowX, arrowY, sprites.items[53].width, sprites.items[53].height);
		}
	}

	/**
	 * Centres a ribbon of the given content height vertically on the screen.
	 */
	private void drawCenteredRibbon(Graphics graph, int contentHeight){
		int bannerY = (640 - contentHeight) / 2;
		drawRibbon(graph, contentHeight, bannerY);
	}

	/**
	 * Draws a centred ribbon with a portrait chosen by abilityIndex, a fixed name beside it, and
	 * up to visibleItemCount wrapped lines of title below, with page arrows when lines overflow.
	 * Indices outside 0 to 5 keep portrait 1 with an empty name.
	 */
	public final void drawTopBanner(Graphics graph, String title, int abilityIndex){
		BitmapFont font = GameCanvas.largeFont;
		int maxWidth = 360 - (sprites.items[56].width << 1);
		String[] lines = font.wrapText(title, maxWidth - font.getGlyphIndex() / 2);

		int artIndex = 1;
		String bannerTitle = "";

		if (abilityIndex == 0){
			artIndex = 2;
			bannerTitle = "Megamind";
		}

		if (abilityIndex == 1){
			artIndex = 1;
			bannerTitle = "Minion";
		}

		if (abilityIndex == 2){
			artIndex = 3;
			bannerTitle = "Roxanne";
		}

		if (abilityIndex == 3){
			artIndex = 4;
			bannerTitle = "Destruction Worker";
		}

		if (abilityIndex == 4){
			artIndex = 5;
			bannerTitle = "Psycho Delic";
		}

		if (abilityIndex == 5){
			artIndex = 6;
			bannerTitle = "Conductor";
		}

		// Same window clamping as drawTextBox, with the window fixed at visibleItemCount lines.
		if (scrollPosition + visibleItemCount > lines.length)
			scrollPosition = lines.length - visibleItemCount;

		scrollPosition = Helper.clamp(scrollPosition, 0, lines.length - 1);

		int maxLines = lines.length;
		if (maxLines > visibleItemCount)
			maxLines = visibleItemCount;

		int textHeight = font.getGlyphIndex() << 1;
		boolean canScrollUp = false;
		boolean canScrollDown = false;

		if (scrollPosition > 0)
			canScrollUp = true;

		if (scrollPosition + visibleItemCount < lines.length)
			canScrollDown = true;

		// Total height: the visible lines, two font lines of spacing, the portrait, and the
		// difference between the bottom corner and bottom edge sprites; an arrow row is added only
		// when scrolling is possible.
		int totalHeight = font.getGlyphIndex() * maxLines + textHeight + optionSprites.items[artIndex].height + sprites.items[54].height - sprites.items[58].height;

		if (canScrollUp || canScrollDown)
			totalHeight += sprites.items[52].height;

		int startY = (640 - totalHeight) / 2;

		drawCenteredRibbon(graph, totalHeight);

		int artY = startY - sprites.items[36].height + sprites.items[57].height;

		graph.setClip(0, 0, 360, 640);
		graph.setColor(0x4CB1FF);
		graph.fillRect(sprites.items[59].width + optionSprites.items[artIndex].width / 2, optionSprites.items[artIndex].height + artY - 1, 360 - (sprites.items[59].width << 1) - optionSprites.items[artIndex].width / 2, 1);

		TextRenderer.drawGlyph(graph, optionSprites, artIndex, false, sprites.items[59].width, artY);

		int itemOffset = scrollPosition;
		int yLine = optionSprites.items[artIndex].height + startY + textHeight / 2;
		for (int line = 0; line != visibleItemCount; line++){
			if (itemOffset >= 0 && itemOffset < lines.length){
				drawCenteredText(graph, yLine, lines[itemOffset], font);
				yLine += font.getGlyphIndex();
			}
			itemOffset++;
		}

		int labelY = artY + (optionSprites.items[artIndex].height - GameCanvas.smallFont.getGlyphIndex()) / 2;
		int labelX = (sprites.items[59].width << 1) + optionSprites.items[artIndex].width;
		int maxLabelWidth = 360 - sprites.items[59].width * 3 - optionSprites.items[artIndex].width;

		TextRenderer.drawScrolledText(graph, bannerTitle, GameCanvas.smallFont, Game.instance.time, 20, false, true, labelX, labelY, maxLabelWidth, GameCanvas.smallFont.getGlyphIndex());

		int arrowAreaWidth = 0;
		if (canScrollUp)
			arrowAreaWidth = sprites.items[53].width + 0;

		if (canScrollDown)
			arrowAreaWidth += sprites.items[52].width;

		int bottomY = startY + totalHeight;
		int arrowY = bottomY - sprites.items[52].height;
		int arrowX = (360 - arrowAreaWidth) / 2;

		if (canScrollUp){
			TextRenderer.drawGlyph(graph, sprites, 53, false, arrowX, arrowY);
			// The arrow touch cells start one sprite height above the arrow and are three heights
			// tall, making a larger target than the drawn sprite.
			prevArrowId = TouchGrid.addCell(arrowX, arrowY - sprites.items[53].height, sprites.items[53].width, sprites.items[53].height * 3);
			arrowX += sprites.items[53].width;
		}

		if (canScrollDown){
			TextRenderer.drawGlyph(graph, sprites, 52, false, arrowX, arrowY);
			nextArrowId = TouchGrid.addCell(arrowX, arrowY - sprites.items[53].height, sprites.items[53].width, sprites.items[53].height * 3);
		}
	}

	/**
	 * Draws an icon with a number beside it near the top centre, then a double border that
	 * switches colour every 100 time units, the first colour when time mod 200 is above 100.
	 */
	public final void drawFrameCounter(Graphics graph, int frameNum){
		int iconX = (360 - sprites.items[34].width) / 2;
		int iconY = sprites.items[34].height << 1;

		TextRenderer.drawGlyph(graph, sprites, 34, false, iconX, iconY);
		TextRenderer.drawString(graph, sprites.items[34].width * 3 / 2 + iconX, iconY, "" + frameNum, GameCanvas.largeFont);

		graph.setClip(0, 0, 360, 640);
		graph.drawRect(0, 0, 360, 640);
	
		// blinking double border
		if (Game.instance.time % 200 > 100)
			graph.setColor(0xD5031F);
		else
			graph.setColor(0xFFC600);

		graph.drawRect(1, 1, 360 - 2, 640 - 2);
		graph.drawRect(2, 2, 360 - 4, 640 - 4);
	}
	
	/**
	 * Draws the help button at the bottom right and registers the cell whose release sends -7.
	 */
	private void drawButtons(Graphics graph){
		TextRenderer.drawGlyph(graph, panelSprites, 28, false, 360 - panelSprites.items[28].width, 640 - panelSprites.items[28].height);
		TextRenderer.drawGlyph(graph, panelSprites, 30, false, 360 - panelSprites.items[28].width + buttonOffsetX, 640 - panelSprites.items[28].height + buttonOffsetY);
		helpButtonId = TouchGrid.addCell(360 - panelSprites.items[28].width, 640 - panelSprites.items[28].height, panelSprites.items[28].width, panelSprites.items[28].height);
	}

	/**
	 * Places sprite 51 inset from the bottom-right corner by a quarter of its own width and
	 * height.
	 */
	public final void drawLogo(Graphics graph){
		TextRenderer.drawGlyph(graph, sprites, 51, false, 360 - sprites.items[51].width - sprites.items[51].width / 4, 640 - sprites.items[51].height - sprites.items[51].height / 4);
	}

	/**
	 * Registers backButtonId for the bottom-left sprite, so a release there sends the same -6 as
	 * the panel's back button.
	 */
	public final void drawFooter(Graphics graph){
		TextRenderer.drawGlyph(graph, sprites, 82, false, 0, 640 - sprites.items[82].height);
		backButtonId = TouchGrid.addCell(0, 640 - sprites.items[82].height, sprites.items[82].width, sprites.items[82].height);
	}
}
