/*
 * Draws and updates a level's objects and its collectable slots, and keeps a checkpoint of the
 * level state. Objects live in a flat int array of 25-int records whose fields hold type,
 * animation state, start time, world position, facing and extra data; slots use 5-int records of
 * kind, state, time, x and y. drawObjects turns each record into one or more Animation calls in
 * screen space and draws the boss parts, chains and health bar. updateObjects tests every live
 * slot against a box around the player to award kills, score, bonus and pickups. It also copies
 * objects and flags into the saved arrays when a checkpoint slot is touched.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class GameLevel
{
    /**
     * Static, so the pickup total is shared by every GameLevel instance rather than reset per
     * level.
     */
    private static int pickupCount = 0;
    private int[] flags;
    private int[] savedFlags;
    private int[] objects;
    private int[] savedObjects;
    private int[] slots;
    /**
     * Per-part health reference for the boss bar; four parts at this value fill the bar, since its
     * width divides by maxHp << 2.
     */
    private int maxHp = 4500;
    private int lastEventTime = -5000;
    private int savedTime = -5000;
    public int difficulty = 0;
    /**
     * Half the width of the player's hit box; with hitOffsetY the box is 14 wide and 68 tall,
     * ending at playerY.
     */
    private int hitRadius = 7;
    private int hitOffsetY = -34;
    private int playerX = 100;
    private int playerY = 194;
    private int savedX = 100;
    private int savedY = 194;
    private int score = 20;
    private boolean hasSave = false;
    public int killed = 0;
    public int bonus = 0;
    public int stage = -1;
    /**
     * The five part arrays are parallel, indexed 0 to 3, one entry per boss part drawn by the
     * type-1020 branch.
     */
    private int[] partTypes = new int[4];
    private int[] partOffsets = new int[4];
    private int[] partHp = new int[4];
    private int[] partX = new int[4];
    private int[] partY = new int[4];
    private Hashtable valueTable = null;

    private void drawObjects(Graphics graphics) {
        boolean overlayDrawn = false;
		// Only pass 1 draws; the condition on pass leaves pass 0 with nothing to do.
		for (int pass = 0; pass != 2; pass++) {
			// each object record takes 25 ints
			for (int index = 0;index != this.objects.length / 25;index++) {
				// Field 0 is the object type (0 means an empty record), field 1 its animation
				// state, field 2 its animation start time, and fields 5 and 6 its world position.
				int base = index * 25;
				if (this.objects[base] != 0 && pass == 1) {
					int worldX = this.objects[base + 5];
					int worldY = this.objects[base + 6];
					int x = computeX(worldX, worldY);
					int y = computeY(worldX, worldY);
					// Objects are culled to a margin around the screen, but types 1010, 1019 and
					// 1020 always draw because they place extra pieces away from their own
					// position.
					if ((x >= -180 && x <= 540 && y >= -320 && y <= 680) || this.objects[base] == 1010 || this.objects[base] == 1019 || this.objects[base] == 1020) {
						String animName = getAnimSet(this.objects[base], this.objects[base + 1]);
						boolean loop = false;
						// loop decides whether the main animation repeats; each pair of type and
						// state listed here loops, and every other pair plays once.
						if ((this.objects[base] == 1000 || this.objects[base] == 1011 || this.objects[base] == 1017) && (this.objects[base + 1] == 1 || this.objects[base + 1] == 2 || this.objects[base + 1] == 17 || this.objects[base + 1] == 31 || this.objects[base + 1] == 29 || this.objects[base + 1] == 30 || this.objects[base + 1] == 35 || this.objects[base + 1] == 38))
							loop = true;
						else if (this.objects[base] == 1005
								&& (this.objects[base + 1] == 1 || this.objects[base + 1] == 2 || this.objects[base + 1] == 17 || this.objects[base + 1] == 38))
							loop = true;
						else if (this.objects[base] == 2022 && (this.objects[base + 1] == 45 || this.objects[base + 1] == 46))
							loop = true;
						else if (this.objects[base] == 1001 && (this.objects[base + 1] == 8 || this.objects[base + 1] == 9))
							loop = true;
						else if (this.objects[base] == 1002 && (this.objects[base + 1] == 12 || this.objects[base + 1] == 13))
							loop = true;
						else if (this.objects[base] == 1003)
							loop = true;
						else if (this.objects[base] == 1009)
							loop = true;
						else if (this.objects[base] == 1004 && this.objects[base + 1] == 14)
							loop = true;
						else if (this.objects[base] == 1006 && this.objects[base + 1] == 19)
							loop = true;
						else if (this.objects[base] == 1007 || this.objects[base] == 1020)
							loop = true;
						else if (this.objects[base] == 1012 && (this.objects[base + 1] == 8 || this.objects[base + 1] == 9))
							loop = true;
						else if (this.objects[base] == 1015 && (this.objects[base + 1] == 8 || this.objects[base + 1] == 9 || this.objects[base + 1] == 32 || this.objects[base + 1] == 33 || this.objects[base + 1] == 34))
							loop = true;
						else if (this.objects[base] == 1010 || this.objects[base] == 1019)
							loop = true;
						else if (this.objects[base] == 1008)
							loop = true;
						String file = getMainAnim(this.objects[base]);
						boolean flip = false;
						// Field 15 is the facing; 0 mirrors the sprite, except that types 1002 and
						// 1006 are never mirrored on this main layer.
						if (this.objects[base + 15] == 0)
							flip = true;
						if (this.objects[base] == 1002)
							flip = false;
						if (this.objects[base] == 1006)
							flip = false;
						// On stages 20 to 22 the overlay is drawn once, just before the first
						// object whose world X is past the player, so objects further right appear
						// on top of it.
						if ((this.stage == 20 || this.stage == 21) || this.stage == 22) {
							if (!overlayDrawn) {
								if (this.objects[base + 5] > this.playerX) {
									overlayDrawn = true;
									drawOverlay(graphics);
								}
							}
						}
						if (!animName.equals("no"))
							Animation.drawItem(
								graphics, animName, file, flip, x,
								y, Game.instance.time,
								this.objects[base + 2], loop, false);
						// Second layer: an overlay animation chosen by type and state, with its
						// own looping rule and file; "no" skips it.
						animName = getOverlayName(this.objects[base],
								this.objects[base + 1]);
						loop = false;
						if ((this.objects[base] == 1000 || this.objects[base] == 1011 || this.objects[base] == 1017)
								&& this.objects[base + 1] == 5)
							loop = true;
						else if (this.objects[base] == 1003)
							loop = true;
						else if (this.objects[base] == 1005
								&& this.objects[base + 1] == 5)
							loop = true;
						file = getSubAnim(this.objects[base]);
						flip = false;
						// Unlike the main layer, mirroring here applies to every type, including
						// 1002 and 1006.
						if (this.objects[base + 15] == 0)
							flip = true;
						// Type 1003 draws its second layer at the point computeBounds gives for
						// field 16, not at the object's own position.
						if (this.objects[base] == 1003) {
							int[] point = new int[2];
							int[] extra = new int[1];
							computeBounds(this.objects[base + 16], 0, point,
									extra);
							x = point[0] - MapLayer.cameraX();
							y = point[1] - MapLayer.cameraY();
						}
						if (!animName.equals("no"))
							Animation.drawItem(
								graphics, animName, file, flip, x,
								y, Game.instance.time,
								this.objects[base + 2], loop, false);
						// Type 1010 draws animation "34" twice, at the points computeBounds
						// returns for field 16 with 50000000 and with 0.
						if (this.objects[base] == 1010) {
							int[] point = new int[2];
							int[] extra = new int[1];
							computeBounds(this.objects[base + 16], 50000000,
									point, extra);
							x = point[0] - MapLayer.cameraX();
							y = point[1] - MapLayer.cameraY();
							Animation.drawItem(
								graphics, "34", "objects.anm3", false, x,
								y, Game.instance.time,
								this.objects[base + 2], true, false);
							computeBounds(this.objects[base + 16], 0, point,
									extra);
							x = point[0] - MapLayer.cameraX();
							y = point[1] - MapLayer.cameraY();
							Animation.drawItem(
								graphics, "34", "objects.anm3", false, x,
								y, Game.instance.time,
								this.objects[base + 2], true, false);
						}
						if (this.objects[base] == 1019) {
							int[] point = new int[2];
							int[] extra = new int[1];
							computeBounds(this.objects[base + 16], 0, point,
									extra);
							x = point[0] - MapLayer.cameraX();
							y = point[1] - MapLayer.cameraY();
							Animation.drawItem(
								graphics, "34", "objects.anm3", false, x,
								y, Game.instance.time,
								this.objects[base + 2], true, false);
						}
						// In state 23, type 1007 draws "22" at the FAERL and FAERR points of
						// boss_1 animation "14", with the right copy mirrored.
						if (this.objects[base] == 1007
								&& this.objects[base + 1] == 23) {
							Animation anim = Animation
									.findItem("boss_1.anm3", "14");
							int leftX = Animation.getOffsetX(anim, "FAERL");
							int leftY = Animation.getOffsetY(anim, "FAERL");
							int rightX = Animation.getOffsetX(anim, "FAERR");
							int rightY = Animation.getOffsetY(anim, "FAERR");
							Animation.drawItem(
								graphics, "22", "set_boss_1.anm3", false,
								x + leftX, y + leftY,
								Game.instance.time, 0L, true, false);
							Animation.drawItem(
								graphics, "22", "set_boss_1.anm3", true,
								x + rightX, y + rightY,
								Game.instance.time, 0L, true, false);
						}
						if (this.objects[base] == 1020) {
							Graphics savedGraphics = graphics;
							int bossX = x;
							x = bossX;
							graphics = savedGraphics;
							int partOffsetX = 0;
							int partOffsetY = 0;
							// Each of the four boss parts picks its animation from partTypes: 0
							// and 1 use "14", 3 and 4 use "12" on the outer parts and "13" on the
							// inner ones, and 5 uses "24", "25" or "26" by position.
							for (int part = 0;
								 part != this.partTypes.length; part++) {
								int partType = this.partTypes[part];
								String partAnim = "12";
								if (partType == 4 || partType == 3) {
									if (part == 0 || part == 3)
										partAnim = "12";
									else
										partAnim = "13";
								}
								if (partType == 0)
									partAnim = "14";
								if (partType == 1)
									partAnim = "14";
								if (partType == 5) {
									if (part == 0)
										partAnim = "24";
									if (part == 1 || part == 2)
										partAnim = "25";
									if (part == 3)
										partAnim = "26";
								}
								// Part anchors D1 to D4 come from boss_4 animation "10" and are
								// added to the boss's screen position.
								Animation anim = Animation.findItem(
									"boss_4.anm3", "10");
								if (part == 0) {
									partOffsetX = Animation.getOffsetX(anim, "D1");
									partOffsetY = Animation.getOffsetY(anim, "D1");
								}
								if (part == 1) {
									partOffsetX = Animation.getOffsetX(anim, "D2");
									partOffsetY = Animation.getOffsetY(anim, "D2");
								}
								if (part == 2) {
									partOffsetX = Animation.getOffsetX(anim, "D3");
									partOffsetY = Animation.getOffsetY(anim, "D3");
								}
								if (part == 3) {
									partOffsetX = Animation.getOffsetX(anim, "D4");
									partOffsetY = Animation.getOffsetY(anim, "D4");
								}
								// Subtracting partOffsets[part] from the clock starts each part's
								// animation from its own time instead of the shared one.
								int delta = (Game.instance.time
										- this.partOffsets[part]);
								Animation.drawItem(
									graphics, partAnim, "boss_4.anm3", false,
									x + partOffsetX, y + partOffsetY, delta,
									0L, true, false);
								// Part types 1 and 3 hang a chain from the part down to the floor,
								// ending in piece "18".
								if (partType == 1 || partType == 3) {
									int chainX = x + partOffsetX;
									int chainY = y + partOffsetY;
									// The floor height is the third entry of the "Y3" array in
									// valueTable, a world Y, turned into screen space below.
									int floorY = (((int[])
                                                (this.valueTable.get("Y3")))
											[2]);
									// vertical distance from the part down to the floor on screen
									delta = (floorY - MapLayer.cameraY() - chainY);
									anim = Animation.findItem(
										"boss_4.anm3", "16");
									int step = Animation.getOffsetY(anim, "D");
									anim = Animation.findItem(
										"boss_4.anm3", "21");
									int stepUp = Math.abs(Animation
                                            .getOffsetY(anim, "D"));
									int linkCount = 0;
									int upCount = chainY;
									// The clip spans the full 360 width from the part down by
									// delta, so the last link, which may overrun, is cut at the
									// floor.
									TextRenderer.restoreClip(new Rect(linkCount,
										upCount, 360, delta));
									// Counts round up by one, e.g. delta 100 and step 16 give
									// 100/16 + 1 = 7 links covering 112 pixels, clipped back to
									// 100.
									linkCount = delta / step + 1;
									upCount = delta / stepUp + 1;
									if (linkCount > 0) {
										for (int k = 0; (k
                                                != linkCount); k++)
											Animation.drawItem(
													graphics, "16", "boss_4.anm3",
													false, chainX, chainY
                                                            + k * step,
													Game.instance.time, 0L, true,
												false);
									}
									if (upCount > 0 && partType == 3) {
										for (int k = 0; (k
                                                != upCount); k++)
											Animation.drawItem(
													graphics, "21", "boss_4.anm3",
													false, chainX, chainY
                                                            + delta
                                                                - k * step,
													Game.instance.time, 0L, true,
												false);
									}
									TextRenderer.restoreClip(null);
									Animation.drawItem(
										graphics, "18", "boss_4.anm3", false,
										chainX, chainY + delta,
										Game.instance.time, 0L, true, false);
									// The chain end is stored back in world coordinates so that
									// other code can use each part's position.
									this.partX[part] = (toWorldX
                                            (chainX));
									this.partY[part] = (toWorldY
                                            (chainY + delta));
								}
							}
							// The health bar scales with the sum of all four part health values.
							int totalHp = 0;
							for (int part = 0; (part
                                    != this.partTypes.length); part++)
								totalHp += this.partHp[part];
							Animation.drawItem(
								graphics, "32", "boss_4.anm3", false, 0, 0,
								Game.instance.time, 0L, true, false);
							Animation anim = Animation.findItem("boss_4.anm3",
								"32");
							int barX = Animation.getOffsetX(anim, "HP");
							int barY = Animation.getOffsetY(anim, "HP");
							// Example: barX 40, totalHp 9000 and maxHp 4500 give 320 * 9000 /
							// 18000 = 160 pixels, half the space right of the bar's start.
							int barWidth = ((360 - barX) * totalHp
                                    / (this.maxHp << 2));
							// Clipping the full bar image to barWidth shows only the remaining
							// share of health.
							TextRenderer.restoreClip(new Rect(barX, 0, barWidth, 640));
							Animation.drawItem(
								graphics, "33", "boss_4.anm3", false, barX,
								barY, 0L, 0L, false, false);
							TextRenderer.resetClip();
						}
						// Type 1006 in state 19 draws a rope from the FAER point of its current
						// animation downward, ending in piece "23".
						if (this.objects[base] == 1006
								&& this.objects[base + 1] == 19) {
							animName = getAnimSet(this.objects[base],
									this.objects[base + 1]);
							file = getMainAnim(this.objects[base]);
							Animation anim = (Animation.findItem
									(file,
									(animName)));
							int anchorX = Animation.getOffsetX(anim, "FAER");
							int anchorY = Animation.getOffsetY(anim, "FAER");
							x = this.objects[base + 5];
							y = this.objects[base + 6];
							// base is reused here to hold the rope length from field 24; nothing
							// later in this iteration reads the record, and base is recomputed at
							// the top of the next iteration.
							base = this.objects[base + 24];
							anim = (Animation.findItem
									(file,
									("22")));
							int step = Animation.getOffsetY(anim, "D");
							int count = 0;
							int clipY = worldY + anchorY - MapLayer.cameraY();
							TextRenderer.restoreClip(new Rect(count,
								clipY, 360, base));
							// Same rounding as the boss chain: length / step + 1 pieces, with the
							// clip trimming the overrun.
							count = base / step + 1;
							if (count > 0) {
								for (int k = 0; (k
                                        != count); k++) {
									x = worldX + anchorX;
									x = x - MapLayer.cameraX();
									y = (worldY + anchorY + k
											* step - MapLayer.cameraY());
									Animation.drawItem(
										graphics, "22", file, flip,
										x, y, Game.instance.time, 0L,
										true, false);
								}
							}
							TextRenderer.restoreClip(null);
							x = worldX + anchorX;
							x = x - MapLayer.cameraX();
							y = (worldY + anchorY - MapLayer.cameraY()
									+ base);
							Animation.drawItem(
								graphics, "23", file, flip, x,
								y, Game.instance.time, 0L, true, false);
						}
					}
				}
			}
		}
		// If no object was past the player, the overlay has not been drawn yet, so it goes on top
		// of everything.
		if (((this.stage == 20 || this.stage == 21) || this.stage == 22)
				&& !overlayDrawn)
			drawOverlay(graphics);
	}

    private void updateObjects() {
		Rect hitBox = null;
		// With the defaults the box is x 93 to 107 and y 126 to 194, so it spans 2 * hitOffsetY
		// above the player's feet.
		hitBox = new Rect(this.playerX - this.hitRadius, (this.playerY
                + this.hitOffsetY * 2), this.hitRadius * 2,
				-this.hitOffsetY * 2);
		for (int n = 0; n != this.slots.length / 5; n++) {
			int base = n * 5;
			// Slot fields are kind, state, a state time, and x and y; kind 0 marks an empty slot,
			// and state 1 marks a slot that can still be collected.
			if (this.slots[base] != 0) {
				int kind = this.slots[base];
				int state = this.slots[base + 1];
				if (hitBox.contains(this.slots[base + 3],
                        this.slots[base + 4])) {
					// Kinds 1 and 2 count as a kill and move to state 2 with the current time, so
					// they trigger only once.
					if ((kind == 1 || kind == 2) && state == 1) {
						this.killed++;
						this.slots[base + 1] = 2;
						this.slots[base + 2] = Game.instance.time;
						// Values above 70 add difficulty-based bonus and spawn a matching item;
						// the rest add score instead.
						if (randomInt(0, 100) > 70) {
							int item = 3;
                            if (this.difficulty == 0) {
								item = 15;
                                this.bonus += 10;
                            }
							if (this.difficulty == 1) {
								item = 16;
                                this.bonus += 50;
                            }
							if (this.difficulty == 2) {
								item = 4;
                                this.bonus += 100;
                            }
							spawnBullet(item, this.playerX, this.playerY);
						} else {
							int item = 3;
							if (this.difficulty == 0) {
								item = 17;
								this.score += 50;
							}
							if (this.difficulty == 1) {
								item = 3;
								this.score += 10;
							}
							if (this.difficulty == 2) {
								item = 3;
								this.score += 10;
							}
							spawnBullet(item, this.playerX, this.playerY);
							// Only the score path passes through Helper.clamp with bounds 0 and
							// 100; bonus is never limited here.
							this.score = (Helper.clamp
                                    (this.score, 0, 100));
						}
					}
					// Kind 3 is a pickup: it counts into the shared static total and stamps
					// lastEventTime.
					if (kind == 3 && state == 1) {
						this.slots[base + 1] = 2;
						this.slots[base + 2] = Game.instance.time;
						pickupCount++;
						this.lastEventTime = Game.instance.time;
					}
					if (kind == 4 && state == 1) {
						// checkpoint: remember the current state
						this.slots[base] = 0;
						this.hasSave = true;
						// kind is reused as the copy index; the saved arrays must be at least as
						// long as the live ones, or the copy runs past their end.
						for (kind = 0; kind != this.objects.length;
							 kind++)
							this.savedObjects[kind]
									= this.objects[kind];
						for (kind = 0; kind != this.flags.length;
							 kind++)
							this.savedFlags[kind] = this.flags[kind];
						this.savedX = this.playerX;
						this.savedY = this.playerY;
						this.savedTime = Game.instance.time;
					}
				}
			}
		}
	}
}
