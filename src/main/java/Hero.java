/*
 * Draws the hero and its beam, moves it, drains its health and builds its collision points. The
 * static skill levels and bomb count are shared by every Hero, and getSkillValue reads them to set
 * the drain rate in updateHealth. drawActor also changes state as it draws: it grows or cuts the
 * beam against isBlocked, keeps shotHit and prevShotLength between frames, and ends action 38
 * through changeAction. updateMove and updateHealth measure elapsed time from their own start
 * fields, so those fields must be set when a move or a drain begins.
 */
import javax.microedition.lcdui.Graphics;

public final class Hero
{
	/**
	 * Used by updateMove as the distance per 100000 time units; 12000 gives 60 pixels after 500
	 * units.
	 */
	private long			normalSpeed				= 12000L;
	private long			altSpeed				= 5000L;
	private int				shotRange				= 300;
	
	/**
	 * Static, so shared by all instances; restoreSkills copies the first five entries back into
	 * skillLevels.
	 */
	private static int[]	savedSkillLevels		= null;
	private static int		savedBombCount			= 0;
	
	/**
	 * Must be allocated with at least five entries before getSkillLevel, getSkillValue or
	 * restoreSkills runs, since it starts null.
	 */
	private static int[]	skillLevels	= null;
	private static int		bombCount	= 0;
	
	/**
	 * Per-level values for skills 0 to 4, chosen in getSkillValue by the skill's current level
	 * from 0 to 4.
	 */
	private int				skill0Lv0				= 100;
	private int				skill0Lv1				= 90;
	private int				skill0Lv2				= 85;
	private int				skill0Lv3				= 80;
	private int				skill0Lv4				= 75;
	
	private int				skill1Lv0				= 1000;
	private int				skill1Lv1				= 700;
	private int				skill1Lv2				= 600;
	private int				skill1Lv3				= 500;
	private int				skill1Lv4				= 400;
	
	private int				skill2Lv0				= 100;
	private int				skill2Lv1				= 90;
	private int				skill2Lv2				= 85;
	private int				skill2Lv3				= 80;
	private int				skill2Lv4				= 75;
	
	private int				skill3Lv0				= 1000;
	private int				skill3Lv1				= 700;
	private int				skill3Lv2				= 600;
	private int				skill3Lv3				= 500;
	private int				skill3Lv4				= 450;
	
	private int				skill4Lv0				= 100;
	private int				skill4Lv1				= 90;
	private int				skill4Lv2				= 85;
	private int				skill4Lv3				= 80;
	private int				skill4Lv4				= 75;

	/**
	 * Starts null and needs at least 14 ints before updateHitbox fills it as seven x,y pairs.
	 */
	private int[]			hitboxPoints			= null;
	
	private int				hitHalfWidth			= 7;
	private int				hitHalfWideWidth		= 11;
	private int				hitTopOffset			= -35;
	private int				hitHalfNarrowWidth		= 7;
	private int				hitBottomOffset			= -34;
			
	private int				shotStepMax				= 100;
	private int				flameOffset				= 6;
	private int				maxShotLength			= 100;
	/**
	 * Only 1, which lowers posX, and 2, which raises it, move the hero; any other value leaves
	 * posX unchanged.
	 */
	private int				moveDir					= 0;
	
	private long			moveStartTime			= 0;
	
	/**
	 * Value of posX when the move began; updateMove computes the position from it and does not add
	 * to the previous frame's posX.
	 */
	private int				moveOrigin				= 0;
	
	private int				action					= 10;
	/**
	 * Facing 0 mirrors the sprite, the FIRE anchor and the beam direction.
	 */
	private int				facing					= 1;
	private long			actionStartTime			= 0;
	
	/**
	 * Reset only after a drain tick, so elapsed time builds up over frames until it passes 40.
	 */
	private long			healthTickTime			= 0;
	
	private int				posX					= 100;
	private int				posY					= 194;
	/**
	 * Kept between 0 and 10000 by the clamp in updateHealth.
	 */
	private int 			health					= 10000;
	private int				phase					= 0;
	private int				shotLength				= 0;

