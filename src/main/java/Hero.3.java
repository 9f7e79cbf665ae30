/**
 * Resolves the hero's contact with the map after a move and picks a shared target point and speed
 * from the hero's state. checkCollisions reads probe points from sensors and tests them with
 * collisionAt against mapObjects. Depending on the result it pushes posX out of a wall with
 * searchFreeX, lifts posY onto a low step with scanUp, or switches state with changeState. For the
 * listed moving states it walks the line from homeX,homeY to posX,posY, stops at the last free
 * point, then tries the current animation's grab points through tryMoveTo. setMove, also called
 * when stepping up, resets the two static arrays and sets the static targetX, targetY and
 * moveSpeed, always clamping the target at its end; sensors, stateInts and stateInts2 must be
 * filled before any of this runs.
 */
public final class Hero
{
  /**
   * Static, so shared by every instance; index 0 is read against targetX in setMove, and
   * resetMoveData rewrites indexes 1, 2, 3, 6 and 7.
   */
  private static int[] stateInts;
  /**
   * Same layout as stateInts but paired with the y axis; index 0 is read against targetY.
   */
  private static int[] stateInts2;
  /**
   * Together with targetY, always clamped at the end of setMove to the fillBounds rectangle shrunk
   * by 180 on x and 320 on y.
   */
  private static int targetX;
  private static int targetY;
  /**
   * Set by setMove to slowSpeed, walkSpeed, turnSpeed or, when a retarget lands close, fastSpeed
   * doubled (400 with the defaults).
   */
  private static int moveSpeed;
  /**
   * Written into index 2 of both state arrays by resetMoveData.
   */
  private static int startX = 270;
  private static int slowSpeed = 115;
  private static int fastSpeed = 200;
  private static int walkSpeed = 130;
  private static int turnSpeed = 130;
  private Object[] mapObjects;
  private int moveTimer;
  /**
   * In checkCollisions, a blocked path in state 18 that has lasted more than waitTime * 10 (2000
   * with this default) since lastTime switches to state 58.
   */
  private long waitTime = 200L;
  /**
   * Minimum gap of Game.instance.currentTime between two retarget checks in setMove.
   */
  private int retargetDelay = 1000;
  /**
   * Read as x,y pairs starting at even indexes, so checkPoint(s) tests sensors[s] and sensors[s +
   * 1]; pair 0 is used when facing is 0, pair 2 when facing is 1, sensors[3] is the foot row and
   * pair 12 is the origin for animation grab points. Null until assigned.
   */
  private int[] sensors = null;
  private int stepX = 25;
  /**
   * Gap kept from a wall after pushing out of it, and the x offset of the side probes in the line
   * walk.
   */
  private int sideStep = 7;
  private int footStep = 7;
  /**
   * Negative, so the two upper probes of the line walk sit 34 rows above the point.
   */
  private int footOffset = -34;
  private int flipOffset = 9;
  /**
   * Only 0, 1 and 2 are acted on by setMove: 1 aims the target at x 0, 2 at the level width, 0
   * nudges it 45 ahead.
   */
  private int moveMode = 0;
  private int state = 10;
  /**
   * 0 pairs with sensors[0] and the target edge x 0, 1 with sensors[2] and the level width.
   */
  private int facing = 1;
  private long lastTime = 0L;
  private int posX = 100;
  private int posY = 194;
  /**
   * Start of the line walk in checkCollisions and the x that state 60 falls back to when there is
   * no floor ahead.
   */
  private int homeX = this.posX;
  private int homeY = this.posY;
  private int baseY = 0;
  private int pauseCount = 20;
  /**
   * -1 means no target is followed; any other value enables the follow logic in setMove and skips
   * the ground checks in checkCollisions.
   */
  private int targetState = -1;
  /**
   * Once true, the target follows the hero at the stored offsetX,offsetY instead of being
   * rechecked.
   */
  private boolean chasing = false;
  private int offsetX = 0;
  private int offsetY = 0;
  private int lastRetarget = -1;

