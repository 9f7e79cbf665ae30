/*
 * Static helpers for fixed-point math, timed animation values, digit-string parsing and saving
 * game data in an RMS record store. Saving goes through shared static streams: values are written
 * to dataOutput with writeInts or writeBooleans, then saveRecord stores the bytes of byteOutput as
 * record 1. Loading runs openRecord, which points dataInput at record 1, and then readBooleans, in
 * the order the values were written.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Helper
{
	/**
	 * The write methods go to dataOutput while saveRecord reads byteOutput, so dataOutput must
	 * wrap byteOutput for written values to reach the store; all three start null and must be
	 * assigned before use.
	 */
	static DataOutputStream dataOutput;
	static DataInputStream dataInput;
	static ByteArrayOutputStream byteOutput;

	/**
	 * Splits a string of decimal digits on underscores and returns one int per segment, reading
	 * digits right to left with a growing power of ten; "12_3_45" gives {12, 3, 45}, an empty
	 * segment gives 0, and "" gives {0}.
	 */
	static final int[] parseInts(String string)
	{
		int arrayCount = 1;
		
		char[] characters = string.toCharArray();
		
		for(int i = 0; i < characters.length; i++)
		{
			if(characters[i] == '_')
			{
				arrayCount++;
			}
		}
		
		int[] intArray = new int[arrayCount];
		int power = 1;
		
		for(int i = characters.length - 1; i > -1; i--)
		{
			if(characters[i] != '_')
			{
				intArray[arrayCount - 1] += (characters[i] - 48) * power;
				
				power *= 10;
			}
			else
			{
				power = 1;
				
				// Moves to the previous slot, since digits are read from the end of the string.
				arrayCount--;
			}
		}
		
		return intArray;
	}
	
	/**
	 * Scales by a percentage and rounds half up: scale(50, 150) = (750000 + 5000) / 10000 = 75.
	 */
	static int scale(int number, int factor)
	{
		return (int)((number * factor * 100 + 5000L) / 10000L);
	}
	
	/**
	 * If start exceeds end, the result is start.
	 */
	static final int clamp(int number, int start, int end)
	{
		int value = number > end? end : number;
		return value < start? start : value;
	}
	
	/**
	 * Maps a signed byte to 0..255, so -1 becomes 255.
	 */
	static final int toUnsigned(byte data)
	{
		return data >= 0? data : data + 256;
	}
	
	/**
	 * Reads two bytes big-endian from offset and offset + 1, so bytes 1 and 2 give 258.
	 */
	static final short readShort(byte[] array, int offset)
	{
		short val = 0;
		
		for(int byteIndex = 0; byteIndex < 2; byteIndex++)
		{
			int factor = 8 * (1 - byteIndex);
			
			val += (((array[byteIndex + offset] & 255)) << factor);
		}
		
		return val;
	}
	
	// Moves from the first value to the second over the duration, using 20-bit fixed point
	static int easedPosition(long from, long to, long duration, long time, long n) {
		// The move splits into accelerating, cruising and decelerating phases, with a cruise
		// length of n * duration / (20 + n); with n = 20 and duration = 400 the phases last 100,
		// 200 and 100 and cover about 1/6, 2/3 and 1/6 of the distance. n must be positive and the
		// cruise time nonzero, or the divisions throw.
		long value = 0;

		from <<= 20;
		to <<= 20;
		
		// Past the end the exact target is returned, so rounding never leaves the value short.
		if (time >= duration) {
			value = to;
		}
		else {
			long deceleration;
			long phase3Time;
			long phase1Time;
			long cruiseTime;
			long acceleration, cruiseSpeed;
			
			cruiseTime = (n * duration) / (20 + n);
			phase1Time = 10 * cruiseTime / n;
			phase3Time = phase1Time + cruiseTime;			
			acceleration = (to - from) * n * n / (cruiseTime * cruiseTime * (10 * n + 100));
			deceleration = -acceleration;
			cruiseSpeed = acceleration * cruiseTime * 10 / n;
			
			// Distance from the accelerating phase, capped at its full length once time passes it.
			value = from + (time > phase1Time? phase1Time * phase1Time * acceleration / 2 : acceleration * time * time / 2);
							
			if (time > phase1Time && time <= phase3Time) {			
				value += cruiseSpeed * (time - phase1Time);
			}
			
			if (time > phase1Time && time > phase3Time) {
				value += cruiseSpeed * (phase3Time - phase1Time);
			}
			
			// While decelerating, the speed falls from cruiseSpeed at the same rate it rose,
			// reaching zero at duration.
			if (time > phase3Time) {
				value += cruiseSpeed * (time - phase3Time) + deceleration * (time - phase3Time) * (time - phase3Time) / 2;
			}
		}
		
		return (int)(value >>= 20);
	}
	
	/**
	 * Steps one unit at a time from from to to, starting at stepTime and arriving after
	 * stepInterval; with from 2, to 5, stepTime 100, stepInterval 300 and currentTime 250, steps =
	 * 3 * 150 / 300 = 1, giving 3. Before stepTime the result is from.
	 */
	static final int steppedValue(long currentTime, long stepTime, int from, int to, int stepInterval) {
		int value = from;
		long stepStart = currentTime - stepTime;
		
		if (stepStart >= 0) {
			int steps = (int)(Math.abs(to - from) * stepStart / stepInterval);
			if (steps > 0) {
				if (steps >= Math.abs(to - from)) {
					value = to;
				}
				else {
					value = from + (to > from? 1 : -1) * steps;
				}		
			}
		}
		
		return value;
	}

	// Fixed-point trigonometry: angles in degrees, results scaled by 1024
	static final int sin(int degrees) {
		// Rounds half up after scaling, so sin(30) is 512 and sin(90) is 1024.
		return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 1024 + 0.5);
	}

	static final int cos(int degrees) {
		return sin(degrees + 90);
	}

	// Direction of (dx, dy) in degrees 0..359, counter-clockwise with the y axis pointing down
	static final int angle(int dx, int dy) {
		// dy is negated so that up on screen is positive, and angle(0, -10) is 90; adding 360
		// before the modulo maps a result of -90 to 270.
		int degrees = (int) Math.floor(Math.toDegrees(Math.atan2(-dy, dx)) + 0.5);
		return (degrees + 360) % 360;
	}

	// Heading from the point (dx, dy) back to the origin, in the degrees of angle: the train level
	// aims its shots with the target-to-shooter offset
	static final int heading(int dx, int dy) {
		return angle(-dx, -dy);
	}

	static final long sqrt(long value) {
		return (long) Math.sqrt(value);
	}

	// Position within a period as a fraction of 1000, and that fraction applied to a value
	static final int wrapOffset(int time, int period) {
		// The result is not reduced modulo the period, so time 1500 in a period of 1000 gives
		// 1500; a zero period throws.
		return (int) (time * 1000L / period);
	}

	static final int applyOffset(int value, int fraction) {
		// applyOffset(80, 250) gives 20; the long cast keeps the product from overflowing int.
		return (int) (value * (long) fraction / 1000);
	}

    /**
     * Opens an existing store without creating it and reads record 1 whatever index is; on a
     * record store error or a null record it returns false and dataInput keeps its previous
     * stream.
     */
    public static boolean openRecord(String name, int index) {
        boolean status = true;
        try {
            RecordStore recordStore = RecordStore.openRecordStore(name, false);
            
            byte[] data = recordStore.getRecord(1);
            if (data != null) {
                dataInput = new DataInputStream(new ByteArrayInputStream(data));
            }
            else {
            	status = false;
            }
            recordStore.closeRecordStore();
            
        } catch (RecordStoreException rTx) {
        	status = false;
        }

        return status;
    }
    
    /**
     * Reads the count-then-values layout that writeBooleans produces, so it must follow a
     * successful openRecord.
     */
    public static boolean[] readBooleans() throws IOException {
		int count = dataInput.readInt();
		boolean[] items = new boolean[count];
		
		for (int i = 0; i < items.length; i++) {
			items[i] = dataInput.readBoolean();
		}
		
		return items;
    }
    
    /**
     * Creates the store if needed and overwrites record 1 with the bytes of byteOutput, returning
     * 1 on success and -1 on a record store error.
     */
    public static int saveRecord(String name, int index) {
        int status = 1;
        
    	try  {
            RecordStore recordStore = RecordStore.openRecordStore(name, true);
    		byte[] data = byteOutput.toByteArray();
    		// setRecord needs record 1 to exist, so a fresh store first gets a one-byte
    		// placeholder.
    		while (recordStore.getNumRecords() < 1) {
    			recordStore.addRecord(new byte[]{1}, 0, 1);
    		}
    		recordStore.setRecord(1, data, 0, data.length);    
    		recordStore.closeRecordStore();
    	}
    	catch(RecordStoreException rTx) {
    		status = -1;
    	}

    	return status;
    }
    
    /**
     * Writes the length first so a reader knows how many values follow.
     */
    public static void writeInts(int[] data) throws IOException {
    	dataOutput.writeInt(data.length);
    	
    	for (int i = 0; i < data.length; i++) {
    		dataOutput.writeInt(data[i]);
    	}
    }
    
    public static void writeBooleans(boolean[] data) throws IOException {
    	dataOutput.writeInt(data.length);
    	
    	for (int i = 0; i < data.length; i++) {
    		dataOutput.writeBoolean(data[i]);
    	}
    }
}
