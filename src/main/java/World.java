/*
 * Advances every live entity in the world by one tick. Entities live in the flat int array
 * entities, with 25 ints per record and the type code in slot 0. updateEntities walks the records
 * and picks the behaviour by type code. Most types move through numbered states by calling
 * setState and measure their time in a state from slot +2 against Engine.instance.time. On each
 * tick they can move, spawn shots or effects, and test rectangles against heroRect() to call
 * hurtHero. The timers, zones, phase and score fields are shared by all entities and change their
 * outcomes.
 */
import java.util.Hashtable;

public final class World {

	private int[] spriteIds;
	private Object[] objects;
	/**
	 * Flat records of 25 ints. Slot 0 holds the type, and 0 marks a free slot: destroy writes 0
	 * there and the 1016 spawner reuses such slots. Slot +1 is the state, +2 the state start time,
	 * +5/+6 the current position, +7 the last update time and +15 the facing. Path movers keep the
	 * path id in +16, the path length in +17 and progress in ten-thousandths in +18.
	 */
	private int[] entities;

	/**
	 * Times below are in milliseconds, compared against differences of Engine.instance.time. The
	 * speeds are divided by 100000 per millisecond, so walkSpeed 4000 moves 40 units per second.
	 */
	private long slowDelay = 4000;
	private long hitDelay = 4000;
	private long dropDelay = 500;
	private long fireDelay = 400;
	private long walkSpeed = 4000;
	private long chargeDelay = 1500;
	private long fleeSpeed = 5000;
	private long retreatDelay = 2000;
	private long lurkDelay = 6000;
	private long spinDelay = 700;
	private long sparkDelay = 8000;
	private long pulseDelay = 100;
	private long slideSpeed = 3500;
	private long drainRate = 3;
	
	public int weapon = 0;			// 0 bullets, 1 triple shot, 2 missle
	
	/**
	 * Offsets of the hero sensor box used for grabs and zones: x from heroX-7 with width 14, y
	 * from heroY-34 with height 34, so the box ends at heroY.
	 */
	private int sensorX = 7;
	private int sensorY = -34;
	
	private int stepSize = 15;			// step
	private int bodyWidth = 15;			// basic width
	private int bodyHeight = 50;		// basic height
	private int sideReach = 36;
	
	private int sightX = 35;			// charge sight X
	private int sightXFlee = 35;
	private int hitHalfWidth = 40;		//half
	private int hitHalfHeight = 12;
	private int touchHalfWidth = 20;
	private int touchHalfHeight = 12;
	private int grabWidth = 70;
	private int grabHeight = 50;
	private int dropHalfWidth = 10;		// half
	private int dangerWidth = 40;
	private int dangerHeight = 50;
	private int wideWidth = 80;
	private int crossWidth = 17;		// half
	private int crossHeight = 17;		// full
	private int blockWidth = 13;		// full
	private int blockHeight = 13;
	private int travelRange = 120;
	private int pinWidth = 7;			// half
	private int pinHeight = 7;
	
	/**
	 * Compared against fixed values (10, 11, 20, 36, 37, 49) to decide whether mines, missiles and
	 * the boss can act on the hero, and passed to heroAnimName.
	 */
	private int stage = 10;
	private int facing = 1;
	private int heroX = 100;
	private int heroY = 194;
	private int energy = 20;
	public int score = 0;
	public int phase = -1;
	
	/**
	 * Boss-fight state shared across ticks: the drain meter, the last drain, pulse, spin and bomb
	 * times, and whether the boss seeks the "bomb" zone.
	 */
	private int bombInterval = 1000;
	private int drainLevel = 0;
	private int drainTime = 0;
	private boolean bombTracking = false;
	
	private int electroState = 2;

	private int spinTime = 0;
	private int pulseTime = 0;
	private int bombTime = 0;
	
	/**
	 * Maps zone names to int arrays. Index 1 and 2 are the centre x and y, and index 3 and 4 are
	 * the horizontal and vertical half extents, so each box spans twice those values.
	 */
	private Hashtable zones = null;

