/*
 * Class:  Enemies
 *
 *==========================================================================================================*/

public final class Enemies
{
	/**
	 * Per-axis motion record shared by stepState and updateTargets: [0] position, [1] velocity,
	 * [2] acceleration, [3] tick of the last change, [4] position and [6] velocity at that tick,
	 * [5] target, [7] phase, [8] brake position. It is static, so every instance shares one record
	 * per axis.
	 */
	private static int [] xState ;

	private static int [] yState ;
	
	/**
	 * Passed to stepState as curTick, where a nonzero value caps speed; updateTargets also
	 * compares it with lastUpdate to force a retarget.
	 */
	private static int currentTick=0;

	private static int baseSpeed = 270;
	/**
	 * Arrival tolerance: a position within ±1 of the target counts as reached.
	 */
	private static byte screenD = 1;
	
	/**
	 * Fixed-point divisor: velocity is applied as dt*v/scale and acceleration as
	 * a*dt*dt/2/scale/scale.
	 */
	private static int scale = 1000;
	/**
	 * Start speed toward a new target and also the minv threshold under which braking stops.
	 */
	private static int accelSpeed = 50;
	private static int shootSpeed = 400;
	//
//===============================================================================================================	
	private int lastUpdate=0; 
		// vertical spread
	private int spread = 120;
	/**
	 * -1 selects baseSpeed for vertical acceleration; any other value selects shootSpeed.
	 */
	private int moveState = -1;

	
	/**
	 * Advances one axis from its origin at [3]/[4]/[6] using closed-form kinematics. It then
	 * either snaps to the target (phase 4), starts braking (phase 3), or drops acceleration to
	 * zero (phase 1 at the speed cap, phase 2 once braking has slowed to minv).
	 */
	private static void stepState(int[] result , int curTick , int minv)
{
	int brakePos = result[8];
	int lastdt = GameEngine.instance.tickTime - result[3];// tick delta 

	// Phases 4 (arrived) and 5 (forced) are frozen; no time elapsed means nothing to integrate.
	if( result[7] == 4 || 
			result[7] == 5 ) { 
		return;
	}
	if(lastdt == 0) {
		return;
	}
	
	int lastvelosity = result[1];
	if(result[2]!= 0){ 
		// Velocity is only recomputed while accelerating; with zero acceleration [1] keeps its
		// value. Example: v0=50, a=270, dt=100 gives 50+27000/1000=77.
		result[1] =result[6]+ result[2]*lastdt / scale;  
	}  
	// Same example from [4]: 5000/1000=5 plus 270*10000/2/1000/1000=1, so the position moves 6
	// units. Each term truncates separately.
	result[0] = result[4] +lastdt* result[6] / scale+result[2]*lastdt*lastdt/2/scale/scale;   

		// check for final point
	boolean quit =false;
	
	boolean check1 = (result[7] == 3) ? true : false;
	// Overshoot test: the target lies behind the position relative to the direction of travel.
	// That direction is the acceleration sign, reversed while braking, or, with zero acceleration,
	// the velocity sign with the start on the other side.
	if(result[0] >= result[5] - screenD && result[0] <= result[5]+ screenD )
		quit = true;
	else if ( 
			(result[5]<= result[0]&& (check1? (result[2]!= 0 ? result[2]< 0 :
				// speed vector is forward position
				( result[1]> 0 && result[4] < result[0] )) :
			 ( result[2]!= 0 ? result[2]> 0 : (result[1]> 0 && result[4] < result[0]))))
			||  
			(result[5]>= result[0]&&  (check1? (result[2]!= 0 ? result[2]> 0 : 
				// speed vector is backward position
				( result[1]< 0 &&  result[4] > result[0] )):
			     (	result[2]!= 0 ? result[2]< 0 : (result[1]< 0 &&  result[4] > result[0]))) )
			){
				
		quit =true;
	}else if(check1 && lastvelosity*result[1] < 0) {
		// velocity changed its sign while braking
		quit =true;
	}
	
	// On arrival the axis stops exactly on the target, so later steps return early.
	if( quit ){ 
		result[7] = 4;
		result[1] = lastvelosity;
		result[1] = 0;
		result[0] = result[5];
		
	}else{ // we try to slow  down or stop 
		 boolean changeV = false;

			// braking is starting when trajectory is reached or previous speed is too big
			 boolean  prebrakingAvaliable = false;
			// True once the position has reached or passed the brake point on the way to the
			// target, outside the braking and coasting phases.
			boolean moveForward = (result[7] != 2)&&(result[7] != 3) &&
					((result[0] >= brakePos && result[5] > brakePos) || (result[0] <= brakePos && result[5] < brakePos))?true:false;
			if ( moveForward && 
				 (minv != 0 &&
						 (result[1] <= 0 ? (result[1] >=  -minv ): (result[1] <=  minv)))){
				 prebrakingAvaliable = true;
			}
		 
		if(!prebrakingAvaliable  && moveForward   ){
			
			changeV =true; 
			// Deceleration from v² = 2ad over the remaining distance. Example: v=200, 100 left
			// gives 40000/200=200, negated to -200 because v>0. The arrival check above keeps the
			// distance nonzero here.
			result[2] = result[changeV ? 1 : 0] *result[1] / (Math.abs(result[5] - result[0]) *2);
			if( result[1] > 0)  result[2] = -result[2];
	
			result[7] = 3;
			changeV =true; 
			
		}else  {
						// accelerating is possible .. if we beyond the braking position
			boolean noaccel = false;
			// Phases 1 and 2 already have zero acceleration and are left alone.
			if((result[7] != 2)&&(result[7] != 1)){
				// Reaching the curTick cap in either direction ends acceleration outside braking.
				if(curTick != 0  && result[7] != 3 ){
					if((result[1] >= 0) && result[1] >= curTick) {
						result[7] = 1;
						noaccel = true;
					}else if ((result[1] < 0) && (result[1] <=- curTick)) {
						result[7] = 1;
						noaccel = true;
					}
				}
				// While braking, a speed magnitude of minv or less (for example -30 or 30 with
				// minv 50) ends braking into a coast.
				if(minv != 0 && result[7] == 3){
					if((result[1] < 0) || (result[1] > minv)){
						if(result[1] < 0 && result[1] >=- minv) {
							result[7] = 2;
							noaccel = true;
						}
							
					}else {
						result[7] = 2;noaccel = true;
					}

					}
				}
				
				if(noaccel)  {
				result[2] = 0; changeV = true;
				}
			}
		
		// Rebases the origin at the current tick. Without this, the new acceleration would be
		// applied retroactively across the whole interval since the previous change.
		if(changeV ) {
			result[3] = GameEngine.instance.tickTime ;// tick of change direction
			result[4] = result[0];
			result[6] = result[1];
		}
		
	}
	
}

