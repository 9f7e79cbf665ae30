/*
 * Measures and line-wraps text for a bitmap font whose glyphs are held in the items array of a
 * Group loaded through Obj_s. The static charToGlyph turns a character into a fixed slot number in
 * that array. It picks between two slot ranges for capital and small letters according to the
 * upperVariant and lowerVariant flags. charWidth builds on it, falling back to fallbackChar when a
 * character has no slot or its slot is empty, and glyphWidth reads the slot's width and can add
 * baseOffset as spacing. stringWidth and wrapText sum these per-character widths, so both depend
 * on the constructor having filled fontData before any call.
 */
import java.util.Vector;

public final class BitmapFont
{
    /**
     * Glyph table loaded in the constructor; every lookup indexes its items array by a slot number
     * from charToGlyph, so it must stay non-null once the font is built.
     */
    public Group fontData = null;
    /**
     * glyphIndex holds the height of the '!' glyph (slot 265) after construction and can be
     * replaced through the setter; baseOffset is the spacing added after each character when
     * widths are measured with offset.
     */
    private int glyphIndex, baseOffset;
    /**
     * Stands in for any character that has no slot or whose slot is empty when widths are
     * measured; it must itself map to a filled slot.
     */
    public char fallbackChar;
    
    /**
     * When set, upperVariant sends capital letters to the slots small letters use by default, and
     * lowerVariant sends small letters to the slots capitals use by default; for accented letters
     * each flag instead sends both cases to one range.
     */
    private boolean upperVariant, lowerVariant;
    
    /**
     * Leaves fontData null, so none of the measuring methods can run on an instance made this way;
     * it can only be called from inside the class.
     */
    private BitmapFont() {
    }
    
    /**
     * The two flags decide which slot range capital and small letters read from, and baseOffset is
     * added once per measured character.
     */
    public BitmapFont(final String dataName, final String imageName, final char fallbackChar, final int baseOffset, final int glyphIndexOffset, final boolean upperVariant, final boolean lowerVariant) {
        
        
        // The resource is looked up by both the data name and the image name, and the returned
        // Group is then passed to Obj_s.acquire.
        this.fontData = Obj_s.getResource( dataName, imageName );
        Obj_s.acquire( this.fontData );
        
        this.fallbackChar = fallbackChar;
        this.baseOffset = baseOffset;
        this.upperVariant = upperVariant;
        this.lowerVariant = lowerVariant;
        
        // Must run after the flags are assigned, though '!' maps to slot 265 whatever they hold;
        // the height of that slot becomes glyphIndex, so the font data needs a filled slot 265 or
        // this line throws.
        this.glyphIndex = this.fontData.items[charToGlyph( '!', this )].height;
    }
    
    public final int getGlyphIndex() {
        return this.glyphIndex;
    }
    
    public final void setGlyphIndex(final int glyphIndex) {
        this.glyphIndex = glyphIndex;
    }
    