  /**
   * Runs three blocks in order (states 10, 11 and 34; state 60; the moving states); state is
   * re-read before each, so a change made by one block can make a later block run in the same
   * call.
   */
  private void checkCollisions()
  {
    int mask = 0;
    if ((this.state == 11) || (this.state == 34) || (this.state == 10))
    {
      // When facing 1 and the front probe hits, mask gets the collision type; a free upper probe
      // (pair 6) means the obstacle may be low enough to climb.
      if (checkPoint(2))
        if (this.facing == 1)
        {
          mask = collisionAt(this.sensors[2], this.sensors[3], this.mapObjects, true, true, true);

          if ((!checkPoint(6)) && (this.facing == 1) && (mask != 0))
          {
            mask = scanUp(this.sensors[3], this.sensors[2], false);
            // Step up only when the free row found by scanUp is under 5 rows above the foot: foot
            // 194 with free row 191 gives 3, so posY and baseY become 191 and setMove re-aims the
            // target. Taller obstacles push the hero back, with state 12 chosen only when no
            // target is followed.
            if (this.sensors[3] - mask < 5)
            {
              this.posY = mask;
              this.baseY = this.posY;
              setMove(true);
            }
            else if (this.targetState == -1)
            {
              // Direction 1 walks x downward out of the wall; subtracting sideStep leaves a margin
              // so the next probe starts free.
              this.posX = searchFreeX(this.sensors[2], this.sensors[3], 1);
              this.posX -= this.sideStep;
              changeState(12);
            }
            else
            {
              this.posX = searchFreeX(this.sensors[2], this.sensors[3], 1);
              this.posX -= this.sideStep;
              changeState(10);
            }
          }
          else if (mask != 0)
          {
            this.posX = searchFreeX(this.sensors[2], this.sensors[3], 1);
            this.posX -= this.sideStep;
            changeState(10);
          }
        }
      
      // A hit at pair 10 while facing 1 always pushes back and stops, with no step-up attempt.
      if ((checkPoint(10)) && (this.facing == 1))
      {
        this.posX = searchFreeX(this.sensors[10], this.sensors[11], 1);
        this.posX -= this.footStep;
        changeState(10);
      }
      // Mirror of the facing 1 case with pairs 0 and 4; searchFreeX walks x upward and sideStep is
      // added.
      if ((checkPoint(0)) && (this.facing == 0))
      {
        mask = collisionAt(this.sensors[0], this.sensors[1], this.mapObjects, true, true, true);
        
        if ((!checkPoint(4)) && (this.facing == 0) && (mask != 0))
        {
          mask = scanUp(this.sensors[1], this.sensors[0], false);
          if (this.sensors[1] - mask < 5)
          {
            this.posY = mask;
            this.baseY = this.posY;
            setMove(true);
          }
          else if (this.targetState == -1)
          {
            this.posX = searchFreeX(this.sensors[0], this.sensors[1], 0);
            this.posX += this.sideStep;
            changeState(12);
          }
          else
          {
            this.posX = searchFreeX(this.sensors[0], this.sensors[1], 0);
            this.posX += this.sideStep;
            changeState(10);
          }
        }
        else if (mask != 0)
        {
          this.posX = searchFreeX(this.sensors[0], this.sensors[1], 0);
          this.posX += this.sideStep;
          changeState(10);
        }
      }
      
      if ((checkPoint(8)) && (this.facing == 0))
      {
        this.posX = searchFreeX(this.sensors[8], this.sensors[9], 0);
        this.posX += this.footStep;
        changeState(10);
      }

      // Probes one row below the foot at the front, back and pair 12 x positions to find out
      // whether any part stands on ground.
      boolean bool5 = collisionAt(this.sensors[2], this.sensors[3] + 1, this.mapObjects, false, true, true) != 0;
      boolean bool6 = collisionAt(this.sensors[0], this.sensors[3] + 1, this.mapObjects, false, true, true) != 0;
      boolean bool7 = collisionAt(this.sensors[12], this.sensors[3] + 1, this.mapObjects, false, true, true) != 0;
      // While following a target the rest of the checks are skipped
      if (this.targetState != -1)
      {
        return;
      }
      // No ground under any probe selects 18. With ground under one edge only while facing away
      // from it, the hero moves just past that edge, and 18 is chosen only if a further sideStep
      // beyond it is also unsupported.
      if ((!bool5) && (!bool6) && (!bool7))
      {
        changeState(18);
      }
      else if ((!bool6) && (bool5) && (this.facing == 0))
      {
        mask = searchFreeX(this.sensors[2], this.sensors[3] + 1, 1);
        mask -= this.sideStep;
        
        if (collisionAt(mask - this.sideStep, this.sensors[3] + 1, this.mapObjects, false, true, true) == 0)
        {
          this.posX = mask;
          changeState(18);
        }
      }
      else if ((!bool5) && (bool6) && (this.facing == 1))
      {
        mask = searchFreeX(this.sensors[0], this.sensors[3] + 1, 0);
        mask += this.sideStep;
        
        if (collisionAt(mask + this.sideStep, this.sensors[3] + 1, this.mapObjects, false, true, true) == 0)
        {
          this.posX = mask;
          changeState(18);
        }
      }
    }
   
    if (this.state == 60)
    {
      // State 60 probes stepX to each side at foot height; a hit in the facing direction pushes
      // out to stepX from the wall and selects 59.
      int right = this.posX + this.stepX;
      int left = this.posX - this.stepX;
      int feet = this.sensors[3];
      int rightHit = collisionAt(right, feet, this.mapObjects, false, true, true);
      int leftHit = collisionAt(left, feet, this.mapObjects, false, true, true);
     
      if ((rightHit != 0) && (this.facing == 1))
      {
        this.posX = searchFreeX(right, this.sensors[3], 1);
        this.posX -= this.stepX;
        changeState(59);
      }
     
      if ((leftHit != 0) && (this.facing == 0))
      {
        this.posX = searchFreeX(left, this.sensors[1], 0);
        this.posX += this.stepX;
        changeState(59);
      }

      // One row lower, a free cell ahead means no floor, so the hero returns to homeX and switches
      // to 59 instead of walking off.
      rightHit = collisionAt(right, feet + 1, this.mapObjects, false, true, true);
      leftHit = collisionAt(left, feet + 1, this.mapObjects, false, true, true);
      if ((leftHit == 0) && (this.facing == 0))
      {
        this.posX = this.homeX;
        changeState(59);
      }
      else if ((rightHit == 0) && (this.facing == 1))
      {
        this.posX = this.homeX;
        changeState(59);
      }
    }
    
    // These states check the whole path travelled since the home point, so a fast move cannot pass
    // through a wall between two calls.
    if ((this.state == 14) || (this.state == 16) || (this.state == 18) || (this.state == 26) || (this.state == 28) || (this.state == 30) || (this.state == 31) || (this.state == 27) || (this.state == 15) || (this.state == 42) || (this.state == 25))
    {
      int fromX = this.homeX;
      int fromY = this.homeY;
      int toX = this.posX;
      int toY = this.posY;
      int[] points = new int[0];
      // Integer line stepping: the longer axis advances every step and the other only when decInc
      // reaches longest. Home (0,0) to (4,2): longest 4, shortest 2, decInc starts at 2, and the
      // points are (0,0), (1,1), (2,1), (3,2), (4,2).
      int x0 = fromX;
      int y0 = fromY;
      int x1 = toX;
      int y1 = toY;
      int dx = x1 - x0;
      int dy = y1 - y0;
      int xInc = 0;
      int yInc = 0;
      int xChangeInc = 0;
      int yChangeInc = 0;
      if (dx < 0) {
        xChangeInc = -1;
      } else if (dx > 0) {
        xChangeInc = 1;
      }
      if (dy < 0) {
        yChangeInc = -1;
      } else if (dy > 0) {
        yChangeInc = 1;
      }
      if (dx < 0) {
        xInc = -1;
      } else if (dx > 0) {
        xInc = 1;
      }
      
      int longest = Math.abs(dx);
      int shortest = Math.abs(dy);
      // Swaps axes when |dx| <= |dy|; with equal lengths decInc always reaches longest, so every
      // step is diagonal.
      if (longest <= shortest)
      {
        longest = Math.abs(dy);
        shortest = Math.abs(dx);
        if (dy < 0) {
          yInc = -1;
        } else if (dy > 0) {
          yInc = 1;
        }
        xInc = 0;
      }
      // Collect the points of the line from the home position to the current one
      int decInc = longest >> 1;
      int currentPixel = 0;
      // Runs longest + 1 times, so points always holds at least one pair, even when home and
      // current positions match.
      while (currentPixel <= longest)
      {
        int[] aPoint = points;
        points = new int[aPoint.length + 2];
        System.arraycopy(aPoint, 0, points, 0, aPoint.length);
        points[(points.length - 2)] = x0;
        points[(points.length - 1)] = y0;
        decInc += shortest;
        if (decInc >= longest)
        {
          decInc -= longest;
          x0 += xChangeInc;
          y0 += yChangeInc;
        }
        else
        {
          x0 += xInc;
          y0 += yInc;
        }
        currentPixel++;
      }
      int[] aPoint = points;
      int finalX;
      int finalY;
      if (points.length != 0)
      {
        finalX = aPoint[0];
        finalY = aPoint[1];
        
        // Stop at the last free point before the first blocked one
        for (currentPixel = 0; currentPixel != aPoint.length / 2; currentPixel++)
        {
          int pixelX = aPoint[(currentPixel << 1)];
          int pixelY = aPoint[((currentPixel << 1) + 1)];
          
          // Five probes per point: the point itself, sideStep to each side, and footStep to each
          // side raised by footOffset.
          int bool3 = collisionAt(pixelX, pixelY, this.mapObjects, false, true, true);
          int bool4 = collisionAt(pixelX - this.sideStep, pixelY, this.mapObjects, false, true, true);
          int bool5 = collisionAt(pixelX + this.sideStep, pixelY, this.mapObjects, false, true, true);
          int bool6 = collisionAt(pixelX + this.footStep, pixelY + this.footOffset, this.mapObjects, false, true, true);
          int bool7 = collisionAt(pixelX - this.footStep, pixelY + this.footOffset, this.mapObjects, false, true, true);
           
          if ((bool3 != 0) || (bool4 != 0) || (bool5 != 0) || (bool6 != 0) || (bool7 != 0))
          {
            // Backs up to the previous free point (the first point if that one is already
            // blocked), then checks one row below with the last flag false.
            this.posX = finalX;
            this.posY = finalY;
            bool3 = collisionAt(this.posX, this.posY + 1, this.mapObjects, false, true, false);
            bool4 = collisionAt(this.posX - this.sideStep, this.posY + 1, this.mapObjects, false, true, false);
            bool5 = collisionAt(this.posX + this.sideStep, this.posY + 1, this.mapObjects, false, true, false);
          
            // Nothing under any of three probes selects 18 and calls stopAction(0).
            if ((bool3 == 0) && (bool4 == 0) && (bool5 == 0))
            {
              changeState(18);
              stopAction(0);
              break;
            }
          
            // Still supported: state 18 held for more than waitTime * 10 since lastTime gives
            // pauseCount 1 and state 58; otherwise 17.
            long tickCount = Game.instance.currentTime - this.lastTime;
            if ((this.state == 18) && (tickCount > this.waitTime * 10L))
            {
              this.pauseCount = 1;
              changeState(58);
              break;
            }
            changeState(17);
          
            break;
          }
        
          finalX = pixelX;
          finalY = pixelY;
        }
      
      }
    
      // Grab attempts use the state as it is after the line walk. States 16, 18, 28 and 30 have
      // two points, Z1 then Z2; the others have a single Z.
      if ((this.state == 14) || (this.state == 16) || (this.state == 18) || (this.state == 26) || (this.state == 28) || (this.state == 30) || (this.state == 31))
      {
        Animation animation = Animation.findItem("hero.anm3", animationName(this.state));
        int secondFrameX = 0;
        int secondFrameY = 0;
        if ((this.state == 16) || (this.state == 18) || (this.state == 28) || (this.state == 30))
        {
          finalX = Animation.getOffsetX(animation, "Z1");
          finalY = Animation.getOffsetY(animation, "Z1");
          secondFrameX = Animation.getOffsetX(animation, "Z2");
          secondFrameY = Animation.getOffsetY(animation, "Z2");
        }
        else
        {
          finalX = Animation.getOffsetX(animation, "Z");
          finalY = Animation.getOffsetY(animation, "Z");
        }
       
        // Animation point offsets are used as they are for facing 1 and mirrored by negating x for
        // facing 0.
        if (this.facing == 0)
        {
          finalX = -finalX;
          secondFrameX = -secondFrameX;
        }
        toX = this.sensors[12] + finalX;
        toY = this.sensors[13] + finalY;
        int moved = tryMoveTo(toX, toY);
        // The second point is tried only when the first returned 0.
        if ((moved == 0) && ((this.state == 16) || (this.state == 18) || (this.state == 28) || (this.state == 30)))
        {
          toX = this.sensors[12] + secondFrameX;
          toY = this.sensors[13] + secondFrameY;
          tryMoveTo(toX, toY);
        }
      }
    }
  }
 
