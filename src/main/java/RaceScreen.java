/*
 * Draws a race screen on a 360 by 640 canvas: a scrolling tiled road, the hero car, timed moving
 * entries and a HUD with HP and energy bars and a fire button. Each method reads the shared
 * Engine.instance.time clock, so positions, blinking and bar fills are all derived from elapsed
 * milliseconds rather than per-frame steps. The entries array and the energyMode and energyStart
 * pair are changed while drawing, so call order within a frame decides what state the next frame
 * sees.
 */
import javax.microedition.lcdui.Graphics;

public final class RaceScreen {

    // 8 ints per entry: type, x, y, start height, height, moved y, start time, last drawn time
    private int[] entries;

    /**
     * Each divisor turns elapsed milliseconds into distance: an entry moves one unit per this many
     * milliseconds.
     */
    private int dropDivisor = 4;
    private int ascendDivisor = 6;
    private int driftDivisor = 6;
    private int diveDivisor = 7;

    private int buttonCenterX = 195;
    private int buttonBottom = 50;
    private int buttonSize = 45;

    private int fireKey = 10;

    private int heroX = 100;
    private int heroY = 194;
    private int hpBarScale = 20;

    /**
     * Entry type codes stored in slot 0 of each entry; a type of 0 marks an empty slot that
     * drawEntries skips.
     */
    private int typeBoss = 1;
    private int typeDrifter = 2;
    private int typeEnemy = 3;
    private int typeRiser = 4;
    private int typeEnemyCar = 5;

    /**
     * Must be set before drawScrolling runs, which reads frames 1, 2, 6 and 8 from it.
     */
    private Group currentHole = null;

    private int scrollOffset = 0;
    private int startTime = 0;
    private int energyStart = 0;
    private int energyMode = 2;

    private int scrollBase = 2432;
    private int columnSpacing = 115;
    private int leftEdge = -270;
    private int rightEdge = 270;
    private int markerOffset = 246;
    private int columnCount = 9;
    private int markerCount = 3;

    private int lastKey = -1;