	/**
	 * Called each update with both targets. It retargets an axis on a new target or when
	 * currentTick differs from lastUpdate, then steps both axes through stepState, x before y.
	 */
	private void updateTargets(int xendPos ,int yendPos , boolean force){
		if(force){

			// Forced placement puts both axes on their targets at rest in phase 5, which stepState
			// never advances.
			xState[5] = xState[4] = xState[0] = xendPos;
			xState[6] = xState[1] = 0;
			xState[2] =  baseSpeed;
			xState[3] = GameEngine.instance.tickTime ;// tick of change direction
			xState[7] = 5;
		
			yState[5] =  yState[4] = yState[0] = yendPos;//final point
			yState[6] = yState[1] = 0;
			yState[2] =  baseSpeed;
			yState[3] = GameEngine.instance.tickTime ;// tick of change direction
			yState[7] = 5;
		}
		
			/*
			 * case 1: we have new position of target , then we recalculate speed, acceleration and time
			 * 
			 */
		if(xendPos != xState[5] || lastUpdate != currentTick){
			
			xState[5] = xendPos;//final point
			xState[4] = xState[0];

			// Acceleration points toward the target; its magnitude is baseSpeed for x.
			xState[2] =  (xState[4] < xState[5]) ?
					baseSpeed : -baseSpeed;
			xState[3] = GameEngine.instance.tickTime ;// tick of change direction
			xState[7] = 0;
			// The brake point is measured from the start by Helper.scale of the remaining
			// distance at 75; the division by 1 leaves it unchanged.
			xState[8] = xState[4] +  Helper.scale(xState[5] - xState[4],75) / 1;
			// A velocity already heading toward the target is kept, so retargeting mid-move does
			// not jerk. Otherwise motion restarts at accelSpeed toward the target.
			if( !( (xState[4] < xState[5] && xState[1] > 0) ||
					(xState[4] > xState[5] && xState[1] < 0))){
				xState[1] = xState[6] = (xState[4] < xState[5])? accelSpeed : -accelSpeed;} 
			else
				xState[6] = xState[1] ;
		}	
		stepState(xState , currentTick , accelSpeed);
		if(yendPos != yState[5] || lastUpdate != currentTick){

			yState[5] = yendPos;//final point
			yState[4] = yState[0];
			// Vertical acceleration grows to shootSpeed whenever moveState is set.
			int max_speed_y = moveState != -1 ? shootSpeed : baseSpeed;
			yState[2] =  (yState[4] < yState[5]) ?
					max_speed_y : -max_speed_y;
			yState[3] = GameEngine.instance.tickTime ;// tick of change direction
			yState[7] = 0;
			yState[8] = yState[4] +  Helper.scale(yState[5] - yState[4],75) / 1;
			if( !( (yState[4] < yState[5] && yState[1] > 0) ||
					(yState[4] > yState[5] && yState[1] < 0))){
				 yState[1] = yState[6] = (yState[4] < yState[5])? accelSpeed : -accelSpeed;} 
			else
				yState[6] = yState[1] ;
		}	
		stepState(yState , currentTick , accelSpeed);
		// Syncing here makes the tick-driven retarget happen once per currentTick change.
		if(lastUpdate != currentTick){ lastUpdate = currentTick ;
			}
		
	}//
	
//===============================================================================================================
	
