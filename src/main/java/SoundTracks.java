/**
 * Track base names, loaded as "/" + name + ".mid"; index 0 loops.
 */
public interface SoundTracks {
    public static final String tracks[] = {
        "im_genius_midi_theme",
        "megamind_win",
        "megamind_lose"
    };
}