	/**
	 * Beam length reached by the last frame, so the phase 0 scan tests only the new pixels.
	 */
	private int				prevShotLength			= 0;
	
	/**
	 * Once set, the phase 0 beam stops growing, and phase 2 scans no further than shotLength.
	 */
	private boolean			shotHit					= false;
	
	private boolean 		hasSphere 				= false;
	

	private void drawActor(Graphics g)
	{
		int x = posX - MapLayer.cameraX();
		int y = posY - MapLayer.cameraY();
		
		long elapsed = Game.instance.time - actionStartTime;
		
		String animName = actionName(action);
		
		boolean rev = false;
		
		// rev is true only for the actions listed below and is passed to every hero and sphere
		// draw; the beam draws pass true or false directly.
		if (action == 37 && (phase == 0 || phase == 2))
		{
			rev = true;
		}
		else if (action == 60 || action == 59)
		{
			rev = true;
		}
		else if	(action == 11
				|| action == 10
				|| action == 16
				|| action == 14
				|| action == 18
				|| action == 38
				|| action == 28
				|| action == 26
				|| action == 30
				|| action == 36
				|| action == 20
				|| action == 45
				|| action == 46
				|| action == 47
				|| action == 48
				|| action == 49
				)
		{
			rev = true;
		}
		
		String animFile = "hero.anm3";

		boolean flip = false;
		
		if (facing == 0) flip = true;
		
		// Phase 0 draws a beam that grows from the FIRE anchor, tiles segment "12" along it and
		// puts flame "11" just past its tip.
		if (action == 37)
		{
			if (phase == 0)
			{
				Animation shotAnim = Animation.findItem(animFile, animName);
				int shotAnimX = Animation.getOffsetX(shotAnim, "FIRE");
				int shotAnimY = Animation.getOffsetY(shotAnim, "FIRE");
				
				Animation shotLine = Animation.findItem("shot.anm3", "12");
				int shotLineLen = Animation.getOffsetX(shotLine, "D");
				
				if (facing == 0)
				{
					shotAnimX = -shotAnimX;
					shotLineLen = -shotLineLen;
				}
				
				shotAnimX += posX;
				shotAnimY += posY;
			
				int step = 0;
				
				int px = 0;
				
				// the shot grows with time until it is blocked
				if (!shotHit)
				{
					// The length comes from Helper.steppedValue over the elapsed action time,
					// shotStepMax and shotRange.
					shotLength = Helper.steppedValue(elapsed, 0, 0, shotStepMax, shotRange);
					
					// With prev 40 and new 55, count is 15 and the loop tests anchor+41 through
					// anchor+55, because px moves before each test.
					int count = shotLength - prevShotLength;

					px = shotAnimX + prevShotLength;
					
					if (facing == 0)
					{
						px = shotAnimX - prevShotLength;
					}
		
					for (step = 0; step != count; step++)
					{
						if (facing == 0) px --;
						else px ++;

						if (isBlocked(px, shotAnimY))
						{
							shotHit = true;

							// If the third step (step 2) is blocked at anchor+43, shotLength
							// becomes 42, the last pixel that was clear.
							shotLength = prevShotLength + step;
							
							break;
						}
					}
				}
				
				prevShotLength = shotLength;
				
				shotAnimX -= MapLayer.cameraX();
				shotAnimY -= MapLayer.cameraY();
				
				// The clip's x and width trim the tiled segments to the beam; its y of 0 and
				// height of 640 leave the vertical extent open.
				Rect clip = new Rect(shotAnimX, 0, shotLength, 640);
				
				if (facing == 0)
				{
					clip = new Rect(shotAnimX-shotLength, 0, shotLength, 640);
				}
				
				TextRenderer.restoreClip(clip);

				// The +1 covers a part segment: with length 100 and a 32-pixel segment, four tiles
				// are drawn and the clip trims the rest.
				int shotLineCount = shotLength/Math.abs(shotLineLen) + 1;
				
				for (step= 0; step != shotLineCount; step++)
				{
					Animation.drawItem(g, "12", "shot.anm3", flip, shotAnimX+shotLineLen*step, shotAnimY, Game.instance.time, actionStartTime, true, false);
				}
				
				TextRenderer.restoreClip(null);
				
				int flameStartX = 0;
				
				// The flame sits flameOffset pixels past the tip, on the side the hero faces.
				if (facing == 0) flameStartX = -shotLength-flameOffset;
				else flameStartX = shotLength+flameOffset;
				
				Animation.drawItem(g, "11", "shot.anm3", flip, shotAnimX+flameStartX, shotAnimY, Game.instance.time, actionStartTime, true, false);
			}
		}
		
		if (action == 37)
		{
			if (phase == 2)
			{
				Animation shotAnim = Animation.findItem(animFile, animName);
				int shotAnimX = Animation.getOffsetX(shotAnim, "FIRE");
				int shotAnimY = Animation.getOffsetY(shotAnim, "FIRE");
				
				Animation shotLine = Animation.findItem("shot.anm3", "19");
				int shotLineLen = Animation.getOffsetX(shotLine, "D");
				
				if (facing == 0)
				{
					shotAnimX = -shotAnimX;
					shotLineLen = -shotLineLen;
				}
				
				shotAnimX += posX;
				shotAnimY += posY;
			
				// Phase 2 scans again from the anchor every frame, up to maxShotLength, or to
				// shotLength once shotHit is set, so the beam shortens when the blocking moves.
				int count = maxShotLength;
				
				if (shotHit) count = shotLength;
				
				int px = shotAnimX;
				int py = shotAnimY;
				
				int step = 0;
				
				for (step = 0; step != count; step++)
				{
					if (facing == 0) px --;
					else px ++;

					if (isBlocked(px, py))
					{
						// the shot stops where it is blocked
						count = step;
						break;
					}
				}
				
				// Storing the phase 2 length here lets a later phase 0 scan continue from it.
				prevShotLength = count;
				
				shotAnimX -= MapLayer.cameraX();
				shotAnimY -= MapLayer.cameraY();
				
				Rect clip = new Rect(shotAnimX, 0, count, 640);
				
				if (facing == 0)
				{
					clip = new Rect(shotAnimX-count, 0, count, 640);
				}
				
				TextRenderer.restoreClip(clip);

				int shotLineCount = count/Math.abs(shotLineLen) + 1;
				
				for (step= 0; step != shotLineCount; step++)
				{
					Animation.drawItem(g, "19", "shot.anm3", flip, shotAnimX+shotLineLen*step, shotAnimY, Game.instance.time, actionStartTime, true, false);
				}
				
				TextRenderer.restoreClip(null);
				
				int flameStartX = 0;
				
				if (facing == 0) flameStartX = -count;
				else flameStartX = count;

				Animation.drawItem(g, "18", "shot.anm3", flip, shotAnimX+flameStartX, shotAnimY, Game.instance.time, actionStartTime, true, false);
			}
		}
		
		if (action == 38)
		{
			// Action 37's animation name gives the same FIRE anchor the beam had while it was
			// firing.
			String prevAnimName = actionName(37);
			
			Animation shotAnim = Animation.findItem(animFile, prevAnimName);
			int shotAnimX = Animation.getOffsetX(shotAnim, "FIRE");
			int shotAnimY = Animation.getOffsetY(shotAnim, "FIRE");
			
			Animation shotLine = Animation.findItem("shot.anm3", "12");
			int shotLineLen = Animation.getOffsetX(shotLine, "D");
			
			if (facing == 0)
			{
				shotAnimX = -shotAnimX;
				shotLineLen = -shotLineLen;
			}
			
			shotAnimX += posX;
			shotAnimY += posY;
			
			shotAnimX -= MapLayer.cameraX();
			shotAnimY -= MapLayer.cameraY();
			
			Rect clip = new Rect(shotAnimX, 0, shotLength, 640);
			
			if (facing == 0)
			{
				clip = new Rect(shotAnimX-shotLength, 0, shotLength, 640);
			}
			
			TextRenderer.restoreClip(clip);
			
			Animation lineAnim = Animation.findItem("shot.anm3", "13");
			// The length of segment "13" decides when action 38 ends and the hero returns to
			// action 10.
			int duration = lineAnim.getLength();
			
			int shotLineCount = shotLength/Math.abs(shotLineLen) + 1;
			
			for (int step = 0; step != shotLineCount; step++)
			{
				Animation.drawItem(g, "13", "shot.anm3", flip, shotAnimX+shotLineLen*step, shotAnimY, Game.instance.time, actionStartTime, false, false);
			}

			if (elapsed > duration)
			{
				changeAction(10);
			}
			
			TextRenderer.restoreClip(null);
		}

		// Actions 59 and 60 draw from the sphere file; when hasSphere is set, animation "27" from
		// the boss file is drawn on top at the same spot.
		if (action == 60 || action == 59)
		{
			String sphereAnimFile = "hero_sphere.anm3";
			
			Animation.drawItem(g, animName, sphereAnimFile, flip, x, y, Game.instance.time, actionStartTime, rev, false);
			
			if (hasSphere)
			{
				String swordAnimFile = "boss_4.anm3";
				
				Animation.drawItem(g, "27", swordAnimFile, flip, x, y, Game.instance.time, actionStartTime, rev, false);
			}
		}
		else if (isBlinking())
		{
			// Draws the hero only when time % 200 is above 100: at time 1150 the hero shows, at
			// 1050 it does not.
			if (Game.instance.time%(200) > 100)
			{
				Animation.drawItem(g, animName, animFile, flip, x, y, Game.instance.time, actionStartTime, rev, false);
			}
		}
		else
		{
			Animation.drawItem(g, animName, animFile, flip, x, y, Game.instance.time, actionStartTime, rev, false);
		}
	}