    public final int getBaseOffset() {
        return this.baseOffset;
    }
    
    
    // Maps a character to its slot in the font's glyph table, or -1 if the font has no glyph for it.
    public static final int charToGlyph(final char c, final BitmapFont font) {
        // Stays -1 when no branch matches, which charWidth treats as "no glyph" and replaces with
        // fallbackChar's slot.
        int glyph = -1;
        
        if (c == 8217) {
            glyph = 262;
        }
        
        // Cyrillic capitals А–Я plus Ё. Ё comes after Е alphabetically but sits far away in
        // Unicode, so it takes slot base+6 and every letter from Ж on is shifted up one. Example
        // with base 1: А (1040) → 1, Е (1045) → 6, Ё → 7, Ж (1046) → 8, Я (1071) → 33; with base
        // 41 the same letters land on 41–73.
        if ((c >= '\u0410' && c <= '\u042f') || c == '\u0401') {
            int base;
            // By default capitals use 1–33; upperVariant moves them to 41–73, the range small
            // letters use by default.
            if (font.upperVariant) {
                base = 41;
            } else {
                base = 1;
            }
            
            if (c >= '\u0410' && c < '\u0416') {
                glyph = (c - 1040 + base);
            }
            else if (c == '\u0401') {
                glyph = (base + 6);
            }
            else {
                glyph = (c - 1040 + base + 1);
            }
        }
        else if ((c >= '\u0430' && c <= '\u044f') || c == '\u0451') {
            int base;
            // Default base is 41; lowerVariant moves small letters into the 1–33 range.
            if (font.lowerVariant) {
                base = 1;
            } else {
                base = 41;
            }
            
            // ё (U+0451) lies above every letter of this range, so it fails this test and is
            // caught by the next branch instead of being counted before ж.
            if (c < '\u0436') {
                glyph = (c - 1072 + base);
            }
            else if (c == '\u0451') {
                glyph = (base + 6);
            }
            else {
                glyph = (c - 1072 + base + 1);
            }
        }
        else if (c >= '0' && c <= '9') {
            // Digits fill slots 281–290: '0' → 281, '7' → 288.
            glyph = (c - 48 + 281);
        }
        else if (c >= 'A' && c <= 'Z') {
            // Capitals default to 81–106 and small letters to 111–136; each flag moves its case
            // into the other range, e.g. 'C' → 83 normally, 113 with upperVariant.
            int base;
            if (font.upperVariant) {
                base = 111;
            } else {
                base = 81;
            }
            
            glyph = (base + (c - 65));
        }
        else if (c >= 'a' && c <= 'z') {
            int base;
            // lowerVariant gives small letters the capital range, so 'c' → 83 instead of 113.
            if (font.lowerVariant) {
                base = 81;
            } else {
                base = 111;
            }
            
            glyph = (base + (c - 97));
        }
        else if (c == '=') {
            // Punctuation and symbols get fixed slots whatever the flags hold; several characters
            // share one slot, such as '<' and '(' on 249 and '>' and ')' on 250.
            glyph = 241;
        }
        else if (c == '~') {
            glyph = 242;
        }
        else if (c == '$') {
            glyph = 243;
        }
        else if (c == '$') {
            glyph = 244;
        }
        else if (c == '^') {
            glyph = 245;
        }
        else if (c == '&') {
            glyph = 246;
        }
        else if (c == '{') {
            glyph = 247;
        }
        else if (c == '}') {
            glyph = 248;
        }
        else if (c == '<' || c == '(') {
            glyph = 249;
        }
        else if (c == '>' || c == ')') {
            glyph = 250;
        }
        else if (c == '|') {
            glyph = 251;
        }
        else if (c == '_') {
            glyph = 252;
        }
        else if (c == '¢') {
            glyph = 253;
        }
        else if (c == '£') {
            glyph = 254;
        }
        else if (c == '¤') {
            glyph = 255;
        }
        else if (c == '©') {
            glyph = 256;
        }
        else if (c == '®') {
            glyph = 257;
        }
        else if (c == '™') {
            // Sits at 276, outside the 241–273 run the surrounding symbols occupy.
            glyph = 276;
        }
        else if (c == ':') {
            glyph = 258;
        }
        else if (c == ';') {
            glyph = 259;
        }
        else if (c == ',') {
            glyph = 260;
        }
        else if (c == '+') {
            glyph = 261;
        }
        else if (c == '\'' || c == '\"' || c == '′' || c == '″' || c == '«' || c == '»' || c == '’') {
            glyph = 262;
        }
        else if (c == '.') {
            glyph = 263;
        }
        else if (c == '-' || c == '–' || c == '—' || c == '―' || c == '−') {
            // Hyphen, en dash, em dash, horizontal bar and minus sign all share slot 264.
            glyph = 264;
        }
        else if (c == '!') {
            glyph = 265;
        }
        else if (c == '*') {
            glyph = 266;
        }
        else if (c == '#') {
            glyph = 267;
        }
        else if (c == '%') {
            glyph = 268;
        }
        else if (c == '?') {
            glyph = 269;
        }
        else if (c == '/' || c == '\\') {
            // Slash and backslash share slot 270.
            glyph = 270;
        }
        else if (c == '@') {
            glyph = 271;
        }
        else if (c == '¡') {
            glyph = 272;
        }
        else if (c == '¿') {
            glyph = 273;
        }
        else if (font.upperVariant) {
            if (c == 'à' || c == 'À') {
                glyph = 191;
            }
            else if (c == 'â' || c == 'Â') {
                glyph = 192;
            }
            else if (c == 'æ' || c == 'Æ') {
                glyph = 193;
            }
            else if (c == 'ä' || c == 'Ä') {
                glyph = 194;
            }
            else if (c == 'ą' || c == 'Ą') {
                glyph = 195;
            }
            else if (c == 'á' || c == 'Á') {
                glyph = 196;
            }
            else if (c == 'ç' || c == 'Ç') {
                glyph = 197;
            }
            else if (c == 'ć' || c == 'Ć') {
                glyph = 198;
            }
            else if (c == 'č' || c == 'Č') {
                glyph = 199;
            }
            else if (c == 'ď' || c == 'Ď') {
                glyph = 200;
            }
            else if (c == 'œ' || c == 'Œ') {
                glyph = 201;
            }
            else if (c == 'ē' || c == 'Ē') {
                glyph = 202;
            }
            else if (c == 'è' || c == 'È') {
                glyph = 203;
            }
            else if (c == 'ê' || c == 'Ê') {
                glyph = 204;
            }
            else if (c == 'ę' || c == 'Ę') {
                glyph = 205;
            }
            else if (c == 'é' || c == 'É') {
                glyph = 206;
            }
            else if (c == 'ě' || c == 'Ě') {
                glyph = 207;
            }
            else if (c == 'î' || c == 'Î') {
                glyph = 208;
            }
            else if (c == 'ï' || c == 'Ï') {
                glyph = 209;
            }
            else if (c == 'ì' || c == 'Ì') {
                glyph = 210;
            }
            else if (c == 'í' || c == 'Í') {
                glyph = 211;
            }
            else if (c == 'ł' || c == 'Ł') {
                glyph = 212;
            }
            else if (c == 'ń' || c == 'Ń') {
                glyph = 213;
            }
            else if (c == 'ň' || c == 'Ň') {
                glyph = 214;
            }
            else if (c == 'ñ' || c == 'Ñ') {
                glyph = 215;
            }
            else if (c == 'ò' || c == 'Ò') {
                glyph = 216;
            }
            else if (c == 'ô' || c == 'Ô') {
                glyph = 217;
            }
            else if (c == 'ö' || c == 'Ö') {
                glyph = 218;
            }
            else if (c == 'ó' || c == 'Ó') {
                glyph = 219;
            }
            else if (c == 'ř' || c == 'Ř') {
                glyph = 220;
            }
            else if (c == 'ś' || c == 'Ś') {
                glyph = 221;
            }
            else if (c == 'š' || c == 'Š') {
                glyph = 222;
            }
            else if (c == 'ť' || c == 'Ť') {
                glyph = 223;
            }
            else if (c == 'ù' || c == 'Ù') {
                glyph = 224;
            }
            else if (c == 'û' || c == 'Û') {
                glyph = 225;
            }
            else if (c == 'ū' || c == 'Ū') {
                glyph = 226;
            }
            else if (c == 'ú' || c == 'Ú') {
                glyph = 227;
            }
            else if (c == 'ü' || c == 'Ü') {
                glyph = 228;
            }
            else if (c == 'ů' || c == 'Ů') {
                glyph = 229;
            }
            else if (c == 'ý' || c == 'Ý') {
                glyph = 230;
            }
            else if (c == 'ż' || c == 'Ż') {
                glyph = 231;
            }
            else if (c == 'ž' || c == 'Ž') {
                glyph = 232;
            }
            else if (c == 'ź' || c == 'Ź') {
                glyph = 233;
            }
            else if (c == 'ß') {
                glyph = 234;
            }
        }
        else if (font.lowerVariant) {
            if (c == 'à' || c == 'À') {
                glyph = 141;
            }
            else if (c == 'â' || c == 'Â') {
                glyph = 142;
            }
            else if (c == 'æ' || c == 'Æ') {
                glyph = 143;
            }
            else if (c == 'ä' || c == 'Ä') {
                glyph = 144;
            }
            else if (c == 'ą' || c == 'Ą') {
                glyph = 145;
            }
            else if (c == 'á' || c == 'Á') {
                glyph = 146;
            }
            else if (c == 'ç' || c == 'Ç') {
                glyph = 147;
            }
            else if (c == 'ć' || c == 'Ć') {
                glyph = 148;
            }
            else if (c == 'č' || c == 'Č') {
                glyph = 149;
            }
            else if (c == 'ď' || c == 'Ď') {
                glyph = 150;
            }
            else if (c == 'œ' || c == 'Œ') {
                glyph = 151;
            }
            else if (c == 'ē' || c == 'Ē') {
                glyph = 152;
            }
            else if (c == 'è' || c == 'È') {
                glyph = 153;
            }
            else if (c == 'ê' || c == 'Ê') {
                glyph = 154;
            }
            else if (c == 'ę' || c == 'Ę') {
                glyph = 155;
            }
            else if (c == 'é' || c == 'É') {
                glyph = 156;
            }
            else if (c == 'ě' || c == 'Ě') {
                glyph = 157;
            }
            else if (c == 'î' || c == 'Î') {
                glyph = 158;
            }
            else if (c == 'ï' || c == 'Ï') {
                glyph = 159;
            }
            else if (c == 'ì' || c == 'Ì') {
                glyph = 160;
            }
            else if (c == 'í' || c == 'Í') {
                glyph = 161;
            }
            else if (c == 'ł' || c == 'Ł') {
                glyph = 162;
            }
            else if (c == 'ń' || c == 'Ń') {
                glyph = 163;
            }
            else if (c == 'ň' || c == 'Ň') {
                glyph = 164;
            }
            else if (c == 'ñ' || c == 'Ñ') {
                glyph = 165;
            }
            else if (c == 'ò' || c == 'Ò') {
                glyph = 166;
            }
            else if (c == 'ô' || c == 'Ô') {
                glyph = 167;
            }
            else if (c == 'ö' || c == 'Ö') {
                glyph = 168;
            }
            else if (c == 'ó' || c == 'Ó') {
                glyph = 169;
            }
            else if (c == 'ř' || c == 'Ř') {
                glyph = 170;
            }
            else if (c == 'ś' || c == 'Ś') {
                glyph = 171;
            }
            else if (c == 'š' || c == 'Š') {
                glyph = 172;
            }
            else if (c == 'ť' || c == 'Ť') {
                glyph = 173;
            }
            else if (c == 'ù' || c == 'Ù') {
                glyph = 174;
            }
            else if (c == 'û' || c == 'Û') {
                glyph = 175;
            }
            else if (c == 'ū' || c == 'Ū') {
                glyph = 176;
            }
            else if (c == 'ú' || c == 'Ú') {
                glyph = 177;
            }
            else if (c == 'ü' || c == 'Ü') {
                glyph = 178;
            }
            else if (c == 'ů' || c == 'Ů') {
                glyph = 179;
            }
            else if (c == 'ý' || c == 'Ý') {
                glyph = 180;
            }
            else if (c == 'ż' || c == 'Ż') {
                glyph = 181;
            }
            else if (c == 'ž' || c == 'Ž') {
                glyph = 182;
            }
            else if (c == 'ź' || c == 'Ź') {
                glyph = 183;
            }
            else if (c == 'ß') {
                glyph = 184;
            }
        }
        // Mixed case: capitals use the 141-184 slots, small letters the 191-234 slots.
        else if (c == 'À') {
            glyph = 141;
        }
        else if (c == 'Â') {
            glyph = 142;
        }
        else if (c == 'Æ') {
            glyph = 143;
        }
        else if (c == 'Ä') {
            glyph = 144;
        }
        else if (c == 'Ą') {
            glyph = 145;
        }
        else if (c == 'Á') {
            glyph = 146;
        }
        else if (c == 'Ç') {
            glyph = 147;
        }
        else if (c == 'Ć') {
            glyph = 148;
        }
        else if (c == 'Č') {
            glyph = 149;
        }
        else if (c == 'Ď') {
            glyph = 150;
        }
        else if (c == 'Œ') {
            glyph = 151;
        }
        else if (c == 'Ē') {
            glyph = 152;
        }
        else if (c == 'È') {
            glyph = 153;
        }
        else if (c == 'Ê') {
            glyph = 154;
        }
        else if (c == 'Ę') {
            glyph = 155;
        }
        else if (c == 'É') {
            glyph = 156;
        }
        else if (c == 'Ě') {
            glyph = 157;
        }
        else if (c == 'Î') {
            glyph = 158;
        }
        else if (c == 'Ï') {
            glyph = 159;
        }
        else if (c == 'Ì') {
            glyph = 160;
        }
        else if (c == 'Í') {
            glyph = 161;
        }
        else if (c == 'Ł') {
            glyph = 162;
        }
        else if (c == 'Ń') {
            glyph = 163;
        }
        else if (c == 'Ň') {
            glyph = 164;
        }
        else if (c == 'Ñ') {
            glyph = 165;
        }
        else if (c == 'Ò') {
            glyph = 166;
        }
        else if (c == 'Ô') {
            glyph = 167;
        }
        else if (c == 'Ö') {
            glyph = 168;
        }
        else if (c == 'Ó') {
            glyph = 169;
        }
        else if (c == 'Ř') {
            glyph = 170;
        }
        else if (c == 'Ś') {
            glyph = 171;
        }
        else if (c == 'Š') {
            glyph = 172;
        }
        else if (c == 'Ť') {
            glyph = 173;
        }
        else if (c == 'Ù') {
            glyph = 174;
        }
        else if (c == 'Û') {
            glyph = 175;
        }
        else if (c == 'Ū') {
            glyph = 176;
        }
        else if (c == 'Ú') {
            glyph = 177;
        }
        else if (c == 'Ü') {
            glyph = 178;
        }
        else if (c == 'Ů') {
            glyph = 179;
        }
        else if (c == 'Ý') {
            glyph = 180;
        }
        else if (c == 'Ż') {
            glyph = 181;
        }
        else if (c == 'Ž') {
            glyph = 182;
        }
        else if (c == 'Ź') {
            glyph = 183;
        }
        else if (c == 'ß') {
            glyph = 184;
        }
        else if (c == 'à') {
            glyph = 191;
        }
        else if (c == 'â') {
            glyph = 192;
        }
        else if (c == 'æ') {
            glyph = 193;
        }
        else if (c == 'ä') {
            glyph = 194;
        }
        else if (c == 'ą') {
            glyph = 195;
        }
        else if (c == 'á') {
            glyph = 196;
        }
        else if (c == 'ç') {
            glyph = 197;
        }
        else if (c == 'ć') {
            glyph = 198;
        }
        else if (c == 'č') {
            glyph = 199;
        }
        else if (c == 'ď') {
            glyph = 200;
        }
        else if (c == 'œ') {
            glyph = 201;
        }
        else if (c == 'ē') {
            glyph = 202;
        }
        else if (c == 'è') {
            glyph = 203;
        }
        else if (c == 'ê') {
            glyph = 204;
        }
        else if (c == 'ę') {
            glyph = 205;
        }
        else if (c == 'é') {
            glyph = 206;
        }
        else if (c == 'ě') {
            glyph = 207;
        }
        else if (c == 'î') {
            glyph = 208;
        }
        else if (c == 'ï') {
            glyph = 209;
        }
        else if (c == 'ì') {
            glyph = 210;
        }
        else if (c == 'í') {
            glyph = 211;
        }
        else if (c == 'ł') {
            glyph = 212;
        }
        else if (c == 'ń') {
            glyph = 213;
        }
        else if (c == 'ň') {
            glyph = 214;
        }
        else if (c == 'ñ') {
            glyph = 215;
        }
        else if (c == 'ò') {
            glyph = 216;
        }
        else if (c == 'ô') {
            glyph = 217;
        }
        else if (c == 'ö') {
            glyph = 218;
        }
        else if (c == 'ó') {
            glyph = 219;
        }
        else if (c == 'ř') {
            glyph = 220;
        }
        else if (c == 'ś') {
            glyph = 221;
        }
        else if (c == 'š') {
            glyph = 222;
        }
        else if (c == 'ť') {
            glyph = 223;
        }
        else if (c == 'ù') {
            glyph = 224;
        }
        else if (c == 'û') {
            glyph = 225;
        }
        else if (c == 'ū') {
            glyph = 226;
        }
        else if (c == 'ú') {
            glyph = 227;
        }
        else if (c == 'ü') {
            glyph = 228;
        }
        else if (c == 'ů') {
            glyph = 229;
        }
        else if (c == 'ý') {
            glyph = 230;
        }
        else if (c == 'ż') {
            glyph = 231;
        }
        else if (c == 'ž') {
            glyph = 232;
        }
        else if (c == 'ź') {
            glyph = 233;
        }
        else if (c == 'ß') {
            glyph = 234;
        }
        
        // Callers index fontData.items directly with this value, so a -1 must be dealt with before
        // use, as charWidth does.
        return glyph;
    }
    
