/*
 * Renders one frame of the game screen, choosing what to draw from `kind` and the state fields
 * below. The frame-time clock is Engine.instance.time, the camera comes from TileMap, and
 * `entities` maps names to int arrays that hold world x at index 1 and y at index 2. The screen
 * blocks are independent `if`s, so one call can run several of them: a scene block first, such as
 * the boss fight, the train, the title, a message or the tile-map level, then a transition overlay
 * drawn over it. The overlays close a curtain, show a loading text and may call leaveLevel and
 * setKind(9). Draw order inside each block sets the stacking, since later calls paint on top.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{
  /**
   * Reference time for the transition overlays: each of those subtracts it from
   * Engine.instance.time, so thresholds such as 2000, 3000 or 4500 ms count from it.
   */
  private int startTime;
  /**
   * Passed to drawParticles in both the train scene and the level scene; the level scene also
   * draws overlayOffsetsB right after it.
   */
  private int[] overlayOffsets;
  private int[] overlayOffsetsB;
  /**
   * Flat object table, 7 ints per record: [0] type (0 marks an empty slot and is skipped), [1]
   * state, [2] second time argument for drawFrame, [3] and [4] world x and y. The draw loop runs
   * length / 7 times, so a partial trailing record is never read.
   */
  private int[] objectRecords;
  /**
   * Flat effect table, 5 ints per record: type (0 = empty), state, start time, world x, world y.
   * The level draw loop writes 0 into the type of a finished state-2 effect.
   */
  private int[] effectRecords;
  /**
   * Start times of the train3 cars: elapsed = time - carLengths[car] drives each car's animation
   * and its progress bar.
   */
  private int[] carLengths;
  /**
   * carX and carY receive, during the train draw, the world position of each train3 car base; this
   * method only writes them.
   */
  private int[] carX;
  private int[] carY;
  /**
   * Health band selector for the main car, read in steps of 20 between 0 and 100; any value
   * outside 0..100 leaves the default animation "30".
   */
  private int percent;
  /**
   * 0 or 1: picks between the two animation series of the main car, and 1 also draws the "42"
   * layer beneath it.
   */
  private int variant;
  /**
   * Subtracted from the clock for the main car animations, so they restart when shift is set to
   * the current time.
   */
  private int shift;
  /**
   * kinds, states and offsets describe the train1 slots. The loop is bounded by states.length and
   * reads offsets as x,y pairs, so offsets needs twice that many entries and kinds at least as
   * many.
   */
  private int[] kinds;
  private int[] states;
  private int[] offsets;
  /**
   * pairsA (x,y pairs), kinds2 and states2 describe the train2 slots; that loop is bounded by
   * kinds2.length.
   */
  private int[] pairsA;
  private int[] kinds2;
  private int[] states2;
  /**
   * kinds3, lengths3 (start times), xs3, ys3 (written world positions), offs4 (part offsets) and
   * offs5 (base offsets) hold one entry or pair per itemTags element, that is 3 train2 items.
   */
  private int[] kinds3;
  private int[] lengths3;
  private int[] xs3;
  private int[] ys3;
  private int[] offs4;
  private int[] offs5;
  /**
   * pairs (part offsets), pairs2 (base offsets) and kinds4 hold one pair or entry per carTags
   * element, that is 2 train3 cars.
   */
  private int[] pairs;
  private int[] pairs2;
  private int[] kinds4;
  /**
   * Time in ms a kind-0 part needs for its bar to reach barWidth: the width is barWidth * elapsed
   * / scaleBase, so elapsed 1300 gives 30 * 1300 / 2600 = 15 px. Nothing here caps that width.
   */
  private int scaleBase = 2600;
  /**
   * bombSize, bombOffsetY, bombBaseX and bombBaseY build the bomb area (x = bombBaseX - bombSize,
   * width 2 * bombSize, y = bombBaseY + bombOffsetY, height -bombOffsetY). With the defaults that
   * is x 93, width 14, y 160..194, so the area ends at bombBaseY.
   */
  private int bombSize = 7;
  private int bombOffsetY = -34;
  /**
   * Added to the train1 screen y to find where the black ground fill and the horizon begin.
   */
  private int horizonOffset = 30;
  /**
   * The hero icon is drawn at y = 640 - bottomOffset, which is 480 with the defaults.
   */
  private int bottomOffset = 160;
  /**
   * Beam origins are iconX - iconSpread and iconX + iconSpread (15 and 65) at y = 640 -
   * bottomOffset - iconHeight (448 with the defaults).
   */
  private int iconX = 40;
  private int iconSpread = 25;
  private int iconHeight = 32;
  private int barWidth = 30;
  private int markerWidth = 30;
  private int markerHeight = 30;
  /**
   * Half sizes of the frame drawn round the main car in phase 5, giving a 66 x 66 square whose
   * top-left lies these amounts above and left of the car point.
   */
  private int hitHalfW = 33;
  private int hitHalfH = 33;
  /**
   * Vertical distance between an object or the bomb and the marker drawn above it.
   */
  private int infoOffset = 45;
  /**
   * Object hit box: 2 * hitBoxHalfW = 20 wide and hitHeight = 45 tall, with its bottom edge at the
   * object's y.
   */
  private int hitBoxHalfW = 10;
  private int hitHeight = 45;
  /**
   * Full pixel width of the boss HP bar; scalePer1000 scales it, so 500 gives 180 px.
   */
  private int scaleWidth = 360;
  /**
   * Selects the hero icon in the train scene: 61 draws "10", 62 draws "11" plus flashing beams, 63
   * draws "10" plus a blinking "13".
   */
  private int modeId = 10;
  private int bombBaseX = 100;
  private int bombBaseY = 194;
  /**
   * 0 or 1: which option of the two-option prompt gets the cursor.
   */
  private int pickMode = 0;
  /**
   * Lets kind 14 still draw the kind-20 scene beneath its message when lastKind is 20.
   */
  private int lastKind = -1;
  /**
   * Main selector for the blocks of draw; several kinds appear in more than one block (for example
   * 4, 24, 25 and 28).
   */
  public int kind = -1;
  /**
   * For kinds 5 and 28 titleText is passed as the animation name and subtitleText as the file, and
   * titleY as the time argument.
   */
  private String subtitleText = "";
  private String titleText = "";
  private int titleY = 0;
  /**
   * Value and text handed to Menu.drawMessage for kind 6.
   */
  private int messageValue = 0;
  private String messageText = "";
  /**
   * World position of the kind-15 target. A 72 x 72 square around it is tested against object
   * boxes; targetMode 6 switches to the one-shot animation "57" timed from targetOffset.
   */
  private int targetX = 0;
  private int targetY = 0;
  private int targetMode = 0;
  private int targetOffset = 0;
  /**
   * Drawn at 0,0 when not null: under everything in the level scene, and over the fill in kinds 5
   * and 28.
   */
  private Image backgroundImage = null;
  /**
   * Flat item table, 16 ints per record; draw reads only [0] type, [1] variant, [2] time argument,
   * [3] x and [4] y.
   */
  private int[] itemRecords = null;
  /**
   * Index into Texts for the kind-14 message and its style.
   */
  private int textIndex = -1;
  /**
   * Bomb gauge on a 0..100000 scale mapped onto the 72 px bar: 50000 * 72 / 100000 = 36 px.
   */
  private int gauge = 0;
  /**
   * Only 2 and 4 draw the obj1 and obj2 animations; any other value draws nothing for them.
   */
  private int bombMode = 2;
  private int bombStartTime = 0;
  /**
   * Train-scene offsets that get the shake added for one frame and are then restored.
   */
  private int trainOffsetX = 0;
  private int trainOffsetY = 0;
  /**
   * World position of the hero in the train scene.
   */
  private int heroX = 0;
  private int heroY = 0;
  /**
   * The modeId 63 icon blinks for 600 ms after this time.
   */
  private long lastShotTime = 0L;
  /**
   * Train-scene phase: 0, 2, 4 and 5 draw the hero, 5 adds the main car frame, 7 redraws shots on
   * top.
   */
  private int phase = 0;
  /**
   * Only the lengths of itemTags and carTags are used here: they bound the loops over the 3 train2
   * items and the 2 train3 cars.
   */
  private String[] itemTags = { new String("D"), new String("D_2"), new String("D_3")};
  private String[] carTags = { new String("D"), new String("D_3")};
  /**
   * Main car world position, rewritten on every train frame from train3's position plus its D_2
   * point.
   */
  private int carMainX = 0;
  private int carMainY = 0;
  private int shakeX = 0;
  private int shakeY = 0;
  /**
   * Subtracted from the clock for the boss parts from stage 1 on, so those parts play from when
   * timeOffset was set.
   */
  private int timeOffset = 0;
  /**
   * Boss stage 0..7; each stage chooses which boss parts are drawn and how they are timed.
   */
  private int stage = 0;
  private int scalePer1000 = 1000;
  private int lastSpawnTime = 0;
  /**
   * Boss world position; stage 7 spawns effects within 25 units of it.
   */
  private int focusX = 0;
  private int focusY = 0;
  /**
   * When false, flagA and flagB replace the boss parts "11" and "12" with "23" and "24", frozen at
   * time 0.
   */
  private boolean flagA = true;
  private boolean flagB = true;
  /**
   * Must hold every key a block reads (TRAIN1..3, bomb, bomb_indicator, obj1, obj2): a missing key
   * gives null, and indexing it throws NullPointerException.
   */
  private Hashtable entities = null;
  /**
   * Level variant: 3 adds a horizon, 6 and 9 fill the screen over the background image, 1 enables
   * the bomb gauge; in the prompt, 0, 1 and 6 show the hero.
   */
  private int subMode = -1;
  /**
   * Set to true once a kind-5 or kind-28 frame has been drawn.
   */
  private boolean drawn = false;


  public final void draw(Graphics graphics)
  {
      // Touch zones are rebuilt every frame. Clearing them and setting every Menu zone id to -100
      // keeps ids from an earlier frame from lingering; in this method only the two prompt options
      // register new zones.
      TouchGrid.clearCells();
      Menu.instance.backZone = -100;
      Menu.instance.pauseZone = -100;
      Menu.instance.firstOptionZone = -100;
      Menu.instance.secondOptionZone = -100;
      Menu.instance.leftZone = -100;
      Menu.instance.rightZone = -100;
      Menu.instance.upZone = -100;
      Menu.instance.downZone = -100;
      Menu.instance.fireZone = -100;

      // All coordinates in this method assume a 360 x 640 screen, centred at 180,320.
      graphics.setClip(0, 0, 360, 640);

      // Boss fight: the view is shaken for this frame only and restored afterwards.
      if (this.kind == 11 || this.kind == 12 || this.kind == 13)
      {
          // computeShake fills both elements, which are added to shakeX and shakeY. The old values
          // are saved first and restored only after the HUD, so every draw call in this block sees
          // the offset.
          int[] shake = new int[2];
          computeShake(shake);
          int oldShakeX = this.shakeX, oldShakeY = this.shakeY;
          this.shakeX += shake[0];
          this.shakeY += shake[1];
          drawBackground(graphics);
          // The boss anchor is the screen position of the world point focusX, focusY; every part
          // below is drawn at that anchor.
          int bossX = toScreenX(this.focusX, this.focusY);
          int bossY = toScreenY(this.focusX, this.focusY);
          String bodyAnim = "10";
          String bossFile = "boss_3.anm3";
          String anim;
          // In stage 0 the parts "11"/"23" and "12"/"24" are drawn with time 0 (a still pose),
          // while the body and "16" run on the global clock.
          if (this.stage == 0)
          {
              if (this.flagA)
              {
                  anim = "11";
                  Animation.drawItem(graphics, anim, bossFile, false, bossX, bossY, 0L,
                          0L, true, false);
              } else
              {
                  anim = "23";
                  Animation.drawItem(graphics, anim, bossFile, false, bossX, bossY, 0L,
                          0L, true, false);
              }
              Animation.drawItem(graphics, bodyAnim, bossFile, false, bossX, bossY,
                      Engine.instance.time, 0L, true, false);
              Animation.drawItem(graphics, "16", bossFile, false, bossX, bossY,
                      Engine.instance.time, 0L, true, false);
              if (this.flagB)
              {
                  anim = "12";
                  Animation.drawItem(graphics, anim, bossFile, false, bossX, bossY, 0L,
                          0L, true, false);
              } else
              {
                  anim = "24";
                  Animation.drawItem(graphics, anim, bossFile, false, bossX, bossY, 0L,
                          0L, true, false);
              }
          }
          // Stage 1 is drawn like stage 0, but the enabled parts and "16" animate from timeOffset.
          if (this.stage == 1)
          {
              if (this.flagA)
              {
                  anim = "11";
                  Animation.drawItem(graphics, anim, bossFile, false, bossX, bossY,
                          Engine.instance.time - this.timeOffset, 0L, true, false);
              } else
              {
                  anim = "23";
                  Animation.drawItem(graphics, anim, bossFile, false, bossX, bossY, 0L,
                          0L, true, false);
              }
              Animation.drawItem(graphics, bodyAnim, bossFile, false, bossX, bossY,
                      Engine.instance.time, 0L, true, false);
              Animation.drawItem(graphics, "16", bossFile, false, bossX, bossY,
                      Engine.instance.time - this.timeOffset, 0L, true, false);
              if (this.flagB)
              {
                  anim = "12";
                  Animation.drawItem(graphics, anim, bossFile, false, bossX, bossY,
                          Engine.instance.time - this.timeOffset, 0L, true, false);
              } else
              {
                  anim = "24";
                  Animation.drawItem(graphics, anim, bossFile, false, bossX, bossY, 0L,
                          0L, true, false);
              }
          }
          // From stage 2 on the parts are always drawn as "23"/"24" at time 0; only the middle
          // part, "18" here or "26" in stages 3..6, plays from timeOffset.
          if (this.stage == 2)
          {
              anim = "23";
              Animation.drawItem(graphics, anim, bossFile, false, bossX, bossY, 0L,
                      0L, true, false);
              Animation.drawItem(graphics, bodyAnim, bossFile, false, bossX, bossY,
                      Engine.instance.time, 0L, true, false);
              anim = "18";
              Animation.drawItem(graphics, anim, bossFile, false, bossX, bossY,
                      Engine.instance.time - this.timeOffset, 0L, true, false);
              anim = "24";
              Animation.drawItem(graphics, anim, bossFile, false, bossX, bossY, 0L,
                      0L, true, false);
          }
          if (this.stage == 3 || this.stage == 4 || this.stage == 5 || this.stage == 6)
          {
              anim = "23";
              Animation.drawItem(graphics, anim, bossFile, false, bossX, bossY, 0L,
                      0L, true, false);
              Animation.drawItem(graphics, bodyAnim, bossFile, false, bossX, bossY,
                      Engine.instance.time, 0L, true, false);
              anim = "26";
              Animation.drawItem(graphics, anim, bossFile, false, bossX, bossY,
                      Engine.instance.time - this.timeOffset, 0L, true, false);
              anim = "24";
              Animation.drawItem(graphics, anim, bossFile, false, bossX, bossY, 0L,
                      0L, true, false);
          }
          // Stage 7 draws only "17" on the global clock and adds periodic effects.
          if (this.stage == 7)
          {
              anim = "17";
              Animation.drawItem(graphics, anim, bossFile, false, bossX, bossY,
                      Engine.instance.time, 0L, true, false);
              // Spawn an effect near the boss every 100 ms.
              if (Engine.instance.time - this.lastSpawnTime > 100)
              {
                  this.lastSpawnTime = Engine.instance.time;
                  // With focusX 200 the x is drawn from about 175..225, and the y likewise around
                  // focusY.
                  int spawnX = randomBetween(this.focusX - 25, this.focusX + 25);
                  int spawnY = randomBetween(this.focusY - 25, this.focusY + 25);
                  spawnEffect(9, spawnX, spawnY);
              }
          }
          // Enemies, boss and effects are drawn after the boss parts, so they cover them.
          drawEnemies(graphics);
          drawBoss(graphics);
          drawEffects(graphics);
          anim = "15";
          String hudFile = "interface_2.anm3";
          // The HUD is anchored at x 360, the right screen edge; its HP point is relative to that
          // anchor.
          Animation.drawItem(graphics, anim, hudFile, false, 360, 0,
                  Engine.instance.time, 0L, true, false);
          Animation hud = Animation.findItem(hudFile, anim);
          int hpX = Animation.getOffsetX(hud, "HP");
          int hpY = Animation.getOffsetY(hud, "HP");
          // Multiplying before dividing keeps precision: scalePer1000 750 gives 750 * 360 / 1000 =
          // 270 px.
          int width = this.scalePer1000 * this.scaleWidth / 1000;
          // The clip shows only the left `width` pixels of the full bar animation "16", so the bar
          // shrinks from the right. Each pushClip is paired with the popClip below.
          TextRenderer.restoreClip(new Rect(hpX + 360, 0, width, 640));
          anim = "16";
          Animation.drawItem(graphics, anim, hudFile, false, hpX + 360, hpY, 0L,
                  0L, false, false);
          TextRenderer.resetClip();
          this.shakeX = oldShakeX;
          this.shakeY = oldShakeY;
      }

      // Kind 14 reaches this block only right after kind 20, so its message is drawn over the
      // kind-20 scene.
      if (this.kind == 20 || this.kind == 21 || this.kind == 22 || (this.lastKind == 20 && this.kind == 14))
      {
          int[] shake = new int[2];
          computeShake(shake);
          int oldShakeX = this.shakeX, oldShakeY = this.shakeY;
          this.shakeX += shake[0];
          this.shakeY += shake[1];
          // The black fill clears the whole frame before the background is drawn.
          graphics.setColor(0, 0, 0);
          graphics.fillRect(0, 0, 360, 640);
          graphics.setClip(0, 0, 360, 640);
          drawBackground(graphics);
          drawEnemies(graphics);
          drawPlayer(graphics);
          drawEffects(graphics);
          this.shakeX = oldShakeX;
          this.shakeY = oldShakeY;
      }

      // Train level: the three train parts are placed relative to their entity positions.
      if (this.kind == 18 || this.kind == 19 || this.kind == 26)
      {
          int[] shake = new int[2];
          computeShake(shake);
          // Here the shake goes into trainOffsetX and trainOffsetY instead of shakeX and shakeY,
          // and it is undone at the end of the block.
          int oldTrainX = this.trainOffsetX, oldTrainY = this.trainOffsetY;
          this.trainOffsetX += shake[0];
          this.trainOffsetY += shake[1];
          // The three train entities give world anchors; every car, slot and item below is an
          // offset from one of them.
          int[] train1 = ((int[])entities.get("TRAIN1"));
          int train1X = train1[1];
          int train1Y = train1[2];
          int[] train2 = ((int[])entities.get("TRAIN2"));
          int train2X = train2[1];
          int train2Y = train2[2];
          int[] train3 = ((int[])entities.get("TRAIN3"));
          int train3X = train3[1];
          int train3Y = train3[2];
          int train1ScreenX = toScreenX(train1X, train1Y);
          int train1ScreenY = toScreenY(train1X, train1Y);
          int train2ScreenX = toScreenX(train2X, train2Y);
          int train2ScreenY = toScreenY(train2X, train2Y);
          int train3ScreenX = toScreenX(train3X, train3Y);
          int train3ScreenY = toScreenY(train3X, train3Y);
          // Black ground from horizonOffset below train1's screen y to the bottom; if that start
          // is beyond 640 the height is negative and fillRect draws nothing.
          graphics.setColor(0);
          graphics.fillRect(0, horizonOffset + train1ScreenY, 360, 640 - train1ScreenY - horizonOffset);
          drawHorizon(graphics, true, horizonOffset + train1ScreenY);
          String trainFile = "train.anm3";
          // Back-to-front order: train3 and its cars and main car, then train2 with its slots and
          // items, then train1 with its slots, then shots, particles and the hero.
          Animation.drawItem(graphics, "11", trainFile, false, train3ScreenX, train3ScreenY,
                  Engine.instance.time, 0L, true, false);
          Animation train3Anim = Animation.findItem(trainFile, "11");
          String anim;
          for (int car = 0; car != carTags.length; car++ )
          {
              // Car `car` reads its part offset from pairs[2*car] and pairs[2*car+1] and its base
              // offset from pairs2 at the same indices.
              int partX = pairs[car << 1];
              int partY = pairs[(car << 1) + 1];
              int baseX = pairs2[car << 1];
              int baseY = pairs2[(car << 1) + 1];
              int carKind = kinds4[car];
              int carStart = carLengths[car];
              // carKind selects the base and part animations; any kind outside 0..5 falls back to
              // "14" for both.
              anim = "14";
              if (carKind == 2)
                  anim = "20";
              if (carKind == 3)
                  anim = "40";
              String partAnim = "14";
              if (carKind == 0)
                  partAnim = "15";
              if (carKind == 1)
                  partAnim = "19";
              if (carKind == 2)
                  partAnim = "18";
              if (carKind == 3)
                  partAnim = "15";
              if (carKind == 4)
                  partAnim = "17";
              if (carKind == 5)
                  partAnim = "16";
              // World position of the car base, kept for other code to read.
              this.carX[car] = baseX + train3X;
              this.carY[car] = baseY + train3Y;
              int elapsed = Engine.instance.time - carStart;
              int partScreenX = toScreenX(partX + train3X, train3Y + partY);
              int partScreenY = toScreenY(partX + train3X, train3Y + partY);
              // Only kind 2 loops; the other kinds play once from the car's start time and then
              // hold.
              boolean loop = false;
              if (carKind == 2)
                  loop = true;
              Animation.drawItem(graphics, anim, trainFile, false,
                 toScreenX(baseX + train3X, train3Y + baseY), toScreenY(baseX + train3X, train3Y + baseY), elapsed, 0L, loop, false);
              Animation.drawItem(graphics, partAnim, trainFile, false, partScreenX, partScreenY,
                      elapsed, 0L, loop, false);
              if (carKind == 5)
              {
                  // Kind-5 parts get a markerWidth x markerHeight target frame at the part's
                  // screen position.
                  drawTargetFrame(graphics, partScreenX, partScreenY, markerWidth, markerHeight);
              }
              if (carKind == 0)
              {
                  // Kind-0 parts get a bar revealed from the part's x; for example elapsed 2600
                  // gives the full 30 px.
                  int barLength = barWidth * elapsed / scaleBase;
                  TextRenderer.restoreClip(new Rect(partScreenX, 0, barLength, 640));
                  Animation.drawItem(graphics, "13", trainFile, false, partScreenX, partScreenY,
                          0L, 0L, false, false);
                  TextRenderer.resetClip();
              }
          }

          // The D_2 point of train3's animation is the main car's offset from train3's position.
          int markerX = Animation.lookupValue(train3Anim, true, 0, "D_2", true);
          int markerY = Animation.lookupValue(train3Anim, false, 0, "D_2", true);
          anim = "30";
          // percent picks the band: 55 falls in 40..59 and gives "32" for variant 0 or "37" for
          // variant 1; 100 gives "30" or "35".
          if (percent <= 100 && percent >= 80)
          {
              if (variant == 0)
              {
                  anim = "30";
              } else
              {
                  anim = "35";
              }
          }
          if (percent < 80 && percent >= 60)
          {
              if (variant == 0)
              {
                  anim = "31";
              } else
              {
                  anim = "36";
              }
          }
          if (percent < 60 && percent >= 40)
          {
              if (variant == 0)
              {
                  anim = "32";
              } else
              {
                  anim = "37";
              }
          }
          if (percent < 40 && percent >= 20)
          {
              if (variant == 0)
              {
                  anim = "33";
              } else
              {
                  anim = "38";
              }
          }
          if (percent < 20 && percent >= 0)
          {
              if (variant == 0)
              {
                  anim = "34";
              } else
              {
                  anim = "39";
              }
          }
          int mainTime = Engine.instance.time - shift;
          if (variant == 1)
              Animation.drawItem(graphics, "42", trainFile, false,
                      toScreenX(markerX + train3X, train3Y + markerY), toScreenY(markerX + train3X, train3Y + markerY), mainTime, 0L, true, false);
          // Stored so other code can read the main car's world position from this frame.
          carMainX = markerX + train3X;
          carMainY = markerY + train3Y;
          Animation.drawItem(graphics, anim, trainFile, false,
                  toScreenX(carMainX, carMainY), toScreenY(carMainX, carMainY), mainTime, 0L, true, false);
          if (phase == 5)
          {
              // The frame's top-left is converted at carMain minus the half sizes, so the
              // 2*hitHalfW x 2*hitHalfH frame surrounds the car point.
              int frameX = toScreenX(carMainX - hitHalfW, carMainY - hitHalfH);
              int frameY = toScreenY(carMainX - hitHalfW, carMainY - hitHalfH);
              drawTargetFrame(graphics, frameX, frameY, hitHalfW << 1, hitHalfH << 1);
          }
          Animation.drawItem(graphics, "10", trainFile, false, train2ScreenX, train2ScreenY,
                  Engine.instance.time, 0L, true, false);
          Animation.findItem(trainFile, "10");
          // Only train2 slots of kind 1 are drawn; state 1 or 2 switch the animation from "21" to
          // "22" or "23", and adding slot * 200 to the time staggers the slots.
          for (int slot = 0; slot != kinds2.length; slot++ )
          {
              int slotX = pairsA[slot << 1];
              int slotY = pairsA[(slot << 1) + 1];
              int slotKind = kinds2[slot];
              String slotAnim = "21";
              if (states2[slot] == 1)
                  slotAnim = "22";
              if (states2[slot] == 2)
                  slotAnim = "23";
              if (slotKind == 1)
              {
                  Animation.drawItem(graphics, slotAnim, trainFile, false,
                          toScreenX(slotX + train2X, train2Y + slotY), toScreenY(slotX + train2X, train2Y + slotY),
                          Engine.instance.time + slot * 200, 0L, true, false);
              }
          }

          // Train2 items use the same kind-to-animation rules, bar and target frame as the train3
          // cars, but read offs4, offs5, kinds3 and lengths3 and are offset from train2.
          for (int item = 0; item != itemTags.length; item++ )
          {
              int partX = offs4[item << 1];
              int partY = offs4[(item << 1) + 1];
              int baseX = offs5[item << 1];
              int baseY = offs5[(item << 1) + 1];
              int itemKind = kinds3[item];
              int itemStart = lengths3[item];
              anim = "14";
              if (itemKind == 2)
                  anim = "20";
              if (itemKind == 3)
                  anim = "40";
              String partAnim = "14";
              if (itemKind == 0)
                  partAnim = "15";
              if (itemKind == 1)
                  partAnim = "19";
              if (itemKind == 2)
                  partAnim = "18";
              if (itemKind == 3)
                  partAnim = "15";
              if (itemKind == 4)
                  partAnim = "17";
              if (itemKind == 5)
                  partAnim = "16";
              this.xs3[item] = baseX + train2X;
              this.ys3[item] = baseY + train2Y;
              int elapsed = Engine.instance.time - itemStart;
              int partScreenX = toScreenX(partX + train2X, train2Y + partY);
              int partScreenY = toScreenY(partX + train2X, train2Y + partY);
              boolean loop = false;
              if (itemKind == 2)
                  loop = true;
              Animation.drawItem(graphics, anim, trainFile, false,
                      toScreenX(baseX + train2X, train2Y + baseY), toScreenY(baseX + train2X, train2Y + baseY), elapsed, 0L, loop, false);
              Animation.drawItem(graphics, partAnim, trainFile, false, partScreenX, partScreenY,
                      elapsed, 0L, loop, false);
              if (itemKind == 5)
              {
                  drawTargetFrame(graphics, partScreenX, partScreenY, markerWidth, markerHeight);
              }
              if (itemKind == 0)
              {
                  int barLength = barWidth * elapsed / scaleBase;
                  TextRenderer.restoreClip(new Rect(partScreenX, 0, barLength, 640));
                  Animation.drawItem(graphics, "13", trainFile, false, partScreenX, partScreenY,
                          0L, 0L, false, false);
                  TextRenderer.resetClip();
              }
          }

          Animation.drawItem(graphics, "12", trainFile, false, train1ScreenX, train1ScreenY,
                  Engine.instance.time, 0L, true, false);
          Animation.findItem(trainFile, "12");
          // Train1 slots: kind 0 maps states 0..2 to "24".."26", kind 1 maps them to "27".."29";
          // any other combination keeps "24".
          for (int slot = 0; slot != states.length; slot++ )
          {
              int slotX = offsets[slot << 1];
              int slotY = offsets[(slot << 1) + 1];
              int slotKind = kinds[slot];
              int slotState = states[slot];
              anim = "24";
              if (slotKind == 0)
              {
                  if (slotState == 0)
                      anim = "24";
                  if (slotState == 1)
                      anim = "25";
                  if (slotState == 2)
                      anim = "26";
              }
              if (slotKind == 1)
              {
                  if (slotState == 0)
                      anim = "27";
                  if (slotState == 1)
                      anim = "28";
                  if (slotState == 2)
                      anim = "29";
              }
              Animation.drawItem(graphics, anim, trainFile, false,
                      toScreenX(slotX + train1X, train1Y + slotY), toScreenY(slotX + train1X, train1Y + slotY), Engine.instance.time + slot
                              * 200, 0L, true, false);
          }
          drawShots(graphics);
          drawParticles(graphics, overlayOffsets);
          String heroFile = "hero_radiator.anm3";
          // The hero appears only in phases 0, 2, 4 and 5.
          if (phase == 0 || phase == 2 || phase == 4 || phase == 5)
          {
              Animation.drawItem(graphics, "14", heroFile, false, toScreenX(heroX, heroY), toScreenY(heroX, heroY),
                      Engine.instance.time, 0L, true, false);
              if (modeId == 62)
              {
                  int leftX = iconX - iconSpread;
                  int rightX = iconX + iconSpread;
                  int beamY = 640 - bottomOffset - iconHeight;
                  int heroScreenX = toScreenX(heroX, heroY);
                  int heroScreenY = toScreenY(heroX, heroY);
                  // The beams show only when time % 100 is 71..99, so they flash for 29 ms of
                  // every 100; time 1275 gives 75 and draws them.
                  if (Engine.instance.time % 100 > 70)
                  {
                      drawBeam(graphics, leftX, beamY, heroScreenX, heroScreenY);
                      drawBeam(graphics, rightX, beamY, heroScreenX, heroScreenY);
                  }
              }
          }
          if (modeId == 61)
              Animation.drawItem(graphics, "10", heroFile, false, iconX,
                      640 - bottomOffset, Engine.instance.time, 0L, true, false);
          if (modeId == 62)
              Animation.drawItem(graphics, "11", heroFile, false, iconX,
                      640 - bottomOffset, Engine.instance.time, 0L, true, false);
          if (modeId == 63)
          {
              Animation.drawItem(graphics, "10", heroFile, false, iconX,
                      640 - bottomOffset, Engine.instance.time, 0L, true, false);
              // Blink for 600 ms after a shot.
              boolean visible = true;
              // During the 600 ms after a shot the icon is hidden whenever time % 100 is above 50,
              // so it blinks about every 50 ms. "13" is drawn with a fixed time of 40000 and no
              // loop.
              if (Engine.instance.time - lastShotTime < 600L && Engine.instance.time % 100 > 50)
                  visible = false;
              if (visible)
                  Animation.drawItem(graphics, "13", heroFile, false,
                          iconX, 640 - bottomOffset, 40000L, 0L, false, false);
          }
          // In phase 7 shots are drawn a second time, after the hero, so they appear over it.
          if (phase == 7)
              drawShots(graphics);
          drawHud(graphics);
          this.trainOffsetX = oldTrainX;
          this.trainOffsetY = oldTrainY;
      }

      // Title screen: fill, optional horizon, background image, then the title animation centred
      // at 180,320, then the controls.
      if (this.kind == 5 || this.kind == 28)
      {
          graphics.setClip(0, 0, 360, 640);
          graphics.setColor(929355);
          graphics.fillRect(0, 0, 360, 640);
          if (subMode == 3)
              drawHorizon(graphics, true, MapLayer.groundLevel() - MapLayer.cameraY());
          TextRenderer.resetClip();
          graphics.setClip(0, 0, 360, 640);
          if (backgroundImage != null)
              graphics.drawImage(backgroundImage, 0, 0, 0);
          Animation.drawItem(graphics, titleText, subtitleText,
                  false, 180, 320, titleY, 0L, false, true);
          drawControls(graphics);
          drawn = true;
      }

      if (kind == 17) {
          // The panel is six large lines high and centred: a 20 px line height gives 120 px at y =
          // 260.
          int lineHeight = Engine.largeFont.getGlyphIndex();
          int totalHeight = lineHeight * 6;
          Rect drawRect = new Rect(0, (640 - totalHeight) / 2, 360, totalHeight);
          Menu.instance.drawPanel(graphics, drawRect.y, drawRect.height);
          int[] sizes = new int[2];
          sizes[0] = 3;
          sizes[1] = 22;
          Menu.instance.drawTextBlock(graphics, drawRect, sizes, sizes.length);
      }

      if (kind == 6) {
          Menu.instance.drawMessage(graphics, messageText, messageValue);
          drawControls(graphics);
      }
      // Tile-map level scene; the bottom-to-top order is background, lower layers, items, objects,
      // actors, player, effects, pickups, particles, shots, top layer, horizon, target and HUD.
      if (kind == 0 || kind == 4 || kind == 2 || kind == 1 || kind == 3 || kind == 7 || kind == 8 || kind == 10 ||
              kind == 15 || kind == 24 || kind == 25)
      {
          if (backgroundImage != null)
              graphics.drawImage(backgroundImage, 0, 0, 0);
          // subMode 6 and 9 paint the fill over any background image just drawn.
          if (subMode == 9 || subMode == 6)
          {
              graphics.setClip(0, 0, 360, 640);
              graphics.setColor(929355);
              graphics.fillRect(0, 0, 360, 640);
          }
          if (subMode == 3)
              drawHorizon(graphics, true, MapLayer.groundLevel() - MapLayer.cameraY());
          // Draw every layer but the last one, which goes on top of the objects.
          MapLayer.layerVisible[MapLayer.layerVisible.length - 1] = false;
          // With the last layer hidden this draws all the others; the last one is drawn at the end
          // so it covers the sprites.
          MapLayer.draw(graphics, 0, 0, Engine.instance.time);
          // The bomb gauge needs subMode 1 and a bomb entity, and then also expects
          // bomb_indicator, obj1 and obj2.
          if (subMode == 1 && entities.containsKey("bomb"))
          {
              int[] indicator = ((int[])entities.get("bomb_indicator"));
              int indicatorX = indicator[1];
              int indicatorY = indicator[2];
              int gaugeWidth = gauge * 72 / 100000;
              graphics.setClip(0, 0, 360, 640);
              graphics.setColor(0, 250, 0);
              // Entity positions are world coordinates; subtracting the camera gives screen
              // coordinates.
              indicatorX -= MapLayer.cameraX();
              indicatorY -= MapLayer.cameraY();
              // A 72 x 18 outline centred on indicatorX with the gauge filled from its left edge.
              graphics.drawRect(indicatorX - 36, indicatorY, 72, 18);
              graphics.fillRect(indicatorX - 36, indicatorY, gaugeWidth, 18);
              if (bombMode == 4 || bombMode == 2)
              {
                  int elapsed = Engine.instance.time - bombStartTime;
                  int[] first = (int[])entities.get("obj1");
                  int firstX = first[1];
                  int firstY = first[2];
                  firstX -= MapLayer.cameraX();
                  firstY -= MapLayer.cameraY();
                  int[] second = (int[])entities.get("obj2");
                  int secondX = second[1];
                  int secondY = second[2];
                  secondX -= MapLayer.cameraX();
                  secondY -= MapLayer.cameraY();
                  if (bombMode == 4)
                  {
                      Animation.drawItem(graphics, "19",
                          "set_boss_1.anm3", false, firstX, firstY, elapsed, 0L, false, false);
                      Animation.drawItem(graphics, "19",
                          "set_boss_1.anm3", false, secondX, secondY, elapsed, 0L, false, false);
                  }
                  if (bombMode == 2)
                  {
                      // bombMode 2 plays "20" once for the first 2500 ms and then loops "10"; both
                      // use the time since bombStartTime.
                      if (elapsed < 2500)
                      {
                          Animation.drawItem(graphics, "20",
                              "set_boss_1.anm3", false, firstX, firstY, elapsed, 0L, false, false);
                          Animation.drawItem(graphics, "20",
                              "set_boss_1.anm3", false, secondX, secondY, elapsed, 0L, false, false);
                      } else
                      {
                          Animation.drawItem(graphics, "10",
                              "set_boss_1.anm3", false, firstX, firstY, elapsed, 0L, true, false);
                          Animation.drawItem(graphics, "10",
                              "set_boss_1.anm3", false, secondX, secondY, elapsed, 0L, true, false);
                      }

                  }
              }
              if (entities.containsKey("bomb"))
              {
                  // The test uses the bomb's world coordinates before the camera is subtracted, so
                  // bombArea is in world space. The marker shows only while the bomb is inside it.
                  Rect bombArea = new Rect(bombBaseX - bombSize, bombBaseY + bombOffsetY, bombSize << 1, - bombOffsetY);
                  int[] bomb = (int[])entities.get("bomb");
                  int bombX = bomb[1];
                  int bombY = bomb[2];
                  if (bombArea.contains(bombX, bombY))
                  {
                      bombX -= MapLayer.cameraX();
                      bombY -= MapLayer.cameraY();
                      Animation.drawItem(graphics, "10", "interface.anm3", false, bombX,
                              bombY - infoOffset, Engine.instance.time, Engine.instance.time, true, false);
                  }
              }
          }
          // Items: 16 ints per record.
          for (int index = 0; index != itemRecords.length / 16; index++)
          {
              int base = index * 16;
              int type = itemRecords[base];
              if (type == 0)
                  continue;
              int itemVariant = itemRecords[base + 1];
              int screenX = itemRecords[base + 3] - MapLayer.cameraX();
              int screenY = itemRecords[base + 4] - MapLayer.cameraY();
              // Items are culled only on screen x (-60..746); y is not tested.
              if (screenX < -60 || screenX > 746)
                  continue;
              String anim;
              // Type 1 gives "28", types 2 and 3 give "26" or "27", type 6 gives "59" or "63"
              // (variant 3 chooses the first of each pair), types 4 and 5 give "48"; any other
              // type is skipped.
              if (type == 1)
                  anim = "28";
              else
              if (type == 2 || type == 3)
              {
                  if (itemVariant == 3)
                      anim = "26";
                  else
                      anim = "27";
              } else
              if (type == 6)
              {
                  if (itemVariant == 3)
                      anim = "59";
                  else
                      anim = "63";
              } else
              if (type == 4 || type == 5)
                  anim = "48";
              else
                  anim = "no";
              if (!anim.equals("no"))
              {
                  String file = "objects.anm3";
                  Animation.drawItem(graphics, anim, file, false, screenX, screenY, Engine.instance.time, itemRecords[base + 2], true, false);
              }
          }

          // Objects: 7 ints per record.
          for (int index = 0; index != objectRecords.length / 7; index++)
          {
              int base = index * 7;
              int type = objectRecords[base];
              if (type == 0)
                  continue;
              int state = objectRecords[base + 1];
              int screenX = objectRecords[base + 3] - MapLayer.cameraX();
              int screenY = objectRecords[base + 4] - MapLayer.cameraY();
              if (screenX < -60 || screenX > 746)
                  continue;
              String anim = "no";
              // Only type-1 objects are drawn. Its state 1 shows "12" when its box overlaps the
              // bomb area or, in kind 15, the 72 x 72 target square, and "13" otherwise; state 2
              // shows "14" and state 3 shows "13".
              if (type == 1)
              {
                 if (state == 1)
                 {
                     Rect bombArea = new Rect(bombBaseX - bombSize, bombBaseY + bombOffsetY, bombSize << 1, - bombOffsetY);
                     // An object at 300,200 gets the box x 290..310, y 155..200.
                     Rect objectArea = new Rect(objectRecords[base + 3] - hitBoxHalfW, objectRecords[base + 4]
                                     - hitHeight, hitBoxHalfW << 1, hitHeight);
                     if (objectArea.intersects(bombArea))
                        anim = "12";
                     else
                     if (kind == 15)
                     {
                        Rect targetArea = new Rect(targetX - 36, targetY - 36, 72, 72);
                        if (targetArea.intersects(objectArea))
                           anim = "12";
                        else
                           anim = "13";
                     } else
                     anim = "13";
                 }  else
                 if (state == 2)
                     anim = "14";
                 else
                 if (state == 3)
                    anim = "13";
              }
              if (!anim.equals("no"))
              {
                  String file = "objects.anm3";
                  Animation.drawItem(graphics, anim, file, false, screenX, screenY, Engine.instance.time, objectRecords[base + 2], true, false);
                  // Type-1 objects in state 1 also get the interface marker infoOffset pixels
                  // above them.
                  if (type == 1 && state == 1)
                      Animation.drawItem(graphics, "10", "interface.anm3", false, screenX, screenY - infoOffset, Engine.instance.time, objectRecords[base + 2], true, false);
              }
          }
          // Actors are drawn in two passes: with true before the player, and with false after the
          // shots near the end.
          drawActors(graphics, true);

          drawPlayer(graphics);
          // Effects: 5 ints per record; finished one-shot effects are cleared.
          for (int index = 0; index != effectRecords.length / 5; index++)
          {
              int base = index * 5;
              // The age is taken from the record's start time before the type is checked; it is
              // used only by the clean-up test below.
              int age = Engine.instance.time - effectRecords[base + 2];
              int type = effectRecords[base];
              if (type == 0)
                  continue;
              int state = effectRecords[base + 1];
              int screenX = effectRecords[base + 3] - MapLayer.cameraX();
              int screenY = effectRecords[base + 4] - MapLayer.cameraY();
              if (screenX < -60 || screenX > 746)
                  continue;
              String anim = "no";
              boolean loop = true;
              String file = "objects.anm3";
              // State 1 loops; state 2 plays once and is then cleared. Types 3 and 4 use
              // interface.anm3, and type 4 has no state-2 animation, so this loop never clears it.
              if (type == 1)
              {
                  if (state == 1)
                      anim = "16";
                  if (state == 2)
                  {
                      loop = false;
                      anim = "17";
                  }
              }
              if (type == 2)
              {
                  if (state == 1)
                      anim = "32";
                  if (state == 2)
                  {
                      loop = false;
                      anim = "33";
                  }
              }
              if (type == 3)
              {
                  if (state == 1)
                      anim = "24";
                  file = "interface.anm3";
                  if (state == 2)
                  {
                      loop = false;
                      anim = "24";
                  }
              }
              if (type == 4)
              {
                  if (state == 1)
                      anim = "10";
                  file = "interface.anm3";
              }
              if (!anim.equals("no"))
              {
                  Animation.drawItem(graphics, anim, file, false, screenX, screenY, Engine.instance.time, effectRecords[base + 2], loop, false);
                  // A state-2 effect that started at 1000 with a 500 ms animation is cleared on
                  // the first frame with time above 1500; it is still drawn on that frame.
                  int duration = Animation.findItem(file, anim).getLength();
                  if (age > duration && state == 2)
                      effectRecords[base] = 0;
              }
          }
          drawPickups(graphics);
          drawParticles(graphics, overlayOffsets);
          drawParticles(graphics, overlayOffsetsB);
          drawShots(graphics);
          drawActors(graphics, false);
          // Now draw only the last layer.
          MapLayer.layerVisible[MapLayer.layerVisible.length - 1] = true;
          // Hide every layer but the last, draw only that one, then show them all again.
          // layerVisible is shared state, so after this block every layer, the last one included,
          // is visible.
          for (int layer = 0; layer != MapLayer.layerVisible.length - 1; layer++)
              MapLayer.layerVisible[layer] = false;
          MapLayer.draw(graphics, 0, 0, Engine.instance.time);
          for (int layer = 0; layer != MapLayer.layerVisible.length - 1; layer++)
              MapLayer.layerVisible[layer] = true;
          // The horizon is drawn again with false after the top layer so that part covers the
          // tiles.
          if (subMode == 3)
              drawHorizon(graphics, false, MapLayer.groundLevel() - MapLayer.cameraY());
          if (kind == 15)
          {
              int targetScreenX = targetX - MapLayer.cameraX();
              int targetScreenY = targetY - MapLayer.cameraY();
              String file = "objects.anm3";
              // The target loops "56" unless targetMode is 6, in which case "57" plays once,
              // counted from targetOffset.
              if (targetMode != 6)
                  Animation.drawItem(graphics,
                          "56", file, false, targetScreenX, targetScreenY, Engine.instance.time, 0L, true, false);
              else
                  Animation.drawItem(graphics,
                          "57", file, false, targetScreenX, targetScreenY, Engine.instance.time - targetOffset, 0L, false, false);
          }
          // The HUD goes last so nothing in the level covers it.
          drawHud(graphics);
      }

      if (kind == 14) {
          String text = Obj_s.findString(textIndex);
          byte style = Obj_s.findByte(textIndex);
          Menu.instance.drawMessage(graphics, text, style);
      }

      // Level-end overlay: banner after 2000 ms, closing curtain after 3000 ms, loading text after
      // 3200 ms, and at 4500 ms the level is left and kind 9 is set. These kinds drew their scene
      // above, so the overlay lies on top.
      if (this.kind == 12 || this.kind == 19 || this.kind == 21 || this.kind == 24 || this.kind == 25)
      {
          int elapsed = Engine.instance.time - this.startTime;
          if (elapsed > 2000)
              Menu.instance.drawBanner(graphics, elapsed - 2000, Obj_s.getString(45));
          if (elapsed > 3000)
          {
              // The curtain height eases from 0 to 320; the top and bottom fills each use it, so
              // at 320 they meet in the middle and cover the screen.
              int curtain = Helper.steppedValue(elapsed - 3000, 0L, 0, 320, 200);
              graphics.setClip(0, 0, 360, 640);
              graphics.setColor(929355);
              TextRenderer.resetClip();
              graphics.fillRect(0, 0, 360, curtain);
              graphics.fillRect(0, 640 - curtain, 360, curtain);
          }
          if (elapsed > 3200)
          {
              // The text is centred horizontally: a 100 px string starts at (360 - 100) / 2 = 130.
              int textWidth = Engine.smallFont.stringWidth(new StringBuilder(String.valueOf(Obj_s.getString(19)))
                      .append("...").toString());
              TextRenderer.drawString(graphics, (360 - textWidth) / 2, 320, new StringBuilder(String.valueOf(Obj_s
                      .getString(19))).append("...").toString(), Engine.smallFont);
              if (elapsed > 4500)
              {
                  leaveLevel();
                  setKind(9);
              }
          }
      }
      // A shorter version: the curtain starts at 500 ms, and at 1500 ms the text is drawn and the
      // level is left in the same frame.
      if (this.kind == 23)
      {
          int elapsed = Engine.instance.time - this.startTime;
          if (elapsed > 500)
          {
              int curtain = Helper.steppedValue(elapsed - 500, 500L, 0, 320, 200);
              graphics.setClip(0, 0, 360, 640);
              graphics.setColor(929355);
              graphics.fillRect(0, 0, 360, curtain);
              graphics.fillRect(0, 640 - curtain, 360, curtain);
          }
          if (elapsed > 1500)
          {
              int textWidth = Engine.smallFont.stringWidth(new StringBuilder(String.valueOf(Obj_s.getString(19)))
                      .append("...").toString());
              TextRenderer.drawString(graphics, (360 - textWidth) / 2, 320, new StringBuilder(String.valueOf(Obj_s
                      .getString(19))).append("...").toString(), Engine.smallFont);
              leaveLevel();
              setKind(9);
          }
      }
      // Banner from 1000 to 2500 ms and summary after 3000 ms, so between 2500 and 3000 ms neither
      // is drawn.
      if (this.kind == 8 || this.kind == 28)
      {
          int elapsed = Engine.instance.time - this.startTime;
          if(elapsed < 2500 )
          {
           if(elapsed > 1000 )
            Menu.instance.drawBanner(graphics, elapsed - 1000, Obj_s.getString(45));
          }
          if(elapsed > 3000)
           Menu.instance.drawSummary(graphics);
      }
      if (this.kind == 27)
          Menu.instance.drawBanner(graphics, 2000, Obj_s.getString(46));
      // The curtain closes from the start, and after 1500 ms the loading text is drawn and kind 9
      // is set without leaveLevel.
      if (this.kind == 16)
      {
          int elapsed = Engine.instance.time - this.startTime;
          int curtain = Helper.steppedValue(elapsed, 1000L, 0, 320, 200);
          graphics.setClip(0, 0, 360, 640);
          graphics.setColor(929355);
          graphics.fillRect(0, 0, 360, curtain);
          graphics.fillRect(0, 640 - curtain, 360, curtain);
          if (elapsed > 1500)
          {
              // The curtain variable is reused here to hold the text width.
              curtain = Engine.smallFont.stringWidth(new StringBuilder(String.valueOf(Obj_s.getString(19)))
                      .append("...").toString());
              TextRenderer.drawString(graphics, (360 - curtain) / 2, 320, new StringBuilder(String.valueOf(Obj_s
                      .getString(19))).append("...").toString(), Engine.smallFont);
              setKind(9);
          }
      }

      // Two-option prompt: after 1000 ms a curtain closes, and after 1150 ms the wrapped text, an
      // optional hero animation and the two options with cursor and touch zones are drawn.
      if (this.kind == 4 || this.kind == 13 || this.kind == 22 || kind == 26)
      {
          int elapsed = Engine.instance.time - this.startTime;
          if (elapsed > 1000)
          {
              int curtain = Helper.steppedValue(elapsed, 1000L, 0, 320, 200);
              graphics.setClip(0, 0, 360, 640);
              graphics.setColor(929355);
              graphics.fillRect(0, 0, 360, curtain);
              graphics.fillRect(0, 640 - curtain, 360, curtain);
              if (elapsed > 1150)
              {
                  String[] strings = Engine.largeFont.wrapText(Obj_s.getString(39), 270);
                  // The block height is the text lines plus five small lines when the hero is
                  // shown, or three otherwise, and it is then centred: 2 lines of 20 plus 5 * 14
                  // gives 110, so y = 265.
                  int y = strings.length * Engine.largeFont.getGlyphIndex() + Engine.smallFont.getGlyphIndex() * 5;
                  if (subMode != 0 && subMode != 1 && subMode != 6)
                  {
                      y = strings.length * Engine.largeFont.getGlyphIndex() + Engine.smallFont.getGlyphIndex() * 3;
                  }
                  y = (640 - y) / 2;
                  for (int line = 0; line != strings.length; line++)
                  {
                      // Drawing at y minus half a large line centres each line on y.
                      Menu.drawCenteredText(graphics, y - Engine.largeFont.getGlyphIndex() / 2, strings[line], Engine.largeFont);
                      y += Engine.largeFont.getGlyphIndex();
                  }
                  if (subMode == 0 || subMode == 1 || subMode == 6)
                  {
                      y += Engine.smallFont.getGlyphIndex() * 5 / 2;
                      Animation.drawItem(graphics, "22", "hero.anm3", false, 180, y,
                          Engine.instance.time, 0L, true, false);
                  }
                  y += Engine.smallFont.getGlyphIndex() << 1;
                  if (pickMode == 0)
                      Menu.instance.drawCursor(graphics, y, 180);
                  Menu.drawCenteredText(graphics, y - Engine.largeFont.getGlyphIndex() / 2, Obj_s.getString(12), Engine.largeFont);
                  // The option's touch zone spans the full width and one large line around its y;
                  // the returned id is stored on Menu for input handling.
                  Menu.instance.firstOptionZone = TouchGrid.addCell(0, y - Engine.largeFont.getGlyphIndex() / 2, 360, Engine.largeFont.getGlyphIndex());
                  y += Engine.smallFont.getGlyphIndex() + 20;
                  if (pickMode == 1)
                      Menu.instance.drawCursor(graphics, y, 180);
                  Menu.drawCenteredText(graphics, y - Engine.largeFont.getGlyphIndex() / 2, Obj_s.getString(13), Engine.largeFont);
                  Menu.instance.secondOptionZone = TouchGrid.addCell(0, y - Engine.largeFont.getGlyphIndex() / 2, 360, Engine.largeFont.getGlyphIndex());
                  Menu.instance.drawSoftKeys(graphics);
                  return;
              }
          }
      }
  }
}