	/**
	 * With posX 100 and posY 194 the points are (93,194), (107,194), (89,159), (111,159),
	 * (93,160), (107,160) and a centre of (100,194).
	 */
	private void updateHitbox()
	{
		hitboxPoints[0] = posX - hitHalfWidth;
		hitboxPoints[1] = posY;
		hitboxPoints[2] = posX + hitHalfWidth;
		hitboxPoints[3] = posY;
		
		hitboxPoints[4] = posX - hitHalfWideWidth;
		hitboxPoints[5] = posY + hitTopOffset;
		hitboxPoints[6] = posX + hitHalfWideWidth;
		hitboxPoints[7] = posY + hitTopOffset;
		
		hitboxPoints[8] = posX - hitHalfNarrowWidth;
		hitboxPoints[9] = posY + hitBottomOffset;
		hitboxPoints[10] = posX + hitHalfNarrowWidth;
		hitboxPoints[11] = posY + hitBottomOffset;
		
		hitboxPoints[12] = posX;
		hitboxPoints[13] = posY;
	}
	
	private void updateMove()
	{
		long elapsed = Game.instance.time - moveStartTime;
		
		// Actions 18 and 30 use altSpeed, so 500 units move the hero 25 pixels instead of 60.
		long speed = normalSpeed;
		if (action == 18 || action == 30)
		{
			speed = altSpeed;
		}
		
		if (moveDir == 1)
		{
			posX = moveOrigin - (int)(speed*elapsed/100000L);
		}

		if (moveDir == 2)
		{
			posX = moveOrigin + (int)(speed*elapsed/100000L);
		}
	}

