/*
 * Runs one timed shooting level across three trains and a final central target, advanced one frame
 * per call to updateTrainLevel. The stage field sequences the level: it clears the TRAIN1 targets,
 * pans to CAM2, clears the train 2 enemies, pans to CAM3, clears the train 3 enemies, then wears
 * down the central target, with stage 6 for its destruction and stage 7 for the timer running out.
 * Shots run as a cycle in which subPhase 61 waits and subPhase 62 is a shot phase, resolved
 * against the crosshair (targetX, targetY). Every int[] in anchors is read with [1] as x and [2]
 * as y. anchors, the per-train arrays, objects and both bounds rectangles must be non-null before
 * the first call, because nothing here checks them.
 */
import java.util.Hashtable;

public final class Game {

    /**
     * Raised only by hits on the stage 0 targets: 10, 50 or 100 points depending on mode.
     */
    public int score = 0 ;

    /**
     * fillLevel stays within 0..10000 and rises with elapsed time below. Nothing in this method
     * lowers timerLeft, but reaching 0 forces stage 7.
     */
    private int subPhase=10;      private long fillTick=0;	private int timerLeft=20;	private int fillLevel=10000;
    private long subPhaseStart=0;
    //-----------------------#STAGEs
    private int stage=0;	 //0-targets on TRAIN1 	1-camera to CAM2  	2-train 2    3-camera to CAM3   4-train 3   5-center target 	6-center target destroyed	7-timerLeft at 0
    /**
     * lastTargetShot and lastCue throttle the effects in stages 6 and 7. startTick is the base for
     * the 700 ms delay before the first dialog cue.
     */
    private int stageStart=0;	private int lastTargetShot=0;	private int lastCue=0;	private int startTick;
    /**
     * One-shot flags, so that each dialog cue fires at most once per level.
     */
    private boolean openedA=false; private boolean openedB=false; private boolean firstCue2=false; private boolean secondCue2=false; private boolean cue3=false; private boolean cue4=false;
    /**
     * State 14 marks an open dialog, and no new cue is chosen while it holds.
     */
    private int nextCue=-1;	public int state=-1;	private int cueInterval=1000;
    //-----------------------

    private Hashtable anchors=null ;      public int mode =0;

    /**
     * viewX/viewY is the camera and targetX/targetY is the crosshair. anchorX stores viewX at the
     * moment a pan starts.
     */
    private int viewX=0;	private int viewY=0;	private int anchorX=0;	private int targetX=0;	private int targetY=0;
    /**
     * moveType selects a direction: 2 left, 3 right, 4 up, 5 down, 7 up-left, 8 down-left, 9
     * up-right, 10 down-right. The position is recomputed from baseX/baseY and moveStart on every
     * frame rather than accumulated.
     */
    private int moveType=0;	private int baseX=0;	private int baseY=0;	private int moveStart=0;
    /**
     * endBounds limits the crosshair. cameraBounds is the same area inset by 180 on each side
     * horizontally and 320 vertically.
     */
    private Rect cameraBounds=null;	private Rect endBounds=null;

    /**
     * Speeds are divided by 100000 per ms of elapsed time, so 10500 moves the crosshair 105 units
     * per second. Using long keeps speed times elapsed time from overflowing.
     */
    private long cameraSpeedX = 10500 ;      private long cameraSpeedY = 10000 ;

    private int offsetX = 160 ;
    private int offsetY = 40 ;
    private int fillRate = 20 ;
    /**
     * A shot is resolved after 450 ms, which is three quarters of 600, and the phase ends after
     * 600 ms.
     */
    private int phaseDuration = 600 ;
    private  int idleLong = 2600 ;
    private int idleShort = 350 ;
    private int walkLimit = 350 ;
    /**
     * triggerDelay is how long an exposed enemy (state 5) stays hittable. pulseDelayOn and
     * pulseDelayOff set the stage 5 volley cycle.
     */
    private int triggerDelay = 5000 ;
    private int pulseDelayOn = 7000 ;
    private int pulseDelayOff = 1750 ;
    private long shotInterval = 100 ;


