/*
 * Loads packed keyframe animations from data streams into static per-group tables and draws them
 * frame by frame. It also keeps reference counts for the groups that nested animations name.
 * loadPackage or load reads a group's Animation records through readItems. setCurrent then picks
 * an animation from the current package, loads each group its nested items refer to, and resets
 * their clocks. drawFrame turns elapsed milliseconds into a 50 ms frame number, checks each item's
 * visibility bit for that frame, interpolates its x and y tracks, and draws a glyph or recurses
 * into a nested animation. interpolate caches the last key index inside the data array itself, and
 * resetItem clears those bytes along with the start time.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each instance is one named animation of a group; all instances read from one package share one
 * siblings array and one glyph resource.
 */
public final class Animation
{
  /**
   * Index of the last frame; frames are 50 ms long, so an animation spans frames 0..lengthUnits
   * and getLength reports lengthUnits*50 ms.
   */
  private short lengthUnits;
  /**
   * data holds the item records and their key tracks; visibleBits holds one bit row per item;
   * flipBits, present only for package versions above 41, holds one bit per item index, most
   * significant bit first.
   */
  private byte[] data, visibleBits, flipBits = null;
  /**
   * Record at data[itemPositions[i]]: byte 0 is the type, bytes 1-2 a big-endian glyph or string
   * index, bytes 3 and 4 the cached x and y key indices, bytes 5-6 a start in frames, and byte 7 a
   * name length followed by the name. valueOffsets has two entries per item, the positions of its
   * x and y tracks.
   */
  private short[] itemPositions, valueOffsets;
  /**
   * Item whose tracks offset the whole animation; -1 when there is none.
   */
  private short anchorIndex = -1;
  /**
   * When true, key times and values in the tracks take two bytes each instead of one.
   */
  private boolean wide;
  /**
   * Start time in ms used when drawFrame gets a negative offset; -1 means not started, and the
   * first draw sets it to the current time.
   */
  private int timeOffset;
  /**
   * Every animation read from the same package, in file order; type 5 items index into it.
   */
  private Animation[] siblings;
  private Group resource;
  /**
   * groups maps a group name to its name-to-Animation table, groupItems to the ordered Animation
   * array, and refCounts to a Byte load count that is read unsigned.
   */
  private static Hashtable groups = new Hashtable(10), groupItems = new Hashtable(10), refCounts = new Hashtable(10);
  /**
   * Group names of nested animations, indexed by the index field of type 3 items; stringUsed marks
   * the ones setCurrent loaded so releaseCurrent unloads each once.
   */
  private static String[] strings = new String[0];
  private static boolean[] stringUsed = new boolean[0];
  private static Image backgroundImage;
  /**
   * Maps an animation name to its background file name, read with each package.
   */
  private static Hashtable imageNames = new Hashtable(5);
  /**
   * currentGroup is the loaded package; lastName is the animation setCurrent last showed.
   */
  private static String currentGroup, lastName = "";
  private static int viewWidth, viewHeight;
  /**
   * True while the background is a map layer rather than an image.
   */
  private static boolean dmpMode;
  
