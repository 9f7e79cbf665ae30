/*
 * Holds one prefetched MIDI Player per track, indexed in the order the tracks were added. init
 * sizes the arrays and must come before add. Each add reads the file bytes through Obj_s, builds
 * and prefetches a player from them, and then drops the bytes. play stops the current track and
 * starts another; stop stops whichever track was last started.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class Music {
    private static Player[] players = null;
    private static String[] paths = null;
    private static int[] types = null;
    private static int[] loopCounts = null;
    private static byte[][] data = null;
    private static boolean enabled = true;
    /**
     * Index of the last started track; stop acts on this one.
     */
    private static int current = 0x00000000;
    private static int count = 0;

    public static final void init(int maxTracks) {
        players = new Player[maxTracks];
        paths = new String[maxTracks];
        types = new int[maxTracks];
        loopCounts = new int[maxTracks];
        // Each entry holds raw bytes only while its player is being built.
        data = new byte[maxTracks][0];
        count = 0;
    }

    public static final void add(String path, int type, int loopCount) {
        // Calling add more than maxTracks times overflows these arrays.
        paths[count] = (String) (path + ".mid");
        types[count] = 0;
        loopCounts[count] = loopCount;
        data[count] = Obj_s.readBytes(paths[count]);
        // Passing type 0 selects the "audio/midi" branch in createPlayer.
        players[count] = createPlayer(count, (int) 0, loopCount);
        data[count] = null;
        ++count;
    }

    private static Player createPlayer(int id, int type, int loopCount) {
        Player player = null;
        ByteArrayInputStream instream = new ByteArrayInputStream(data[id]);
        try {
            // A type with no matching branch leaves the player null; play skips null entries.
            if ((type == 0) || (type == 1)) {
                player = Manager.createPlayer(instream, "audio/midi");
            } else if (type == 2) {
                player = Manager.createPlayer(instream, "audio/sp-midi");
            } else if (type == 3) {
                player = Manager.createPlayer(instream, "audio/x-wav");
            } else if (type == 10) {
                player = Manager.createPlayer(instream, "audio/mp3");
            } else if (type == 4) {
                player = Manager.createPlayer(instream, "audio/amr");
            }

            if (player != null) {
                // Prefetching up front makes start quick. Any exception here leaves the track
                // without a player.
                player.realize();
                player.setLoopCount(loopCount);
                player.prefetch();
            }
        }
        catch (Exception ex) {
            player = null;
        }

        try {
            instream.close();
        } catch (Exception e) {
            ;
        }

        return player;
    }

    public static final void play(int id) {
        if (enabled && players != null) {
            // 400 is Player.STARTED: asking for the track that is already playing does nothing,
            // while any other request restarts playback.
            if (id != current || players[id] == null || players[id].getState() != 400) {
                stop();
                if (id >= 0 && id < players.length && players[id] != null) {
                    try {
                        current = id;
                        players[id].start();
                    } catch (Exception e) {
                        ;
                    }

                }
            }
        }
    }

    public static final void stop() {
        if (players != null && players.length > 0) {
            if (current >= 0 && players[current] != null) {
                try {
                    players[current].stop();
                } catch (Exception e) {
                    ;
                }

            }
        }
    }

    /**
     * Only play checks this flag; stop works either way.
     */
    public static final void setEnabled(boolean enable) {
        enabled = enable;
    }

}