	/**
	 * Only actions 37, 59, 60 and 63 drain health, and only in phases 0, 2, 4 and 5; phases 1 and
	 * 3 leave it unchanged.
	 */
	private void updateHealth()
	{
		long elapsed = Game.instance.time - healthTickTime;

		boolean active = false;

		if (action == 37) active = true;
		if (action == 59) active = true;
		if (action == 60) active = true;
		if (action == 63) active = true;

		if (active)
		{
			// The phase picks the skill table, so phase 2 at level 3 drains 80 per 100 time units.
			int dec = getSkillValue(phase);
			
			if (phase == 0 || phase == 2 || phase == 4 || phase == 5)
			{
				if (elapsed > 40)
				{
					healthTickTime = Game.instance.time;
					
					// The product is worked out as a long: dec 100 over 50 elapsed units takes 50
					// health, so a full 10000 lasts 10000 units.
					health = (int)(health - dec*elapsed/100);

					health = Helper.clamp(health, 0, 10000);
					
					// Each phase that runs out of health ends in its own action; phase 4 also
					// resets phase to 0 before the change.
					if (health == 0)
					{
						if (phase == 0)
						{
							changeAction(38);
						}
						if (phase == 2)
						{
							changeAction(10);
						}
						if (phase == 4)
						{
							phase = 0;
							changeAction(10);
						}
						if (phase == 5)
						{
							changeAction(61);
						}
					}
				}
			}
		}
	}