  // Returns 1 if a ledge was grabbed at the given point, else 0
  private int tryMoveTo(int destX, int destY)
  {
    int moved = 0;
    // Only type 2 counts. The hero moves to destX, rises to the first free row, and probeLeft
    // chooses facing: a free cell to the left gives facing 1 aligned by searchFreeX toward smaller
    // x, a type 1 block gives facing 0 shifted by flipOffset. States 14 and 26 go to 19, 31 to 33,
    // all others to 32.
    int colType = collisionAt(destX, destY, this.mapObjects, true, false, true);
    if (colType == 2)
    {
      this.posX = destX;
      this.posY = scanUp(destY, this.posX, true);
      if (probeLeft(this.posX, this.posY + 1) == 0)
      {
        this.facing = 1;
        this.posX = searchFreeX(this.posX, this.posY + 1, 1);
      }
      else
      {
        this.facing = 0;
        this.posX = (searchFreeX(this.posX, this.posY + 1, 0) - this.flipOffset);
      }
      updateFacing();
      if ((this.state == 14) || (this.state == 26))
        changeState(19);
      else if (this.state == 31)
        changeState(33);
      else
        changeState(32);
      moved = 1;
    }
    return moved;
  }

  /**
   * Steps one unit toward smaller x for any direction except 0, which steps toward larger x, until
   * a free point. Gives up after 100 steps and returns the x reached, which may still be blocked.
   */
  private int searchFreeX(int startX, int y, int direction)
  {
    int step = -1;
    if (direction == 0) {
      step = 1;
    }
    for (int i = 0; i != 100; i++)
    {
      int colResult = collisionAt(startX, y, this.mapObjects, false, true, true);
      if (colResult == 0) {
        break;
      }
      startX += step;
    }
    return startX;
  }