    /**
     * Resolves a character to a width in two fallback steps: an unmapped character (slot -1) is
     * replaced by fallbackChar's slot, and a mapped slot with no glyph in the data is retried with
     * fallbackChar as well. If fallbackChar itself maps to -1, indexing the items array with -1
     * throws ArrayIndexOutOfBoundsException.
     */
    private static int charWidth(final char c, final BitmapFont font, final boolean withOffset) {
        int glyph = charToGlyph(c, font);
        
        if (glyph < 0)
            glyph = charToGlyph(font.fallbackChar, font);
        
        // The variable now holds a width instead of a slot; -1 here means the slot was empty.
        glyph = glyphWidth(glyph, font, withOffset);
        
        if (glyph == -1)
            glyph = glyphWidth(charToGlyph(font.fallbackChar, font), font, withOffset);
        
        return glyph;
    }
    
    /**
     * Returns the stored width of a filled slot, plus baseOffset when withOffset is set so that
     * consecutive characters are spaced apart, or -1 for an empty slot. The slot must lie within
     * the items array, otherwise the access throws.
     */
    private static int glyphWidth(final int glyph, final BitmapFont font, final boolean withOffset) {
        int result;
        
        if (font.fontData.items[glyph] != null) {
            int width = font.fontData.items[glyph].width;
            
            if (withOffset)
                width += font.baseOffset;
            
            result = width;
        } else {
            result = -1;
        }
        
        return result;
    }
    
    
    /**
     * Adds every character's width with spacing, then removes the spacing after the last
     * character. Example: widths 5 and 6 with baseOffset 1 give (5+1)+(6+1)-1 = 12. An empty
     * string yields 0 and skips the subtraction, so it does not come out as -baseOffset.
     */
    public final int stringWidth(String text) {
        int width = 0;
        
        for (int i = 0; i < text.length(); i++)
            width += charWidth(text.charAt(i), this, true);
        
        if (width != 0)
            width -= this.baseOffset;
        
        return width;
    }
    