	/**
	 * Runs one tick for every record. A record's type can change inside this pass (destroy writes
	 * 0, the spawner writes 1015 into a free slot). A slot freed or filled ahead of the current
	 * index is therefore seen later in the same pass.
	 */
	private void updateEntities(){

		// The record count is the integer quotient of length/25, so any trailing ints that do not
		// fill a whole record are never read.
		for(int i = 0; i != entities.length/25; i++){

			int oI = i*25;

			/**
				bomb
			*/
			if(entities[oI] == 1000){
				updateBomb(oI);
			}

			/**
				bomb drop
			*/
			if(entities[oI] == 1001){

				int oI2 = oI;

				int state = entities[oI2+1];
				int stateAnim = entities[oI2+1];
				// Time spent in the current state, used to wait for an animation to end and for
				// dropDelay.
				int liveTime = Engine.instance.time - entities[oI2+2];

				int lastSpaceTime = Engine.instance.time - entities[oI2+7];
				// After more than 500 ms without an update, the entity re-enters its current state
				// instead of stepping. This keeps a long gap from being turned into one large jump
				// along the path.
				if(lastSpaceTime > 500){
					setState(oI2,stateAnim);
				}else{
					if(state == 8 || state == 9){

						// Elapsed time is turned into progress in ten-thousandths of the path. For
						// example, 40 ms on a path of length 2000 gives 400000/2000 = 200, which
						// is 2%.
						int tD = (lastSpaceTime*10000)/entities[oI2+17];

						int angle = entities[oI2+18];

						if(state == 8){
							angle += tD;
						}

						if(state == 9){
							angle -= tD;
						}

						// Progress ping-pongs along the path. Passing 10000 clamps it and switches
						// to state 9 (backward), and dropping below 0 switches to state 8
						// (forward).
						if(angle > 10000){
							setState(oI2,9);
							angle = 10000;
						}

						if(angle < 0){
							setState(oI2,8);
							angle = 0;
						}

						entities[oI2+7]=Engine.instance.time;

						entities[oI2+18]=angle;
						// The stored progress is scaled back to a distance along the path before
						// the path lookup. For example, 5000 on length 2000 gives 1000.
						angle = (entities[oI2+17] * angle) / 10000;

						int[] vars = new int[2];
						int[] dir = new int[1];

						pointOnPath(entities[oI2+16],angle,vars,dir);

						entities[oI2+5] = vars[0];
						entities[oI2+6] = vars[1];


						int dxD = entities[oI2+5] - heroX;
						int dyD = entities[oI2+6] - heroY;
						int groundStateTime = Engine.instance.time - entities[oI2+8];
						
						// Drops only when slot +12 is below 100 and slowDelay has passed since the
						// last drop (slot +8). The hero must be within 360 horizontally and 1280
						// vertically, with the entity's y smaller than the hero's.
						if(entities[oI2+12] < 100 && groundStateTime>slowDelay && (Math.abs(dxD) < 360 && Math.abs(dyD) < 1280) && dyD < 0	){
							entities[oI2+8]=Engine.instance.time;

							setState(oI2,7);
						}

					}else if(state == 7){
						String path = animFile(entities[oI2]);
						Animation anim = Animation.findItem(path,animName(entities[oI2],state));
						int dura = anim.getLength();

					
						if(liveTime>dura){
							// When the drop animation ends, the entity returns to the state saved
							// in slot +14.
							setState(oI2,entities[oI2+14]);
						}

						// Slot +13 is set once the shot is spawned, so the shot fires only once
						// even though this branch runs on every tick of state 7. The shot leaves
						// from the animation's "D" marker, offset by the entity position, at angle
						// 270.
						if(entities[oI2+13]==0 && liveTime>dropDelay){
						
							int x = Animation.getOffsetX(anim,"D");
							int y = Animation.getOffsetY(anim,"D");
							int x2 = entities[oI2+5];
							int y2 = entities[oI2+6];

							spawnShot(4,x+x2,y+y2,270,spriteIds);
							entities[oI2+13]=1;
						}
					}
					
					entities[oI2+7]=Engine.instance.time;
				}
			}

			/**
				gun_spawn
			*/
			if(entities[oI] == 1002){

				int oI2 = oI;

				int state = entities[oI2+1];
				int liveTime = Engine.instance.time - entities[oI2+2];

				int lastSpaceTime = Engine.instance.time - entities[oI2+7];
				// The timestamp is refreshed before the 500 ms check here, so it stays current
				// even when the state is only re-entered.
				entities[oI2+7] = Engine.instance.time;

				if(lastSpaceTime>500){
					setState(oI2,state);		
				}else{

					if(state == 2){
						int xD = entities[oI2+5] - heroX;
						int yD = Math.abs(entities[oI2+6] - heroY);

						int attackDelay = Engine.instance.time - entities[oI2+8];
						// Attacks only when the hero is within 106 vertically and 270
						// horizontally, hitDelay has passed since the last attack, and the body
						// box is clear of level geometry.
						if(Math.abs(yD)<106 && Math.abs(xD)<270 && attackDelay > hitDelay){

							Rect A = new Rect( entities[oI2+5]-(bodyWidth/2), entities[oI2+6]-bodyHeight, bodyWidth,bodyHeight );
							if( !hitsLevel(A) ){

								entities[oI2+8] = Engine.instance.time;

								// Entity to the right of the hero (xD > 0) goes 12, then 10, and
								// fires at angle 180. Otherwise it goes 13, then 11, and fires at
								// angle 0.
								if(xD > 0){
									setState(oI2,12);
								}else{
									setState(oI2,13);
								}
							}
						}

					}else if(state ==10|| state ==11){
						String path = animFile(entities[oI2]);
						Animation anim = Animation.findItem(path,animName(entities[oI2],state));
						int dura = anim.getLength();

						if(liveTime > dura){
							setState(oI2,2);
						}

						// After fireDelay, one shot of type 5 leaves from the "FAER" marker. Slot
						// +13 stops a second shot within the same state.
						if(entities[oI2+13]==0 && liveTime>fireDelay){
							entities[oI2+13]=1;

							int x = Animation.getOffsetX(anim,"FAER");
							int y = Animation.getOffsetY(anim,"FAER");

							int angle = 0;
							if(state==10){
								angle = 180;
							}

							spawnShot(5,entities[oI2+5]+x,entities[oI2+6]+y,angle,spriteIds);
						}
					}else if(state ==12 || state ==13){

						String path = animFile(entities[oI2]);
						int dura = Animation.findItem(path,animName(entities[oI2],state)).getLength();

						if(liveTime > dura){

							if(state == 12){
								setState(oI2,10);
							}else{
								setState(oI2,11);
							}
						}
					}
				}

			}

			/**
				missle
			*/
			if(entities[oI] == 1003){

				int oI2 = oI;

				int state = entities[oI2+1];
				int stateAnim = entities[oI2+1];

				int lastSpaceTime = Engine.instance.time - entities[oI2+7];
				if(lastSpaceTime > 500){
					setState(oI2,stateAnim);
				}else{
					if(state == 14){
						int tD = (lastSpaceTime*10000)/entities[oI2+17];

						int angle = entities[oI2+18];

						if(state == 14){
							angle += tD;
						}

						// Unlike the ping-pong movers, progress past 10000 wraps to 0, so the
						// missile restarts from the path start.
						if(angle > 10000){
							angle = 0;
						}

						entities[oI2+7]=Engine.instance.time;

						entities[oI2+18]=angle;
						angle = (entities[oI2+17] * angle) / 10000;

						int[] vars = new int[2];
						int[] dir = new int[1];

						pointOnPath(entities[oI2+16],angle,vars,dir);

						entities[oI2+5] = vars[0];
						entities[oI2+6] = vars[1];
					}

					Rect A = heroRect();

					if(stateAnim == 14){

						int[] vars = new int[2];
						int[] dir = new int[1];

						// The hit box is built at the path point for distance 0, the path start,
						// not at the missile's current position. It spans 80 by 24.
						pointOnPath(entities[oI2+16],0,vars,dir);

						Rect B = new Rect( vars[0]-hitHalfWidth, vars[1]-hitHalfHeight, hitHalfWidth<<1,hitHalfHeight<<1);
						if(!isHeroImmune()){
							if(B.intersects(A)){
								hurtHero(2008);
							}
						}


						// In hero stage 20, an overlap moves the hero by the hero animation's "D"
						// marker, mirrored in x when facing is 0, and then sets hero state 18.
						if(stage ==20){
							if(B.intersects(A)){

								Animation anim = Animation.findItem("hero.anm3", heroAnimName(stage));

								int x = Animation.getOffsetX(anim,"D");
								int y = Animation.getOffsetY(anim,"D");

								if(facing==0){
									x = 0-x;
								}

								heroX += x;
								heroY += y;

								setHeroState(18);
							}
						}
						
					}

					entities[oI2+7]=Engine.instance.time;
				}

			}

			/**
				remote mine
			*/
			if(entities[oI] == 1004){

				int oI2 = oI;

				int state = entities[oI2+1];
				int stateAnim = entities[oI2+1];

				if(state == 14){

					Rect A = heroRect();

					Rect B = new Rect(entities[oI2+5]-touchHalfWidth, entities[oI2+6]-touchHalfHeight, touchHalfWidth<<1,touchHalfHeight<<1);
					// The mine reacts only while the hero's stage is 10, 11, 36 or 37. It then
					// switches to state 16 and rearms to 14 once that animation's length has
					// passed.
					if(stage == 11 || stage == 10 || stage == 37 || stage == 36){
						if(A.intersects(B)){

							if(!isHeroImmune()){
								setState(oI2,16);
								hurtHero(102);
							}

						}
					}

				}else if(state == 16){

					int liveTime = Engine.instance.time - entities[oI2+2];
					String path = animFile(entities[oI2]);
					int dura = Animation.findItem(path,animName(entities[oI2],stateAnim)).getLength();
					
					if( liveTime > dura ){
						setState(oI2,14);
					}
				}

				entities[oI2+7] = Engine.instance.time;

			}

			/**
				enforcer
			*/
			if(entities[oI] == 1005){		// enforcer

				int oI2 = oI;
				int	tileHeight = entities[oI2+6];
				int 	facingmx = entities[oI2+15];
				int 	state = entities[oI2+1];

				int liveTime = Engine.instance.time - entities[oI2+2];

				// Walking: the new x is computed from the origin in slot +3 and the time in the
				// state, not added to the last x. For example, 500 ms at walkSpeed 4000 gives
				// 4000*500/100000 = 20 units.
				if(state == 1){	//step

					int x = stepSize;
					int nX;

					if(facingmx == 0){
						nX = (entities[oI2+3] - (int)((walkSpeed*liveTime)/100000));
						x = 0-stepSize;
					}else{
						nX = (entities[oI2+3] + (int)((walkSpeed*liveTime)/100000));
					}

					int xD = entities[oI2+5] - heroX;
					int yD = Math.abs(entities[oI2+6] - heroY);

					boolean b = false;
					// True when the entity faces the hero. Facing 0 means x decreases, so it faces
					// a hero on its left (xD > 0), and facing 1 faces a hero on its right.
					if((xD > 0 && facingmx==0)||(xD < 0 && facingmx==1)){
						b = true;
					}

					if( Math.abs(xD) < sightX && b && Math.abs(yD) <sideReach){
						setState(oI2,2);
					}

					// Probes one stepSize ahead in the walking direction. It keeps walking only if
					// there is a tile at row tileHeight+1 and none at tileHeight; otherwise it
					// reverses facing and restarts state 1.
					if(tileAt(nX+x, tileHeight+1, objects, false,true,false) != 0 && tileAt(nX+x, tileHeight, objects, false,true,false) == 0 ){
						entities[oI2+5] = nX;
					}else{
				
						if(facingmx==0){
							facingmx = 1;
						}else{
							facingmx = 0;
						}

						entities[oI2+15] = facingmx;
						setState(oI2,1);
					}

					updateFooting(oI2);

				}else if(state == 7){	//charge

					String path = animFile(entities[oI2]);
					int dura = Animation.findItem(path,animName(entities[oI2],state)).getLength();
					if(liveTime > dura){

						int xD = entities[oI2+5] - heroX;
						boolean b = false;
						if((xD > 0 && facingmx==0)||(xD < 0 && facingmx==1)){
							b = true;
						}
						if(!b){
							if(entities[oI2+15]==0){
								entities[oI2+15]=1;
							}else{
								entities[oI2+15]=0;
							}
						}

						// After the charge animation, the entity turns to face the hero if needed.
						// It then chases if the hero is within 180 horizontally, else walks.
						if( Math.abs(xD) < 180 ){
							setState(oI2,2);
						}else{
							setState(oI2,1);
						}
					}
					
					// One grab test per charge, after chargeDelay. It checks the hero sensor box
					// against a 70 by 50 box standing on the entity's position.
					if(entities[oI2+13]==0 && liveTime>chargeDelay){
						entities[oI2+13]=1;
						Rect A = new Rect(heroX-sensorX,heroY+sensorY,sensorX<<1,-sensorY);
						Rect B = new Rect(entities[oI2+5]-(grabWidth/2),entities[oI2+6]-grabHeight,grabWidth,grabHeight);

						if(!isHeroImmune()){
							if(B.intersects(A)){
								hurtHero(1000);
							}
						}
					}

				}else if(state == 38){	//look around

					int xD = entities[oI2+5] - heroX;
					int yD = Math.abs(entities[oI2+6] - heroY);

					boolean b = false;
					if((xD > 0 && facingmx==0)||(xD < 0 && facingmx==1)){
						b = true;
					}

					if( Math.abs(xD) < 270 && b && Math.abs(yD) <128){
						setState(oI2,1);
					}

				}else if(state == 2){	// chase

					int xD = entities[oI2+5] - heroX;
					int yD = Math.abs(entities[oI2+6] - heroY);

					boolean b = false;
					if((xD > 0 && facingmx==0)||(xD < 0 && facingmx==1)){
						b = true;
					}

					// Chase has no movement of its own. It drops back to walking when the hero is
					// ahead but beyond sightX or more than sideReach*3 (108) away vertically, and
					// it turns around when the hero is behind.
					if( Math.abs(xD) > sightX && b){
						setState(oI2,1);
					}else{
						if(!b){
							setState(oI2,1);
							if(entities[oI2+15]==0){	
								entities[oI2+15]=1;
							}else{
								entities[oI2+15]=0;
							}
						}else if(yD>sideReach*3){
							setState(oI2,1);
						}
					}

					updateFooting(oI2);

				}else if(state == 3){	//taunt

					String path = animFile(entities[oI2]);
					int dura = Animation.findItem(path,animName(entities[oI2],state)).getLength();
					if(liveTime > dura){
						setState(oI2,2);
					}

				}else if(state == 18){	//angry

					String path = animFile(entities[oI2]);
					int dura = Animation.findItem(path,animName(entities[oI2],state)).getLength();
					if(liveTime > dura){
						setState(oI2,2);
					}

				}else if(state == 4){	//shot

					String path = animFile(entities[oI2]);
					int dura = Animation.findItem(path,animName(entities[oI2],state)).getLength();
					
					if(liveTime > dura){
						setState(oI2,5);
					}

				}else if(state == 5){	// dying

					int xD = heroX - entities[oI2+5];
					int yD = heroY - entities[oI2+6];

					// 2025 is 45 squared, so the pickup fires within a radius of 45. The score and
					// effect id depend on weapon: 10/15, 50/16 or 100/4.
					if ( xD*xD + yD*yD < 2025	){	// collect powerup

						setState(oI2,6);
						int oId = 15;
						if(weapon==0){	
							oId = 15;	// balls
							score += 10;
						}
						if(weapon==1){
							oId = 16;	// stars
							score += 50;
						}
						if(weapon==2){
							oId = 4;	// clouds
							score += 100;
						}
						spawnEffect(oId,heroX,heroY);
					}

				}else if(state == 6){	// destroy

					String path = effectAnimFile(entities[oI2]);
					int dura = Animation.findItem(path,effectAnimName(entities[oI2],state)).getLength();
					if( liveTime > dura	){

						// remove enemy
						entities[oI2] = 0;

					}

				}else if(state == 17){	// is flipped

					Rect A = new Rect( entities[oI2+5]-(bodyWidth/2), entities[oI2+6]-bodyHeight, bodyWidth,bodyHeight );
					if(hitsLevel(A)==false){
						setState(oI2,2);
					}

				}


				
				// These checks use the state read at the start of the tick, so they apply even if
				// a branch above already changed the state this tick. A body box 15 by 50 that
				// touches level geometry flips the entity into state 17.
				if(state == 7 || state == 2 || state == 1){	// am I standing up right?

					Rect A = new Rect( entities[oI2+5]-(bodyWidth/2), entities[oI2+6]-bodyHeight, bodyWidth,bodyHeight );
					if(hitsLevel(A)){
						setState(oI2,17);	//fliped over
					}

				}

				// am I hitting u?
				Rect A = heroRect();

				if(state == 7 || state == 2 || state == 1){
					Rect B = new Rect( entities[oI2+5]-(bodyWidth/2), entities[oI2+6]-bodyHeight, bodyWidth,bodyHeight );
					if(!isHeroImmune()){
						if(B.intersects(A)){
							hurtHero(1000);
						}
					}
				}

				entities[oI2+7] = Engine.instance.time;

			}
			
			/**
				spaceminer
			*/
			if(entities[oI] == 1006){		// spaceminer

				int oI2 = oI;

				int state = entities[oI2+1];
				int stateAnim = entities[oI2+1];
				int liveTime = Engine.instance.time - entities[oI2+2];

				int lastSpaceTime = Engine.instance.time - entities[oI2+7];
				if(lastSpaceTime > 500){
					setState(oI2,stateAnim);
				}else{

					if(state == 2){

						String path = animFile(entities[oI2]);
						Animation anim = Animation.findItem(path,"21");

						int x = Animation.getOffsetX(anim,"FAER");
						int y = Animation.getOffsetY(anim,"FAER");
						int x2 = entities[oI2+5];
						int y2 = entities[oI2+6];
						// Measures the beam length by searching for the floor from the "FAER"
						// marker down to 400 below it. Slot +24 stores the distance from the
						// marker to that floor.
						int r = findFloor( y2+y, 400+y2+y, x+x2, false );

						entities[oI2+24] = r - (y+y2);

						setState(oI2,20);

						// Moving the state start in slot +2 back by slot +23 makes liveTime read
						// that much larger. The first wait in state 20 (slot +22 long) therefore
						// ends +23 ms early.
						entities[oI2+2] -= entities[oI2+23];
						entities[oI2+7] -= entities[oI2+23];

					}else if(state ==19){

						int dura = entities[oI2+21];
						if(liveTime > dura){
							setState(oI2,20);
						}

						String path = animFile(entities[oI2]);
						Animation anim = Animation.findItem(path,"21");
						int x = Animation.getOffsetX(anim,"FAER");
						int y = Animation.getOffsetY(anim,"FAER");

						Rect A = heroRect();
						// While firing (state 19, for slot +21 ms), the damage box is 20 wide,
						// centred on the marker, and reaches down by the stored beam length.
						Rect B = new Rect( (entities[oI2+5]-dropHalfWidth)+x, entities[oI2+6]+y, (dropHalfWidth)<<1, entities[oI2+24]	);

						if(A.intersects(B)){
							if(!isHeroImmune()){
								hurtHero(7);
							}
						}

					}else if(state ==20){
						if(liveTime > entities[oI2+22]){
							setState(oI2,19);
						}
					}

					entities[oI2+7] = Engine.instance.time;
				}
	
			}

			/**
				cross boss
			*/
			if(entities[oI] == 1007){

				int oI2 = oI;

				int	tileHeight = entities[oI2+6];
				int 	facingmx = entities[oI2+15];
				int 	state = entities[oI2+1];
				int liveTime = Engine.instance.time - entities[oI2+2];

				int xD = entities[oI2+5] - heroX;
				int yD = Math.abs(entities[oI2+6] - heroY);

				boolean b = false;
				if((xD > 0 && facingmx==0)||(xD < 0 && facingmx==1)){
					b = true;
				}

				// Stage 49 forces the hold state. The guard below reads the state captured before
				// that change, so this tick still runs the old state's branch.
				if(stage==49 && state != 22){
					setState(oI2,22);
				}

				if(stage != 49 || state != 22){

					if(state == 1){	// flee

						int x = stepSize;
						int nX;

						if(facingmx == 0){
							// Fleeing uses the same origin-based movement as walking, at
							// fleeSpeed. The tile probe adds a positive stepSize in both facings.
							nX = (entities[oI2+3] - (int)((fleeSpeed*liveTime)/100000));
						}else{
							nX = (entities[oI2+3] + (int)((fleeSpeed*liveTime)/100000));
						}

						if( Math.abs(xD) < sightXFlee && b){
							setState(oI2,2);
						}

						if(tileAt(nX+x, tileHeight+1, objects, false,true,false) != 0 && tileAt(nX+x, tileHeight, objects, false,true,false) == 0 ){
							entities[oI2+5] = nX;
						}else{
							if(facingmx==0){
								facingmx = 1;
							}else{
								facingmx = 0;
							}

							entities[oI2+15] = facingmx;
							setState(oI2,1);
						}


					}else if(state ==2 ){	// scan

						if( !b){
							if(facingmx==0){
								facingmx = 1;
							}else{
								facingmx = 0;
							}

						}

						if( Math.abs(xD) > sightXFlee){
							entities[oI2+15] = facingmx;
							setState(oI2,1);
						}else{
							entities[oI2+15] = facingmx;
							setState(oI2,21);
						}

					}else if(state ==21 ){	// watch

						if( Math.abs(xD) > sightXFlee){
							entities[oI2+15] = facingmx;
							setState(oI2,2);
						}else{
							if(liveTime > retreatDelay){
								setState(oI2,22);
							}
						}

					}else if(state ==22 ){	//hold

						if(liveTime > lurkDelay){
							setState(oI2,2);
						}

					}else if(state ==23 ){	//lock

						// Locked while the hero overlaps "zone". Leaving it switches to trapped
						// (25).
						if( zones.containsKey("zone") ){
							int[] vars = (int[])zones.get("zone");
							int x = vars[1];
							int y = vars[2];
							int h = vars[4];
							int w = vars[3];

							Rect A = heroRect();
							Rect B = new Rect( x-w,y-h,w<<1,h<<1);
							if( !A.intersects(B) ){
								setState(oI2,25);
							}
						}

					}else if(state ==24 ){	//pick

						int nX;

						if(facingmx == 0){
							nX = (entities[oI2+3] - (int)((fleeSpeed*liveTime)/100000));
						}else{
							nX = (entities[oI2+3] + (int)((fleeSpeed*liveTime)/100000));
						}

						if( zones.containsKey("bomb") ){
							int[] vars = (int[])zones.get("bomb");
							int left = vars[1];

							// Moves toward the x of "bomb". On reaching or passing it, the entity
							// snaps exactly onto it and then locks (23) if the hero is in "zone",
							// else becomes trapped (25).
							if( (facingmx == 0 &&  nX < left) || (facingmx == 1 &&  nX > left) ){
								entities[oI2+5] = left;

								vars = (int[])zones.get("zone");
								int x = vars[1];
								int y = vars[2];
								int h = vars[3];
								int w = vars[4];

								Rect A = heroRect();
								Rect B = new Rect( x-h,y-w,h<<1,w<<1);
								if( A.intersects(B) ){
									setState(oI2,23);
								}else{
									setState(oI2,25);
								}

							}else{
								entities[oI2+5] = nX;
							}
						}

					}else if(state ==25 ){	//trapped

						// This state and the zap, tri-bomb and electric-field code read zones
						// without checking for the key. "zone2", "bomb", "electro1" and "electro2"
						// must be present when they run.
						int[] vars = (int[])zones.get("zone2");
						int x = vars[1];
						int y = vars[2];
						int h = vars[4];
						int w = vars[3];

						Rect A = new Rect( heroX-sensorX,heroY+sensorY,sensorX<<1,-sensorY);
						Rect B = new Rect( x-w,y-h,w<<1,h<<1);
						if( A.intersects(B) ){
							setState(oI2,23);
						}

						Rect C = new Rect(entities[oI2+5]-(dangerWidth/2),entities[oI2+6]-dangerHeight,dangerWidth,dangerHeight);
						if(hitsLevel(C)){
							setState(oI2,26);
						}

						// Drains drainRate (3) per elapsed millisecond since drainTime, clamped to
						// 0..100000. For example, 3000 empties in 1000 ms. At 0, if phase is 0,
						// the entity moves to phase 7 and zaps.
						int s = Engine.instance.time - drainTime;
						drainLevel -= ((int)s*drainRate);


						drainLevel = Helper.clamp(drainLevel,0,100000);
						drainTime = Engine.instance.time;

						if( drainLevel == 0 && phase == 0 ){
							setPhase(7);

							setState(oI2,28);

						}

					}else if(state ==28 ){	//zap

						int s = Engine.instance.time - pulseTime;
						if( s > pulseDelay ){

							pulseTime = Engine.instance.time;

							int[] vars = (int[])zones.get("bomb");
							int x = vars[1];
							int y = vars[2];

							// Each pulse places effect 9 around the bomb zone's centre, with x
							// offset random(0,360)-180 and y offset random(0,160)-80.
							int r = random(0,360);
							r -= 180;

							x += r;

							int h = random(0,160);
							h -= 80;
							y += h;

							spawnEffect(9,x,y);

						}

						int sX = Engine.instance.time - bombTime;
						// dropBomb is called at most once per bombInterval. After 2500 ms in the
						// state, phase 0 or 7 moves to phase 4.
						if( sX > bombInterval ){
							bombTime = Engine.instance.time;
							dropBomb();
						}

						if( liveTime> 2500 && ( phase == 0 || phase==7 )					){
							setPhase(4);
						}

					}else if(state ==26 ){	//raging

						int s = Engine.instance.time - spinTime;
						if( s > spinDelay	){
							// While raging, every spinDelay a type 4 shot spawns above the hero at
							// y 10 with angle 270. After sparkDelay the boss goes to breathing
							// (27), and after another 2500 ms back to scan.
							spawnShot(4,heroX,10,270,spriteIds);
							spinTime = Engine.instance.time;
						}

						if(liveTime>sparkDelay){
							setState(oI2,27);
						}

					}else if(state ==27 ){	//breathing

						if(liveTime>2500){
							setState(oI2,2);
						}
					}

					if( state == 2 || state==1 ){

						if(zones.containsKey("bomb")){				// check if locked onto a bomb

							// With a bomb zone present and bombTracking set, walking or scanning
							// turns toward the bomb's x and switches to picking (24).
							if(bombTracking == true){

								int[] vars = (int[])zones.get("bomb");
								int left = vars[1];

								if(entities[oI2+5] > left){
									facingmx = 0;
								}else{
									facingmx = 1;
								}

								entities[oI2+15] = facingmx;

								setState(oI2,24);

							}

						}

					}

					// power burst
					Rect C = new Rect(heroX-sensorX,heroY+sensorY,sensorX<<1,-sensorY);

					// An empty Rect is the default, so the contact test below only hits in the
					// states that get a danger box; state 21 uses the 80-wide box. No contact
					// damage is dealt while stage is 36.
					Rect A = new Rect();

					if(state==27 || state==2 || state==1|| state==26	 || state == 22	|| state == 24){
						A = new Rect(entities[oI2+5]-(dangerWidth/2),entities[oI2+6]-dangerHeight,dangerWidth,dangerHeight);
					}
					if(state==21){
						A = new Rect(entities[oI2+5]-(wideWidth/2),entities[oI2+6]-dangerHeight,wideWidth,dangerHeight);
					}


					if(!isHeroImmune()){
						if(A.intersects(C)){
							if(stage!=36){
								hurtHero(2001);
							}
						}
					}

					if( state == 23 ){	// tri-bomb
						int[] vars = (int[])zones.get("zone2");
						int x;
						int y;
						int h;
						int w;

						x = vars[1];
						y = vars[2];
						h = vars[4];
						w = vars[3];

						A = new Rect(x-w,y-h,w<<1,h<<1);
						if(!isHeroImmune()){
							if(A.intersects(C)){
								// Standing in "zone2" during lock costs 35 energy, clamped to
								// 0..100, before hurtHero(2002).
								energy -= 35;
								energy = Helper.clamp(energy,0,100);
								hurtHero(2002);
							}
						}

					}

					// electric field
					if( electroState == 2 ){

						int[] vars = (int[])zones.get("electro1");
						int x = vars[1];
						int y = vars[2];
						int h = vars[4];
						int w = vars[3];
						A = new Rect(x-w,y-h,w<<1,h<<1);

						vars = (int[])zones.get("electro2");
						x = vars[1];
						y = vars[2];
						h = vars[4];
						w = vars[3];
						Rect B = new Rect(x-w,y-h,w<<1,h<<1);

						if( ( !isHeroImmune() && A.intersects(C) )	|| ( !isHeroImmune() && B.intersects(C) )	){
							hurtHero(2003);
						}
					}
				}
			}

			/**
				cross_bot
			*/
			if(entities[oI] == 1008){		// 1008 is cross_bot

				int oI2 = oI;

				int state = entities[oI2+1];
				int stateAnim = entities[oI2+1];

				int lastSpaceTime = Engine.instance.time - entities[oI2+7];
				if(lastSpaceTime > 500){
					setState(oI2,stateAnim);
				}else{

					if(state == 8 || state == 9){

						int tD = (lastSpaceTime*10000)/entities[oI2+17];

						int angle = entities[oI2+18];

						if(state == 8){
							angle += tD;
						}

						if(state == 9){
							angle -= tD;
						}

						if(angle > 10000){
							setState(oI2,9);
							angle = 10000;
						}

						if(angle < 0){
							setState(oI2,8);
							angle = 0;
						}

						entities[oI2+7]=Engine.instance.time;

						entities[oI2+18]=angle;
						angle = (entities[oI2+17] * angle) / 10000;

						int[] vars = new int[2];
						int[] dir = new int[1];

						pointOnPath(entities[oI2+16],angle,vars,dir);

						entities[oI2+5] = vars[0];
						entities[oI2+6] = vars[1];

					}

					Rect A = heroRect();

					// The box is 34 wide and 17 tall, and its bottom edge lies on the entity's y.
					Rect B = new Rect( entities[oI2+5]-crossWidth, entities[oI2+6]-crossHeight, crossWidth<<1,crossHeight);
					if(	A.intersects(B)	){
						if(!isHeroImmune()){
							hurtHero(5);
						}
					}

					entities[oI2+7]=Engine.instance.time;
				}

			}

			/**
				1009 : moves up and down between entities[+21]-travelRange and entities[+21]
			*/
			if(entities[oI] == 1009){

				int oI2 = oI;

				int state = entities[oI2+1];
				int stateAnim = entities[oI2+1];

				int liveTime = Engine.instance.time - entities[oI2+2];

				int lastSpaceTime = Engine.instance.time - entities[oI2+7];
				if(lastSpaceTime > 500){
					setState(oI2,stateAnim);
				}else{

					int angle = entities[oI2+4];

					if(state == 8){
						// State 8 lowers y and state 9 raises it, at slideSpeed from the start
						// value in slot +4. For example, 2000 ms gives 3500*2000/100000 = 70. The
						// result is clamped to [slot +21 - 120, slot +21].
						angle = entities[oI2+4] - (int)((slideSpeed*liveTime)/100000);
					}

					if(state == 9){
						angle = entities[oI2+4] + (int)((slideSpeed*liveTime)/100000);
					}

					angle = Helper.clamp(angle,	(entities[oI2+21]-travelRange),		(entities[oI2+21])	);

					// Reaching either clamp bound flips the direction.
					if( angle == (entities[oI2+21]-travelRange) || angle == entities[oI2+21]	){
						setState(oI2,state==8?9:8);
					}

					entities[oI2+6] = angle;

					Rect A = heroRect();

					// Unlike the other boxes, the position here is the box's top-left corner, not
					// its centre.
					Rect B = new Rect( entities[oI2+5], entities[oI2+6], blockWidth,blockHeight);
					if(	A.intersects(B)	){
						if(!isHeroImmune()){
							hurtHero(2008);
						}
					}

					entities[oI2+7]=Engine.instance.time;
				}
			}

			/**
				1010
			*/
			if(entities[oI] == 1010){

				int oI2 = oI;

				int state = entities[oI2+1];
				int stateAnim = entities[oI2+1];

				int lastSpaceTime = Engine.instance.time - entities[oI2+7];
				if(lastSpaceTime > 500){
					setState(oI2,stateAnim);
				}else{

					if(state == 8 || state == 9){

						int tD = (lastSpaceTime*10000)/entities[oI2+17];

						int angle = entities[oI2+18];

						if(state == 8){
							angle += tD;
						}

						if(state == 9){
							angle -= tD;
						}

						if(angle > 10000){
							setState(oI2,9);
							angle = 10000;
						}

						if(angle < 0){
							setState(oI2,8);
							angle = 0;
						}

						entities[oI2+7]=Engine.instance.time;

						entities[oI2+18]=angle;
						angle = (entities[oI2+17] * angle) / 10000;

						int[] vars = new int[2];
						int[] dir = new int[1];

						pointOnPath(entities[oI2+16],angle,vars,dir);

						entities[oI2+5] = vars[0];
						entities[oI2+6] = vars[1];

					}

					Rect A = heroRect();

					// The box is 14 wide and 7 tall, and its bottom edge lies on the entity's y.
					Rect B = new Rect( entities[oI2+5]-pinWidth, entities[oI2+6]-pinHeight, pinWidth<<1,pinHeight);
					if(	A.intersects(B)	){
						if(!isHeroImmune()){
							hurtHero(2008);
						}
					}

					entities[oI2+7]=Engine.instance.time;
				}

			}

			/**
				1019 : pin ball
			*/
			if(entities[oI] == 1019){

				int oI2 = oI;

				int groundStateTime = Engine.instance.time - entities[oI2+7];
				// Slot +23 is the time for one full turn in ms. The turn is summed in millidegrees
				// in slot +22; for example, 20 ms of a 4000 ms turn adds 20*360000/4000 = 1800,
				// which is 1.8 degrees.
				int angle = groundStateTime*360*1000/entities[oI2+23];
				entities[oI2+22] += angle;

				angle = (entities[oI2+22]/1000)%360;

				// Circles the centre in slots +3/+4 with the radius in slot +21. The Trig values
				// are divided by 1024, so 1024 stands for one.
				entities[oI2+5] = entities[oI2+3] + ((Helper.cos(angle)*entities[oI2+21])/1024);
				entities[oI2+6] = entities[oI2+4] + ((Helper.sin(angle)*entities[oI2+21])/1024);
			
				Rect A = heroRect();

				Rect B = new Rect( entities[oI2+5]-pinWidth, entities[oI2+6]-pinHeight, pinWidth<<1,pinHeight);
				if(	A.intersects(B)	){
					if(!isHeroImmune()){
						hurtHero(2008);
					}
				}

				entities[oI2+7]=Engine.instance.time;
			}

			/**
				1011 : bomb headless
			*/
			if(entities[oI] == 1011){
				updateBomb(oI);
			}

			/**
				1012 : pillar of death
			*/
			if(entities[oI] == 1012){		// 1012 is pillar of death
				updatePillar(oI);
			}

			/**
				1015 : crazy of the odd
			*/
			if(entities[oI] == 1015){

				updateCrazy(oI);
			}

			/**
				1016 : spawns 1015 entities along its path
			*/
			if(entities[oI] == 1016){

				int oI2 = oI;

				int liveTime = Engine.instance.time - entities[oI2+23];
				// Spawns at most once per slot +21 ms (timed from slot +23) while the remaining
				// count in slot +11 is above 0.
				if( liveTime > entities[oI2+21] && entities[oI2+11] > 0 ){

					int[] vars = new int[2];
					int[] vars2 = new int[2];
					int[] dir = new int[1];

					pointOnPath(entities[oI2+16],0,vars,dir);
					// The two lookups at distance 0 and 10000000 give the x range that is
					// searched. The range is sorted, then searched from 320 above to 640 below the
					// start y.
					pointOnPath(entities[oI2+16],10000000,vars2,dir);

					int x = vars[0];
					int x2 = vars2[0];
					if(x > x2	){
						x = vars2[0];
						x2 = vars[0];
					}
					int y = vars[1];

					int dist = countEntities(x,x2,y-320,y+640,1015);

					// A new 1015 spawns only while fewer than slot +22 of them are in that area.
					if(dist < entities[oI2+22]){

						// The timer and the remaining count are updated before a free slot is
						// found, so a failed search still uses up one spawn.
						entities[oI2+23] = Engine.instance.time;
						entities[oI2+11] = entities[oI2+11]-1;
	
						int step = entities[oI2+16];
						boolean foundP = false;

						for(int i2 = 0 ; i2 != entities.length/25 ; i2++){

							int s = i2*25;

							// The first free record becomes a 1015 on the spawner's path, starting
							// at distance 0 with random values in slots +10 and +12. Its state is
							// written directly and ends as 39, replacing the 8 written first.
							if(entities[s] == 0){
								// bind child

								entities[s] = 1015;

								entities[s+1] = 8;
								entities[s+19] = 8;

								entities[s+2] = Engine.instance.time;

								int[] vars3 = new int[2];
								int[] dir2 = new int[1];

								pointOnPath(step,0,vars3,dir2);

								entities[s+3] = vars3[0];
								entities[s+4] = vars3[1];
								entities[s+5] = vars3[0];
								entities[s+6] = vars3[1];
								entities[s+7] = Engine.instance.time;

								entities[s+9] = 3;

								entities[s+8] = 0;
								entities[s+10] = Math.abs(random(0,100));
								entities[s+12] = Math.abs(random(0,100));

								entities[s+13] = 0;
								entities[s+15] = 0;
								entities[s+16] = step;
								entities[s+17] = pathLength(step);
								entities[s+18] = 0;

								entities[s+11] = 1000;

								entities[s+1] = 39;

								foundP = true;

								break;
							}
						}

						if(foundP == false	){
							System.out.println("dedected no room for new enemy ");
						}

					}

				}
			}

			/**
				1014 : peon
			*/
			if(entities[oI] == 1014){		// 1014 is peon

				updatePeon(oI);
			}

			/**
				1018 : steel rod
			*/
			if(entities[oI] == 1018){

				updateSteelRod(oI);
			}

			/**
				1017 : electro zone
			*/
			if(entities[oI] == 1017){

				updateElectroZone(oI);
			}

			/**
				1020 : elevator
			*/
			if(entities[oI] == 1020){

				updateElevator(oI);
			}

			/**
				2021 : electro magnet
			*/
			if(entities[oI] == 2021){

				updateMagnet(oI);
			}

			/**
				2022 : drain
			*/
			if(entities[oI] == 2022){

				updateDrain(oI);
			}

		}
	}
}