    /**
     * The train 1 targets use offset1 as x,y pairs. Each box type has a half width and a full
     * height above the anchor point, so type 0 gives an 18x40 box.
     */
    private int[] hit1 ;	private int[] type1 ;	private int[] offset1 ;	private int boxWidth0 = 9 ;	private int boxHeight0 = 40 ;	private int boxWidth1 = 10 ;	private int boxHeight1 = 25 ;
    /**
     * Train 2 data. offset2 and hit2 hold the fixed items, and offset3 holds each enemy box's
     * top-left corner. state2/stateTime2 drive the enemy state machine, ammo counts the hits an
     * enemy still absorbs, and posX/posY place its effects.
     */
    private int[] offset2 ;	private int[] hit2 ;	private int[] state2 ;	private int[] stateTime2 ;    private int[] ammo ;	private int[] posX ;    private int[] posY ;    private int[] offset3 ;	private int boxWidth2 = 12 ;	private int boxHeight2 = 41 ;
    /**
     * The train 3 counterparts. boxWidth3/boxHeight3 size the train 2 fixed items as a 28x28 box
     * centred on the offset.
     */
    private int[] offset4 ;	private int[] state3 ;	private int[] stateTime3 ;	private int[] ammo2 ;	private int[] posX2 ;	private int[] posY2 ;	private int boxWidth3 = 14 ;	private int boxHeight3 = 14 ;
    /**
     * Time at which the last shot phase started, used for the 700 ms gap between shots.
     */
    private int lastSpawn = 0 ;
    private int smallW = 30;
    private int smallH = 30;

    /**
     * objects is a flat array of 9-int records: [0] is the kind (2009, 2010, or 0 once shot down),
     * and [7],[8] are the position. The central target box is 66x66 around centerX/centerY.
     */
    private int[] objects ;    private int centerX = 0 ;    private int centerY = 0 ;    private int halfW = 33 ;    private int halfH = 33 ;
    private int radiusA = 15 ;
    private int radiusB = 15 ;
    /**
     * remaining is the central target's health, clamped to 0..100. Each hit takes 5, so 20 hits
     * finish it from full. It must start above zero, or stage 6 begins on the first frame.
     */
    private int remaining ;	private int pulseOn ;	private int pulseStart ;


    /**
     * Set once the current shot phase has been resolved, so later frames of the same phase skip
     * the hit tests.
     */
    private boolean subPhaseTriggered = false ;

    /**
     * Only the array's length is used: three enemies on train 2, so state2, offset3, ammo and posX
     * need at least three entries.
     */
    private String[] enemyNamesA = {
            new String("D"),
            new String("D_2"),
            new String("D_3")
    } ;

    /**
     * Two enemies on train 3, so state3, offset4, ammo2 and posX2 need at least two entries.
     */
    private String[] enemyNamesB = {
            new String("D"),
            new String("D_3")
    } ;