	public static int getSkillLevel(int id)
	{
		return skillLevels[id];
	}
	
	public static void setSkillLevel(int id, int skillLevel)
	{
		skillLevels[id] = skillLevel;
	}

	public static int getBombCount()
	{
		return bombCount;
	}
	
	public static void setBombCount(int cnt)
	{
		bombCount = cnt;
	}
	
	/**
	 * Copies each value into the existing array, so the saved array and skillLevels stay separate.
	 */
	private static void restoreSkills()
	{
		bombCount = savedBombCount;
		for (int i = 0; i != 5; i++)
		{
			skillLevels[i] = savedSkillLevels[i];
		}
	}
	
	// value of the given skill at its current level
	private int getSkillValue(int skill)
	{
		// A level outside 0 to 4, or a skill above 5, returns 0.
		int result = 0;
		
		if (skill == 0)
		{
			switch (skillLevels[0])
			{
				case 0:
					result = skill0Lv0;
					break;
				case 1:
					result = skill0Lv1;
					break;
				case 2:
					result = skill0Lv2;
					break;
				case 3:
					result = skill0Lv3;
					break;
				case 4:
					result = skill0Lv4;
					break;
				default:
					break;
			}
		}
		else if (skill == 1)
		{
			switch (skillLevels[1])
			{
				case 0:
					result = skill1Lv0;
					break;
				case 1:
					result = skill1Lv1;
					break;
				case 2:
					result = skill1Lv2;
					break;
				case 3:
					result = skill1Lv3;
					break;
				case 4:
					result = skill1Lv4;
					break;
				default:
					break;
			}
		}
		else if (skill == 2)
		{
			switch (skillLevels[2])
			{
				case 0:
					result = skill2Lv0;
					break;
				case 1:
					result = skill2Lv1;
					break;
				case 2:
					result = skill2Lv2;
					break;
				case 3:
					result = skill2Lv3;
					break;
				case 4:
					result = skill2Lv4;
					break;
				default:
					break;
			}
		}
		else if (skill == 3)
		{
			switch (skillLevels[3])
			{
				case 0:
					result = skill3Lv0;
					break;
				case 1:
					result = skill3Lv1;
					break;
				case 2:
					result = skill3Lv2;
					break;
				case 3:
					result = skill3Lv3;
					break;
				case 4:
					result = skill3Lv4;
					break;
				default:
					break;
			}
		}
		else if (skill == 4)
		{
			switch (skillLevels[4])
			{
				case 0:
					result = skill4Lv0;
					break;
				case 1:
					result = skill4Lv1;
					break;
				case 2:
					result = skill4Lv2;
					break;
				case 3:
					result = skill4Lv3;
					break;
				case 4:
					result = skill4Lv4;
					break;
				default:
					break;
			}
		}
		else if (skill == 5)
		{
			// Skill 5 does not depend on any level and always returns the level 0 value of skill
			// 4.
			result = skill4Lv0;
		}
		
		return result;
	}
}