    // Splits text into lines no wider than maxWidth, breaking at spaces, newlines or after . - \ /
    public final String[] wrapText(final String text, final int maxWidth) {
        // A null text returns null without measuring anything.
        String[] lines = null;
        
        if (text != null) {
            // Kept as the result when the loop adds no line, which happens only for an empty text;
            // the caller then gets a one-element array holding that empty string.
            lines = new String[] { text };
            
            // Collects the lines in order; it is raw, so elements are cast back to String when
            // copied out.
            final Vector vector = new Vector();
            final char[] charArray = text.toCharArray();
            int lineCount = 0;
            int pos = 0;
            int widest = 0;
            
            
            // Each pass of the outer loop builds one line starting at lineStart.
            while (pos < charArray.length) {
                int lineStart = pos;
                // lineWidth is the running width including the current character; fittedWidth is
                // its value before that character was added, the width that still fitted.
                int lineWidth = 0;
                int fittedWidth = 0;
                // breakPos marks the last space, a newline or the text end, where the break
                // character itself is dropped; separatorPos marks the last . - \ or /, which stays
                // at the end of its line.
                int breakPos = -1;
                int separatorPos = -1;
                // The current character's width is added before the limit is checked, so the loop
                // exits one step after the total first exceeds maxWidth.
                while (lineWidth <= maxWidth) {
                    fittedWidth = lineWidth;
                    
                    // Only the very last character of the text is measured without trailing
                    // spacing, matching stringWidth's removal of the final baseOffset.
                    if (pos != charArray.length - 1) {
                        lineWidth += charWidth(charArray[pos], this, true);
                    } else {
                        lineWidth += charWidth(charArray[pos], this, false);
                    }
                    
                    if (charArray[pos] == ' ') {
                        breakPos = pos;
                    }
                    else if (".-\\/".indexOf(charArray[pos]) >= 0) {
                        separatorPos = pos;
                    }
                    else if (charArray[pos] == '\n') {
                        breakPos = pos;
                        break;
                    }
                    
                    // Reaching the end forces a break there; fittedWidth takes the full width
                    // because the whole remainder fits.
                    if (++pos >= charArray.length) {
                        breakPos = pos;
                        fittedWidth = lineWidth;
                        break;
                    }
                }
                
                // Turns the chosen end into a length: a space, newline or text end cuts just
                // before that position, a separator cuts just after it, and with neither the line
                // runs to the current position. Example with every character 4 wide, baseOffset 1,
                // maxWidth 12 on "ab cd": a, b, space give 5, 10, 15 and breakPos 2, so "ab" is
                // taken; the next pass gives 'c' 5 and the last 'd' 4 without spacing, total 9,
                // and "cd" ends at the text end.
                pos = ((breakPos >= 0) ? breakPos : ((separatorPos >= 0) ? (separatorPos + 1) : pos)) - lineStart;
                // Two break characters in a row, such as a blank line, give a length of 0 and add
                // an empty string as that line.
                vector.addElement((pos != 0) ? String.valueOf(charArray, lineStart, pos) : "" );
                widest = Math.max(widest, fittedWidth);
                // Back to an absolute index: the end of the line just taken.
                pos += lineStart;
                ++lineCount;
                
                // Skips the space or newline so it begins neither line; after the text end this
                // moves pos past the length, which also ends the outer loop.
                if (breakPos >= 0)
                    ++pos;
            }
            
            if (lineCount > 0) {
                // Copies the lines into an exactly sized array in the order they were produced.
                lines = new String[lineCount];
                
                for (int i = 0; i < lineCount; ++i)
                    lines[i] = (String) vector.elementAt(i);
            }
        }
        
        return lines;
    }

}