  public final int getLength()
  {
    return (int)lengthUnits * 50;
  }
  /**
   * Bit mask for positions 0..7 counted from the most significant bit, so 0 gives 0x80 and 7 gives
   * 1; any other value gives 0.
   */
  private static final int bitMask(int bp)
  {
    switch(bp)
    {
      case 0:
        return 0x80;
      case 1:
        return 0x40;
      case 2:
        return 0x20;
      case 3:
        return 0x10;
      case 4:
        return 8;
      case 5:
        return 4;
      case 6:
        return 2;
      case 7:
        return 1;
    }
    return 0;
  }
  /**
   * Reads the first type 4 item's list: a count byte, then per entry a one- or two-byte time that
   * is skipped and a length-prefixed string. Returns an empty array when there is no type 4 item.
   */
  public static final String[] readStrings(Animation itemData)
  {
    String[] values = new String[0];
    int i = findType4Index(itemData);
    if(i != -1)
    {
      // Doubled because valueOffsets has two entries per item and the list sits at the first.
      i += i;
      int voPos = (int)itemData.valueOffsets[i];
      byte[] miData = itemData.data;
      int dataPtr = voPos + 1;
      int count = miData[voPos];
      values = new String[count];
      for(i = 0; i < count; ++i)
      {
        int length;
        if(itemData.wide) dataPtr += 2;
        else ++dataPtr;
        length = itemData.data[dataPtr++];
        values[i] = new String(itemData.data, dataPtr, length);
        dataPtr += length;
      }
    }
    return values;
  }
  /**
   * Reads the times of the same entry list as readStrings, converted from 50 ms frames to ms and
   * skipping each string; e.g. a time of 6 gives 300.
   */
  public static final int[] readInts(Animation itemData)
  {
    int[] values = new int[0];
    int i = findType4Index(itemData);
    if(i != -1)
    {
      i += i;
      int voPos = (int)itemData.valueOffsets[i];
      byte[] miData = itemData.data;
      int dataPtr = voPos + 1;
      int count = miData[voPos];
      values = new int[count];
      for(i = 0; i < count; ++i)
      {
        if(itemData.wide)
        {
          values[i] = Helper.readShort(itemData.data, dataPtr);
          dataPtr += 2;
        }
        else
        {
          values[i] = itemData.data[dataPtr];
          ++dataPtr;
        }
        values[i] *= 50;
        int length = itemData.data[dataPtr++];
        dataPtr += length;
      }
    }
    return values;
  }
  /**
   * Index of the first item whose record type byte is 4, or -1.
   */
  private static final int findType4Index(Animation itemData)
  {
    int i = 0;
    int ref = -1;
    short[] itemStarts = itemData.itemPositions;
    byte[] miData = itemData.data;
    for(int len = itemStarts.length; i < len; ++i)
    {
      if(miData[itemStarts[i]] == 4)
      {
        ref = i;
        break;
      }
    }
    return ref;
  }
  /**
   * Value of the x or y track of the first type 2 item called name at time ms, or 0 if there is
   * none. The item's cached key byte for that axis is updated; discard is not read.
   */
  public static final int lookupValue(Animation item, boolean xAxis, int time, String name, boolean discard)
  {
    int value = 0;
    int ref = findIndexByName(item, name, true);
    if(ref >= 0)
    {
      int miPtr = item.itemPositions[ref];
      ref += ref;
      if(!xAxis) ++ref;
      int vrPtr = item.valueOffsets[ref];
      miPtr += xAxis ? 3 : 4;
      // Splits ms into a frame and the leftover ms; e.g. 130 gives frame 2 and offset 30.
      int offset = time % 50;
      time /= 50;
      value = interpolate(item.data, miPtr, vrPtr, time, offset, item.wide);
    }
    return value;
  }
  /**
   * Index of the first item whose name (length byte at record offset 7, then the bytes) equals
   * name, or -1; with byType only type 2 items are compared.
   */
  public static final int findIndexByName(Animation item, String name, boolean byType)
  {
    int i = 0;
    int ref = -1;
    short[] itemStarts = item.itemPositions;
    byte[] data = item.data;
    for(int len = itemStarts.length; i < len; ++i)
    {
      int pos = itemStarts[i];
      if(!byType || data[pos] == 2)
      {
        pos += 7;
        String itemName = new String(data, pos + 1, data[pos]);
        if(itemName.equals(name))
        {
          ref = i;
          break;
        }
      }
    }
    return ref;
  }
  /**
   * Zeroes both cached key indices of every item so searches start at the first key, then stores
   * time as the start; -1 leaves the animation unstarted.
   */
  private static void resetItem(Animation mainItem, long time)
  {
    int timeOffset = (int)time, itemPtr;
    for(int i = 0, len = mainItem.itemPositions.length; i < len; ++i)
    {
      itemPtr = (int)mainItem.itemPositions[i] + 3;
      mainItem.data[itemPtr] = 0;
      mainItem.data[itemPtr + 1] = 0;
    }
    mainItem.timeOffset = timeOffset;
  }
  /**
   * The group and item must already be loaded, since neither lookup is checked for null.
   */
  public static final void resetGroupItem(String groupName, String itemName, long time)
  {
    Animation item = (Animation)((Hashtable)groups.get(groupName)).get(itemName);
    resetItem(item, time);
  }
  // Returns the track value at the given frame, interpolating between keys;
  // tracks with more than 15 keys remember the last key index at offsetsPos.
  private static final int interpolate(byte[] miData, int offsetsPos, int dataPos, int time, int offset, boolean wide)
  {
    int bytesPerOffset = wide ? 2 : 1, valueOffset, valueIndex, bestOffset = 0, bestValue = 0;
    int miPtr = dataPos;
    int end = (int)miData[miPtr++];
    // ptr is the first byte past the keys, at 2 bytes per key or 4 when wide; e.g. 3 wide keys end
    // 12 bytes after the count byte.
    int ptr = miPtr + ((wide ? (end << 1) * bytesPerOffset : end << 1));
    // The cached index is only a starting point while its key time is not later than time;
    // otherwise the scan restarts at the first key.
    if(end > 15)
    {
      valueIndex = (miData[offsetsPos] << 1);
      if(wide) valueIndex *= bytesPerOffset;
      valueIndex += miPtr;
      valueOffset = wide ? ((miData[valueIndex] & 0xff) << 8 | (miData[valueIndex + 1] & 0xff)) : (miData[valueIndex]);
      if(valueOffset > time) valueIndex = miPtr;
    }
    else
    {
      valueIndex = miPtr;
    }
    int bestIndex = -1;
    int nextIndex = -1;
    // From here this is the key stride in bytes: 2, or 4 when wide.
    bytesPerOffset <<= 1;
    // Finds the last key at or before time (bestIndex) and the first key after it (nextIndex);
    // bestValue keeps that next key's time.
    if(wide)
    {
      while(valueIndex < ptr)
      {
        valueOffset = ((miData[valueIndex] & 0xff) << 8) | (miData[valueIndex + 1] & 0xff);
        if(valueOffset > time)
        {
          nextIndex = valueIndex;
          bestValue = valueOffset;
          break;
        }
        bestOffset = valueOffset;
        bestIndex = valueIndex;
        valueIndex += bytesPerOffset;
      }
    }
    else
    {
      // This branch records no bestOffset; it is read back from bestIndex before interpolating.
      while(valueIndex < ptr)
      {
        valueOffset = miData[valueIndex];
        if(valueOffset > time)
        {
          nextIndex = valueIndex;
          bestValue = valueOffset;
          break;
        }
        bestIndex = valueIndex;
        valueIndex += bytesPerOffset;
      }
    }
    if(bestIndex != -1 || nextIndex != -1)
    {
      // Past the last key, the last value holds; before the first key, the first value holds.
      if(bestIndex != -1 && nextIndex == -1)
      {
        valueOffset = wide ? Helper.readShort(miData, bestIndex + 2) : (miData[bestIndex + 1]);
        valueIndex = bestIndex;
      }
      else if(bestIndex == -1 && nextIndex != -1)
      {
        valueOffset = wide ? Helper.readShort(miData, nextIndex + 2) : (miData[nextIndex + 1]);
        valueIndex = nextIndex;
      }
      else
      {
        // Linear interpolation in ms with three decimal digits of fixed point, rounded half away
        // from zero. E.g. keys (frame 2, 10) and (frame 4, 30) at frame 3 plus 0 ms: 50 of 100 ms
        // gives 500, then 20*500+10000=20000, plus 500, divided by 1000 gives 20.
        int lowValue;
        if(wide)
        {
          lowValue = Helper.readShort(miData, bestIndex + 2);
          valueOffset = Helper.readShort(miData, nextIndex + 2);
        }
        else
        {
          bestOffset = miData[bestIndex];
          lowValue = miData[bestIndex + 1];
          valueOffset = miData[nextIndex + 1];
        }
        bestOffset *= 50;
        bestValue *= 50;
        time = time * 50 + offset - bestOffset;
        time *= 1000;
        time /= bestValue - bestOffset;
        valueOffset = valueOffset - lowValue;
        valueOffset *= time;
        time = lowValue * 1000;
        valueOffset += time;
        if(valueOffset >= 0) valueOffset += 500;
        else valueOffset -= 500;
        valueOffset /= 1000;
        valueIndex = bestIndex;
      }
      // Converts the byte offset back to a key index and caches it for the next call.
      if(end > 15)
      {
        valueIndex -= miPtr;
        valueIndex /= wide ? 4 : 2;
        miData[offsetsPos] = (byte)valueIndex;
      }
    }
    else valueOffset = 0;
    return valueOffset;
  }
  /**
   * Returns the named animation of a loaded group, or null when the group or name is unknown.
   */
  public static final Animation load(String groupName, String itemName)
  {
    Animation item = null;
    Hashtable group = (Hashtable)groups.get(groupName);
    if(group != null) item = (Animation)group.get(itemName);
    return item;
  }
  /**
   * Draws the named animation at offsetX, offsetY for time ms. Returns true only when a
   * non-looping animation has run past its last frame. A negative timeOffset means the item's
   * stored start. wide marks a top-level call: it enables sub-frame interpolation and background
   * drawing and disables flipping, while nested calls pass false.
   */
  public static final boolean drawFrame(Graphics graphics, String itemName, String groupName, boolean flipX, int offsetX, int offsetY, long time, long timeOffset, boolean loop, boolean wide)
  {
    Animation mainItem = (Animation)((Hashtable)groups.get(groupName)).get(itemName);
    boolean complete = false;
    if(wide && flipX) flipX = false;
    int i, offsetsPtr, len;
    // A negative offset uses the stored start; an unstarted item is started now, so it begins at
    // frame 0.
    if(timeOffset < 0) timeOffset = mainItem.timeOffset;
    if(mainItem.timeOffset < 0)
    {
      mainItem.timeOffset = (int)time;
      if(timeOffset < 0) timeOffset = mainItem.timeOffset;
    }
    // Frame number at 50 ms per frame; the leftover ms only feeds interpolation on top-level
    // calls.
    int elapsed = (int)time - (int)timeOffset, frames = elapsed / 50, timeSubunits = wide ? elapsed % 50 : 0;
    // Looping wraps over lengthUnits+1 frames: with lengthUnits 10, 620 ms gives frame 12, and 12
    // % 11 = 1. Without looping the last frame is held and the draw is reported complete.
    if(elapsed > (int)mainItem.lengthUnits * 50)
    {
      if(loop) frames = frames % (int)(mainItem.lengthUnits + 1);
      else
      {
        frames = mainItem.lengthUnits;
        complete = true;
      }
    }
    int x = 0, y = 0;
    // The anchor item's position is subtracted from every item, so it moves the whole scene.
    offsetsPtr = (int)mainItem.anchorIndex;
    if(offsetsPtr >= 0)
    {
      byte[] miData = mainItem.data;
      i = (int)mainItem.itemPositions[offsetsPtr];
      offsetsPtr += offsetsPtr;
      short[] valueOffsets = mainItem.valueOffsets;
      x = interpolate(miData, i + 3, valueOffsets[offsetsPtr], frames, timeSubunits, mainItem.wide);
      y = interpolate(miData, i + 4, valueOffsets[offsetsPtr + 1], frames, timeSubunits, mainItem.wide);
    }
    int frameIndex, j, k, l, z;
    String subGroupName, subItemName;
    Animation sibling;
    if(wide)
    {
      // The background goes under the items: either an image shifted by the anchor, or a map
      // scrolled so the anchor is centred and clamped so the view stays inside the map.
      if(backgroundImage != null) graphics.drawImage(backgroundImage, offsetX-x, offsetY-y, Graphics.LEFT|Graphics.TOP);
      else if(dmpMode)
      {
        j = viewWidth >> 1;
        k = viewHeight >> 1;
        x = Helper.clamp((int)x, (int)j, MapLayer.getWidth() - j);
        y = Helper.clamp((int)y, (int)k, MapLayer.getHeight() - k);
        MapLayer.setScroll(x - j, y - k);
        MapLayer.draw(graphics, offsetX - j, offsetY - k, time);
      }
    }
    int baseX, baseY;
    // When flipped, positions mirror around the origin, so the anchor offset is added instead.
    if(flipX) baseX = offsetX + x;
    else baseX = offsetX - x;
    baseY = offsetY - y;
    for(i = 0, len = mainItem.itemPositions.length; i < len; ++i)
    {
      // j selects the visibility row and track pair; offsetsPtr is the last frame of the animation
      // that owns them.
      j = i;
      offsetsPtr = (int)mainItem.lengthUnits;
      drawItem:
      {
        k = (int)mainItem.itemPositions[i];
        byte[] miData = mainItem.data;
        short[] valueOffsets = mainItem.valueOffsets;
        byte[] visibleBits = mainItem.visibleBits;
        byte type = miData[k];
        switch(type)
        {
          // For type 5 the two valueOffsets entries point at bytes naming a sibling and an item
          // inside it, and data, tracks, visibility and width then come from that sibling; wide
          // holds that width flag from here on.
          case 5:
            // item taken from another animation of the same group
            l = j + j;
            short vo1 = valueOffsets[l++], vo2 = valueOffsets[l];
            j = miData[(int)vo2];
            l = miData[(int)vo1];
            sibling = mainItem.siblings[l];
            miData = sibling.data;
            valueOffsets = sibling.valueOffsets;
            visibleBits = sibling.visibleBits;
            wide = sibling.wide;
            k = (int)sibling.itemPositions[j];
            offsetsPtr = (int)sibling.lengthUnits;
            break;
          case 3:
          case 1:
            sibling = null;
            wide = mainItem.wide;
            break;
          // Other types, such as the named points read by lookupValue and the type 4 list, are not
          // drawn.
          default:
            break drawItem;
        }
        // one bit per frame, one row of bits per item
        boolean visible = false;
        // Frames beyond the owning animation's length count as hidden.
        if(frames <= offsetsPtr)
        {
          // Each row takes ((lastFrame+1)>>3)+1 bytes; e.g. lastFrame 10 gives 2-byte rows, so row
          // 3 at frame 9 reads byte 7 with mask 0x40.
          z = (((offsetsPtr + 1) >> 3) + 1) * j;
          z += frames >> 3;
          visible = (visibleBits[z] & bitMask(frames % 8)) != 0;
        }
        if(visible)
        {
          l = j + j;
          x = interpolate(miData, k + 3, valueOffsets[l], frames, timeSubunits, wide);
          y = interpolate(miData, k + 4, valueOffsets[l + 1], frames, timeSubunits, wide);
          y += baseY;
          // Only records of type 1, or a sibling's type 1 record for type 5, mirror their
          // position.
          if(flipX && miData[k] == 1) x = baseX - x;
          else x += baseX;
          // The glyph or string index always comes from the main item's own record, even when
          // everything else comes from a sibling.
          if(sibling == null)
          {
            frameIndex = ((int)mainItem.data[k + 1] & 0xff)<<8;
            frameIndex |= (int)mainItem.data[k + 1 + 1] & 0xff;
          }
          else
          {
            z = (int)mainItem.itemPositions[i];
            frameIndex = ((int)mainItem.data[z + 1] & 0xff)<<8;
            frameIndex |= (int)mainItem.data[z + 1 + 1] & 0xff;
          }
          switch(type)
          {
            case 1:
              // Shifts left by the glyph width so the mirrored glyph ends at the mirrored x.
              if(flipX) x -= mainItem.resource.items[frameIndex].width;
              TextRenderer.drawGlyph(graphics, mainItem.resource, frameIndex, flipX, x, y);
              break;
            case 3:
              // Record bytes 5-6 give the nested animation's start in frames, converted here to
              // ms.
              l = ((int)miData[k + 5] & 0xff)<<8;
              l |= (int)miData[k + 5 + 1] & 0xff;
              l *= 50;
              subGroupName = strings[frameIndex];
              // The nested item name is a second length-prefixed string after this item's own
              // name.
              z = k + 7;
              z = z + miData[z] + 1;
              subItemName = new String(miData, z + 1, miData[z]);
              boolean subFlipX = flipX;
              // When flipBits was read, each nested item's flip comes from its own bit instead of
              // from flipX.
              if(mainItem.flipBits != null)
              {
                subFlipX = (mainItem.flipBits[j >> 3] & bitMask(j % 8)) != 0;
              }
              // The nested animation gets this frame's time in ms and always loops.
              drawFrame(graphics, subItemName, subGroupName, subFlipX, x, y, frames * 50 + timeSubunits, l, true, false);
              break;
            case 5:
              if(flipX) x -= sibling.resource.items[frameIndex].width;
              TextRenderer.drawGlyph(graphics, sibling.resource, frameIndex, flipX, x, y);
              break;
          }
        }
      }
    }
    return complete;
  }
  /**
   * Makes name from the current package the shown animation. It releases the previous one's groups
   * and background, loads each group named by type 3 items, resets this animation and its nested
   * items, and sets up the background. loadPackage must have run first.
   */
  public static final void setCurrent(String name, int startX, int startY)
  {
    releaseCurrent();
    Animation item = load(currentGroup, name);
    dmpMode = false;
    // Flags sized to strings ensure each referenced group is loaded, and later unloaded, only
    // once, however many items use it.
    stringUsed = new boolean[strings.length];
    for(int i = 0, y = item.itemPositions.length; i < y; ++i)
    {
      int ref = (int)item.itemPositions[i];
      switch(item.data[ref])
      {
        case 3:
          int index = ((int)item.data[ref + 1] & 0xff) << 8;
          index |= (int)item.data[ref + 1 + 1] & 0xff;
          if(!stringUsed[index])
          {
            stringUsed[index] = true;
            load(strings[index]);
          }
          break;
      }
    }
    Animation mainItem = (Animation)((Hashtable)groups.get(currentGroup)).get(name);
    // -1 leaves it unstarted so the first drawFrame starts it.
    resetItem(mainItem, -1);
    for(int i = 0, ref, offset; i < mainItem.itemPositions.length; ++i)
    {
      offset = (int)mainItem.itemPositions[i];
      if(mainItem.data[offset] != 3) continue;
      ref = Helper.readShort(mainItem.data, offset + 1);
      String subGroupName = strings[ref];
      offset += 7;
      offset = offset + (int)(mainItem.data[offset] + 1);
      String subItemName = new String(mainItem.data, offset + 1, (int)mainItem.data[offset]);
      resetGroupItem(subGroupName, subItemName, -1);
    }
    String imageName = (String)imageNames.get(name);
    if(imageName != null && imageName.length() > 4)
    {
      // Names ending in .dmp load a map layer from the name with '2' appended; any other name
      // loads a plain image.
      if(imageName.substring(imageName.length() - 4, imageName.length()).equals(".dmp"))
      {
        try
        {
          MapLayer.load("/" + imageName + "2");
          MapLayer.setTime(-1);
          MapLayer.setViewSize(360, 640);
          // The starting scroll centres the 360x640 view on the LOCATOR point at time 0, clamped
          // to the map; a LOCATOR x of 100 gives -80, which is clamped to 0.
          startX = (int)lookupValue(item, true, 0, "LOCATOR", true) - 180;
          startY = (int)lookupValue(item, false, 0, "LOCATOR", true) - 320;
          if(startX < 0) startX = 0;
          else if(startX + 360 > MapLayer.getWidth()) startX = MapLayer.getWidth() - 360;
          if(startY < 0) startY = 0;
          else if(startY + 640 > MapLayer.getHeight()) startY = MapLayer.getHeight() - 640;
          MapLayer.setScroll((int)startX, (int)startY);
          viewWidth = 360; viewHeight = 640;
        }
        catch(IOException e) {}
        dmpMode = true;
      }
      else
      {
        backgroundImage = null;
        backgroundImage = Obj_s.loadImage(imageName);
      }
    }
    // Remembered so releaseCurrent can find this animation's background.
    lastName = name;
  }
  /**
   * Drops one reference to a group; at zero its resource reference is released and its tables are
   * removed. A count already at zero stays zero.
   */
  public static final void unload(String groupName)
  {
    int count = getRefCount(groupName);
    if(count > 0)
    {
      --count;
      if(count == 0)
      {
        Animation[] firstItems = (Animation[])groupItems.get(groupName);
        if(firstItems.length != 0)
        {
          Animation firstItem = firstItems[0];
          Obj_s.release(firstItem.resource.file, firstItem.resource.name);
        }
        groups.remove(groupName);
        groupItems.remove(groupName);
      }
    }
    refCounts.put(groupName, new Byte((byte)count));
  }
  private static final int getRefCount(String groupName)
  {
    int count = 0;
    Byte countByte = (Byte)refCounts.get(groupName);
    if(countByte != null) count = (int)Helper.toUnsigned(countByte);
    return count;
  }
  /**
   * Replaces the current package by unloading the previous one, then reading the version,
   * animations, background name table and nested group names before making it current. Read errors
   * are swallowed and leave currentGroup unset; a version above 42 throws.
   */
  public static final void loadPackage(String packageName)
  {
    unloadCurrent();
    DataInputStream dis = Obj_s.openStream(packageName);
    try
    {
      int version = Obj_s.readInt(dis);
      checkVersion(version);
      readItems(dis, packageName, version);
      imageNames = null;
      imageNames = Obj_s.readHashtable(dis, new String());
      version = (int)Helper.toUnsigned(dis.readByte());
      strings = new String[version];
      // Each name gets '3' appended, and that result is the group name later passed to load.
      for(int i = 0; i < version; ++i) strings[i] = Obj_s.readString(dis) + '3';
      currentGroup = packageName;
    }
    catch(IOException e) {}
    if(dis != null)
    {
      try { dis.close(); }
      catch(IOException e) {}
    }
  }
  private static final void checkVersion(int version) { if(version > 42) throw new IllegalArgumentException(); }
  /**
   * Reads one package's animation list into the group tables; an existing group table is reused,
   * so names read again replace earlier entries.
   */
  private static final void readItems(DataInputStream dis, String groupName, int version) throws IOException
  {
    Hashtable group = (Hashtable)groups.get(groupName);
    if(group == null) group = new Hashtable(30);
    String resFile = Obj_s.readString(dis), resName = Obj_s.readString(dis);
    Group resource = new Group(new Rect[0], resFile, resName);
    // With both names present, the resource is taken from the loaded set, its file is loaded only
    // if needed, and one reference is acquired; unload and unloadCurrent release it through the
    // first animation.
    if(resFile.length() != 0 && resName.length() != 0)
    {
      resource = Obj_s.findResource(resFile, resName);
      if (resource == null)
      {
        Obj_s.loadResources(resFile);
        resource = Obj_s.findResource(resFile, resName);
      }
      Obj_s.acquire(resFile, resName);
    }
    // Count byte read as unsigned, so at most 255 animations.
    int size = dis.readByte();
    if(size < 0) size += 256;
    Animation[] items = new Animation[size];
    int version2;
      for(int i = 0; i < size; ++i)
      {
        items[i] = new Animation();
        // Every animation of the package shares this array, which type 5 items index into.
        items[i].siblings = items;
        items[i].resource = resource;
        String name = Obj_s.readString(dis);
        group.put(name, items[i]);
        items[i].lengthUnits = Obj_s.readShort(dis);
        items[i].anchorIndex = (short)dis.readByte();
        items[i].wide = dis.readByte() != 0 ? true : false;
        items[i].data = new byte[Obj_s.readInt(dis)];
        Obj_s.readFully(items[i].data, dis);
        items[i].itemPositions = new short[Obj_s.readInt(dis)];
        for(int k = 0, len = items[i].itemPositions.length; k < len; ++k)
        {
          items[i].itemPositions[k] = Obj_s.readShort(dis);
        }
        items[i].visibleBits = new byte[Obj_s.readInt(dis)];
        Obj_s.readFully(items[i].visibleBits, dis);
        items[i].valueOffsets = new short[Obj_s.readInt(dis)];
        for(int k = 0, len = items[i].valueOffsets.length; k < len; ++k)
        {
          items[i].valueOffsets[k] = Obj_s.readShort(dis);
        }
        // flipBits is read only for versions above 41; otherwise it stays null and nested items
        // inherit flipX.
        version2 = 41;
        if(version > version2)
        {
          items[i].flipBits = new byte[Obj_s.readInt(dis)];
          Obj_s.readFully(items[i].flipBits, dis);
        }
     }
    groupItems.put(groupName, items);
    groups.put(groupName, group);
  }
  /**
   * Adds a reference to a nested group; only the first one reads its file and leaves every
   * animation unstarted. Any exception while reading is swallowed and the count is still raised,
   * so unload calls stay balanced.
   */
  static void load(String groupName)
  {
    int count = getRefCount(groupName);
    if(count++ == 0)
    {
      DataInputStream dis = Obj_s.openStream(groupName);
      try
      {
        int version = Obj_s.readInt(dis);
        checkVersion(version);
        readItems(dis, groupName, version);
        Animation[] items = (Animation[])groupItems.get(groupName);
        for(int i = 0; i < items.length; ++i) resetItem(items[i], -1);
      }
      catch(Exception e) {}
      finally
      {
        if(dis != null)
          try { dis.close(); }
          catch(IOException e) {}
      }
    }
    refCounts.put(groupName, new Byte((byte)count));
  }
  /**
   * Unloads the current package directly, without reference counts, along with the groups and
   * background of the shown animation.
   */
  public static final void unloadCurrent()
  {
    if(currentGroup != null)
    {
      releaseCurrent();
      Animation[] firstItems = (Animation[])groupItems.get(currentGroup);
      if(firstItems.length != 0) Obj_s.release(firstItems[0].resource.file, firstItems[0].resource.name);
      groups.remove(currentGroup);
      groupItems.remove(currentGroup);
      currentGroup = null;
      strings = new String[0];
      stringUsed = new boolean[0];
    }
  }
  /**
   * Unloads each group the shown animation loaded and drops its background or map layer; does
   * nothing without a current package.
   */
  public static final void releaseCurrent()
  {
    if(currentGroup == null || currentGroup.length() == 0) return;
    for(int i = 0; i < stringUsed.length; ++i)
    {
      if(stringUsed[i]) unload(strings[i]);
    }
    stringUsed = new boolean[0];
    String imageName = (String)imageNames.get(lastName);
    lastName = "";
    if(imageName != null && imageName.length() >= 5)
    {
      if(dmpMode) MapLayer.unload();
      backgroundImage = null;
    }
  }
  public final Group getResource() { return resource; }
  /**
   * Offset of the named point from the LOCATOR point at time 0.
   */
  public static final int getOffsetX(Animation item, String imgName)
  {
    int locatorX = Animation.lookupValue(item, true, 0, "LOCATOR", true);
    return Animation.lookupValue(item, true, 0, imgName, true) - locatorX;
  }
  public static final int getOffsetY(Animation item, String imgName)
  {
    int locatorY = Animation.lookupValue(item, false, 0, "LOCATOR", true);
    return Animation.lookupValue(item, false, 0, imgName, true) - locatorY;
  }
}