    /**
     * Advances the whole level by one frame: dialog cues, crosshair and camera, stage changes,
     * shot resolution, enemy timers, the final target, fill level and the timeout.
     */
    private void updateTrainLevel()
    {

        // tt is the time since startTick and delays the first cue by 700 ms.
        boolean cueSet = false;        	int tt = Engine.instance.time - startTick;
        int scratch;
        // Cues within a stage run in order. The else-if, together with state 14, makes the second
        // cue wait until a later frame after the first dialog has closed.
        if (!openedA && tt > 700 && stage==0 && state!=14) {cueSet=true;          openedA=true; nextCue = 518;}
        else if (!openedB && openedA && stage==0 && state!=14) {cueSet=true;           openedB=true; nextCue = 203;}
        if (!firstCue2 && stage==2 && state!=14) {cueSet=true;						firstCue2=true;		 nextCue = 509;}
        else if (firstCue2 && !secondCue2 && stage==2 && state!=14) {cueSet=true;						secondCue2=true;	 nextCue = 202;}
        if (!cue3 && stage==4 && state!=14) {cueSet=true;						cue3=true;			 nextCue = 510;}
        if (!cue4 && stage==5 && state!=14) {cueSet=true;						cue4=true;		 	 nextCue = 511;}
        // Any chosen cue opens dialog 1 and releases held keys, so input does not carry on into
        // the dialog.
        if (cueSet)  {setState(14);       Dialog.instance.open(1);       Engine.instance.releaseKeys();}

        if ( stage==0 || stage==2 || stage==4 || stage==5 )
        {
            // Example: moveType 7 with d = 2000 ms moves the crosshair 210 left and 200 up from
            // its base.
            long d = Engine.instance.time - moveStart;
            if (moveType==2 || moveType==7 || moveType==8) targetX = baseX - (int)(cameraSpeedX * d / 100000);                   // Move Left
            if (moveType==3 || moveType==9 || moveType==10)  targetX = baseX + (int)(cameraSpeedX * d / 100000);                   // Move Right
            if (moveType==4 || moveType==7 || moveType==9) targetY = baseY - (int)(cameraSpeedY * d / 100000);                     // Move Up
            if (moveType==5 || moveType==8 || moveType==10)  targetY = baseY + (int)(cameraSpeedY * d / 100000);                   // Move Down
            // Clamping after the move keeps the crosshair inside endBounds however long the key is
            // held.
            targetX = Helper.clamp(targetX,endBounds.x,endBounds.x+endBounds.width);
            targetY = Helper.clamp(targetY,endBounds.y,endBounds.y+endBounds.height);
            // Dead zone: the camera moves only when the crosshair is more than 90 units away
            // horizontally or 128 vertically. With targetX = viewX + 100, viewX moves by 10.
            if (targetX - viewX < -90) viewX = targetX + 90;
            if (targetX - viewX > 90) viewX = targetX - 90;
            if (targetY - viewY < -128) viewY = targetY + 128;
            if (targetY - viewY > 128) viewY = targetY - 128;
            viewX = Helper.clamp(viewX,cameraBounds.x,cameraBounds.x+cameraBounds.width);
            viewY = Helper.clamp(viewY,cameraBounds.y,cameraBounds.y+cameraBounds.height);
        }
        // While idle (61), a new shot phase (62) starts every 700 ms.
        if (subPhase==61 && (stage==0 || stage==2 || stage==4 || stage==5) )
        {
            int t8 = Engine.instance.time - lastSpawn;
            if (t8 > 700)
            {
                lastSpawn = Engine.instance.time;
                setPhase(62);
            }
        }
        if (stage==1)
        {
            long r=Engine.instance.time - stageStart;
            // ccx is the midpoint between the x of CAM2 and CAM2_2.
            int[] CAM2=(int[])anchors.get("CAM2");	int[] CAM2_2=(int[])anchors.get("CAM2_2");	int ccx=(CAM2_2[1]-CAM2[1])/2+CAM2[1];
            // Pans from the stored anchorX to ccx over 3000 ms.
            viewX=Helper.easedPosition(anchorX,ccx,3000L,r,10L);
            if (r > 3000)
            {
                int[] TRAIN2=(int[])anchors.get("TRAIN2");
                // With CAM2 x 1000 and CAM2_2 x 2000, endBounds is 1000 wide and cameraBounds
                // starts at 1180 and is 640 wide.
                this.cameraBounds=new Rect(CAM2[1]+180,CAM2[2]+320,CAM2_2[1]-CAM2[1]-360,TRAIN2[2]-CAM2[2]-640);	this.endBounds=new Rect(CAM2[1],CAM2[2],CAM2_2[1]-CAM2[1],TRAIN2[2]-CAM2[2]);
                int[] ND=(int[])anchors.get("100");
                // The crosshair restarts at ccx, 320 above anchor "100".
                this.targetX=ccx;	this.targetY=ND[2]-320;	this.stage=2;this.stageStart=Engine.instance.time;

            }
        }
        if (stage==3)
        {
            long r=Engine.instance.time - stageStart;
            int[] CAM3=(int[])anchors.get("CAM3");	int[] CAM3_2=(int[])anchors.get("CAM3_2");	int ccx=(CAM3_2[1]-CAM3[1])/2+CAM3[1];
            viewX=Helper.easedPosition(anchorX,ccx,3000L,r,10L);
            if (r > 3000)
            {
                int[] TRAIN3=(int[])anchors.get("TRAIN3");
                this.cameraBounds=new Rect(CAM3[1]+180,CAM3[2]+320,CAM3_2[1]-CAM3[1]-360,TRAIN3[2]-CAM3[2]-640);	this.endBounds=new Rect(CAM3[1],CAM3[2],CAM3_2[1]-CAM3[1],TRAIN3[2]-CAM3[2]);
                int[] ND=(int[])anchors.get("100");
                this.targetX=ccx;	this.targetY=ND[2]-320;	this.stage=4;this.stageStart=Engine.instance.time;
            }
        }
        // Every stage change stores stageStart and anchorX, which the pan stages and the ending
        // timers read.
        if (stage==0)  //Stage 0 - ends when every target is hit
        {
            int d = 0;
            for (int x = 0;x != type1.length;x++)
            {
                if (hit1[x]==0 ) d++;
            }
            if (d == 0 )
            {
                stage=1;
                stageStart=Engine.instance.time;
                anchorX=viewX;
            }
        }

        // State 2 is the only state with no outgoing transition, so it means the enemy is down.
        if (stage==2)  //Stage 2 - ends when every enemy of train 2 is down
        {
            int d = 0;
            for (int x = 0;x != state2.length;x++)
            {
                int t2 = state2[x];
                if (t2!=2) d++;
            }
            if (d == 0 )
            {
                stage=3;
                stageStart=Engine.instance.time;
                anchorX=viewX;
            }
        }
        if (stage==4)  //Stage 4 - ends when every enemy of train 3 is down
        {
            int d = 0;
            for (int x = 0;x != state3.length;x++)
            {
                int t2=state3[x];
                if (t2!=2) d++;
            }
            if (d == 0 )
            {
                stage=5;
                stageStart=Engine.instance.time;
                anchorX=viewX;
            }
        }

        int index;
        if (subPhase == 62)
        {
            long r= Engine.instance.time - subPhaseStart;
            // This runs before the trigger check, so a long frame that passes 600 ms still
            // resolves the shot with the same r.
            if (r > phaseDuration) setPhase(61);
            // The shot is resolved once, at three quarters of the phase
            if (r > (phaseDuration * 3) / 4 && !subPhaseTriggered) {
                subPhaseTriggered=true;
                if (stage==0) {
                    int[] TRAIN1=(int[])anchors.get("TRAIN1");	int xx=TRAIN1[1];	int yy=TRAIN1[2];
                    Animation.findItem("train.anm3","12");
                    for (scratch = 0;scratch != type1.length;scratch++) {
                        int tx=offset1[scratch*2];	int ty=offset1[scratch*2+1];	int hit=hit1[scratch];	int type=type1[scratch];					// Shots against the targets
                        // Type 0 is the default box. Types 1 and 2 replace it.
                        Rect o1=new Rect(xx+tx-boxWidth0,yy+ty-boxHeight0,boxWidth0*2,boxHeight0);      if (type==1) o1=new Rect(xx+tx-boxWidth1,yy+ty-boxHeight1,boxWidth1*2,boxHeight1);      if (type==2) o1=new Rect(xx+tx-boxWidth2,yy+ty-boxHeight2,boxWidth2*2,boxHeight2);
                        // type is reused as the effect id, and mode picks both the effect and the
                        // points.
                        if (hit==0 && o1.contains(targetX,targetY)) {hit1[scratch]=1;									spawnEffect(10,xx+tx,yy+ty-boxHeight1/2);   onHit();				type=15;
                            if (mode==0) {											type=15;   score+=10;}
                            if (mode==1) {											type=16;   score+=50;}
                            if (mode==2) {											type=4;   score+=100;}
                            spawnEffect(type,xx+tx,yy+ty-boxHeight1/2);
                        }
                    }
                }
                if (stage==2){																																											// Shots against train 2
                    int[] TRAIN2=(int[])anchors.get("TRAIN2");	int xx=TRAIN2[1];	int yy=TRAIN2[2];
                    Animation.findItem("train.anm3","10");
                    for (scratch = 0;scratch != hit2.length;scratch++) {
                        int tx=offset2[scratch*2];	int ty=offset2[scratch*2+1];		int hit=hit2[scratch];
                        Rect o1=new Rect(xx+tx-boxWidth3,yy+ty-boxHeight3,boxWidth3*2,boxHeight3*2);
                        if (hit==0 && o1.contains(targetX,targetY)) {hit2[scratch]=1;									spawnEffect(9,xx+tx,yy+ty);   			onHit();}
                    }
                    for (scratch = 0;scratch != enemyNamesA.length;scratch++) {												// Enemies
                        int tx=offset3[scratch*2];	int ty=offset3[scratch*2+1];	int t=  state2[scratch];
                        // Only exposed enemies (state 5) can be hit.
                        if (t == 5 ){
                            Rect o1=new Rect(tx+xx,yy+ty,smallW,smallH);
                            if (o1.contains(targetX,targetY)) {
                                // An enemy goes down once ammo drops below zero, so ammo n takes
                                // n+1 hits.
                                ammo[scratch]-=1;
                                if (ammo[scratch]<0) {
                                    state2[scratch]=2;
                                    spawnEffect(9,targetX,targetY);			onHit();
                                    spawnEffect(10,posX[scratch],posY[scratch]);
                                    spawnEffect(4,posX[scratch],posY[scratch]);
                                }
                                else{
                                    spawnEffect(9,targetX,targetY);			onHit();}
                            }
                        }
                    }
                }
                if (stage==4){
                    int[] TRAIN3=(int[])anchors.get("TRAIN3");	int xx=TRAIN3[1];	int yy=TRAIN3[2];
                    Animation.findItem("train.anm3","11");
                    for (scratch = 0;scratch != enemyNamesB.length;scratch++) {													// Enemies
                        int tx=offset4[scratch*2];	int ty=offset4[scratch*2+1];	int t=  state3[scratch];
                        if (t == 5 ){
                            Rect o1=new Rect(tx+xx,yy+ty,smallW,smallH);
                            if (o1.contains(targetX,targetY)) {
                                ammo2[scratch]-=1;
                                if (ammo2[scratch]<0) {
                                    state3[scratch]=2;
                                    spawnEffect(9,targetX,targetY);			onHit();
                                    spawnEffect(10,posX2[scratch],posY2[scratch]);
                                }
                                else{
                                    spawnEffect(9,targetX,targetY);			onHit();}
                            }
                        }
                    }
                }

                if (stage==5)
                {
                    // Only 2010 records can be shot down. The box uses radiusA for the offsets and
                    // width, and radiusB for the height.
                    for (scratch = 0;scratch != objects.length/9;scratch++)
                    {
                        index=scratch*9;
                        if (objects[index]==2010 ) {
                            Rect o1=new Rect(objects[index+7]-radiusA,objects[index+8]-radiusA,radiusA*2,radiusB*2);
                            if (o1.contains( targetX , targetY ))
                            {
                                objects[index]=0;
                                spawnEffect(9,targetX,targetY);	}
                        }
                    }
                    // Hits on the central box cost 5 health each, and the 0..100 clamp stops it
                    // going negative.
                    Rect o1=new Rect(centerX-halfW,centerY-halfH,halfW*2,halfH*2);
                    if (o1.contains( targetX , targetY ))
                    {
                        remaining-=5;
                        remaining=Helper.clamp(remaining,0,100);
                        spawnEffect(9,targetX,targetY);  onHit();
                    }
                }
            }
        }
        // Enemy cycle: 0 idle goes to 3 after idleLong; 3 goes after walkLimit to 1 or 0 by random
        // draw and fires a 2009 object; 1 goes to 5 after idleShort; 5 goes to 4 after
        // triggerDelay; 4 goes to 0 after idleShort.
        if (stage==2)
        {
            for (index=0;index!=enemyNamesA.length;index++)
            {
                int t=state2[index];	int t2=stateTime2[index];	scratch=Engine.instance.time-t2;
                if (t==0)
                {
                    if (scratch > idleLong ) { state2[index]=3;	stateTime2[index]=Engine.instance.time;}
                }
                else if (t==1)
                {
                    if (scratch > idleShort ) {	state2[index]=5;	stateTime2[index]=Engine.instance.time;}
                }
                else if (t==3)
                {
                    // The 2009 object's heading is Helper.angle of the negated offset between
                    // the point (offsetY, 640 - offsetX) and the enemy's screen position.
                    if (scratch > walkLimit ) {									if (randomInt(0,100) > 60) state2[index]=1; else state2[index]=0;	stateTime2[index]=Engine.instance.time;     							int sx1=offsetY-toScreenX(posX[index],posY[index]);	int sy1=640-offsetX-toScreenY(posX[index],posY[index]);	int ang1=Helper.angle(-sx1,-sy1);	addObject(2009,posX[index],posY[index],ang1,objects);
                    }
                }
                else if (t==4)
                {
                    if (scratch > idleShort ) {	state2[index]=0;	stateTime2[index]=Engine.instance.time;}
                }
                else if (t==5)
                {
                    if (scratch > triggerDelay ) {	state2[index]=4;	stateTime2[index]=Engine.instance.time;}
                }
            }
        }
        if (stage==4)
        {
            for (index=0;index!=enemyNamesB.length;index++)
            {
                int t=state3[index];	int t2=stateTime3[index];	scratch=Engine.instance.time-t2;
                if (t==0)
                {
                    if (scratch > idleLong ) { state3[index]=3;	stateTime3[index]=Engine.instance.time;}
                }
                else if (t==1)
                {
                    if (scratch > idleShort ) {	state3[index]=5;	stateTime3[index]=Engine.instance.time;}
                }
                else if (t==3)
                {
                    if (scratch > walkLimit ) {									if (randomInt(0,100) > 60) state3[index]=1; else state3[index]=0;	stateTime3[index]=Engine.instance.time;     							int sx1=offsetY-toScreenX(posX2[index],posY2[index]);	int sy1=640-offsetX-toScreenY(posX2[index],posY2[index]);	int ang1=Helper.angle(-sx1,-sy1);	addObject(2009,posX2[index],posY2[index],ang1,objects);
                    }
                }
                else if (t==4)
                {
                    if (scratch > idleShort ) {	state3[index]=0;	stateTime3[index]=Engine.instance.time;}
                }
                else if (t==5)
                {
                    if (scratch > triggerDelay ) {	state3[index]=4;	stateTime3[index]=Engine.instance.time;}
                }
            }
        }
        if (stage==5)
        {
            // A 7000 ms off phase is followed by a 1750 ms on phase. Only the switch back to off
            // launches a volley of four 2010 objects.
            index= Engine.instance.time - pulseStart;		if (index > pulseDelayOn && pulseOn==0) {pulseOn=1;	pulseStart=Engine.instance.time;}
            else if (pulseOn==1 && index > pulseDelayOff) {pulseOn=0;	pulseStart=Engine.instance.time;
                for (int t=0;t!=4;t++)
                {
                    // Spawn points are random, with ax in 10..360 and ay in -80..-16, before
                    // conversion by toSpawnX/toSpawnY.
                    int ax= randomInt(10,360);		int ay=-randomInt(16,80);
                    int sx=offsetY-ax;	int sy=640-offsetX-ay;	int ang=Helper.angle(-sx,-sy);			addObject(2010,toSpawnX(ax),toSpawnY(ay),ang,objects);
                }
            }
        }
        // The stage != 6 guard enters stage 6 only once, so stageStart is not reset on every
        // frame.
        if (remaining==0 && stage!=6) {stage=6;stageStart=Engine.instance.time;pulseOn=0; pulseStart=Engine.instance.time;}
        if (stage == 6 )
        {
            // Effects appear in the central box every shotInterval ms and onHit runs every
            // cueInterval ms. After 4000 ms, state 19 is set once.
            int lt= Engine.instance.time - stageStart ; 	 int r= Engine.instance.time - lastTargetShot;
            if (r > shotInterval)
            {
                lastTargetShot=Engine.instance.time;		int xx=randomInt(centerX-halfW,centerX+halfW);		scratch=randomInt(centerY-halfH,centerY+halfH);
                spawnEffect(9,xx,scratch);
            }
            r= Engine.instance.time - lastCue;
            if (r > cueInterval)
            {
                lastCue=Engine.instance.time;

                onHit();
            }
            if (lt > 4000 && state!=19) {setState(19);}
        }
        // Runs after this frame's crosshair, pan and stage updates, so it sees their final values.
        updateCamera();
        // Example: t1 = 50 adds 20 * 50 / 100 = 10, capped at 10000. Waiting for more than 40 ms
        // keeps the integer steps from rounding to zero.
        long t1 = Engine.instance.time - fillTick ;
        if (t1 > 40)
        {
            fillTick = Engine.instance.time ;
            fillLevel += (fillRate * t1) / 100;
            fillLevel = Helper.clamp(fillLevel ,0,10000) ;
        }
        // The timeout overrides whatever stage is current. After 3000 ms with random effects
        // across randomArea, state 26 is set once.
        if (timerLeft==0 && stage!=7) {stage=7;stageStart=Engine.instance.time;}
        if (stage == 7 )
        {
            int lt= Engine.instance.time - stageStart ; 	 int r= Engine.instance.time - lastTargetShot;
            if (r> shotInterval )
            {
                lastTargetShot = Engine.instance.time;
                Rect o = randomArea();
                int xx = randomInt(o.x,o.x+o.width);		int yy = randomInt(o.y,o.y+o.height);
                spawnEffect(9,xx,yy);
            }
            if (lt > 3000 && state!=26) {setState(26);}
        }
    }



}