		//EnemyGrid
	private int[] enemys;

	
		// groups...0 -boxes  1 - bombers 2 - rockets 3 - mob
		// returns the offset of the new enemy record or -1
	private int addEnemy(int type,int ebx,int eby,int group, int[] afterparameters){
		// enemys holds fixed 25-int records; a record with 0 in field 0 is free. The scan takes
		// the first free one and returns its offset (index*25), not the index.
		int index=0;
		while(index != enemys.length/25){
			int i = index * 25;
			if((int)enemys[i+0] == 0){
				enemys[i+0]=type; // make active;
				enemys[i+1]=0;
				// Fields 2 and 7 both start at the creation tick; 3/4 and 5/6 both start at the
				// spawn point. Fields 14 and 16–24 keep any prior occupant's values unless a type
				// branch below sets them.
				enemys[i+2]=GameEngine.instance.tickTime;//set creation time
				enemys[i+3]=ebx;
				enemys[i+4]=eby;
				enemys[i+5]=ebx;
				enemys[i+6]=eby;
				enemys[i+7]=GameEngine.instance.tickTime;// last time
				enemys[i+9]=  3;
				enemys[i+ 8] = 0;// 0 - accelerating
				// Both values come from randomRange(0,100) made non-negative.
				enemys[i+ 10] =  Math.abs(randomRange( 0 ,  100 ));
				enemys[i+ 12] =  Math.abs(randomRange( 0 ,  100 ));
				enemys[i+13] = 0;
				enemys[i+15] = group;
				enemys[i + 11] =getKind(type);
	// These types get their y from interpolate(eby, eby+100, ebx, false) and subtype 1.
	if(type == 1000  || type == 1005|| type == 1007 || type == 1011 || type == 1017 ) {
				enemys[i+4] =  interpolate(eby , eby+100 , ebx , false);
				enemys[i+6] =  interpolate(eby , eby+100 , ebx , false);
				enemys[i + 1]=  1;
    }
	// With at least three extra parameters, the subtype becomes 38 and parameter 2 selects group 0
	// (when zero) or 1 (otherwise); type 1007 is excluded.
	if(( type == 1000  || type == 1005 || type == 1011 || type == 1017 ) && afterparameters != null &&  afterparameters.length >2 ){
		enemys[i + 1] = 38;
		if(afterparameters[2] == 0)
			enemys[i + 15] =  0; 
		else
			enemys[i + 15] =  1; 
			
	}
	if(type == 1004 ) { 
		enemys[i + 1] =  14;
	}
	if(type == 1002 ) { 
		enemys[i + 1] =  2;
	}
	if(type == 1020 ) { 
		enemys[i + 1] =  40;
	}
	if(type == 1006 ) { 
		enemys[i + 1] =  2;
		// Fields 21–23 are filled only when at least five parameters are given.
		if(afterparameters.length > 4)
		{
		enemys[i + 21] =  afterparameters[2]; // trajectory id 
		enemys[i + 22] =  afterparameters[3]; // livetime 
		enemys[i + 23] =  afterparameters[4]; // offset  seconds
		}
	}
	if(type == 1009 ) {
		// A missing parameter means timeDisp 0, so offset 0 and subtype 8.
		int timeDisp  =afterparameters.length > 2? afterparameters[2] : 0;
		int sp = 0;
		// Triangular offset peaking at spread when timeDisp is 50. Example: 25 gives 120*25/50=60
		// with subtype 8; 75 gives 120-120*25/50=60 with subtype 9.
		if(timeDisp <= 50) {
			enemys[i + 1] = 8; 
			sp = (int)((spread  * ( timeDisp))/ 50);
		}else{ 			enemys[i + 1] =   9;
			sp = spread-(spread  *   (timeDisp - 50))/ 50; 
		}
		// The record's y is raised by the offset while field 21 keeps the original eby.
		enemys[i + 6]  = eby-(sp );
		enemys[i + 4]  = eby-(sp );
		enemys[i + 21]  = eby ;// ground level
		enemys[i + 15] = 1;

}
				return i; 
			}
			 
			index +=1;
		}
		// Only reached when every record is occupied; -1 tells callers nothing was added.
		System.out.println("dedected no room for new enemy ");
		return -1;
	}
	//===============================================================================================================
	private static String getAnimCode(int type, int subtype ) {
		// Lookup of an animation code by type and subtype; unmatched pairs give "no". Some types
		// (2021, 1008, 1009, 1010, 1019) ignore the subtype.
		String antype = "no"; 
		if(type == 1000 ) { 
			if(subtype == 1) antype = "22";
			if(subtype == 3) antype = "21"; //lightning
			if(subtype == 18) antype = "21"; //lightning
			if(subtype == 4) antype = "18";//side fire
			if(subtype == 7) antype = "12";//explosion1
			if(subtype == 2) antype = "13";//explosion2
			if(subtype == 17) antype = "25";//shoot start 
			if(subtype == 38) antype = "13";//explosion3
		}
		if(type == 2021 ) antype = "26";
		if(type == 1017 ) { 
			if(subtype == 1) antype = "11";
			if(subtype == 3) antype = "14";// lightning
			if(subtype == 37) antype = "14";// lightning
			if(subtype == 36) antype = "15";// hurried lightning
			if(subtype == 4) antype = "18";//side fire
			if(subtype == 7) antype = "12";//explosion1
			if(subtype == 2) antype = "10";//explosion2
			if(subtype == 17) antype = "13";//shoot start 
			if(subtype == 29) antype = "16";// anti1 lightning
			if(subtype == 30) antype = "17";// anti3 lightning
			if(subtype == 31) antype = "17";// anti3 lightning
			if(subtype == 35) antype = "19";// anti3 shield 
			
			if(subtype == 38) antype = "10";//explosion3			
			
		}
		if(type == 1011 ) { 
			if(subtype == 1) antype = "22";
			if(subtype == 3) antype = "21";
			if(subtype == 18) antype = "29";
			if(subtype == 4) antype = "18";//side fire
			if(subtype == 7) antype = "12";//explosion1
			if(subtype == 2) antype = "13";//explosion2
			if(subtype == 17) antype = "25";//shoot start;
			
			if(subtype == 29) antype = "26";//elight ; next is shot;
			if(subtype == 30) antype = "27";//elight ; next is shot;
			if(subtype == 31) antype = "28";//elight ; next is shot;

			if(subtype == 38) antype = "15";//explosion3
			
			
		}
		if(type == 1005 ) { 
			if(subtype == 1) antype = "11";
			if(subtype == 3) antype = "15";
			if(subtype == 18) antype = "15";//lightning
			if(subtype == 4) antype = "18";//side fire
			if(subtype == 7) antype = "13";//explosion1
			if(subtype == 2) antype = "10";//explosion2
			if(subtype == 17) antype = "17";//shoot start
			if(subtype == 38) antype = "10";//explosion3 
		}
		if(type == 2022 ) {  // all car
			if(subtype == 45) antype = "10";// boom
			if(subtype == 46) antype = "10";//side fire
			if(subtype == 47) antype = "11";//explosion1
			if(subtype == 48) antype = "13";//explosion2
			if(subtype == 49) antype = "14";//explosion2
		}
		if(type == 1020 ) {
			if(subtype == 40 || subtype == 42 || subtype == 41 || subtype == 44) antype =  "10";

		}
		if(type == 1007 ) { 
			if(subtype == 1) antype = "11";
			if(subtype == 2) antype = "10";//explosion2
			if(subtype == 17) antype = "15";//shoot start   
			if(subtype == 21) antype = "18";//side fire
			if(subtype == 22) antype = "13";//side fire
			if(subtype == 23) antype = "14";
			if(subtype == 24) antype = "11";
			if(subtype == 25) antype = "16";
			if(subtype == 26) antype = "15"; 
			if(subtype == 27) antype = "15"; 
			if(subtype == 28) antype = "15"; 
		}
		if(type == 1012 )  //     bot  
		{ 
			if(subtype == 8 ||subtype == 9 ) antype = "10";//explosion nice
			if(subtype == 7 ) antype = "11";//explosion big 
			if(subtype == 6 ) antype = "14";//expand 
			if(subtype == 39 ) antype = "20";// broken
		}
		if(type == 1001 ) //     //land mine
		{ 
			if(subtype == 8 ||subtype == 9 ) antype = "10";//explosion nice
			if(subtype == 7 ) antype = "11";//explosion big 
		}   
		if(type == 1015 ) //     //mine turret
		{ 
			if(subtype == 8 || subtype == 9 || subtype == 32  || subtype == 34 ) antype = "15";//explosion nice
			if(subtype == 7 || subtype == 33 ) antype = "16";//explosion big
			if(subtype == 6 || subtype == 6) antype = "17";//expand 
			if(subtype == 39 ) antype = "21";//broken 
		}
		if(type == 1008 ) antype = "58";// shield box
		if(type == 1010 || type == 1019 ) antype = "35";// rocket box 
		if(type == 1002 ) { 
			if(subtype == 2) antype = "11";
			if(subtype == 10) antype = "14";
			if(subtype == 11) antype = "24";
			if(subtype == 12) antype = "12";
			if(subtype == 13) antype = "22";
		}
		if(type == 1003 ) { 
			if(subtype == 14) antype = "45";// torba
		}
		if(type == 1004 ) { 
			if(subtype == 14) antype = "30";
			if(subtype == 15) antype = "32";
			if(subtype == 16) antype = "31";
		}
		if(type == 1009 ) antype = "54";// balloon
		
		if(type == 1006 )  // anti missile
		{ 
			if(subtype == 19 ) antype = "21";
			if(subtype == 20 ) antype = "20";
		}
		return antype;
	}
	private static String getSuffix(int type, int subtype ) {
		// Only types 1000, 1005, 1011, 1017 (subtypes 4–6) and 1003 (subtype 14) have a suffix;
		// all else gives "no".
		String antype = "no";
		if(type == 1000 ) { 
			if(subtype == 4) antype = "18";
			if(subtype == 5) antype = "25";
			if(subtype == 6) antype = "10";//side fire
		}
		if(type == 1005 ) { 
			if(subtype == 4) antype = "18";
			if(subtype == 5) antype = "25";
			if(subtype == 6) antype = "10";//side fire
		}
		if(type == 1011 ) { 
			if(subtype == 4) antype = "18";
			if(subtype == 5) antype = "25";
			if(subtype == 6) antype = "10";//side fire
		}

		if(type == 1017 ) { 
			if(subtype == 4) antype = "18";
			if(subtype == 5) antype = "25";
			if(subtype == 6) antype = "10";//side fire
		}
		if(type == 1003 ) { 
			if(subtype == 14) antype = "46";
		}
		return antype;
	}
	//===============================================================================================================
	private static String getFileName(int type ) {
		// Unlisted types fall back to the same file as type 1000.
		String fname  = "enemy_2.anm3";
		if(type == 1000 ) fname  = "enemy_2.anm3";
		if(type == 1011 ) fname  = "enemy_5.anm3";
		if(type == 1017 ) fname  = "enemy_6.anm3";

		if(type == 2021 ) fname  = "shot.anm3";

		if(type == 1001 ) fname  = "enemy_1.anm3"; // land mine
		if(type == 1002 ) fname  = "enemy_4.anm3";
		if(type == 1003 ) fname  = "objects.anm3";
		if(type == 1004 ) fname  = "objects.anm3";
		
		if(type == 1005 ) fname  = "enemy_3.anm3";
		if(type == 2022 ) fname  = "enemy_car.anm3";
		if(type == 1006 ) fname  = "objects.anm3";
		if(type == 1007 ) fname  = "boss_1.anm3";
		if(type == 1020 ) fname  = "boss_4.anm3";
		
		if(type == 1008 ) fname  = "objects.anm3";
		if(type == 1009 || type == 1019) fname  = "objects.anm3";
		if(type == 1010 ) fname  = "objects.anm3";
		if(type == 1012 || type == 1015) fname  = "hero_bots.anm3";// mine bot and turret bot
		
		return fname;
	}
	private static String getBoxFileName(int type ) {
		// Only five types have a box file; others return "no".
		String fname  = "no";
		if(type == 1000 ) fname  = "box.anm3";
		if(type == 1011 ) fname  = "box.anm3";
		if(type == 1017 ) fname  = "box.anm3";
		if(type == 1005 ) fname  = "box.anm3";
		if(type == 1003 ) fname  = "objects.anm3";
		return fname;
	}
}