  /**
   * Walks left up to 100 steps: returns 0 at the first free point and 1 at the first type 1 point,
   * passing over other types such as 2; if neither is found it returns 1.
   */
  private int probeLeft(int x, int y)
  {
    int res = 1;
    for (int i = 0; i != 100; i++)
    {
      int colType = collisionAt(x, y, this.mapObjects, true, true, true);
      if (colType == 0)
      {
        res = 0;
        break;
      }
      if (colType == 1)
      {
        res = 1;
        break;
      }
      x--;
    }
    return res;
  }

  private boolean checkPoint(int s)
  {
    boolean retValue = collisionAt(this.sensors[s], this.sensors[(s + 1)], this.mapObjects, false, true, true) != 0;
    return retValue;
  }

  private boolean collides(int x, int y)
  {
    boolean retOk = collisionAt(x, y, this.mapObjects, false, true, true) != 0;
    return retOk;
  }

  /**
   * dir 0 tests one unit left of pair 0, any other value one unit right of pair 2. Free starts
   * state 11; blocked calls stopAction(0) and returns false.
   */
  private boolean tryStep(int dir)
  {
    boolean retOk = true;
    if (dir == 0)
    {
      if (collisionAt(this.sensors[0] - 1, this.sensors[1], this.mapObjects, false, true, true) == 0) {
        changeState(11);
      } else {
        stopAction(0);
        retOk = false;
      }
    }
    else if (collisionAt(this.sensors[2] + 1, this.sensors[3], this.mapObjects, false, true, true) == 0)
    {
      System.out.println("ChangeHeroState(HERO_STATE_RUN) ");
      changeState(11);
    } else {
      stopAction(0);
      retOk = false;
    }
    return retOk;
  }