    /**
     * The road scrolls at one unit per 3 ms from scrollBase; at time 0 the offset is 2432.
     */
    private void drawScrolling(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 360, 640);
        g.setClip(0, 0, 360, 640);
        // scrollOffset is replaced for the duration of this draw and restored at the end, so the
        // value set here never outlives the call.
        int savedOffset = scrollOffset;
        int offset = scrollBase + Engine.instance.time / 3;
        scrollOffset = offset - 1280;
        // Wrapping the offset by a period derived from the tile height makes the pattern repeat
        // seamlessly.
        int o1 = offset % (currentHole.items[1].height * 10000 / 4472);
        int xInt = projectX(0, o1 + offset);
        int yInt = projectY(0, o1 + offset);
        int o2 = offset % (currentHole.items[2].height * 10000 / 4472);
        int xInt2 = projectX(leftEdge + 0, o2 + offset);
        int yInt2 = projectY(leftEdge + 0, o2 + offset);
        int xInt3 = projectX(rightEdge + 0, o2 + offset);
        int yInt3 = projectY(rightEdge + 0, o2 + offset);
        // Enough rows of frame 2 to cover 1280 units; a tile height of 128 gives 10 rows, each
        // shifted one tile right and one tile up.
        int v1 = 1280 / currentHole.items[2].height;
        for (int a = 0; a != v1; a++) {
            for (int b = 0; b != columnCount; b++) {
                int px = a * currentHole.items[2].width + xInt2 + currentHole.items[2].width * b;
                int py = yInt2 - a * currentHole.items[2].height;
                TextRenderer.drawGlyph(g, currentHole, 2, false, px, py - currentHole.items[2].height);
            }
            for (int c = 0; c != columnCount; c++) {
                int px = a * currentHole.items[2].width + xInt3 + currentHole.items[2].width * c;
                int py = yInt3 - a * currentHole.items[2].height;
                TextRenderer.drawGlyph(g, currentHole, 2, false, px, py - currentHole.items[2].height);
            }
        }
        // Each strip draws frame 1, frame 8 just right of it, then markerCount copies of frame 6
        // stacked downward markerOffset beyond frame 8.
        int v2 = 1173 / currentHole.items[1].height;
        for (int d = 0; d != v2; d++) {
            int px = xInt + columnSpacing * d;
            int py = yInt - d * currentHole.items[1].height;
            TextRenderer.drawGlyph(g, currentHole, 1, false, px, py - currentHole.items[1].height);
            TextRenderer.drawGlyph(g, currentHole, 8, false, px + currentHole.items[1].width, py - currentHole.items[1].height);
            px = px + currentHole.items[1].width + markerOffset;
            for (int e = 0; e != markerCount; e++) {
                TextRenderer.drawGlyph(g, currentHole, 6, false, px, py + e * currentHole.items[6].height);
            }
        }
        scrollOffset = savedOffset;
    }

    /**
     * energyMode 1 is checked after fireKey, so animation 13 overrides 12 when both apply.
     */
    private void drawHero(Graphics g) {
        int px = projectX(heroX, heroY);
        int py = projectY(heroX, heroY);
        String anim = "10";
        String fileName = "hero_car.anm3";
        if (fireKey == 53) {
            anim = "12";
        }
        if (energyMode == 1) {
            anim = "13";
        }
        // blink for two seconds after startTime
        boolean show = true;
        // For 2000 ms after startTime the hero is hidden whenever time mod 200 is 101 to 199, a
        // blink of 100 ms per 200 ms.
        if (Engine.instance.time - startTime < 2000 && Engine.instance.time % 200 > 100) {
            show = false;
        }
        if (show) {
            Animation.drawItem(g, anim, fileName, false, px, py, Engine.instance.time, 0, true, false);
        }
        // The overlay is drawn even on hidden blink frames.
        drawOverlay(g);
    }

    private void drawHud(Graphics g) {
        Animation.drawItem(g, "10", "interface_2.anm3", false, 0, 0, Engine.instance.time, 0, true, false);
        Animation anim = Animation.findItem("interface_2.anm3", "10");
        int x0 = Animation.getOffsetX(anim, "HP");
        int x1 = Animation.getOffsetX(anim, "HP_END");
        int yBase = Animation.getOffsetY(anim, "HP");
        // Multiplying before dividing keeps integer precision: markers 200 apart with hpBarScale
        // 20 give a 40 pixel wide clip.
        int v = (x1 - x0) * hpBarScale / 100;
        TextRenderer.restoreClip(new Rect(x0 + 0, 0, v, 640));
        Animation.drawItem(g, "12", "interface_2.anm3", false, x0 + 0, yBase + 0, 0, 0, false, false);
        TextRenderer.resetClip();
        x0 = Animation.getOffsetX(anim, "EN");
        x1 = Animation.getOffsetX(anim, "EN_END");
        yBase = Animation.getOffsetY(anim, "EN");
        int t = Engine.instance.time - energyStart;
        // In mode 2 the energy bar refills over 5000 ms and shows animation 11 once full.
        if (energyMode == 2) {
            if (t > 5000) {
                t = 5000;
            }
            v = (x1 - x0) * t / 5000;
            TextRenderer.restoreClip(new Rect(x0 + 0, 0, v, 640));
            Animation.drawItem(g, "13", "interface_2.anm3", false, x0 + 0, yBase + 0, 0, 0, false, false);
            TextRenderer.resetClip();
            if (t == 5000) {
                Animation.drawItem(g, "11", "interface_2.anm3", false, x0 + 0, yBase + 0, Engine.instance.time, 0, true, false);
            }
        }
        // In mode 1 the bar drains over 2000 ms; on expiry it switches to mode 2 and restarts
        // energyStart, so refilling begins on the next frame while this frame draws an empty bar.
        if (energyMode == 1) {
            if (t > 2000) {
                t = 2000;
                energyStart = Engine.instance.time;
                energyMode = 2;
            }
            v = (x1 - x0) - (x1 - x0) * t / 2000;
            if (v < 0) {
                v = 0;
            }
            TextRenderer.restoreClip(new Rect(x0 + 0, 0, v, 640));
            Animation.drawItem(g, "13", "interface_2.anm3", false, x0 + 0, yBase + 0, 0, 0, false, false);
            TextRenderer.resetClip();
        }
        // The condition reduces to lastKey != 53: frame 83 shows only while key 53 was the last
        // key, frame 84 otherwise.
        if (lastKey == -1 || lastKey != 53) {
            // The button is placed by its centre, with y measured up from the bottom: 195 - 22 =
            // 173 and 640 - 50 - 22 = 568.
            TextRenderer.drawGlyph(g, Hud.instance.sprites, 84, false, buttonCenterX - buttonSize / 2, 640 - buttonBottom - buttonSize / 2);
        } else {
            TextRenderer.drawGlyph(g, Hud.instance.sprites, 83, false, buttonCenterX - buttonSize / 2, 640 - buttonBottom - buttonSize / 2);
        }
        Hud.instance.draw(g);
    }

    private void drawEntries(Graphics g) {
        int count = entries.length / 8;
        for (int i = 0; i != count; i++) {
            int base = i * 8;
            if (entries[base] != 0) {
                int delta = Engine.instance.time - entries[base + 6];
                // A negative delta means the entry's start time has not arrived, so it is neither
                // drawn nor stamped with a last drawn time.
                if (delta >= 0) {
                    entries[base + 7] = Engine.instance.time;
                    if (entries[base] == typeBoss || entries[base] == typeEnemyCar) {
                        // Height falls one unit per dropDivisor ms and stops at 0: start height
                        // 300 with delta 800 gives 300 - 200 = 100.
                        int y = entries[base + 3] - delta / dropDivisor;
                        if (y < 0) {
                            y = 0;
                        }
                        entries[base + 4] = y;
                        int px = projectX(entries[base + 1], entries[base + 2]);
                        int py = projectY(entries[base + 1], entries[base + 2]);
                        // Animation 17 is drawn at ground level and the body is raised above it by
                        // the current height.
                        Animation.drawItem(g, "17", "interface_2.anm3", false, px, py, Engine.instance.time, 0, true, false);
                        if (entries[base] == typeBoss) {
                            Animation.drawItem(g, "15", "boss_3.anm3", false, px, py - entries[base + 4], Engine.instance.time, 0, true, false);
                        }
                        if (entries[base] == typeEnemyCar) {
                            Animation.drawItem(g, "15", "enemy_car.anm3", false, px, py - entries[base + 4], Engine.instance.time, 0, true, false);
                        }
                    }
                    if (entries[base] == typeDrifter) {
                        // Drifter and enemy entries move toward larger y and riser entries toward
                        // smaller y, each from their start y, storing the result in slot 5.
                        entries[base + 5] = entries[base + 2] + delta / ascendDivisor;
                        int px = projectX(entries[base + 1], entries[base + 5]);
                        int py = projectY(entries[base + 1], entries[base + 5]);
                        Animation.drawItem(g, "20", "boss_3.anm3", false, px, py, Engine.instance.time, 0, true, false);
                    }
                    if (entries[base] == typeEnemy) {
                        entries[base + 5] = entries[base + 2] + delta / driftDivisor;
                        int px = projectX(entries[base + 1], entries[base + 5]);
                        int py = projectY(entries[base + 1], entries[base + 5]);
                        Animation.drawItem(g, "15", "enemy_car.anm3", false, px, py, Engine.instance.time, 0, true, false);
                    }
                    if (entries[base] == typeRiser) {
                        entries[base + 5] = entries[base + 2] - delta / diveDivisor;
                        int px = projectX(entries[base + 1], entries[base + 5]);
                        int py = projectY(entries[base + 1], entries[base + 5]);
                        Animation.drawItem(g, "12", "enemy_car.anm3", false, px, py, Engine.instance.time, 0, true, false);
                    }
                }
            }
        }
    }
}
