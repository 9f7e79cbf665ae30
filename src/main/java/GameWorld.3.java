/*
 * Keeps level state in flat int arrays with fixed record sizes (props 9 ints, items 7, actors 25,
 * walls 16) and works on them directly: drawing props, reacting to player contact, and testing
 * whether a point is blocked. Movement paths are built once by addPath into a 60-slot table and
 * then sampled by getPathPosition with a position in the same time units that getPathLength
 * totals. Slots whose first int is 0 are treated as empty throughout.
 */
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameWorld {
	/**
	 * Read through currentZone as a base offset: +1 and +2 are left and right x, +3 is the bottom
	 * y, +12 is the height.
	 */
	private int[] zones;
	/**
	 * 25 ints per actor, where slot 0 is the type, 1 the state, and 5 and 6 the x and bottom y.
	 */
	private int[] actors;
	/**
	 * 7 ints per item, where slot 0 is the type (0 = empty), 1 a state (2 is ignored on contact),
	 * and 3 and 4 the x and bottom y.
	 */
	private int[] items;
	/**
	 * 9 ints per prop: kind, subtype, depth, x, y, then half width at 6, height at 7 and y offset
	 * at 8.
	 */
	private int[] props;
	private Random random;
	private int knockCount = 0;
	/**
	 * Actor hitboxes are anchored bottom-centre at the actor's x and y.
	 */
	private int thinActorWidth = 15;
	private int thinActorHeight = 50;
	private int wideActorWidth = 45;
	private int wideActorHeight = 40;
	private int largeActorWidth = 60;
	private int largeActorHeight = 60;
	/**
	 * Added to every wall centre y before a point test, in both checkBlocked and findWallAt.
	 */
	private int wallOffsetY = 13;
	private int itemHalfWidth = 10;
	private int itemHeight = 45;
	/**
	 * Splits the actors counted by countCandidatesLeft from those counted by countCandidatesRight.
	 */
	private int dividerX = 100;
	private int playerX = 0;
	private int playerY = 0;
	/**
	 * 16 ints per wall, where a nonzero slot 0 marks it active, 3 and 4 are the centre, and 8 and
	 * 9 the half extents.
	 */
	private int[] walls = null;
	/**
	 * -1 turns off the zone containment test in checkBlocked.
	 */
	private int currentZone = -1;
	private int[][][] paths = new int[60][][];
	private int levelStage = 2;
	/**
	 * Door entries read here are int arrays of x at 1, y at 2, half width at 3 and half height at
	 * 4.
	 */
	private Hashtable namedObjects = null;
	private int levelIndex = -1;

	private void drawSprites(Graphics graphics, boolean active) {
		for (int i = 0; i != this.props.length / 9; i++) {
			int base = i * 9;
			// Draw layer is depthBase minus the prop's depth field.
			int layer = GameCanvas.instance.depthBase - this.props[base + 2];
			int kind = this.props[base];
			if (kind != 0) {
				int subtype = this.props[base + 1];
				int screenX = this.props[base + 3] - MapLayer.cameraX();
				int screenY = this.props[base + 4];
				screenY -= MapLayer.cameraY();
				// Only horizontal culling is applied, with a 60-pixel margin on the left.
				if (screenX >= -60 && screenX <= 746) {
					// "no" means no animation was chosen; only kind 1 props with the listed
					// subtype and active combinations are drawn.
					String animName = "no";
					if (kind == 1) {
						if (subtype == 100 && active) {
							animName = "40";
						}

						if (subtype == 102 && active) {
							animName = "41";
						}

						if (subtype == 102 && !active) {
							animName = "42";
						}

						if (subtype == 3 && active) {
							animName = "43";
						}
					}

					if (!animName.equals("no")) {
						String fileName = "no";
						if (kind == 1) {
							fileName = "objects.anm3";
						}

						Animation.drawItem(graphics, animName,
								fileName, false, screenX, screenY, layer, 0L, true, false);
					}
				}
			}
		}

	}

	private void checkPlayerCollisions() {
		// The player box is 72x72 centred on the player; at most one contact is handled per call,
		// because every hit returns.
		Rect playerBounds = new Rect(playerX - 36, playerY - 36, 72, 72);
		int i = 0;

		// Items are tested before actors, so touching an item skips all actor checks this call.
		for (i = 0; i != items.length / 7; i++) {
			int objIndex = i * 7;
			int itemType = items[objIndex];
			if (itemType != 0 && items[objIndex + 1] != 2) {
				Rect itemBounds = new Rect(items[objIndex + 3] - itemHalfWidth, items[objIndex + 4] - itemHeight,
						itemHalfWidth << 1, itemHeight);
				if (itemBounds.intersects(playerBounds)) {
					touchItem(objIndex);
					return;
				}
			}
		}

		Rect actorBounds = null;

		for (i = 0; i != actors.length / 25; i++) {
			int base = i * 25;
			int state = actors[base + 1];
			// Example: a 1011 actor at (200,300) gets a box from x 193 (200 - 15/2 with integer
			// division), 15 wide, spanning y 250 to 300.
			if (actors[base] == 1011) {
				actorBounds = new Rect(actors[base + 5] - thinActorWidth / 2, actors[base + 6] - thinActorHeight,
						thinActorWidth, thinActorHeight);
			}

			if (actors[base] == 1012 || actors[base] == 1015) {
				actorBounds = new Rect(actors[base + 5] - wideActorWidth / 2, actors[base + 6] - wideActorHeight,
						wideActorWidth, wideActorHeight);
			}

			if (actors[base] == 1017) {
				actorBounds = new Rect(actors[base + 5] - largeActorWidth / 2, actors[base + 6] - largeActorHeight,
						largeActorWidth, largeActorHeight);
			}

			if (actorBounds != null && actorBounds.intersects(playerBounds)) {
				// Types 1011 and 1017 are knocked into state 29 unless already in 29, 30, 31, 4, 5
				// or 6; types 1012 and 1015 go to state 6 unless in 5 or 6.
				if (actors[base] == 1011 && actorBounds != null && state != 29 && state != 30 && state != 31
						&& state != 29 && state != 4 && state != 6 && state != 5) {
					knockCount++;
					setActorState(base, 29);
					return;
				}

				if (actors[base] == 1017 && actorBounds != null && state != 29 && state != 30 && state != 31
						&& state != 29 && state != 4 && state != 6 && state != 5) {
					knockCount++;
					setActorState(base, 29);
					return;
				}

				if (actors[base] == 1012 && actorBounds != null && state != 6 && state != 5) {
					knockCount++;
					setActorState(base, 6);
					return;
				}

				if (actors[base] == 1015 && actorBounds != null && state != 6 && state != 5) {
					knockCount++;
					setActorState(base, 6);
					return;
				}
			}
		}

	}

	// Each path segment holds: x1, y1, x2, y2, length, duration (length * 10000 / speed), stepX, stepY, angle.
	private int addPath(int[] pathPoints, int speed) {
		// When every slot is taken, a message is printed and 0 is returned.
		int result = 0;
		int slot = -1;

		for (int i = 0; i != paths.length; i++) {
			if (paths[i] == null) {
				slot = i;
				result = i;
				break;
			}
		}

		if (slot != -1) {
			// pathPoints holds x,y pairs, so n points make n-1 segments; for example, 6 ints give
			// 3 points and 2 segments.
			paths[slot] = (int[][]) Array.newInstance(int.class, new int[] { pathPoints.length / 2 - 1, 9 });

			for (int segment = 0; segment != paths[slot].length; segment++) {
				paths[slot][segment][0] = pathPoints[segment << 1];
				paths[slot][segment][1] = pathPoints[(segment << 1) + 1];
				paths[slot][segment][2] = pathPoints[segment + 1 << 1];
				paths[slot][segment][3] = pathPoints[(segment + 1 << 1) + 1];
				int x1 = pathPoints[segment << 1];
				int y1 = pathPoints[(segment << 1) + 1];
				int x2 = pathPoints[segment + 1 << 1];
				int y2 = pathPoints[(segment + 1 << 1) + 1];
				int dx = x2 - x1;
				int dy = y2 - y1;
				// Example: (0,0) to (30,40) at speed 5 gives length 50, duration 100000, step 3
				// and 4. A zero-length segment or a zero speed throws ArithmeticException here.
				int distSquared = dx * dx + dy * dy;
				int length = (int) Helper.sqrt(distSquared);
				int duration = length * 10000 / speed;
				int stepX = dx * speed / length;
				int stepY = dy * speed / length;
				paths[slot][segment][4] = length;
				paths[slot][segment][5] = duration;
				paths[slot][segment][6] = stepX;
				paths[slot][segment][7] = stepY;
				paths[slot][segment][8] = Helper.angle(dx, dy);
			}
		} else {
			System.out.println("dedected max limit in path_AddPath ");
		}

		return result;
	}

	private void clearPaths() {
		for (int i = 0; i != paths.length; i++) {
			paths[i] = null;
		}

	}

	// Returns true when the path is missing or the position lies past its end.
	private boolean getPathPosition(int pathIndex, int position, int[] resultPos, int[] resultData) {
		// An out-of-range or empty path leaves the position at (0,0) and resultData untouched.
		resultPos[0] = 0;
		resultPos[1] = 0;

		if (pathIndex < 0 || pathIndex > paths.length - 1) {
			return true;
		}

		if (paths[pathIndex] != null) {
			int segmentStart = 0;

			// Negative positions clamp to the path start.
			if (position < 0) {
				position = 0;
			}

			for (int segment = 0; segment != paths[pathIndex].length; segment++) {
				int segmentLength = paths[pathIndex][segment][5];

				// Bounds are inclusive, so a position exactly at a segment end is placed on the
				// earlier segment. Example: with the segment above, position 50000 gives (0 +
				// 3*50000/10000, 0 + 4*50000/10000) = (15,20).
				if (position >= segmentStart && position <= segmentStart + segmentLength) {
					int offset = position - segmentStart;

					resultPos[0] = paths[pathIndex][segment][0]
							+ paths[pathIndex][segment][6] * offset / 10000;
					resultPos[1] = paths[pathIndex][segment][1]
							+ paths[pathIndex][segment][7] * offset / 10000;
					resultData[0] = paths[pathIndex][segment][8];

					return false;
				}

				segmentStart += segmentLength;
			}

			// Past the end, the last endpoint is returned and true signals that the path is
			// finished.
			int lastSegment = paths[pathIndex].length - 1;

			resultPos[0] = paths[pathIndex][lastSegment][2];
			resultPos[1] = paths[pathIndex][lastSegment][3];
			resultData[0] = paths[pathIndex][lastSegment][8];

			return true;
		}

		return true;
	}

	/**
	 * Sums the durations (field 5), not the lengths, so the total matches the position scale used
	 * by getPathPosition.
	 */
	private int getPathLength(int pathIndex) {
		if (pathIndex < 0 || pathIndex > paths.length - 1) {
			return 0;
		}

		if (paths[pathIndex] != null) {
			int totalLength = 0;

			for (int segment = 0; segment != paths[pathIndex].length; segment++) {
				int duration = paths[pathIndex][segment][5];
				totalLength += duration;
			}

			return totalLength;
		}

		return 0;
	}

	/**
	 * Inclusive range; for example, 3 and 5 give abs % 3 + 3, which is 3, 4 or 5. If max is below
	 * min, the result is Integer.MIN_VALUE.
	 */
	private int randomInRange(int min, int max) {
		return max == min ? min
				: max < min ? Integer.MIN_VALUE
						: Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	// Returns 1 when the point is blocked by the current zone, walls, props or doors.
	private int checkBlocked(int x, int y, Object[] list, boolean ignoreWalls, boolean checkProps,
			boolean keepInZone) {
		Rect bounds = new Rect();
		// Zone, wall and prop hits return 1 at once, while door hits only overwrite this starting
		// value from CollisionMap.
		int blocked = Obj_s.readPixel(x, y, list, 0, 0);

		if (currentZone != -1 && keepInZone) {
			// The zone box runs from the left x across to the right x, and from the bottom y up by
			// the zone height.
			Rect zoneBounds = new Rect(zones[currentZone + 1], zones[currentZone + 3] - zones[currentZone + 12],
					zones[currentZone + 2] - zones[currentZone + 1], zones[currentZone + 12]);
			if (!zoneBounds.contains(x, y)) {
				return 1;
			}
		}

		if (!ignoreWalls) {
			for (int i = 0; i != walls.length / 16; i++) {
				int base = i * 16;
				if (walls[base] != 0) {
					int wallX = walls[base + 3];
					int wallY = walls[base + 4] + wallOffsetY;
					int halfWidth = walls[base + 8];
					int halfHeight = walls[base + 9];
					bounds.set(wallX - halfWidth, wallY - halfHeight, halfWidth << 1, halfHeight << 1);
					if (bounds.contains(x, y)) {
						return 1;
					}
				}
			}
		}

		if (checkProps) {
			for (int i = 0; i != props.length / 9; i++) {
				int base = i * 9;
				int kind = props[base];
				int subtype = props[base + 1];
				// Kind 1 props of subtype 102 never block.
				if (kind != 0 && (kind != 1 || subtype != 102)) {
					int propX = props[base + 3];
					int propY = props[base + 4];
					int halfWidth = props[base + 6];
					int height = props[base + 7];
					int offsetY = props[base + 8];
					// The prop box bottom sits at y plus the offset and extends height pixels
					// upward.
					bounds.set(propX - halfWidth, propY - height + offsetY, halfWidth << 1, height);
					if (bounds.contains(x, y)) {
						return 1;
					}
				}
			}
		}

		// Doors block only at levelIndex 1 and stage 4; door2 is fetched without a key check, so
		// it must exist whenever door1 does.
		if (levelIndex == 1 && namedObjects.containsKey("door1") && levelStage == 4) {
			int[] door = (int[]) namedObjects.get("door1");
			int doorX = door[1];
			int doorY = door[2];
			int halfHeight = door[4];
			int halfWidth = door[3];
			Rect doorBounds = new Rect(doorX - halfWidth, doorY - halfHeight, halfWidth << 1, halfHeight << 1);
			if (doorBounds.contains(x, y)) {
				blocked = 1;
			} else {
				int[] secondDoor = (int[]) namedObjects.get("door2");
				int secondX = secondDoor[1];
				int secondY = secondDoor[2];
				int secondHalfHeight = secondDoor[4];
				int secondHalfWidth = secondDoor[3];
				Rect secondBounds = new Rect(secondX - secondHalfWidth, secondY - secondHalfHeight,
						secondHalfWidth << 1, secondHalfHeight << 1);
				if (secondBounds.contains(x, y)) {
					blocked = 1;
				}
			}
		}

		return blocked;
	}

	/**
	 * Returns the record number (not the array offset) of the first active wall whose shifted box
	 * holds the point, or -1.
	 */
	private int findWallAt(int x, int y) {
		int wallIndex = -1;
		Rect bounds = new Rect();
		int wallCount = walls.length / 16;

		for (int i = 0; i != wallCount; i++) {
			int base = i * 16;
			if (walls[base] != 0) {
				int wallX = walls[base + 3];
				int wallY = walls[base + 4];
				int halfWidth = walls[base + 8];
				int halfHeight = walls[base + 9];
				wallY += wallOffsetY;
				bounds.set(wallX - halfWidth, wallY - halfHeight, halfWidth << 1, halfHeight << 1);
				if (bounds.contains(x, y)) {
					wallIndex = i;
					return wallIndex;
				}
			}
		}

		return -1;
	}

	/**
	 * Counts actors whose type matches exactly and whose x and bottom y fall in the box spanned by
	 * the four edges.
	 */
	private int countObjectsInRect(int left, int right, int top, int bottom, int type) {
		int count = 0;
		Rect area = new Rect(left, top, right - left, bottom - top);

		for (int i = 0; i != actors.length / 25; i++) {
			int base = i * 25;
			if (actors[base] == type
					&& area.contains(actors[base + 5], actors[base + 6])) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Counts actors of types 1000, 1011, 1017 or 1005 with threshold <= x < dividerX, y strictly
	 * between boundY(160) and boundY(640), and state not 5 or 6.
	 */
	private int countCandidatesLeft(int threshold) {
		int count = 0;
		int topBound = boundY(160);
		int bottomBound = boundY(640);

		for (int i = 0; i != actors.length / 25; i++) {
			int base = i * 25;
			int type = actors[base];
			int x = actors[base + 5];
			int y = actors[base + 6];
			int state = actors[base + 1];
			if ((type == 1000 || type == 1011 || type == 1017 || type == 1005)
					&& dividerX > x && threshold <= x && topBound < y
					&& bottomBound > y && state != 5 && state != 6) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Mirror of countCandidatesLeft: here dividerX < x <= threshold, with the same type, y and
	 * state filters.
	 */
	private int countCandidatesRight(int threshold) {
		int topBound = boundY(160);
		int bottomBound = boundY(640);
		int count = 0;

		for (int i = 0; i != actors.length / 25; i++) {
			int base = i * 25;
			int state = actors[base + 1];
			if (actors[base] == 1000 || actors[base] == 1011
					|| actors[base] == 1017
					|| actors[base] == 1005) {
				int x = actors[base + 5];
				if (dividerX < x && threshold >= x
						&& topBound < actors[base + 6]
						&& bottomBound > actors[base + 6]
						&& state != 5 && state != 6) {
					count++;
				}
			}
		}

		return count;
	}

}