  /**
   * Returns the cell before the first blocked one between fromX and toX, excluding toX itself, or
   * fromX when nothing blocks or the distance is zero.
   */
  private int scanToWall(int fromX, int toX, int y, boolean gravity)
  {
    int res;
    int distance = Math.abs(toX - fromX);
    if (distance != 0)
    {
      int step = 1;
      if (fromX > toX) {
        step = -1;
      }
      res = fromX;
      int scanX = fromX;
      for (int counter = 0; counter != distance; counter++)
      {
        int colType = collisionAt(y, scanX, this.mapObjects, false, true, gravity);
        if (colType != 0)
        {
          res = scanX - step;
          break;
        }
        scanX += step;
      }
    }
    else
    {
      res = fromX;
    }
    return res;
  }

  /**
   * Moves toward smaller y for at most 100 rows; if no free row is found it returns the starting
   * y.
   */
  private int scanUp(int y, int x, boolean gravity)
  {
    int res = y;
    int curY = y;
    for (int counter = 0; counter != 100; counter++)
    {
      int colType = collisionAt(x, curY, this.mapObjects, false, true, gravity);
      if (colType == 0)
      {
        res = curY;
        break;
      }
      curY--;
    }
    return res;
  }

  private void resetMoveData()
  {
    // Both axes get identical values; index 0 is left untouched, so the value setMove compares
    // against survives a reset.
    stateInts[6] = 0;
    stateInts[1] = 0;
    stateInts[2] = startX;
    stateInts[3] = Game.instance.currentTime;
    stateInts[7] = 5;
    stateInts2[6] = 0;
    stateInts2[1] = 0;
    stateInts2[2] = startX;
    stateInts2[3] = Game.instance.currentTime;
    stateInts2[7] = 5;
    this.moveTimer = 0;
  }

