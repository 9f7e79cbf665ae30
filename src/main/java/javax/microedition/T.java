/*
 * Keeps global flags and screen offsets, and serves named resources packed into one byte array.
 * readDataTable parses the asset named table into three parallel arrays of names, start offsets
 * and pack indexes. getDataFile normalises a name, finds its entry and copies the bytes between
 * that offset and the next one out of resData. PNG entries are wrapped with the stored start and
 * end blocks before they are returned, and loadImage turns those bytes into an Image.
 * joinAssetParts builds one array by concatenating numbered asset parts.
 */
package javax.microedition;

import device.impl.Device;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class T {


    public static boolean debug = true;
    public static boolean bolPaid = false;
    public static boolean bolDemo = false;
    
    public static int offsetX = 0;
    public static int offsetY = 0;
    
    static int picFileNum;
    public static String[] picFileNames;
    static int[] fileOffsets;
    private static byte[] packsIndex;

    static void readDataTable() {
        try {
            InputStream in = Device.getInstance().getActivity().getAssets()
                    .open("table");

            DataInputStream tableStream = new DataInputStream(in);

			// The leading int is the entry count, and it sizes all three arrays.
			picFileNum = tableStream.readInt();
			picFileNames = new String[picFileNum];
			fileOffsets = new int[picFileNum];
			packsIndex = new byte[picFileNum];

			int ch = 0;
			int count = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int szTable = tableStream.available();
			// each entry: file name bytes, ',', int offset, byte pack index
			for(int i = 0; i < szTable; i++){
				ch = tableStream.read();
				// Name bytes collect in baos until a 0x2c byte closes the name. The offset and
				// pack index are then read directly, and baos is reset for the next entry. Names
				// are decoded with the platform default charset.
				if (ch == 0x2c) {
					picFileNames[count] = new String(baos.toByteArray());
					fileOffsets[count] = tableStream.readInt();
					packsIndex[count] = tableStream.readByte();
					baos.reset();
					count++;
				} else {
					baos.write(ch);
				}
			}
			
            baos.close();
            tableStream.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
		DEBUG("read over table index");

    }


    public static void DEBUG(String string) {
        if (T.debug) {
           System.out.println(string);
        }
    }

    public static byte[] getDataFile(String resName) {
		DEBUG("getDataFile:"+resName);
		// Names are matched in the table's form, so /Img/A.PNG becomes \img\a.png and then, once
		// the leading backslash is removed, img\a.png.
		resName = resName.replace('/', '\\').toLowerCase();
		if(resName.charAt(0) == '\\'){
			resName = resName.substring(1,resName.length());
		}
		
		byte[] data = null;
		try{
		
			// The last entry has no following offset, so its length runs to the end of resData.
			// With offsets 0, 100 and 250 and 400 bytes of data, entry 1 is 150 bytes long and the
			// last entry is also 150 bytes long.
			if(!resName.equals(picFileNames[picFileNum-1])){
				for (int i = 0; i < picFileNum; i++) {

					if(resName.equals(picFileNames[i]))
					{
						data = new byte[fileOffsets[i+1] - fileOffsets[i]];
						System.arraycopy(resData, fileOffsets[i],data,0,data.length);
						break;
					}
				}
			}else{
				int filesize = resData.length;
				data = new byte[filesize - fileOffsets[fileOffsets.length-1]];
				System.arraycopy(resData, fileOffsets[fileOffsets.length-1],data,0,data.length);
			}
			
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// An unknown name leaves data null and only prints a message.
		if(data == null){
			String errMsg = "no "+resName;
			System.out.println(errMsg);
		}
		if(resName.toLowerCase().endsWith(".png")){
			data = makePngHeadTail(data);
		}
		
		return data;
    }

    private static byte[] PNGSTARTBLOCK;
    private static byte[] PNGENDBLOCK;




    public static byte[] makePngHeadTail(byte[] data) {
        // The output is the start block, then the data, then the end block, and its length is the
        // sum of the three.
        byte[] newData = new byte[data.length + PNGSTARTBLOCK.length + PNGENDBLOCK.length];
        System.arraycopy(PNGSTARTBLOCK, 0, newData, 0, PNGSTARTBLOCK.length);
        System.arraycopy(data, 0, newData, PNGSTARTBLOCK.length, data.length);
        System.arraycopy(PNGENDBLOCK, 0, newData, PNGSTARTBLOCK.length + data.length, PNGENDBLOCK.length);
        return newData;
    }
    
    public static Image loadImage(String resourceName) {
        if (resourceName.startsWith("/")) {
            resourceName = resourceName.substring(1, resourceName.length());
        }
        // So loadImage("/logo") looks up logo.png. The method returns null when the entry is
        // missing or when decoding throws.
        if (!resourceName.endsWith(".png")) {
            resourceName += ".png";
        }
        try {

            byte[] bs = getDataFile(resourceName);
            if(bs != null){
                Image image = Image.createImage(bs, 0, bs.length);
                return image;
            }else{
            	DEBUG(resourceName + " no found");
            }
        } catch (Exception ex) {
            DEBUG("load image " + resourceName + " error");
        }

        return null;
    }
    
    
    private static byte[] joinAssetParts(String basename, int cnt) {

        try {

            // Parts basename.part0 to part cnt-1 are appended in order, and each is read in one
            // call sized by available(). The 2 MB capacity only presizes the buffer, and any
            // failure returns null.
            ByteArrayOutputStream out = new ByteArrayOutputStream(1024 * 1024
                    * 2);
            int total = 0;
            for (int i = 0; i < cnt; i++) {
                InputStream is = Microedition.instance.getAssets().open(basename + ".part" + i);
                int len = is.available();
                byte[] bs = new byte[len];
                total += len;
                is.read(bs);
                is.close();
                out.write(bs);
            }

            out.flush();
            DEBUG("write bios to sdcard ok");
            return out.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    private static byte[] resData;
    
    static byte[] getResData(String s){
    	// Always joins data0.part0 and data0.part1; the argument is not used.
    	byte[] data = joinAssetParts("data0", 2);
    	return data;
    }

    public static void loadTRes() {
    }

    public static boolean bolInside(int c, int s, int e) {

        // Both ends are excluded, so bolInside(5, 5, 10) is false.
        return (c > s && c < e);
    }

    public static boolean bolInside(float c, float s, float e) {

        return (c > s && c < e);
    }
}