  /**
   * Blocks run in order and later ones overwrite earlier ones: state 46 first gets slowSpeed and
   * targetY at the level height, then the block at 612 replaces them with turnSpeed and posY - 72.
   * With set false only the follow logic and the final clamp run.
   */
  private void setMove(boolean set)
  {
    if (((this.state == 11) || (this.state == 60)) && (this.facing == 0) && (set)) {
      resetMoveData();
      moveSpeed = walkSpeed;
      targetX = 0;
    }
    if (((this.state == 11) || (this.state == 60)) && (this.facing == 1) && (set)) {
      resetMoveData();
      moveSpeed = walkSpeed;
      targetX = MapLayer.getWidth();
    }
    if (((this.state == 16) || (this.state == 18) || (this.state == 30) || (this.state == 28) || (this.state == 46)) && (set)) {
      resetMoveData();
      moveSpeed = slowSpeed;
      targetY = MapLayer.getHeight();
    }
    if (((this.state == 18) || (this.state == 30) || (this.state == 28) || (this.state == 42) || (this.state == 26)) && (this.moveMode == 1) && (set)) {
      resetMoveData();
      moveSpeed = slowSpeed;
      targetX = 0;
    }
    if (((this.state == 18) || (this.state == 30) || (this.state == 28) || (this.state == 42) || (this.state == 26)) && (this.moveMode == 2) && (set)) {
      resetMoveData();
      moveSpeed = slowSpeed;
      targetX = MapLayer.getWidth();
    }
    if (((this.state == 18) || (this.state == 30) || (this.state == 28) || (this.state == 42) || (this.state == 26)) && (this.moveMode == 0) && (set)) {
      // moveMode 0 only nudges targetX 45 ahead and keeps the current move data and speed.
      if (this.facing == 0) {
        targetX = (this.posX - 45);
      } else {
        targetX = (this.posX + 45);
      }
    }
    if (((this.state == 31) || (this.state == 16) || (this.state == 14) || (this.state == 31)) && (this.facing == 0) && (set)) {
      resetMoveData();
      moveSpeed = slowSpeed;
      targetX = 0;
    }
    if (((this.state == 31) || (this.state == 16) || (this.state == 14) || (this.state == 31)) && (this.facing == 1) && (set)) {
      resetMoveData();
      moveSpeed = slowSpeed;
      targetX = MapLayer.getWidth();
    }
    if (((this.state == 32) || (this.state == 33) || (this.state == 19) || (this.state == 20) || (this.state == 10) || (this.state == 35) || (this.state == 34) || (this.state == 12)) && (this.facing == 0) && (set)) {
      targetX = (this.posX - 45);
      targetY = (this.posY - 72);
    }
    if (((this.state == 32) || (this.state == 33) || (this.state == 19) || (this.state == 20) || (this.state == 10) || (this.state == 35) || (this.state == 34) || (this.state == 12)) && (this.facing == 1) && (set)) {
      targetX = (this.posX + 45);
      targetY = (this.posY - 72);
    }
    if ((this.state == 36) && (set)) {
      targetY = (this.posY + 91);
    }
    if (this.targetState != -1)
    {
      // At most once per retargetDelay and only before chasing locks: a squared distance under 32
      // (closer than about 5.7) between index 0 of both arrays and the target snaps the target to
      // the hero at 400 speed with the defaults.
      if ((Game.instance.currentTime - this.lastRetarget > this.retargetDelay) && (!this.chasing))
      {
        this.lastRetarget = Game.instance.currentTime;
        int offsetTargetX = stateInts[0] - targetX;
        int offsetTargetY = stateInts2[0] - targetY;
        if (offsetTargetX * offsetTargetX + offsetTargetY * offsetTargetY < 32)
        {
          moveSpeed = fastSpeed << 1;
          targetX = this.posX;
          targetY = this.posY;
          setTarget(targetX, targetY, false);
        }
      }
      // Within 60 horizontally and 106 vertically, the offset is stored and chasing locks; from
      // then on each call keeps the target at the hero plus that stored offset.
      int offsetX = stateInts[0] - this.posX;
      int offsetY = stateInts2[0] - this.posY;
      if (!this.chasing)
      {
        if ((Math.abs(offsetX) < 60) && (Math.abs(offsetY) < 106))
        {
          this.offsetX = offsetX;
          this.offsetY = offsetY;
          this.chasing = true;
        }
      }
      else
      {
        targetX = (this.posX + this.offsetX);
        targetY = (this.posY + this.offsetY);
        setTarget(targetX, targetY, true);
      }
    }
    if (((this.state == 10) || (this.state == 59) || (this.state == 17) || (this.state == 58) || (this.state == 29) || (this.state == 45) || (this.state == 46) || (this.state == 47) || (this.state == 45)) && (set))
    {
      targetY = (this.posY - 72);
      moveSpeed = turnSpeed;
      if (this.facing == 0) {
        targetX = (this.posX - 45);
      } else {
        targetX = (this.posX + 45);
      }
    }
    int[] rect = new int[4];
    fillBounds(rect);
  
    // rect[0] and rect[1] bound x, rect[2] and rect[3] bound y; with rect[0] = 0 and rect[1] =
    // 1000, targetX stays within 180 to 820.
    targetX = Helper.clamp(targetX, rect[0] + 180, rect[1] - 180);
   
    targetY = Helper.clamp(targetY, rect[2] + 320, rect[3] - 320);
  }
}
