/*
 * Converts chat text between emoji characters and colon-wrapped shortcodes, using one static
 * table. The static initializer fills emojiToShortcodes, which maps each emoji string to one or
 * more shortcodes, and then inverts it into shortcodeToEmoji so that every listed shortcode points
 * back at its emoji. toEmoji and extractShortcodes scan text with emojiPattern and consult only
 * shortcodeToEmoji. toShortcodes walks the text one char at a time, consults only
 * emojiToShortcodes, and writes the first shortcode of each matching entry. Both maps are built
 * once when the class loads and are only read afterwards, so the methods need no particular call
 * order.
 */
package com.dorvitro.messenger.util.common;

import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static and the class keeps no per-instance state. The three public methods share
 * the compiled pattern and the two maps, and none of them writes to any of these fields. After
 * class initialization has finished, every call therefore sees the same fixed data.
 */
public class EmojiUtil {
    /**
     * The pattern finds a colon, then one or more characters that are neither a colon nor
     * whitespace, then a closing colon. matcher.group() returns that whole span with both colons,
     * which is exactly the form every shortcode in the table uses, so the match can be looked up
     * without trimming. DOTALL changes nothing here because the pattern has no dot. Example: in
     * "hi :wave: bye" the match is ":wave:". In "a: b :c" nothing matches, because the only colons
     * that could pair up enclose spaces.
     */
    private static final Pattern emojiPattern = Pattern.compile(":([^:\\s]+):", Pattern.DOTALL);
    /**
     * Keys are the exact UTF-16 emoji strings, including variation selector U+FE0F, zero-width
     * joiner U+200D and keycap marks wherever the table lists them. Two strings that differ only
     * by a U+FE0F are therefore different keys. Every array written below has at least one
     * element, and element 0 is the shortcode that toShortcodes writes out.
     */
    private static final Map<String, String[]> emojiToShortcodes;
    /**
     * Inverse index derived from emojiToShortcodes in the static block, with one key per shortcode
     * string (colons included) pointing at the emoji it came from. toEmoji and extractShortcodes
     * use it only through containsKey and get. A token absent here is left untouched by toEmoji
     * and left out by extractShortcodes.
     */
    private static final Map<String, String> shortcodeToEmoji;

    static {
        // The table is filled through an anonymous HashMap subclass whose instance initializer
        // holds the put calls. The map is therefore complete before this assignment finishes and
        // before the inversion loop below runs. HashMap lookups compare whole keys, so the order
        // of the puts has no effect on which key a string matches. A key put twice would keep only
        // its later array.
        emojiToShortcodes = new HashMap<String, String[]>() {
            {
                // Keycap keys are three chars: the ASCII symbol, U+FE0F, then the combining
                // enclosing keycap U+20E3. toEmoji(":hash:") inserts all three chars. toShortcodes
                // sees those chars one at a time and none of them alone is a key, so a keycap
                // emoji comes out as the same three chars. A plain "#" in a message is never
                // turned into ":hash:".
                put("#\uFE0F\u20E3", new String[]{":hash:"});
                // ":keycap_star:" resolves to the three-char "*" sequence. An ordinary asterisk in
                // text is not equal to that key, so toShortcodes copies it through unchanged.
                put("*\uFE0F\u20E3", new String[]{":keycap_star:"});
                // The digit keycaps have the same three-char form, so ":zero:" through ":nine:"
                // convert only from shortcode to emoji. A plain digit such as "7" in a message is
                // not a key and is copied through unchanged.
                put("0\uFE0F\u20E3", new String[]{":zero:"});
                put("1\uFE0F\u20E3", new String[]{":one:"});
                put("2\uFE0F\u20E3", new String[]{":two:"});
                put("3\uFE0F\u20E3", new String[]{":three:"});
                put("4\uFE0F\u20E3", new String[]{":four:"});
                put("5\uFE0F\u20E3", new String[]{":five:"});
                put("6\uFE0F\u20E3", new String[]{":six:"});
                put("7\uFE0F\u20E3", new String[]{":seven:"});
                put("8\uFE0F\u20E3", new String[]{":eight:"});
                put("9\uFE0F\u20E3", new String[]{":nine:"});
                put("\u00A9\uFE0F", new String[]{":copyright:"});
                put("\u00AE\uFE0F", new String[]{":registered:"});
                // A key above U+FFFF with no variation selector is stored as one surrogate pair,
                // two chars. toShortcodes reads the high half and then the low half separately and
                // finds neither as a key. It appends both in order, so the tile reaches the output
                // unchanged rather than as ":mahjong:".
                put("\uD83C\uDC04", new String[]{":mahjong:"});
                put("\uD83C\uDCCF", new String[]{":black_joker:"});
                // Short shortcodes such as ":a:" and ":b:" match wherever two colons enclose that
                // letter, not only where a user typed an emoji name. Example: toEmoji("pick:a:or
                // b") finds ":a:" and returns "pick", then this key with its trailing U+FE0F, then
                // "or b".
                put("\uD83C\uDD70\uFE0F", new String[]{":a:"});
                put("\uD83C\uDD71\uFE0F", new String[]{":b:"});
                // ":o2:" mixes a letter and a digit. The pattern accepts any run without colons or
                // whitespace, so it matches like any other name. It is a separate key from ":o:"
                // near the end of the table.
                put("\uD83C\uDD7E\uFE0F", new String[]{":o2:"});
                put("\uD83C\uDD7F\uFE0F", new String[]{":parking:"});
                // The enclosed-letter keys from here on carry no U+FE0F, so each is exactly one
                // surrogate pair. toEmoji(":ok:") or toEmoji(":new:") inserts two chars.
                put("\uD83C\uDD8E", new String[]{":ab:"});
                put("\uD83C\uDD91", new String[]{":cl:"});
                put("\uD83C\uDD92", new String[]{":cool:"});
                put("\uD83C\uDD93", new String[]{":free:"});
                put("\uD83C\uDD94", new String[]{":id:"});
                put("\uD83C\uDD95", new String[]{":new:"});
                // ":ng:" and ":flag-ng:" are separate shortcodes for separate keys, and the
                // reverse map holds both. toEmoji chooses by the whole token and never by its
                // ending, so one name never converts as the other.
                put("\uD83C\uDD96", new String[]{":ng:"});
                put("\uD83C\uDD97", new String[]{":ok:"});
                put("\uD83C\uDD98", new String[]{":sos:"});
                put("\uD83C\uDD99", new String[]{":up:"});
                put("\uD83C\uDD9A", new String[]{":vs:"});
                // Flag keys are two regional-indicator code points, four chars in total. Their
                // shortcodes put "flag-" before the letters; emojiPattern allows the hyphen
                // because it excludes only colons and whitespace. toShortcodes appends the four
                // chars one by one, so the flag passes through whole.
                put("\uD83C\uDDE6\uD83C\uDDE8", new String[]{":flag-ac:"});
                put("\uD83C\uDDE6\uD83C\uDDE9", new String[]{":flag-ad:"});
                put("\uD83C\uDDE6\uD83C\uDDEA", new String[]{":flag-ae:"});
                put("\uD83C\uDDE6\uD83C\uDDEB", new String[]{":flag-af:"});
                put("\uD83C\uDDE6\uD83C\uDDEC", new String[]{":flag-ag:"});
                put("\uD83C\uDDE6\uD83C\uDDEE", new String[]{":flag-ai:"});
                put("\uD83C\uDDE6\uD83C\uDDF1", new String[]{":flag-al:"});
                put("\uD83C\uDDE6\uD83C\uDDF2", new String[]{":flag-am:"});
                put("\uD83C\uDDE6\uD83C\uDDF4", new String[]{":flag-ao:"});
                put("\uD83C\uDDE6\uD83C\uDDF6", new String[]{":flag-aq:"});
                put("\uD83C\uDDE6\uD83C\uDDF7", new String[]{":flag-ar:"});
                put("\uD83C\uDDE6\uD83C\uDDF8", new String[]{":flag-as:"});
                put("\uD83C\uDDE6\uD83C\uDDF9", new String[]{":flag-at:"});
                put("\uD83C\uDDE6\uD83C\uDDFA", new String[]{":flag-au:"});
                put("\uD83C\uDDE6\uD83C\uDDFC", new String[]{":flag-aw:"});
                put("\uD83C\uDDE6\uD83C\uDDFD", new String[]{":flag-ax:"});
                put("\uD83C\uDDE6\uD83C\uDDFF", new String[]{":flag-az:"});
                put("\uD83C\uDDE7\uD83C\uDDE6", new String[]{":flag-ba:"});
                put("\uD83C\uDDE7\uD83C\uDDE7", new String[]{":flag-bb:"});
                put("\uD83C\uDDE7\uD83C\uDDE9", new String[]{":flag-bd:"});
                put("\uD83C\uDDE7\uD83C\uDDEA", new String[]{":flag-be:"});
                put("\uD83C\uDDE7\uD83C\uDDEB", new String[]{":flag-bf:"});
                put("\uD83C\uDDE7\uD83C\uDDEC", new String[]{":flag-bg:"});
                put("\uD83C\uDDE7\uD83C\uDDED", new String[]{":flag-bh:"});
                put("\uD83C\uDDE7\uD83C\uDDEE", new String[]{":flag-bi:"});
                put("\uD83C\uDDE7\uD83C\uDDEF", new String[]{":flag-bj:"});
                put("\uD83C\uDDE7\uD83C\uDDF1", new String[]{":flag-bl:"});
                put("\uD83C\uDDE7\uD83C\uDDF2", new String[]{":flag-bm:"});
                put("\uD83C\uDDE7\uD83C\uDDF3", new String[]{":flag-bn:"});
                put("\uD83C\uDDE7\uD83C\uDDF4", new String[]{":flag-bo:"});
                put("\uD83C\uDDE7\uD83C\uDDF6", new String[]{":flag-bq:"});
                put("\uD83C\uDDE7\uD83C\uDDF7", new String[]{":flag-br:"});
                put("\uD83C\uDDE7\uD83C\uDDF8", new String[]{":flag-bs:"});
                put("\uD83C\uDDE7\uD83C\uDDF9", new String[]{":flag-bt:"});
                put("\uD83C\uDDE7\uD83C\uDDFB", new String[]{":flag-bv:"});
                put("\uD83C\uDDE7\uD83C\uDDFC", new String[]{":flag-bw:"});
                put("\uD83C\uDDE7\uD83C\uDDFE", new String[]{":flag-by:"});
                put("\uD83C\uDDE7\uD83C\uDDFF", new String[]{":flag-bz:"});
                put("\uD83C\uDDE8\uD83C\uDDE6", new String[]{":flag-ca:"});
                put("\uD83C\uDDE8\uD83C\uDDE8", new String[]{":flag-cc:"});
                put("\uD83C\uDDE8\uD83C\uDDE9", new String[]{":flag-cd:"});
                put("\uD83C\uDDE8\uD83C\uDDEB", new String[]{":flag-cf:"});
                put("\uD83C\uDDE8\uD83C\uDDEC", new String[]{":flag-cg:"});
                put("\uD83C\uDDE8\uD83C\uDDED", new String[]{":flag-ch:"});
                put("\uD83C\uDDE8\uD83C\uDDEE", new String[]{":flag-ci:"});
                put("\uD83C\uDDE8\uD83C\uDDF0", new String[]{":flag-ck:"});
                put("\uD83C\uDDE8\uD83C\uDDF1", new String[]{":flag-cl:"});
                put("\uD83C\uDDE8\uD83C\uDDF2", new String[]{":flag-cm:"});
                // Two shortcodes name this flag, so the inversion loop adds two keys, ":cn:" and
                // ":flag-cn:", both pointing at this same four-char string. toEmoji gives
                // identical output for either spelling.
                put("\uD83C\uDDE8\uD83C\uDDF3", new String[]{":cn:", ":flag-cn:"});
                put("\uD83C\uDDE8\uD83C\uDDF4", new String[]{":flag-co:"});
                put("\uD83C\uDDE8\uD83C\uDDF5", new String[]{":flag-cp:"});
                put("\uD83C\uDDE8\uD83C\uDDF7", new String[]{":flag-cr:"});
                put("\uD83C\uDDE8\uD83C\uDDFA", new String[]{":flag-cu:"});
                put("\uD83C\uDDE8\uD83C\uDDFB", new String[]{":flag-cv:"});
                put("\uD83C\uDDE8\uD83C\uDDFC", new String[]{":flag-cw:"});
                put("\uD83C\uDDE8\uD83C\uDDFD", new String[]{":flag-cx:"});
                put("\uD83C\uDDE8\uD83C\uDDFE", new String[]{":flag-cy:"});
                put("\uD83C\uDDE8\uD83C\uDDFF", new String[]{":flag-cz:"});
                put("\uD83C\uDDE9\uD83C\uDDEA", new String[]{":de:", ":flag-de:"});
                put("\uD83C\uDDE9\uD83C\uDDEC", new String[]{":flag-dg:"});
                put("\uD83C\uDDE9\uD83C\uDDEF", new String[]{":flag-dj:"});
                put("\uD83C\uDDE9\uD83C\uDDF0", new String[]{":flag-dk:"});
                put("\uD83C\uDDE9\uD83C\uDDF2", new String[]{":flag-dm:"});
                put("\uD83C\uDDE9\uD83C\uDDF4", new String[]{":flag-do:"});
                put("\uD83C\uDDE9\uD83C\uDDFF", new String[]{":flag-dz:"});
                put("\uD83C\uDDEA\uD83C\uDDE6", new String[]{":flag-ea:"});
                put("\uD83C\uDDEA\uD83C\uDDE8", new String[]{":flag-ec:"});
                put("\uD83C\uDDEA\uD83C\uDDEA", new String[]{":flag-ee:"});
                put("\uD83C\uDDEA\uD83C\uDDEC", new String[]{":flag-eg:"});
                put("\uD83C\uDDEA\uD83C\uDDED", new String[]{":flag-eh:"});
                put("\uD83C\uDDEA\uD83C\uDDF7", new String[]{":flag-er:"});
                put("\uD83C\uDDEA\uD83C\uDDF8", new String[]{":es:", ":flag-es:"});
                put("\uD83C\uDDEA\uD83C\uDDF9", new String[]{":flag-et:"});
                put("\uD83C\uDDEA\uD83C\uDDFA", new String[]{":flag-eu:"});
                put("\uD83C\uDDEB\uD83C\uDDEE", new String[]{":flag-fi:"});
                put("\uD83C\uDDEB\uD83C\uDDEF", new String[]{":flag-fj:"});
                put("\uD83C\uDDEB\uD83C\uDDF0", new String[]{":flag-fk:"});
                put("\uD83C\uDDEB\uD83C\uDDF2", new String[]{":flag-fm:"});
                put("\uD83C\uDDEB\uD83C\uDDF4", new String[]{":flag-fo:"});
                put("\uD83C\uDDEB\uD83C\uDDF7", new String[]{":fr:", ":flag-fr:"});
                put("\uD83C\uDDEC\uD83C\uDDE6", new String[]{":flag-ga:"});
                // Three shortcodes give three reverse entries, so toEmoji(":uk:"), toEmoji(":gb:")
                // and toEmoji(":flag-gb:") all return this one four-char key. extractShortcodes on
                // ":uk: :gb:" returns both tokens exactly as written, not unified to one name.
                put("\uD83C\uDDEC\uD83C\uDDE7", new String[]{":gb:", ":uk:", ":flag-gb:"});
                put("\uD83C\uDDEC\uD83C\uDDE9", new String[]{":flag-gd:"});
                put("\uD83C\uDDEC\uD83C\uDDEA", new String[]{":flag-ge:"});
                put("\uD83C\uDDEC\uD83C\uDDEB", new String[]{":flag-gf:"});
                put("\uD83C\uDDEC\uD83C\uDDEC", new String[]{":flag-gg:"});
                put("\uD83C\uDDEC\uD83C\uDDED", new String[]{":flag-gh:"});
                put("\uD83C\uDDEC\uD83C\uDDEE", new String[]{":flag-gi:"});
                put("\uD83C\uDDEC\uD83C\uDDF1", new String[]{":flag-gl:"});
                put("\uD83C\uDDEC\uD83C\uDDF2", new String[]{":flag-gm:"});
                put("\uD83C\uDDEC\uD83C\uDDF3", new String[]{":flag-gn:"});
                put("\uD83C\uDDEC\uD83C\uDDF5", new String[]{":flag-gp:"});
                put("\uD83C\uDDEC\uD83C\uDDF6", new String[]{":flag-gq:"});
                put("\uD83C\uDDEC\uD83C\uDDF7", new String[]{":flag-gr:"});
                put("\uD83C\uDDEC\uD83C\uDDF8", new String[]{":flag-gs:"});
                put("\uD83C\uDDEC\uD83C\uDDF9", new String[]{":flag-gt:"});
                put("\uD83C\uDDEC\uD83C\uDDFA", new String[]{":flag-gu:"});
                put("\uD83C\uDDEC\uD83C\uDDFC", new String[]{":flag-gw:"});
                put("\uD83C\uDDEC\uD83C\uDDFE", new String[]{":flag-gy:"});
                put("\uD83C\uDDED\uD83C\uDDF0", new String[]{":flag-hk:"});
                put("\uD83C\uDDED\uD83C\uDDF2", new String[]{":flag-hm:"});
                put("\uD83C\uDDED\uD83C\uDDF3", new String[]{":flag-hn:"});
                put("\uD83C\uDDED\uD83C\uDDF7", new String[]{":flag-hr:"});
                put("\uD83C\uDDED\uD83C\uDDF9", new String[]{":flag-ht:"});
                put("\uD83C\uDDED\uD83C\uDDFA", new String[]{":flag-hu:"});
                put("\uD83C\uDDEE\uD83C\uDDE8", new String[]{":flag-ic:"});
                put("\uD83C\uDDEE\uD83C\uDDE9", new String[]{":flag-id:"});
                put("\uD83C\uDDEE\uD83C\uDDEA", new String[]{":flag-ie:"});
                put("\uD83C\uDDEE\uD83C\uDDF1", new String[]{":flag-il:"});
                put("\uD83C\uDDEE\uD83C\uDDF2", new String[]{":flag-im:"});
                put("\uD83C\uDDEE\uD83C\uDDF3", new String[]{":flag-in:"});
                put("\uD83C\uDDEE\uD83C\uDDF4", new String[]{":flag-io:"});
                put("\uD83C\uDDEE\uD83C\uDDF6", new String[]{":flag-iq:"});
                put("\uD83C\uDDEE\uD83C\uDDF7", new String[]{":flag-ir:"});
                put("\uD83C\uDDEE\uD83C\uDDF8", new String[]{":flag-is:"});
                put("\uD83C\uDDEE\uD83C\uDDF9", new String[]{":it:", ":flag-it:"});
                put("\uD83C\uDDEF\uD83C\uDDEA", new String[]{":flag-je:"});
                put("\uD83C\uDDEF\uD83C\uDDF2", new String[]{":flag-jm:"});
                put("\uD83C\uDDEF\uD83C\uDDF4", new String[]{":flag-jo:"});
                put("\uD83C\uDDEF\uD83C\uDDF5", new String[]{":jp:", ":flag-jp:"});
                put("\uD83C\uDDF0\uD83C\uDDEA", new String[]{":flag-ke:"});
                put("\uD83C\uDDF0\uD83C\uDDEC", new String[]{":flag-kg:"});
                put("\uD83C\uDDF0\uD83C\uDDED", new String[]{":flag-kh:"});
                put("\uD83C\uDDF0\uD83C\uDDEE", new String[]{":flag-ki:"});
                put("\uD83C\uDDF0\uD83C\uDDF2", new String[]{":flag-km:"});
                put("\uD83C\uDDF0\uD83C\uDDF3", new String[]{":flag-kn:"});
                put("\uD83C\uDDF0\uD83C\uDDF5", new String[]{":flag-kp:"});
                put("\uD83C\uDDF0\uD83C\uDDF7", new String[]{":kr:", ":flag-kr:"});
                put("\uD83C\uDDF0\uD83C\uDDFC", new String[]{":flag-kw:"});
                put("\uD83C\uDDF0\uD83C\uDDFE", new String[]{":flag-ky:"});
                put("\uD83C\uDDF0\uD83C\uDDFF", new String[]{":flag-kz:"});
                put("\uD83C\uDDF1\uD83C\uDDE6", new String[]{":flag-la:"});
                put("\uD83C\uDDF1\uD83C\uDDE7", new String[]{":flag-lb:"});
                put("\uD83C\uDDF1\uD83C\uDDE8", new String[]{":flag-lc:"});
                put("\uD83C\uDDF1\uD83C\uDDEE", new String[]{":flag-li:"});
                put("\uD83C\uDDF1\uD83C\uDDF0", new String[]{":flag-lk:"});
                put("\uD83C\uDDF1\uD83C\uDDF7", new String[]{":flag-lr:"});
                put("\uD83C\uDDF1\uD83C\uDDF8", new String[]{":flag-ls:"});
                put("\uD83C\uDDF1\uD83C\uDDF9", new String[]{":flag-lt:"});
                put("\uD83C\uDDF1\uD83C\uDDFA", new String[]{":flag-lu:"});
                put("\uD83C\uDDF1\uD83C\uDDFB", new String[]{":flag-lv:"});
                put("\uD83C\uDDF1\uD83C\uDDFE", new String[]{":flag-ly:"});
                put("\uD83C\uDDF2\uD83C\uDDE6", new String[]{":flag-ma:"});
                put("\uD83C\uDDF2\uD83C\uDDE8", new String[]{":flag-mc:"});
                put("\uD83C\uDDF2\uD83C\uDDE9", new String[]{":flag-md:"});
                put("\uD83C\uDDF2\uD83C\uDDEA", new String[]{":flag-me:"});
                put("\uD83C\uDDF2\uD83C\uDDEB", new String[]{":flag-mf:"});
                put("\uD83C\uDDF2\uD83C\uDDEC", new String[]{":flag-mg:"});
                put("\uD83C\uDDF2\uD83C\uDDED", new String[]{":flag-mh:"});
                put("\uD83C\uDDF2\uD83C\uDDF0", new String[]{":flag-mk:"});
                put("\uD83C\uDDF2\uD83C\uDDF1", new String[]{":flag-ml:"});
                put("\uD83C\uDDF2\uD83C\uDDF2", new String[]{":flag-mm:"});
                put("\uD83C\uDDF2\uD83C\uDDF3", new String[]{":flag-mn:"});
                put("\uD83C\uDDF2\uD83C\uDDF4", new String[]{":flag-mo:"});
                put("\uD83C\uDDF2\uD83C\uDDF5", new String[]{":flag-mp:"});
                put("\uD83C\uDDF2\uD83C\uDDF6", new String[]{":flag-mq:"});
                put("\uD83C\uDDF2\uD83C\uDDF7", new String[]{":flag-mr:"});
                put("\uD83C\uDDF2\uD83C\uDDF8", new String[]{":flag-ms:"});
                put("\uD83C\uDDF2\uD83C\uDDF9", new String[]{":flag-mt:"});
                put("\uD83C\uDDF2\uD83C\uDDFA", new String[]{":flag-mu:"});
                put("\uD83C\uDDF2\uD83C\uDDFB", new String[]{":flag-mv:"});
                put("\uD83C\uDDF2\uD83C\uDDFC", new String[]{":flag-mw:"});
                put("\uD83C\uDDF2\uD83C\uDDFD", new String[]{":flag-mx:"});
                put("\uD83C\uDDF2\uD83C\uDDFE", new String[]{":flag-my:"});
                put("\uD83C\uDDF2\uD83C\uDDFF", new String[]{":flag-mz:"});
                put("\uD83C\uDDF3\uD83C\uDDE6", new String[]{":flag-na:"});
                put("\uD83C\uDDF3\uD83C\uDDE8", new String[]{":flag-nc:"});
                put("\uD83C\uDDF3\uD83C\uDDEA", new String[]{":flag-ne:"});
                put("\uD83C\uDDF3\uD83C\uDDEB", new String[]{":flag-nf:"});
                put("\uD83C\uDDF3\uD83C\uDDEC", new String[]{":flag-ng:"});
                put("\uD83C\uDDF3\uD83C\uDDEE", new String[]{":flag-ni:"});
                put("\uD83C\uDDF3\uD83C\uDDF1", new String[]{":flag-nl:"});
                put("\uD83C\uDDF3\uD83C\uDDF4", new String[]{":flag-no:"});
                put("\uD83C\uDDF3\uD83C\uDDF5", new String[]{":flag-np:"});
                put("\uD83C\uDDF3\uD83C\uDDF7", new String[]{":flag-nr:"});
                put("\uD83C\uDDF3\uD83C\uDDFA", new String[]{":flag-nu:"});
                put("\uD83C\uDDF3\uD83C\uDDFF", new String[]{":flag-nz:"});
                put("\uD83C\uDDF4\uD83C\uDDF2", new String[]{":flag-om:"});
                put("\uD83C\uDDF5\uD83C\uDDE6", new String[]{":flag-pa:"});
                put("\uD83C\uDDF5\uD83C\uDDEA", new String[]{":flag-pe:"});
                put("\uD83C\uDDF5\uD83C\uDDEB", new String[]{":flag-pf:"});
                put("\uD83C\uDDF5\uD83C\uDDEC", new String[]{":flag-pg:"});
                put("\uD83C\uDDF5\uD83C\uDDED", new String[]{":flag-ph:"});
                put("\uD83C\uDDF5\uD83C\uDDF0", new String[]{":flag-pk:"});
                put("\uD83C\uDDF5\uD83C\uDDF1", new String[]{":flag-pl:"});
                put("\uD83C\uDDF5\uD83C\uDDF2", new String[]{":flag-pm:"});
                put("\uD83C\uDDF5\uD83C\uDDF3", new String[]{":flag-pn:"});
                put("\uD83C\uDDF5\uD83C\uDDF7", new String[]{":flag-pr:"});
                put("\uD83C\uDDF5\uD83C\uDDF8", new String[]{":flag-ps:"});
                put("\uD83C\uDDF5\uD83C\uDDF9", new String[]{":flag-pt:"});
                put("\uD83C\uDDF5\uD83C\uDDFC", new String[]{":flag-pw:"});
                put("\uD83C\uDDF5\uD83C\uDDFE", new String[]{":flag-py:"});
                put("\uD83C\uDDF6\uD83C\uDDE6", new String[]{":flag-qa:"});
                put("\uD83C\uDDF7\uD83C\uDDEA", new String[]{":flag-re:"});
                put("\uD83C\uDDF7\uD83C\uDDF4", new String[]{":flag-ro:"});
                put("\uD83C\uDDF7\uD83C\uDDF8", new String[]{":flag-rs:"});
                put("\uD83C\uDDF7\uD83C\uDDFA", new String[]{":ru:", ":flag-ru:"});
                put("\uD83C\uDDF7\uD83C\uDDFC", new String[]{":flag-rw:"});
                put("\uD83C\uDDF8\uD83C\uDDE6", new String[]{":flag-sa:"});
                put("\uD83C\uDDF8\uD83C\uDDE7", new String[]{":flag-sb:"});
                put("\uD83C\uDDF8\uD83C\uDDE8", new String[]{":flag-sc:"});
                put("\uD83C\uDDF8\uD83C\uDDE9", new String[]{":flag-sd:"});
                put("\uD83C\uDDF8\uD83C\uDDEA", new String[]{":flag-se:"});
                put("\uD83C\uDDF8\uD83C\uDDEC", new String[]{":flag-sg:"});
                put("\uD83C\uDDF8\uD83C\uDDED", new String[]{":flag-sh:"});
                put("\uD83C\uDDF8\uD83C\uDDEE", new String[]{":flag-si:"});
                put("\uD83C\uDDF8\uD83C\uDDEF", new String[]{":flag-sj:"});
                put("\uD83C\uDDF8\uD83C\uDDF0", new String[]{":flag-sk:"});
                put("\uD83C\uDDF8\uD83C\uDDF1", new String[]{":flag-sl:"});
                put("\uD83C\uDDF8\uD83C\uDDF2", new String[]{":flag-sm:"});
                put("\uD83C\uDDF8\uD83C\uDDF3", new String[]{":flag-sn:"});
                put("\uD83C\uDDF8\uD83C\uDDF4", new String[]{":flag-so:"});
                put("\uD83C\uDDF8\uD83C\uDDF7", new String[]{":flag-sr:"});
                put("\uD83C\uDDF8\uD83C\uDDF8", new String[]{":flag-ss:"});
                put("\uD83C\uDDF8\uD83C\uDDF9", new String[]{":flag-st:"});
                put("\uD83C\uDDF8\uD83C\uDDFB", new String[]{":flag-sv:"});
                put("\uD83C\uDDF8\uD83C\uDDFD", new String[]{":flag-sx:"});
                put("\uD83C\uDDF8\uD83C\uDDFE", new String[]{":flag-sy:"});
                put("\uD83C\uDDF8\uD83C\uDDFF", new String[]{":flag-sz:"});
                put("\uD83C\uDDF9\uD83C\uDDE6", new String[]{":flag-ta:"});
                put("\uD83C\uDDF9\uD83C\uDDE8", new String[]{":flag-tc:"});
                put("\uD83C\uDDF9\uD83C\uDDE9", new String[]{":flag-td:"});
                put("\uD83C\uDDF9\uD83C\uDDEB", new String[]{":flag-tf:"});
                put("\uD83C\uDDF9\uD83C\uDDEC", new String[]{":flag-tg:"});
                put("\uD83C\uDDF9\uD83C\uDDED", new String[]{":flag-th:"});
                put("\uD83C\uDDF9\uD83C\uDDEF", new String[]{":flag-tj:"});
                put("\uD83C\uDDF9\uD83C\uDDF0", new String[]{":flag-tk:"});
                put("\uD83C\uDDF9\uD83C\uDDF1", new String[]{":flag-tl:"});
                put("\uD83C\uDDF9\uD83C\uDDF2", new String[]{":flag-tm:"});
                put("\uD83C\uDDF9\uD83C\uDDF3", new String[]{":flag-tn:"});
                put("\uD83C\uDDF9\uD83C\uDDF4", new String[]{":flag-to:"});
                put("\uD83C\uDDF9\uD83C\uDDF7", new String[]{":flag-tr:"});
                put("\uD83C\uDDF9\uD83C\uDDF9", new String[]{":flag-tt:"});
                put("\uD83C\uDDF9\uD83C\uDDFB", new String[]{":flag-tv:"});
                put("\uD83C\uDDF9\uD83C\uDDFC", new String[]{":flag-tw:"});
                put("\uD83C\uDDF9\uD83C\uDDFF", new String[]{":flag-tz:"});
                put("\uD83C\uDDFA\uD83C\uDDE6", new String[]{":flag-ua:"});
                put("\uD83C\uDDFA\uD83C\uDDEC", new String[]{":flag-ug:"});
                put("\uD83C\uDDFA\uD83C\uDDF2", new String[]{":flag-um:"});
                put("\uD83C\uDDFA\uD83C\uDDF3", new String[]{":flag-un:"});
                // The ":us:" alias and ":flag-us:" both resolve to this four-char key.
                // extractShortcodes("I :us: :flag-us:") lists both spellings in the order they
                // appear.
                put("\uD83C\uDDFA\uD83C\uDDF8", new String[]{":us:", ":flag-us:"});
                put("\uD83C\uDDFA\uD83C\uDDFE", new String[]{":flag-uy:"});
                put("\uD83C\uDDFA\uD83C\uDDFF", new String[]{":flag-uz:"});
                put("\uD83C\uDDFB\uD83C\uDDE6", new String[]{":flag-va:"});
                put("\uD83C\uDDFB\uD83C\uDDE8", new String[]{":flag-vc:"});
                put("\uD83C\uDDFB\uD83C\uDDEA", new String[]{":flag-ve:"});
                put("\uD83C\uDDFB\uD83C\uDDEC", new String[]{":flag-vg:"});
                put("\uD83C\uDDFB\uD83C\uDDEE", new String[]{":flag-vi:"});
                put("\uD83C\uDDFB\uD83C\uDDF3", new String[]{":flag-vn:"});
                put("\uD83C\uDDFB\uD83C\uDDFA", new String[]{":flag-vu:"});
                put("\uD83C\uDDFC\uD83C\uDDEB", new String[]{":flag-wf:"});
                put("\uD83C\uDDFC\uD83C\uDDF8", new String[]{":flag-ws:"});
                put("\uD83C\uDDFD\uD83C\uDDF0", new String[]{":flag-xk:"});
                put("\uD83C\uDDFE\uD83C\uDDEA", new String[]{":flag-ye:"});
                put("\uD83C\uDDFE\uD83C\uDDF9", new String[]{":flag-yt:"});
                put("\uD83C\uDDFF\uD83C\uDDE6", new String[]{":flag-za:"});
                put("\uD83C\uDDFF\uD83C\uDDF2", new String[]{":flag-zm:"});
                put("\uD83C\uDDFF\uD83C\uDDFC", new String[]{":flag-zw:"});
                put("\uD83C\uDE01", new String[]{":koko:"});
                // This key is one surrogate pair plus U+FE0F, while its neighbours have no
                // selector. The shortcode ":sa:" stays distinct from ":flag-sa:" above, because
                // lookups compare whole strings and never prefixes or suffixes.
                put("\uD83C\uDE02\uFE0F", new String[]{":sa:"});
                // Shortcodes such as ":u7121:" are stored and matched as plain text. emojiPattern
                // accepts the letter and digits between the colons, and the code never interprets
                // the part after "u".
                put("\uD83C\uDE1A", new String[]{":u7121:"});
                put("\uD83C\uDE2F", new String[]{":u6307:"});
                put("\uD83C\uDE32", new String[]{":u7981:"});
                put("\uD83C\uDE33", new String[]{":u7a7a:"});
                put("\uD83C\uDE34", new String[]{":u5408:"});
                put("\uD83C\uDE35", new String[]{":u6e80:"});
                put("\uD83C\uDE36", new String[]{":u6709:"});
                put("\uD83C\uDE37\uFE0F", new String[]{":u6708:"});
                put("\uD83C\uDE38", new String[]{":u7533:"});
                put("\uD83C\uDE39", new String[]{":u5272:"});
                put("\uD83C\uDE3A", new String[]{":u55b6:"});
                put("\uD83C\uDE50", new String[]{":ideograph_advantage:"});
                put("\uD83C\uDE51", new String[]{":accept:"});
                put("\uD83C\uDF00", new String[]{":cyclone:"});
                put("\uD83C\uDF01", new String[]{":foggy:"});
                put("\uD83C\uDF02", new String[]{":closed_umbrella:"});
                put("\uD83C\uDF03", new String[]{":night_with_stars:"});
                put("\uD83C\uDF04", new String[]{":sunrise_over_mountains:"});
                put("\uD83C\uDF05", new String[]{":sunrise:"});
                put("\uD83C\uDF06", new String[]{":city_sunset:"});
                put("\uD83C\uDF07", new String[]{":city_sunrise:"});
                put("\uD83C\uDF08", new String[]{":rainbow:"});
                put("\uD83C\uDF09", new String[]{":bridge_at_night:"});
                put("\uD83C\uDF0A", new String[]{":ocean:"});
                put("\uD83C\uDF0B", new String[]{":volcano:"});
                put("\uD83C\uDF0C", new String[]{":milky_way:"});
                put("\uD83C\uDF0D", new String[]{":earth_africa:"});
                put("\uD83C\uDF0E", new String[]{":earth_americas:"});
                put("\uD83C\uDF0F", new String[]{":earth_asia:"});
                put("\uD83C\uDF10", new String[]{":globe_with_meridians:"});
                put("\uD83C\uDF11", new String[]{":new_moon:"});
                put("\uD83C\uDF12", new String[]{":waxing_crescent_moon:"});
                put("\uD83C\uDF13", new String[]{":first_quarter_moon:"});
                // Element 0 here is ":moon:", so a first-shortcode lookup names this key ":moon:".
                // ":waxing_gibbous_moon:" still converts through the reverse map in toEmoji.
                put("\uD83C\uDF14", new String[]{":moon:", ":waxing_gibbous_moon:"});
                put("\uD83C\uDF15", new String[]{":full_moon:"});
                put("\uD83C\uDF16", new String[]{":waning_gibbous_moon:"});
                put("\uD83C\uDF17", new String[]{":last_quarter_moon:"});
                put("\uD83C\uDF18", new String[]{":waning_crescent_moon:"});
                put("\uD83C\uDF19", new String[]{":crescent_moon:"});
                put("\uD83C\uDF1A", new String[]{":new_moon_with_face:"});
                put("\uD83C\uDF1B", new String[]{":first_quarter_moon_with_face:"});
                put("\uD83C\uDF1C", new String[]{":last_quarter_moon_with_face:"});
                put("\uD83C\uDF1D", new String[]{":full_moon_with_face:"});
                put("\uD83C\uDF1E", new String[]{":sun_with_face:"});
                // ":star2:" names a surrogate-pair key, while ":star:" near the end names a single
                // BMP char. toShortcodes can produce ":star:" from text but can never produce
                // ":star2:".
                put("\uD83C\uDF1F", new String[]{":star2:"});
                put("\uD83C\uDF20", new String[]{":stars:"});
                put("\uD83C\uDF21\uFE0F", new String[]{":thermometer:"});
                // Both shortcodes of this selector-bearing key map back to the same three-char
                // string, so toEmoji(":mostly_sunny:") and toEmoji(":sun_small_cloud:") return
                // identical text.
                put("\uD83C\uDF24\uFE0F", new String[]{":mostly_sunny:", ":sun_small_cloud:"});
                put("\uD83C\uDF25\uFE0F", new String[]{":barely_sunny:", ":sun_behind_cloud:"});
                put("\uD83C\uDF26\uFE0F", new String[]{":partly_sunny_rain:", ":sun_behind_rain_cloud:"});
                put("\uD83C\uDF27\uFE0F", new String[]{":rain_cloud:"});
                put("\uD83C\uDF28\uFE0F", new String[]{":snow_cloud:"});
                put("\uD83C\uDF29\uFE0F", new String[]{":lightning:", ":lightning_cloud:"});
                put("\uD83C\uDF2A\uFE0F", new String[]{":tornado:", ":tornado_cloud:"});
                put("\uD83C\uDF2B\uFE0F", new String[]{":fog:"});
                put("\uD83C\uDF2C\uFE0F", new String[]{":wind_blowing_face:"});
                put("\uD83C\uDF2D", new String[]{":hotdog:"});
                put("\uD83C\uDF2E", new String[]{":taco:"});
                put("\uD83C\uDF2F", new String[]{":burrito:"});
                put("\uD83C\uDF30", new String[]{":chestnut:"});
                put("\uD83C\uDF31", new String[]{":seedling:"});
                put("\uD83C\uDF32", new String[]{":evergreen_tree:"});
                put("\uD83C\uDF33", new String[]{":deciduous_tree:"});
                put("\uD83C\uDF34", new String[]{":palm_tree:"});
                put("\uD83C\uDF35", new String[]{":cactus:"});
                put("\uD83C\uDF36\uFE0F", new String[]{":hot_pepper:"});
                put("\uD83C\uDF37", new String[]{":tulip:"});
                put("\uD83C\uDF38", new String[]{":cherry_blossom:"});
                put("\uD83C\uDF39", new String[]{":rose:"});
                put("\uD83C\uDF3A", new String[]{":hibiscus:"});
                put("\uD83C\uDF3B", new String[]{":sunflower:"});
                put("\uD83C\uDF3C", new String[]{":blossom:"});
                put("\uD83C\uDF3D", new String[]{":corn:"});
                put("\uD83C\uDF3E", new String[]{":ear_of_rice:"});
                put("\uD83C\uDF3F", new String[]{":herb:"});
                put("\uD83C\uDF40", new String[]{":four_leaf_clover:"});
                put("\uD83C\uDF41", new String[]{":maple_leaf:"});
                put("\uD83C\uDF42", new String[]{":fallen_leaf:"});
                put("\uD83C\uDF43", new String[]{":leaves:"});
                put("\uD83C\uDF44", new String[]{":mushroom:"});
                put("\uD83C\uDF45", new String[]{":tomato:"});
                put("\uD83C\uDF46", new String[]{":eggplant:"});
                put("\uD83C\uDF47", new String[]{":grapes:"});
                put("\uD83C\uDF48", new String[]{":melon:"});
                put("\uD83C\uDF49", new String[]{":watermelon:"});
                put("\uD83C\uDF4A", new String[]{":tangerine:"});
                put("\uD83C\uDF4B", new String[]{":lemon:"});
                put("\uD83C\uDF4C", new String[]{":banana:"});
                put("\uD83C\uDF4D", new String[]{":pineapple:"});
                put("\uD83C\uDF4E", new String[]{":apple:"});
                put("\uD83C\uDF4F", new String[]{":green_apple:"});
                put("\uD83C\uDF50", new String[]{":pear:"});
                put("\uD83C\uDF51", new String[]{":peach:"});
                put("\uD83C\uDF52", new String[]{":cherries:"});
                put("\uD83C\uDF53", new String[]{":strawberry:"});
                put("\uD83C\uDF54", new String[]{":hamburger:"});
                put("\uD83C\uDF55", new String[]{":pizza:"});
                put("\uD83C\uDF56", new String[]{":meat_on_bone:"});
                put("\uD83C\uDF57", new String[]{":poultry_leg:"});
                put("\uD83C\uDF58", new String[]{":rice_cracker:"});
                put("\uD83C\uDF59", new String[]{":rice_ball:"});
                put("\uD83C\uDF5A", new String[]{":rice:"});
                put("\uD83C\uDF5B", new String[]{":curry:"});
                put("\uD83C\uDF5C", new String[]{":ramen:"});
                put("\uD83C\uDF5D", new String[]{":spaghetti:"});
                put("\uD83C\uDF5E", new String[]{":bread:"});
                put("\uD83C\uDF5F", new String[]{":fries:"});
                put("\uD83C\uDF60", new String[]{":sweet_potato:"});
                put("\uD83C\uDF61", new String[]{":dango:"});
                put("\uD83C\uDF62", new String[]{":oden:"});
                put("\uD83C\uDF63", new String[]{":sushi:"});
                put("\uD83C\uDF64", new String[]{":fried_shrimp:"});
                put("\uD83C\uDF65", new String[]{":fish_cake:"});
                put("\uD83C\uDF66", new String[]{":icecream:"});
                put("\uD83C\uDF67", new String[]{":shaved_ice:"});
                put("\uD83C\uDF68", new String[]{":ice_cream:"});
                put("\uD83C\uDF69", new String[]{":doughnut:"});
                put("\uD83C\uDF6A", new String[]{":cookie:"});
                put("\uD83C\uDF6B", new String[]{":chocolate_bar:"});
                put("\uD83C\uDF6C", new String[]{":candy:"});
                put("\uD83C\uDF6D", new String[]{":lollipop:"});
                put("\uD83C\uDF6E", new String[]{":custard:"});
                put("\uD83C\uDF6F", new String[]{":honey_pot:"});
                put("\uD83C\uDF70", new String[]{":cake:"});
                put("\uD83C\uDF71", new String[]{":bento:"});
                put("\uD83C\uDF72", new String[]{":stew:"});
                // Array order decides which name is first. ":fried_egg:" is element 0 and
                // ":cooking:" is the alias, though both reach this key through toEmoji.
                put("\uD83C\uDF73", new String[]{":fried_egg:", ":cooking:"});
                put("\uD83C\uDF74", new String[]{":fork_and_knife:"});
                put("\uD83C\uDF75", new String[]{":tea:"});
                put("\uD83C\uDF76", new String[]{":sake:"});
                put("\uD83C\uDF77", new String[]{":wine_glass:"});
                put("\uD83C\uDF78", new String[]{":cocktail:"});
                put("\uD83C\uDF79", new String[]{":tropical_drink:"});
                put("\uD83C\uDF7A", new String[]{":beer:"});
                put("\uD83C\uDF7B", new String[]{":beers:"});
                put("\uD83C\uDF7C", new String[]{":baby_bottle:"});
                put("\uD83C\uDF7D\uFE0F", new String[]{":knife_fork_plate:"});
                put("\uD83C\uDF7E", new String[]{":champagne:"});
                put("\uD83C\uDF7F", new String[]{":popcorn:"});
                put("\uD83C\uDF80", new String[]{":ribbon:"});
                put("\uD83C\uDF81", new String[]{":gift:"});
                put("\uD83C\uDF82", new String[]{":birthday:"});
                put("\uD83C\uDF83", new String[]{":jack_o_lantern:"});
                put("\uD83C\uDF84", new String[]{":christmas_tree:"});
                put("\uD83C\uDF85", new String[]{":santa:"});
                put("\uD83C\uDF86", new String[]{":fireworks:"});
                put("\uD83C\uDF87", new String[]{":sparkler:"});
                put("\uD83C\uDF88", new String[]{":balloon:"});
                put("\uD83C\uDF89", new String[]{":tada:"});
                put("\uD83C\uDF8A", new String[]{":confetti_ball:"});
                put("\uD83C\uDF8B", new String[]{":tanabata_tree:"});
                put("\uD83C\uDF8C", new String[]{":crossed_flags:"});
                put("\uD83C\uDF8D", new String[]{":bamboo:"});
                put("\uD83C\uDF8E", new String[]{":dolls:"});
                put("\uD83C\uDF8F", new String[]{":flags:"});
                put("\uD83C\uDF90", new String[]{":wind_chime:"});
                put("\uD83C\uDF91", new String[]{":rice_scene:"});
                put("\uD83C\uDF92", new String[]{":school_satchel:"});
                put("\uD83C\uDF93", new String[]{":mortar_board:"});
                put("\uD83C\uDF96\uFE0F", new String[]{":medal:"});
                put("\uD83C\uDF97\uFE0F", new String[]{":reminder_ribbon:"});
                put("\uD83C\uDF99\uFE0F", new String[]{":studio_microphone:"});
                put("\uD83C\uDF9A\uFE0F", new String[]{":level_slider:"});
                put("\uD83C\uDF9B\uFE0F", new String[]{":control_knobs:"});
                put("\uD83C\uDF9E\uFE0F", new String[]{":film_frames:"});
                put("\uD83C\uDF9F\uFE0F", new String[]{":admission_tickets:"});
                put("\uD83C\uDFA0", new String[]{":carousel_horse:"});
                put("\uD83C\uDFA1", new String[]{":ferris_wheel:"});
                put("\uD83C\uDFA2", new String[]{":roller_coaster:"});
                put("\uD83C\uDFA3", new String[]{":fishing_pole_and_fish:"});
                put("\uD83C\uDFA4", new String[]{":microphone:"});
                put("\uD83C\uDFA5", new String[]{":movie_camera:"});
                put("\uD83C\uDFA6", new String[]{":cinema:"});
                put("\uD83C\uDFA7", new String[]{":headphones:"});
                put("\uD83C\uDFA8", new String[]{":art:"});
                put("\uD83C\uDFA9", new String[]{":tophat:"});
                put("\uD83C\uDFAA", new String[]{":circus_tent:"});
                put("\uD83C\uDFAB", new String[]{":ticket:"});
                put("\uD83C\uDFAC", new String[]{":clapper:"});
                put("\uD83C\uDFAD", new String[]{":performing_arts:"});
                put("\uD83C\uDFAE", new String[]{":video_game:"});
                put("\uD83C\uDFAF", new String[]{":dart:"});
                put("\uD83C\uDFB0", new String[]{":slot_machine:"});
                put("\uD83C\uDFB1", new String[]{":8ball:"});
                put("\uD83C\uDFB2", new String[]{":game_die:"});
                put("\uD83C\uDFB3", new String[]{":bowling:"});
                put("\uD83C\uDFB4", new String[]{":flower_playing_cards:"});
                put("\uD83C\uDFB5", new String[]{":musical_note:"});
                put("\uD83C\uDFB6", new String[]{":notes:"});
                put("\uD83C\uDFB7", new String[]{":saxophone:"});
                put("\uD83C\uDFB8", new String[]{":guitar:"});
                put("\uD83C\uDFB9", new String[]{":musical_keyboard:"});
                put("\uD83C\uDFBA", new String[]{":trumpet:"});
                put("\uD83C\uDFBB", new String[]{":violin:"});
                put("\uD83C\uDFBC", new String[]{":musical_score:"});
                put("\uD83C\uDFBD", new String[]{":running_shirt_with_sash:"});
                put("\uD83C\uDFBE", new String[]{":tennis:"});
                put("\uD83C\uDFBF", new String[]{":ski:"});
                put("\uD83C\uDFC0", new String[]{":basketball:"});
                put("\uD83C\uDFC1", new String[]{":checkered_flag:"});
                put("\uD83C\uDFC2", new String[]{":snowboarder:"});
                // Gendered variants are zero-width-joiner sequences: the base pair, U+200D, a
                // gender sign, then U+FE0F, five chars in all. They are separate keys from the
                // plain base entry that follows. toEmoji(":woman-running:") inserts the whole
                // five-char sequence in one replacement.
                put("\uD83C\uDFC3\u200D\u2640\uFE0F", new String[]{":woman-running:"});
                put("\uD83C\uDFC3\u200D\u2642\uFE0F", new String[]{":man-running:"});
                // The plain runner key is just the base surrogate pair. The class has no
                // longest-match search, so the joined keys above and this key never compete; each
                // shortcode resolves to exactly one string.
                put("\uD83C\uDFC3", new String[]{":runner:", ":running:"});
                put("\uD83C\uDFC4\u200D\u2640\uFE0F", new String[]{":woman-surfing:"});
                put("\uD83C\uDFC4\u200D\u2642\uFE0F", new String[]{":man-surfing:"});
                put("\uD83C\uDFC4", new String[]{":surfer:"});
                put("\uD83C\uDFC5", new String[]{":sports_medal:"});
                put("\uD83C\uDFC6", new String[]{":trophy:"});
                put("\uD83C\uDFC7", new String[]{":horse_racing:"});
                put("\uD83C\uDFC8", new String[]{":football:"});
                put("\uD83C\uDFC9", new String[]{":rugby_football:"});
                put("\uD83C\uDFCA\u200D\u2640\uFE0F", new String[]{":woman-swimming:"});
                put("\uD83C\uDFCA\u200D\u2642\uFE0F", new String[]{":man-swimming:"});
                put("\uD83C\uDFCA", new String[]{":swimmer:"});
                // For this base a U+FE0F sits before the joiner as well as after the gender sign.
                // The woman and man keys are therefore six chars, and the plain ":weight_lifter:"
                // key is three chars including its own selector.
                put("\uD83C\uDFCB\uFE0F\u200D\u2640\uFE0F", new String[]{":woman-lifting-weights:"});
                put("\uD83C\uDFCB\uFE0F\u200D\u2642\uFE0F", new String[]{":man-lifting-weights:"});
                put("\uD83C\uDFCB\uFE0F", new String[]{":weight_lifter:"});
                put("\uD83C\uDFCC\uFE0F\u200D\u2640\uFE0F", new String[]{":woman-golfing:"});
                put("\uD83C\uDFCC\uFE0F\u200D\u2642\uFE0F", new String[]{":man-golfing:"});
                put("\uD83C\uDFCC\uFE0F", new String[]{":golfer:"});
                put("\uD83C\uDFCD\uFE0F", new String[]{":racing_motorcycle:"});
                put("\uD83C\uDFCE\uFE0F", new String[]{":racing_car:"});
                put("\uD83C\uDFCF", new String[]{":cricket_bat_and_ball:"});
                put("\uD83C\uDFD0", new String[]{":volleyball:"});
                put("\uD83C\uDFD1", new String[]{":field_hockey_stick_and_ball:"});
                put("\uD83C\uDFD2", new String[]{":ice_hockey_stick_and_puck:"});
                put("\uD83C\uDFD3", new String[]{":table_tennis_paddle_and_ball:"});
                put("\uD83C\uDFD4\uFE0F", new String[]{":snow_capped_mountain:"});
                put("\uD83C\uDFD5\uFE0F", new String[]{":camping:"});
                put("\uD83C\uDFD6\uFE0F", new String[]{":beach_with_umbrella:"});
                put("\uD83C\uDFD7\uFE0F", new String[]{":building_construction:"});
                put("\uD83C\uDFD8\uFE0F", new String[]{":house_buildings:"});
                put("\uD83C\uDFD9\uFE0F", new String[]{":cityscape:"});
                put("\uD83C\uDFDA\uFE0F", new String[]{":derelict_house_building:"});
                put("\uD83C\uDFDB\uFE0F", new String[]{":classical_building:"});
                put("\uD83C\uDFDC\uFE0F", new String[]{":desert:"});
                put("\uD83C\uDFDD\uFE0F", new String[]{":desert_island:"});
                put("\uD83C\uDFDE\uFE0F", new String[]{":national_park:"});
                put("\uD83C\uDFDF\uFE0F", new String[]{":stadium:"});
                put("\uD83C\uDFE0", new String[]{":house:"});
                put("\uD83C\uDFE1", new String[]{":house_with_garden:"});
                put("\uD83C\uDFE2", new String[]{":office:"});
                put("\uD83C\uDFE3", new String[]{":post_office:"});
                put("\uD83C\uDFE4", new String[]{":european_post_office:"});
                put("\uD83C\uDFE5", new String[]{":hospital:"});
                put("\uD83C\uDFE6", new String[]{":bank:"});
                put("\uD83C\uDFE7", new String[]{":atm:"});
                put("\uD83C\uDFE8", new String[]{":hotel:"});
                put("\uD83C\uDFE9", new String[]{":love_hotel:"});
                put("\uD83C\uDFEA", new String[]{":convenience_store:"});
                put("\uD83C\uDFEB", new String[]{":school:"});
                put("\uD83C\uDFEC", new String[]{":department_store:"});
                put("\uD83C\uDFED", new String[]{":factory:"});
                // ":izakaya_lantern:" is element 0 and ":lantern:" is the alias, and both convert
                // to the same pair in toEmoji.
                put("\uD83C\uDFEE", new String[]{":izakaya_lantern:", ":lantern:"});
                put("\uD83C\uDFEF", new String[]{":japanese_castle:"});
                put("\uD83C\uDFF0", new String[]{":european_castle:"});
                // The rainbow-flag key joins the white flag and its U+FE0F to the rainbow pair
                // with U+200D. toEmoji(":rainbow-flag:") inserts all six chars, while
                // ":waving_white_flag:" on the next entry gives only the first three.
                put("\uD83C\uDFF3\uFE0F\u200D\uD83C\uDF08", new String[]{":rainbow-flag:"});
                put("\uD83C\uDFF3\uFE0F", new String[]{":waving_white_flag:"});
                // This key is one long literal, with its array on the following source line. It is
                // fourteen chars long and begins with the same black-flag pair that is used alone
                // for ":waving_black_flag:".
                put("\uD83C\uDFF4\uDB40\uDC67\uDB40\uDC62\uDB40\uDC65\uDB40\uDC6E\uDB40\uDC67\uDB40\uDC7F",
                        new String[]{":flag-england:"});
                put("\uD83C\uDFF4\uDB40\uDC67\uDB40\uDC62\uDB40\uDC73\uDB40\uDC63\uDB40\uDC74\uDB40\uDC7F",
                        new String[]{":flag-scotland:"});
                // Same fourteen-char shape as the two entries above, written on one line. Only the
                // middle pairs differ, so each of the three flags is its own key.
                put("\uD83C\uDFF4\uDB40\uDC67\uDB40\uDC62\uDB40\uDC77\uDB40\uDC6C\uDB40\uDC73\uDB40\uDC7F", new String[]{":flag-wales:"});
                // The plain black flag is the first two chars of each fourteen-char key above, but
                // containsKey needs full equality. A longer flag never matches this entry, and
                // this entry never matches part of a longer one.
                put("\uD83C\uDFF4", new String[]{":waving_black_flag:"});
                put("\uD83C\uDFF5\uFE0F", new String[]{":rosette:"});
                put("\uD83C\uDFF7\uFE0F", new String[]{":label:"});
                put("\uD83C\uDFF8", new String[]{":badminton_racquet_and_shuttlecock:"});
                put("\uD83C\uDFF9", new String[]{":bow_and_arrow:"});
                put("\uD83C\uDFFA", new String[]{":amphora:"});
                // Skin-tone modifiers are keys of their own. toEmoji(":thumbsup::skin-tone-2:")
                // first matches ":thumbsup:", and the next colon then opens a new match
                // ":skin-tone-2:". The result is the thumbs-up pair directly followed by the
                // modifier pair, which together form an emoji modifier sequence.
                put("\uD83C\uDFFB", new String[]{":skin-tone-2:"});
                put("\uD83C\uDFFC", new String[]{":skin-tone-3:"});
                put("\uD83C\uDFFD", new String[]{":skin-tone-4:"});
                put("\uD83C\uDFFE", new String[]{":skin-tone-5:"});
                put("\uD83C\uDFFF", new String[]{":skin-tone-6:"});
                put("\uD83D\uDC00", new String[]{":rat:"});
                put("\uD83D\uDC01", new String[]{":mouse2:"});
                put("\uD83D\uDC02", new String[]{":ox:"});
                put("\uD83D\uDC03", new String[]{":water_buffalo:"});
                put("\uD83D\uDC04", new String[]{":cow2:"});
                put("\uD83D\uDC05", new String[]{":tiger2:"});
                put("\uD83D\uDC06", new String[]{":leopard:"});
                put("\uD83D\uDC07", new String[]{":rabbit2:"});
                put("\uD83D\uDC08", new String[]{":cat2:"});
                put("\uD83D\uDC09", new String[]{":dragon:"});
                put("\uD83D\uDC0A", new String[]{":crocodile:"});
                put("\uD83D\uDC0B", new String[]{":whale2:"});
                put("\uD83D\uDC0C", new String[]{":snail:"});
                put("\uD83D\uDC0D", new String[]{":snake:"});
                put("\uD83D\uDC0E", new String[]{":racehorse:"});
                put("\uD83D\uDC0F", new String[]{":ram:"});
                put("\uD83D\uDC10", new String[]{":goat:"});
                put("\uD83D\uDC11", new String[]{":sheep:"});
                put("\uD83D\uDC12", new String[]{":monkey:"});
                put("\uD83D\uDC13", new String[]{":rooster:"});
                put("\uD83D\uDC14", new String[]{":chicken:"});
                put("\uD83D\uDC15", new String[]{":dog2:"});
                put("\uD83D\uDC16", new String[]{":pig2:"});
                put("\uD83D\uDC17", new String[]{":boar:"});
                put("\uD83D\uDC18", new String[]{":elephant:"});
                put("\uD83D\uDC19", new String[]{":octopus:"});
                put("\uD83D\uDC1A", new String[]{":shell:"});
                put("\uD83D\uDC1B", new String[]{":bug:"});
                put("\uD83D\uDC1C", new String[]{":ant:"});
                // ":bee:" is element 0. ":honeybee:" reaches the same key only as input to toEmoji
                // and extractShortcodes.
                put("\uD83D\uDC1D", new String[]{":bee:", ":honeybee:"});
                put("\uD83D\uDC1E", new String[]{":beetle:"});
                put("\uD83D\uDC1F", new String[]{":fish:"});
                put("\uD83D\uDC20", new String[]{":tropical_fish:"});
                put("\uD83D\uDC21", new String[]{":blowfish:"});
                put("\uD83D\uDC22", new String[]{":turtle:"});
                put("\uD83D\uDC23", new String[]{":hatching_chick:"});
                put("\uD83D\uDC24", new String[]{":baby_chick:"});
                put("\uD83D\uDC25", new String[]{":hatched_chick:"});
                put("\uD83D\uDC26", new String[]{":bird:"});
                put("\uD83D\uDC27", new String[]{":penguin:"});
                put("\uD83D\uDC28", new String[]{":koala:"});
                put("\uD83D\uDC29", new String[]{":poodle:"});
                put("\uD83D\uDC2A", new String[]{":dromedary_camel:"});
                put("\uD83D\uDC2B", new String[]{":camel:"});
                // ":dolphin:" comes first and ":flipper:" is an alias, so the inversion loop
                // stores two reverse keys for this one pair.
                put("\uD83D\uDC2C", new String[]{":dolphin:", ":flipper:"});
                put("\uD83D\uDC2D", new String[]{":mouse:"});
                put("\uD83D\uDC2E", new String[]{":cow:"});
                put("\uD83D\uDC2F", new String[]{":tiger:"});
                put("\uD83D\uDC30", new String[]{":rabbit:"});
                put("\uD83D\uDC31", new String[]{":cat:"});
                put("\uD83D\uDC32", new String[]{":dragon_face:"});
                put("\uD83D\uDC33", new String[]{":whale:"});
                put("\uD83D\uDC34", new String[]{":horse:"});
                put("\uD83D\uDC35", new String[]{":monkey_face:"});
                put("\uD83D\uDC36", new String[]{":dog:"});
                put("\uD83D\uDC37", new String[]{":pig:"});
                put("\uD83D\uDC38", new String[]{":frog:"});
                put("\uD83D\uDC39", new String[]{":hamster:"});
                put("\uD83D\uDC3A", new String[]{":wolf:"});
                put("\uD83D\uDC3B", new String[]{":bear:"});
                put("\uD83D\uDC3C", new String[]{":panda_face:"});
                put("\uD83D\uDC3D", new String[]{":pig_nose:"});
                put("\uD83D\uDC3E", new String[]{":feet:", ":paw_prints:"});
                put("\uD83D\uDC3F\uFE0F", new String[]{":chipmunk:"});
                put("\uD83D\uDC40", new String[]{":eyes:"});
                // This seven-char key joins two emoji, each with its own U+FE0F, through one
                // U+200D. It shares its first three chars with the ":eye:" key on the next entry,
                // yet the two stay independent because only whole strings are compared.
                put("\uD83D\uDC41\uFE0F\u200D\uD83D\uDDE8\uFE0F", new String[]{":eye-in-speech-bubble:"});
                put("\uD83D\uDC41\uFE0F", new String[]{":eye:"});
                put("\uD83D\uDC42", new String[]{":ear:"});
                put("\uD83D\uDC43", new String[]{":nose:"});
                put("\uD83D\uDC44", new String[]{":lips:"});
                put("\uD83D\uDC45", new String[]{":tongue:"});
                put("\uD83D\uDC46", new String[]{":point_up_2:"});
                put("\uD83D\uDC47", new String[]{":point_down:"});
                put("\uD83D\uDC48", new String[]{":point_left:"});
                put("\uD83D\uDC49", new String[]{":point_right:"});
                // ":facepunch:" and ":punch:" both resolve here; extractShortcodes reports
                // whichever spelling the message used, not element 0.
                put("\uD83D\uDC4A", new String[]{":facepunch:", ":punch:"});
                put("\uD83D\uDC4B", new String[]{":wave:"});
                put("\uD83D\uDC4C", new String[]{":ok_hand:"});
                // Shortcodes may contain characters other than letters. ":+1:" passes emojiPattern
                // because "+" is neither a colon nor whitespace, so toEmoji("ok :+1:") returns "ok
                // " followed by this pair. The ":thumbsup:" alias maps to the same key.
                put("\uD83D\uDC4D", new String[]{":+1:", ":thumbsup:"});
                // ":-1:" likewise matches with its hyphen and digit. extractShortcodes("-1 :-1:")
                // returns [":-1:"], because the leading "-1" has no colons around it.
                put("\uD83D\uDC4E", new String[]{":-1:", ":thumbsdown:"});
                put("\uD83D\uDC4F", new String[]{":clap:"});
                put("\uD83D\uDC50", new String[]{":open_hands:"});
                put("\uD83D\uDC51", new String[]{":crown:"});
                put("\uD83D\uDC52", new String[]{":womans_hat:"});
                put("\uD83D\uDC53", new String[]{":eyeglasses:"});
                put("\uD83D\uDC54", new String[]{":necktie:"});
                put("\uD83D\uDC55", new String[]{":shirt:", ":tshirt:"});
                put("\uD83D\uDC56", new String[]{":jeans:"});
                put("\uD83D\uDC57", new String[]{":dress:"});
                put("\uD83D\uDC58", new String[]{":kimono:"});
                put("\uD83D\uDC59", new String[]{":bikini:"});
                put("\uD83D\uDC5A", new String[]{":womans_clothes:"});
                put("\uD83D\uDC5B", new String[]{":purse:"});
                put("\uD83D\uDC5C", new String[]{":handbag:"});
                put("\uD83D\uDC5D", new String[]{":pouch:"});
                put("\uD83D\uDC5E", new String[]{":mans_shoe:", ":shoe:"});
                put("\uD83D\uDC5F", new String[]{":athletic_shoe:"});
                put("\uD83D\uDC60", new String[]{":high_heel:"});
                put("\uD83D\uDC61", new String[]{":sandal:"});
                put("\uD83D\uDC62", new String[]{":boot:"});
                put("\uD83D\uDC63", new String[]{":footprints:"});
                put("\uD83D\uDC64", new String[]{":bust_in_silhouette:"});
                put("\uD83D\uDC65", new String[]{":busts_in_silhouette:"});
                put("\uD83D\uDC66", new String[]{":boy:"});
                put("\uD83D\uDC67", new String[]{":girl:"});
                // Profession keys join the person pair and an object pair with one U+200D, five
                // chars with no U+FE0F. toEmoji(":male-cook:") inserts those five chars; the same
                // object pair appears alone as the ":fried_egg:" key.
                put("\uD83D\uDC68\u200D\uD83C\uDF3E", new String[]{":male-farmer:"});
                put("\uD83D\uDC68\u200D\uD83C\uDF73", new String[]{":male-cook:"});
                put("\uD83D\uDC68\u200D\uD83C\uDF93", new String[]{":male-student:"});
                put("\uD83D\uDC68\u200D\uD83C\uDFA4", new String[]{":male-singer:"});
                put("\uD83D\uDC68\u200D\uD83C\uDFA8", new String[]{":male-artist:"});
                put("\uD83D\uDC68\u200D\uD83C\uDFEB", new String[]{":male-teacher:"});
                put("\uD83D\uDC68\u200D\uD83C\uDFED", new String[]{":male-factory-worker:"});
                // Family keys chain three or four people with a U+200D between each pair, so this
                // key is eight chars and the four-person keys are eleven. toEmoji(":man-boy-boy:")
                // inserts all eight chars at once.
                put("\uD83D\uDC68\u200D\uD83D\uDC66\u200D\uD83D\uDC66", new String[]{":man-boy-boy:"});
                // Two-person family keys are five chars, one pair, a joiner and another pair. They
                // share their first five chars with the longer family keys but match only on full
                // equality.
                put("\uD83D\uDC68\u200D\uD83D\uDC66", new String[]{":man-boy:"});
                put("\uD83D\uDC68\u200D\uD83D\uDC67\u200D\uD83D\uDC66",
                        new String[]{":man-girl-boy:"});
                put("\uD83D\uDC68\u200D\uD83D\uDC67\u200D\uD83D\uDC67",
                        new String[]{":man-girl-girl:"});
                put("\uD83D\uDC68\u200D\uD83D\uDC67", new String[]{":man-girl:"});
                put("\uD83D\uDC68\u200D\uD83D\uDC68\u200D\uD83D\uDC66",
                        new String[]{":man-man-boy:"});
                put("\uD83D\uDC68\u200D\uD83D\uDC68\u200D\uD83D\uDC66\u200D\uD83D\uDC66",
                        new String[]{":man-man-boy-boy:"});
                put("\uD83D\uDC68\u200D\uD83D\uDC68\u200D\uD83D\uDC67",
                        new String[]{":man-man-girl:"});
                put("\uD83D\uDC68\u200D\uD83D\uDC68\u200D\uD83D\uDC67\u200D\uD83D\uDC66",
                        new String[]{":man-man-girl-boy:"});
                put("\uD83D\uDC68\u200D\uD83D\uDC68\u200D\uD83D\uDC67\u200D\uD83D\uDC67",
                        new String[]{":man-man-girl-girl:"});
                // This entry lists ":man-woman-boy:" and ":family:", and the single-pair family
                // entry further down lists the same two names in the other order. The inversion
                // loop writes both shortcodes once per entry, so in shortcodeToEmoji each name
                // keeps whichever key the HashMap iteration visits last. The order of these puts
                // does not decide which one that is.
                put("\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC66",
                        new String[]{":man-woman-boy:", ":family:"});
                put("\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC66\u200D\uD83D\uDC66",
                        new String[]{":man-woman-boy-boy:"});
                put("\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67",
                        new String[]{":man-woman-girl:"});
                put("\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67\u200D\uD83D\uDC66",
                        new String[]{":man-woman-girl-boy:"});
                put("\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67\u200D\uD83D\uDC67",
                        new String[]{":man-woman-girl-girl:"});
                put("\uD83D\uDC68\u200D\uD83D\uDCBB", new String[]{":male-technologist:"});
                put("\uD83D\uDC68\u200D\uD83D\uDCBC", new String[]{":male-office-worker:"});
                put("\uD83D\uDC68\u200D\uD83D\uDD27", new String[]{":male-mechanic:"});
                put("\uD83D\uDC68\u200D\uD83D\uDD2C", new String[]{":male-scientist:"});
                put("\uD83D\uDC68\u200D\uD83D\uDE80", new String[]{":male-astronaut:"});
                put("\uD83D\uDC68\u200D\uD83D\uDE92", new String[]{":male-firefighter:"});
                // These profession keys end in a BMP symbol plus U+FE0F after the joiner, so they
                // are five chars like the others but with a one-char object. ":male-doctor:" ends
                // in the same two chars that form the ":medical_symbol:" key.
                put("\uD83D\uDC68\u200D\u2695\uFE0F", new String[]{":male-doctor:"});
                put("\uD83D\uDC68\u200D\u2696\uFE0F", new String[]{":male-judge:"});
                put("\uD83D\uDC68\u200D\u2708\uFE0F", new String[]{":male-pilot:"});
                // Couple keys place the heart U+2764 with its U+FE0F between two people, with
                // U+200D on both sides: eight chars here. The kiss form on the next entry adds the
                // kiss-mark pair and one more joiner, making eleven chars.
                put("\uD83D\uDC68\u200D\u2764\uFE0F\u200D\uD83D\uDC68",
                        new String[]{":man-heart-man:"});
                put("\uD83D\uDC68\u200D\u2764\uFE0F\u200D\uD83D\uDC8B\u200D\uD83D\uDC68",
                        new String[]{":man-kiss-man:"});
                // ":man:" maps to the bare pair. The many longer keys that begin with this pair
                // are unaffected, because no code here splits or trims a key.
                put("\uD83D\uDC68", new String[]{":man:"});
                put("\uD83D\uDC69\u200D\uD83C\uDF3E", new String[]{":female-farmer:"});
                put("\uD83D\uDC69\u200D\uD83C\uDF73", new String[]{":female-cook:"});
                put("\uD83D\uDC69\u200D\uD83C\uDF93", new String[]{":female-student:"});
                put("\uD83D\uDC69\u200D\uD83C\uDFA4", new String[]{":female-singer:"});
                put("\uD83D\uDC69\u200D\uD83C\uDFA8", new String[]{":female-artist:"});
                put("\uD83D\uDC69\u200D\uD83C\uDFEB", new String[]{":female-teacher:"});
                put("\uD83D\uDC69\u200D\uD83C\uDFED", new String[]{":female-factory-worker:"});
                put("\uD83D\uDC69\u200D\uD83D\uDC66\u200D\uD83D\uDC66",
                        new String[]{":woman-boy-boy:"});
                put("\uD83D\uDC69\u200D\uD83D\uDC66", new String[]{":woman-boy:"});
                put("\uD83D\uDC69\u200D\uD83D\uDC67\u200D\uD83D\uDC66",
                        new String[]{":woman-girl-boy:"});
                put("\uD83D\uDC69\u200D\uD83D\uDC67\u200D\uD83D\uDC67",
                        new String[]{":woman-girl-girl:"});
                put("\uD83D\uDC69\u200D\uD83D\uDC67", new String[]{":woman-girl:"});
                put("\uD83D\uDC69\u200D\uD83D\uDC69\u200D\uD83D\uDC66",
                        new String[]{":woman-woman-boy:"});
                put("\uD83D\uDC69\u200D\uD83D\uDC69\u200D\uD83D\uDC66\u200D\uD83D\uDC66",
                        new String[]{":woman-woman-boy-boy:"});
                put("\uD83D\uDC69\u200D\uD83D\uDC69\u200D\uD83D\uDC67",
                        new String[]{":woman-woman-girl:"});
                put("\uD83D\uDC69\u200D\uD83D\uDC69\u200D\uD83D\uDC67\u200D\uD83D\uDC66",
                        new String[]{":woman-woman-girl-boy:"});
                put("\uD83D\uDC69\u200D\uD83D\uDC69\u200D\uD83D\uDC67\u200D\uD83D\uDC67",
                        new String[]{":woman-woman-girl-girl:"});
                put("\uD83D\uDC69\u200D\uD83D\uDCBB", new String[]{":female-technologist:"});
                put("\uD83D\uDC69\u200D\uD83D\uDCBC", new String[]{":female-office-worker:"});
                put("\uD83D\uDC69\u200D\uD83D\uDD27", new String[]{":female-mechanic:"});
                put("\uD83D\uDC69\u200D\uD83D\uDD2C", new String[]{":female-scientist:"});
                put("\uD83D\uDC69\u200D\uD83D\uDE80", new String[]{":female-astronaut:"});
                put("\uD83D\uDC69\u200D\uD83D\uDE92", new String[]{":female-firefighter:"});
                put("\uD83D\uDC69\u200D\u2695\uFE0F", new String[]{":female-doctor:"});
                put("\uD83D\uDC69\u200D\u2696\uFE0F", new String[]{":female-judge:"});
                put("\uD83D\uDC69\u200D\u2708\uFE0F", new String[]{":female-pilot:"});
                put("\uD83D\uDC69\u200D\u2764\uFE0F\u200D\uD83D\uDC68",
                        new String[]{":woman-heart-man:"});
                put("\uD83D\uDC69\u200D\u2764\uFE0F\u200D\uD83D\uDC69",
                        new String[]{":woman-heart-woman:"});
                put("\uD83D\uDC69\u200D\u2764\uFE0F\u200D\uD83D\uDC8B\u200D\uD83D\uDC68",
                        new String[]{":woman-kiss-man:"});
                put("\uD83D\uDC69\u200D\u2764\uFE0F\u200D\uD83D\uDC8B\u200D\uD83D\uDC69",
                        new String[]{":woman-kiss-woman:"});
                put("\uD83D\uDC69", new String[]{":woman:"});
                // Here ":family:" is element 0, while the joined entry above lists
                // ":man-woman-boy:" first, so the two keys put their shared names in opposite
                // orders. toShortcodes reaches neither key, since each is longer than one char.
                put("\uD83D\uDC6A", new String[]{":family:", ":man-woman-boy:"});
                put("\uD83D\uDC6B", new String[]{":couple:", ":man_and_woman_holding_hands:"});
                put("\uD83D\uDC6C", new String[]{":two_men_holding_hands:"});
                put("\uD83D\uDC6D", new String[]{":two_women_holding_hands:"});
                // Police-officer variants follow the same gender-sign form, five chars each. The
                // base ":cop:" key is the two-char pair and is a separate entry.
                put("\uD83D\uDC6E\u200D\u2640\uFE0F", new String[]{":female-police-officer:"});
                put("\uD83D\uDC6E\u200D\u2642\uFE0F", new String[]{":male-police-officer:"});
                put("\uD83D\uDC6E", new String[]{":cop:"});
                put("\uD83D\uDC6F\u200D\u2640\uFE0F", new String[]{":woman-with-bunny-ears-partying:"});
                put("\uD83D\uDC6F\u200D\u2642\uFE0F", new String[]{":man-with-bunny-ears-partying:"});
                put("\uD83D\uDC6F", new String[]{":dancers:"});
                put("\uD83D\uDC70", new String[]{":bride_with_veil:"});
                put("\uD83D\uDC71\u200D\u2640\uFE0F", new String[]{":blond-haired-woman:"});
                put("\uD83D\uDC71\u200D\u2642\uFE0F", new String[]{":blond-haired-man:"});
                put("\uD83D\uDC71", new String[]{":person_with_blond_hair:"});
                put("\uD83D\uDC72", new String[]{":man_with_gua_pi_mao:"});
                put("\uD83D\uDC73\u200D\u2640\uFE0F", new String[]{":woman-wearing-turban:"});
                put("\uD83D\uDC73\u200D\u2642\uFE0F", new String[]{":man-wearing-turban:"});
                put("\uD83D\uDC73", new String[]{":man_with_turban:"});
                put("\uD83D\uDC74", new String[]{":older_man:"});
                put("\uD83D\uDC75", new String[]{":older_woman:"});
                put("\uD83D\uDC76", new String[]{":baby:"});
                put("\uD83D\uDC77\u200D\u2640\uFE0F", new String[]{":female-construction-worker:"});
                put("\uD83D\uDC77\u200D\u2642\uFE0F", new String[]{":male-construction-worker:"});
                put("\uD83D\uDC77", new String[]{":construction_worker:"});
                put("\uD83D\uDC78", new String[]{":princess:"});
                put("\uD83D\uDC79", new String[]{":japanese_ogre:"});
                put("\uD83D\uDC7A", new String[]{":japanese_goblin:"});
                put("\uD83D\uDC7B", new String[]{":ghost:"});
                put("\uD83D\uDC7C", new String[]{":angel:"});
                put("\uD83D\uDC7D", new String[]{":alien:"});
                put("\uD83D\uDC7E", new String[]{":space_invader:"});
                put("\uD83D\uDC7F", new String[]{":imp:"});
                put("\uD83D\uDC80", new String[]{":skull:"});
                put("\uD83D\uDC81\u200D\u2640\uFE0F", new String[]{":woman-tipping-hand:"});
                put("\uD83D\uDC81\u200D\u2642\uFE0F", new String[]{":man-tipping-hand:"});
                put("\uD83D\uDC81", new String[]{":information_desk_person:"});
                put("\uD83D\uDC82\u200D\u2640\uFE0F", new String[]{":female-guard:"});
                put("\uD83D\uDC82\u200D\u2642\uFE0F", new String[]{":male-guard:"});
                put("\uD83D\uDC82", new String[]{":guardsman:"});
                put("\uD83D\uDC83", new String[]{":dancer:"});
                put("\uD83D\uDC84", new String[]{":lipstick:"});
                put("\uD83D\uDC85", new String[]{":nail_care:"});
                put("\uD83D\uDC86\u200D\u2640\uFE0F", new String[]{":woman-getting-massage:"});
                put("\uD83D\uDC86\u200D\u2642\uFE0F", new String[]{":man-getting-massage:"});
                put("\uD83D\uDC86", new String[]{":massage:"});
                put("\uD83D\uDC87\u200D\u2640\uFE0F", new String[]{":woman-getting-haircut:"});
                put("\uD83D\uDC87\u200D\u2642\uFE0F", new String[]{":man-getting-haircut:"});
                put("\uD83D\uDC87", new String[]{":haircut:"});
                put("\uD83D\uDC88", new String[]{":barber:"});
                put("\uD83D\uDC89", new String[]{":syringe:"});
                put("\uD83D\uDC8A", new String[]{":pill:"});
                put("\uD83D\uDC8B", new String[]{":kiss:"});
                put("\uD83D\uDC8C", new String[]{":love_letter:"});
                put("\uD83D\uDC8D", new String[]{":ring:"});
                put("\uD83D\uDC8E", new String[]{":gem:"});
                put("\uD83D\uDC8F", new String[]{":couplekiss:"});
                put("\uD83D\uDC90", new String[]{":bouquet:"});
                put("\uD83D\uDC91", new String[]{":couple_with_heart:"});
                put("\uD83D\uDC92", new String[]{":wedding:"});
                put("\uD83D\uDC93", new String[]{":heartbeat:"});
                put("\uD83D\uDC94", new String[]{":broken_heart:"});
                put("\uD83D\uDC95", new String[]{":two_hearts:"});
                put("\uD83D\uDC96", new String[]{":sparkling_heart:"});
                put("\uD83D\uDC97", new String[]{":heartpulse:"});
                put("\uD83D\uDC98", new String[]{":cupid:"});
                put("\uD83D\uDC99", new String[]{":blue_heart:"});
                put("\uD83D\uDC9A", new String[]{":green_heart:"});
                put("\uD83D\uDC9B", new String[]{":yellow_heart:"});
                put("\uD83D\uDC9C", new String[]{":purple_heart:"});
                put("\uD83D\uDC9D", new String[]{":gift_heart:"});
                put("\uD83D\uDC9E", new String[]{":revolving_hearts:"});
                put("\uD83D\uDC9F", new String[]{":heart_decoration:"});
                put("\uD83D\uDCA0", new String[]{":diamond_shape_with_a_dot_inside:"});
                put("\uD83D\uDCA1", new String[]{":bulb:"});
                put("\uD83D\uDCA2", new String[]{":anger:"});
                put("\uD83D\uDCA3", new String[]{":bomb:"});
                put("\uD83D\uDCA4", new String[]{":zzz:"});
                put("\uD83D\uDCA5", new String[]{":boom:", ":collision:"});
                put("\uD83D\uDCA6", new String[]{":sweat_drops:"});
                put("\uD83D\uDCA7", new String[]{":droplet:"});
                put("\uD83D\uDCA8", new String[]{":dash:"});
                // Three names give three reverse entries, and element 0 ":hankey:" is the name the
                // first-shortcode rule picks. extractShortcodes keeps whichever of the three a
                // message used.
                put("\uD83D\uDCA9", new String[]{":hankey:", ":poop:", ":shit:"});
                put("\uD83D\uDCAA", new String[]{":muscle:"});
                put("\uD83D\uDCAB", new String[]{":dizzy:"});
                put("\uD83D\uDCAC", new String[]{":speech_balloon:"});
                put("\uD83D\uDCAD", new String[]{":thought_balloon:"});
                put("\uD83D\uDCAE", new String[]{":white_flower:"});
                // ":100:" is all digits and emojiPattern accepts it. toEmoji("ratio 3:100:")
                // therefore replaces ":100:" even when the colons were meant as separators.
                put("\uD83D\uDCAF", new String[]{":100:"});
                put("\uD83D\uDCB0", new String[]{":moneybag:"});
                put("\uD83D\uDCB1", new String[]{":currency_exchange:"});
                put("\uD83D\uDCB2", new String[]{":heavy_dollar_sign:"});
                put("\uD83D\uDCB3", new String[]{":credit_card:"});
                put("\uD83D\uDCB4", new String[]{":yen:"});
                put("\uD83D\uDCB5", new String[]{":dollar:"});
                put("\uD83D\uDCB6", new String[]{":euro:"});
                put("\uD83D\uDCB7", new String[]{":pound:"});
                put("\uD83D\uDCB8", new String[]{":money_with_wings:"});
                put("\uD83D\uDCB9", new String[]{":chart:"});
                put("\uD83D\uDCBA", new String[]{":seat:"});
                put("\uD83D\uDCBB", new String[]{":computer:"});
                put("\uD83D\uDCBC", new String[]{":briefcase:"});
                put("\uD83D\uDCBD", new String[]{":minidisc:"});
                put("\uD83D\uDCBE", new String[]{":floppy_disk:"});
                put("\uD83D\uDCBF", new String[]{":cd:"});
                put("\uD83D\uDCC0", new String[]{":dvd:"});
                put("\uD83D\uDCC1", new String[]{":file_folder:"});
                put("\uD83D\uDCC2", new String[]{":open_file_folder:"});
                put("\uD83D\uDCC3", new String[]{":page_with_curl:"});
                put("\uD83D\uDCC4", new String[]{":page_facing_up:"});
                put("\uD83D\uDCC5", new String[]{":date:"});
                put("\uD83D\uDCC6", new String[]{":calendar:"});
                put("\uD83D\uDCC7", new String[]{":card_index:"});
                put("\uD83D\uDCC8", new String[]{":chart_with_upwards_trend:"});
                put("\uD83D\uDCC9", new String[]{":chart_with_downwards_trend:"});
                put("\uD83D\uDCCA", new String[]{":bar_chart:"});
                put("\uD83D\uDCCB", new String[]{":clipboard:"});
                put("\uD83D\uDCCC", new String[]{":pushpin:"});
                put("\uD83D\uDCCD", new String[]{":round_pushpin:"});
                put("\uD83D\uDCCE", new String[]{":paperclip:"});
                put("\uD83D\uDCCF", new String[]{":straight_ruler:"});
                put("\uD83D\uDCD0", new String[]{":triangular_ruler:"});
                put("\uD83D\uDCD1", new String[]{":bookmark_tabs:"});
                put("\uD83D\uDCD2", new String[]{":ledger:"});
                put("\uD83D\uDCD3", new String[]{":notebook:"});
                put("\uD83D\uDCD4", new String[]{":notebook_with_decorative_cover:"});
                put("\uD83D\uDCD5", new String[]{":closed_book:"});
                put("\uD83D\uDCD6", new String[]{":book:", ":open_book:"});
                put("\uD83D\uDCD7", new String[]{":green_book:"});
                put("\uD83D\uDCD8", new String[]{":blue_book:"});
                put("\uD83D\uDCD9", new String[]{":orange_book:"});
                put("\uD83D\uDCDA", new String[]{":books:"});
                put("\uD83D\uDCDB", new String[]{":name_badge:"});
                put("\uD83D\uDCDC", new String[]{":scroll:"});
                put("\uD83D\uDCDD", new String[]{":memo:", ":pencil:"});
                put("\uD83D\uDCDE", new String[]{":telephone_receiver:"});
                put("\uD83D\uDCDF", new String[]{":pager:"});
                put("\uD83D\uDCE0", new String[]{":fax:"});
                put("\uD83D\uDCE1", new String[]{":satellite_antenna:"});
                put("\uD83D\uDCE2", new String[]{":loudspeaker:"});
                put("\uD83D\uDCE3", new String[]{":mega:"});
                put("\uD83D\uDCE4", new String[]{":outbox_tray:"});
                put("\uD83D\uDCE5", new String[]{":inbox_tray:"});
                put("\uD83D\uDCE6", new String[]{":package:"});
                // ":e-mail:" contains a hyphen and differs from ":email:" on the envelope entry
                // further down, which maps to a different key. No step anywhere normalises
                // hyphens, underscores or case.
                put("\uD83D\uDCE7", new String[]{":e-mail:"});
                put("\uD83D\uDCE8", new String[]{":incoming_envelope:"});
                put("\uD83D\uDCE9", new String[]{":envelope_with_arrow:"});
                put("\uD83D\uDCEA", new String[]{":mailbox_closed:"});
                put("\uD83D\uDCEB", new String[]{":mailbox:"});
                put("\uD83D\uDCEC", new String[]{":mailbox_with_mail:"});
                put("\uD83D\uDCED", new String[]{":mailbox_with_no_mail:"});
                put("\uD83D\uDCEE", new String[]{":postbox:"});
                put("\uD83D\uDCEF", new String[]{":postal_horn:"});
                put("\uD83D\uDCF0", new String[]{":newspaper:"});
                put("\uD83D\uDCF1", new String[]{":iphone:"});
                put("\uD83D\uDCF2", new String[]{":calling:"});
                put("\uD83D\uDCF3", new String[]{":vibration_mode:"});
                put("\uD83D\uDCF4", new String[]{":mobile_phone_off:"});
                put("\uD83D\uDCF5", new String[]{":no_mobile_phones:"});
                put("\uD83D\uDCF6", new String[]{":signal_strength:"});
                put("\uD83D\uDCF7", new String[]{":camera:"});
                put("\uD83D\uDCF8", new String[]{":camera_with_flash:"});
                put("\uD83D\uDCF9", new String[]{":video_camera:"});
                put("\uD83D\uDCFA", new String[]{":tv:"});
                put("\uD83D\uDCFB", new String[]{":radio:"});
                put("\uD83D\uDCFC", new String[]{":vhs:"});
                put("\uD83D\uDCFD\uFE0F", new String[]{":film_projector:"});
                put("\uD83D\uDCFF", new String[]{":prayer_beads:"});
                put("\uD83D\uDD00", new String[]{":twisted_rightwards_arrows:"});
                put("\uD83D\uDD01", new String[]{":repeat:"});
                put("\uD83D\uDD02", new String[]{":repeat_one:"});
                put("\uD83D\uDD03", new String[]{":arrows_clockwise:"});
                put("\uD83D\uDD04", new String[]{":arrows_counterclockwise:"});
                put("\uD83D\uDD05", new String[]{":low_brightness:"});
                put("\uD83D\uDD06", new String[]{":high_brightness:"});
                put("\uD83D\uDD07", new String[]{":mute:"});
                put("\uD83D\uDD08", new String[]{":speaker:"});
                put("\uD83D\uDD09", new String[]{":sound:"});
                put("\uD83D\uDD0A", new String[]{":loud_sound:"});
                put("\uD83D\uDD0B", new String[]{":battery:"});
                put("\uD83D\uDD0C", new String[]{":electric_plug:"});
                put("\uD83D\uDD0D", new String[]{":mag:"});
                put("\uD83D\uDD0E", new String[]{":mag_right:"});
                put("\uD83D\uDD0F", new String[]{":lock_with_ink_pen:"});
                put("\uD83D\uDD10", new String[]{":closed_lock_with_key:"});
                put("\uD83D\uDD11", new String[]{":key:"});
                put("\uD83D\uDD12", new String[]{":lock:"});
                put("\uD83D\uDD13", new String[]{":unlock:"});
                put("\uD83D\uDD14", new String[]{":bell:"});
                put("\uD83D\uDD15", new String[]{":no_bell:"});
                put("\uD83D\uDD16", new String[]{":bookmark:"});
                put("\uD83D\uDD17", new String[]{":link:"});
                put("\uD83D\uDD18", new String[]{":radio_button:"});
                put("\uD83D\uDD19", new String[]{":back:"});
                put("\uD83D\uDD1A", new String[]{":end:"});
                put("\uD83D\uDD1B", new String[]{":on:"});
                put("\uD83D\uDD1C", new String[]{":soon:"});
                put("\uD83D\uDD1D", new String[]{":top:"});
                put("\uD83D\uDD1E", new String[]{":underage:"});
                // Unlike the digit keycaps at the top of the table, ":keycap_ten:" maps to a
                // single surrogate pair with no U+FE0F or U+20E3.
                put("\uD83D\uDD1F", new String[]{":keycap_ten:"});
                put("\uD83D\uDD20", new String[]{":capital_abcd:"});
                put("\uD83D\uDD21", new String[]{":abcd:"});
                put("\uD83D\uDD22", new String[]{":1234:"});
                put("\uD83D\uDD23", new String[]{":symbols:"});
                put("\uD83D\uDD24", new String[]{":abc:"});
                put("\uD83D\uDD25", new String[]{":fire:"});
                put("\uD83D\uDD26", new String[]{":flashlight:"});
                put("\uD83D\uDD27", new String[]{":wrench:"});
                put("\uD83D\uDD28", new String[]{":hammer:"});
                put("\uD83D\uDD29", new String[]{":nut_and_bolt:"});
                put("\uD83D\uDD2A", new String[]{":hocho:", ":knife:"});
                put("\uD83D\uDD2B", new String[]{":gun:"});
                put("\uD83D\uDD2C", new String[]{":microscope:"});
                put("\uD83D\uDD2D", new String[]{":telescope:"});
                put("\uD83D\uDD2E", new String[]{":crystal_ball:"});
                put("\uD83D\uDD2F", new String[]{":six_pointed_star:"});
                put("\uD83D\uDD30", new String[]{":beginner:"});
                put("\uD83D\uDD31", new String[]{":trident:"});
                put("\uD83D\uDD32", new String[]{":black_square_button:"});
                put("\uD83D\uDD33", new String[]{":white_square_button:"});
                put("\uD83D\uDD34", new String[]{":red_circle:"});
                put("\uD83D\uDD35", new String[]{":large_blue_circle:"});
                put("\uD83D\uDD36", new String[]{":large_orange_diamond:"});
                put("\uD83D\uDD37", new String[]{":large_blue_diamond:"});
                put("\uD83D\uDD38", new String[]{":small_orange_diamond:"});
                put("\uD83D\uDD39", new String[]{":small_blue_diamond:"});
                put("\uD83D\uDD3A", new String[]{":small_red_triangle:"});
                put("\uD83D\uDD3B", new String[]{":small_red_triangle_down:"});
                put("\uD83D\uDD3C", new String[]{":arrow_up_small:"});
                put("\uD83D\uDD3D", new String[]{":arrow_down_small:"});
                put("\uD83D\uDD49\uFE0F", new String[]{":om_symbol:"});
                put("\uD83D\uDD4A\uFE0F", new String[]{":dove_of_peace:"});
                put("\uD83D\uDD4B", new String[]{":kaaba:"});
                put("\uD83D\uDD4C", new String[]{":mosque:"});
                put("\uD83D\uDD4D", new String[]{":synagogue:"});
                put("\uD83D\uDD4E", new String[]{":menorah_with_nine_branches:"});
                // Clock faces ":clock1:" through ":clock1230:" are single surrogate pairs. Digits
                // in the names are matched as plain text, so ":clock13:" is found by the pattern,
                // is not a key, and stays as typed.
                put("\uD83D\uDD50", new String[]{":clock1:"});
                put("\uD83D\uDD51", new String[]{":clock2:"});
                put("\uD83D\uDD52", new String[]{":clock3:"});
                put("\uD83D\uDD53", new String[]{":clock4:"});
                put("\uD83D\uDD54", new String[]{":clock5:"});
                put("\uD83D\uDD55", new String[]{":clock6:"});
                put("\uD83D\uDD56", new String[]{":clock7:"});
                put("\uD83D\uDD57", new String[]{":clock8:"});
                put("\uD83D\uDD58", new String[]{":clock9:"});
                put("\uD83D\uDD59", new String[]{":clock10:"});
                put("\uD83D\uDD5A", new String[]{":clock11:"});
                put("\uD83D\uDD5B", new String[]{":clock12:"});
                put("\uD83D\uDD5C", new String[]{":clock130:"});
                put("\uD83D\uDD5D", new String[]{":clock230:"});
                put("\uD83D\uDD5E", new String[]{":clock330:"});
                put("\uD83D\uDD5F", new String[]{":clock430:"});
                put("\uD83D\uDD60", new String[]{":clock530:"});
                put("\uD83D\uDD61", new String[]{":clock630:"});
                put("\uD83D\uDD62", new String[]{":clock730:"});
                put("\uD83D\uDD63", new String[]{":clock830:"});
                put("\uD83D\uDD64", new String[]{":clock930:"});
                put("\uD83D\uDD65", new String[]{":clock1030:"});
                put("\uD83D\uDD66", new String[]{":clock1130:"});
                put("\uD83D\uDD67", new String[]{":clock1230:"});
                put("\uD83D\uDD6F\uFE0F", new String[]{":candle:"});
                put("\uD83D\uDD70\uFE0F", new String[]{":mantelpiece_clock:"});
                put("\uD83D\uDD73\uFE0F", new String[]{":hole:"});
                put("\uD83D\uDD74\uFE0F", new String[]{":man_in_business_suit_levitating:"});
                put("\uD83D\uDD75\uFE0F\u200D\u2640\uFE0F", new String[]{":female-detective:"});
                put("\uD83D\uDD75\uFE0F\u200D\u2642\uFE0F", new String[]{":male-detective:"});
                put("\uD83D\uDD75\uFE0F", new String[]{":sleuth_or_spy:"});
                put("\uD83D\uDD76\uFE0F", new String[]{":dark_sunglasses:"});
                put("\uD83D\uDD77\uFE0F", new String[]{":spider:"});
                put("\uD83D\uDD78\uFE0F", new String[]{":spider_web:"});
                put("\uD83D\uDD79\uFE0F", new String[]{":joystick:"});
                put("\uD83D\uDD7A", new String[]{":man_dancing:"});
                put("\uD83D\uDD87\uFE0F", new String[]{":linked_paperclips:"});
                put("\uD83D\uDD8A\uFE0F", new String[]{":lower_left_ballpoint_pen:"});
                put("\uD83D\uDD8B\uFE0F", new String[]{":lower_left_fountain_pen:"});
                put("\uD83D\uDD8C\uFE0F", new String[]{":lower_left_paintbrush:"});
                put("\uD83D\uDD8D\uFE0F", new String[]{":lower_left_crayon:"});
                put("\uD83D\uDD90\uFE0F", new String[]{":raised_hand_with_fingers_splayed:"});
                // The array literal spans two source lines but is one array of two names.
                // ":middle_finger:" is element 0.
                put("\uD83D\uDD95", new String[]{":middle_finger:",
                        ":reversed_hand_with_middle_finger_extended:"});
                put("\uD83D\uDD96", new String[]{":spock-hand:"});
                put("\uD83D\uDDA4", new String[]{":black_heart:"});
                put("\uD83D\uDDA5\uFE0F", new String[]{":desktop_computer:"});
                put("\uD83D\uDDA8\uFE0F", new String[]{":printer:"});
                put("\uD83D\uDDB1\uFE0F", new String[]{":three_button_mouse:"});
                put("\uD83D\uDDB2\uFE0F", new String[]{":trackball:"});
                put("\uD83D\uDDBC\uFE0F", new String[]{":frame_with_picture:"});
                put("\uD83D\uDDC2\uFE0F", new String[]{":card_index_dividers:"});
                put("\uD83D\uDDC3\uFE0F", new String[]{":card_file_box:"});
                put("\uD83D\uDDC4\uFE0F", new String[]{":file_cabinet:"});
                put("\uD83D\uDDD1\uFE0F", new String[]{":wastebasket:"});
                put("\uD83D\uDDD2\uFE0F", new String[]{":spiral_note_pad:"});
                put("\uD83D\uDDD3\uFE0F", new String[]{":spiral_calendar_pad:"});
                put("\uD83D\uDDDC\uFE0F", new String[]{":compression:"});
                put("\uD83D\uDDDD\uFE0F", new String[]{":old_key:"});
                put("\uD83D\uDDDE\uFE0F", new String[]{":rolled_up_newspaper:"});
                put("\uD83D\uDDE1\uFE0F", new String[]{":dagger_knife:"});
                put("\uD83D\uDDE3\uFE0F", new String[]{":speaking_head_in_silhouette:"});
                put("\uD83D\uDDE8\uFE0F", new String[]{":left_speech_bubble:"});
                put("\uD83D\uDDEF\uFE0F", new String[]{":right_anger_bubble:"});
                put("\uD83D\uDDF3\uFE0F", new String[]{":ballot_box_with_ballot:"});
                put("\uD83D\uDDFA\uFE0F", new String[]{":world_map:"});
                put("\uD83D\uDDFB", new String[]{":mount_fuji:"});
                put("\uD83D\uDDFC", new String[]{":tokyo_tower:"});
                put("\uD83D\uDDFD", new String[]{":statue_of_liberty:"});
                put("\uD83D\uDDFE", new String[]{":japan:"});
                put("\uD83D\uDDFF", new String[]{":moyai:"});
                put("\uD83D\uDE00", new String[]{":grinning:"});
                put("\uD83D\uDE01", new String[]{":grin:"});
                put("\uD83D\uDE02", new String[]{":joy:"});
                put("\uD83D\uDE03", new String[]{":smiley:"});
                put("\uD83D\uDE04", new String[]{":smile:"});
                put("\uD83D\uDE05", new String[]{":sweat_smile:"});
                put("\uD83D\uDE06", new String[]{":laughing:", ":satisfied:"});
                put("\uD83D\uDE07", new String[]{":innocent:"});
                put("\uD83D\uDE08", new String[]{":smiling_imp:"});
                put("\uD83D\uDE09", new String[]{":wink:"});
                put("\uD83D\uDE0A", new String[]{":blush:"});
                put("\uD83D\uDE0B", new String[]{":yum:"});
                put("\uD83D\uDE0C", new String[]{":relieved:"});
                put("\uD83D\uDE0D", new String[]{":heart_eyes:"});
                put("\uD83D\uDE0E", new String[]{":sunglasses:"});
                put("\uD83D\uDE0F", new String[]{":smirk:"});
                put("\uD83D\uDE10", new String[]{":neutral_face:"});
                put("\uD83D\uDE11", new String[]{":expressionless:"});
                put("\uD83D\uDE12", new String[]{":unamused:"});
                put("\uD83D\uDE13", new String[]{":sweat:"});
                put("\uD83D\uDE14", new String[]{":pensive:"});
                put("\uD83D\uDE15", new String[]{":confused:"});
                put("\uD83D\uDE16", new String[]{":confounded:"});
                put("\uD83D\uDE17", new String[]{":kissing:"});
                put("\uD83D\uDE18", new String[]{":kissing_heart:"});
                put("\uD83D\uDE19", new String[]{":kissing_smiling_eyes:"});
                put("\uD83D\uDE1A", new String[]{":kissing_closed_eyes:"});
                put("\uD83D\uDE1B", new String[]{":stuck_out_tongue:"});
                put("\uD83D\uDE1C", new String[]{":stuck_out_tongue_winking_eye:"});
                put("\uD83D\uDE1D", new String[]{":stuck_out_tongue_closed_eyes:"});
                put("\uD83D\uDE1E", new String[]{":disappointed:"});
                put("\uD83D\uDE1F", new String[]{":worried:"});
                put("\uD83D\uDE20", new String[]{":angry:"});
                put("\uD83D\uDE21", new String[]{":rage:"});
                put("\uD83D\uDE22", new String[]{":cry:"});
                put("\uD83D\uDE23", new String[]{":persevere:"});
                put("\uD83D\uDE24", new String[]{":triumph:"});
                put("\uD83D\uDE25", new String[]{":disappointed_relieved:"});
                put("\uD83D\uDE26", new String[]{":frowning:"});
                put("\uD83D\uDE27", new String[]{":anguished:"});
                put("\uD83D\uDE28", new String[]{":fearful:"});
                put("\uD83D\uDE29", new String[]{":weary:"});
                put("\uD83D\uDE2A", new String[]{":sleepy:"});
                put("\uD83D\uDE2B", new String[]{":tired_face:"});
                put("\uD83D\uDE2C", new String[]{":grimacing:"});
                put("\uD83D\uDE2D", new String[]{":sob:"});
                put("\uD83D\uDE2E", new String[]{":open_mouth:"});
                put("\uD83D\uDE2F", new String[]{":hushed:"});
                put("\uD83D\uDE30", new String[]{":cold_sweat:"});
                put("\uD83D\uDE31", new String[]{":scream:"});
                put("\uD83D\uDE32", new String[]{":astonished:"});
                put("\uD83D\uDE33", new String[]{":flushed:"});
                put("\uD83D\uDE34", new String[]{":sleeping:"});
                put("\uD83D\uDE35", new String[]{":dizzy_face:"});
                put("\uD83D\uDE36", new String[]{":no_mouth:"});
                put("\uD83D\uDE37", new String[]{":mask:"});
                put("\uD83D\uDE38", new String[]{":smile_cat:"});
                put("\uD83D\uDE39", new String[]{":joy_cat:"});
                put("\uD83D\uDE3A", new String[]{":smiley_cat:"});
                put("\uD83D\uDE3B", new String[]{":heart_eyes_cat:"});
                put("\uD83D\uDE3C", new String[]{":smirk_cat:"});
                put("\uD83D\uDE3D", new String[]{":kissing_cat:"});
                put("\uD83D\uDE3E", new String[]{":pouting_cat:"});
                put("\uD83D\uDE3F", new String[]{":crying_cat_face:"});
                put("\uD83D\uDE40", new String[]{":scream_cat:"});
                put("\uD83D\uDE41", new String[]{":slightly_frowning_face:"});
                put("\uD83D\uDE42", new String[]{":slightly_smiling_face:"});
                put("\uD83D\uDE43", new String[]{":upside_down_face:"});
                put("\uD83D\uDE44", new String[]{":face_with_rolling_eyes:"});
                put("\uD83D\uDE45\u200D\u2640\uFE0F", new String[]{":woman-gesturing-no:"});
                put("\uD83D\uDE45\u200D\u2642\uFE0F", new String[]{":man-gesturing-no:"});
                put("\uD83D\uDE45", new String[]{":no_good:"});
                put("\uD83D\uDE46\u200D\u2640\uFE0F", new String[]{":woman-gesturing-ok:"});
                put("\uD83D\uDE46\u200D\u2642\uFE0F", new String[]{":man-gesturing-ok:"});
                put("\uD83D\uDE46", new String[]{":ok_woman:"});
                put("\uD83D\uDE47\u200D\u2640\uFE0F", new String[]{":woman-bowing:"});
                put("\uD83D\uDE47\u200D\u2642\uFE0F", new String[]{":man-bowing:"});
                put("\uD83D\uDE47", new String[]{":bow:"});
                put("\uD83D\uDE48", new String[]{":see_no_evil:"});
                put("\uD83D\uDE49", new String[]{":hear_no_evil:"});
                put("\uD83D\uDE4A", new String[]{":speak_no_evil:"});
                put("\uD83D\uDE4B\u200D\u2640\uFE0F", new String[]{":woman-raising-hand:"});
                put("\uD83D\uDE4B\u200D\u2642\uFE0F", new String[]{":man-raising-hand:"});
                put("\uD83D\uDE4B", new String[]{":raising_hand:"});
                put("\uD83D\uDE4C", new String[]{":raised_hands:"});
                put("\uD83D\uDE4D\u200D\u2640\uFE0F", new String[]{":woman-frowning:"});
                put("\uD83D\uDE4D\u200D\u2642\uFE0F", new String[]{":man-frowning:"});
                put("\uD83D\uDE4D", new String[]{":person_frowning:"});
                put("\uD83D\uDE4E\u200D\u2640\uFE0F", new String[]{":woman-pouting:"});
                put("\uD83D\uDE4E\u200D\u2642\uFE0F", new String[]{":man-pouting:"});
                put("\uD83D\uDE4E", new String[]{":person_with_pouting_face:"});
                put("\uD83D\uDE4F", new String[]{":pray:"});
                put("\uD83D\uDE80", new String[]{":rocket:"});
                put("\uD83D\uDE81", new String[]{":helicopter:"});
                put("\uD83D\uDE82", new String[]{":steam_locomotive:"});
                put("\uD83D\uDE83", new String[]{":railway_car:"});
                put("\uD83D\uDE84", new String[]{":bullettrain_side:"});
                put("\uD83D\uDE85", new String[]{":bullettrain_front:"});
                put("\uD83D\uDE86", new String[]{":train2:"});
                put("\uD83D\uDE87", new String[]{":metro:"});
                put("\uD83D\uDE88", new String[]{":light_rail:"});
                put("\uD83D\uDE89", new String[]{":station:"});
                put("\uD83D\uDE8A", new String[]{":tram:"});
                put("\uD83D\uDE8B", new String[]{":train:"});
                put("\uD83D\uDE8C", new String[]{":bus:"});
                put("\uD83D\uDE8D", new String[]{":oncoming_bus:"});
                put("\uD83D\uDE8E", new String[]{":trolleybus:"});
                put("\uD83D\uDE8F", new String[]{":busstop:"});
                put("\uD83D\uDE90", new String[]{":minibus:"});
                put("\uD83D\uDE91", new String[]{":ambulance:"});
                put("\uD83D\uDE92", new String[]{":fire_engine:"});
                put("\uD83D\uDE93", new String[]{":police_car:"});
                put("\uD83D\uDE94", new String[]{":oncoming_police_car:"});
                put("\uD83D\uDE95", new String[]{":taxi:"});
                put("\uD83D\uDE96", new String[]{":oncoming_taxi:"});
                // ":car:" comes first and ":red_car:" is its alias. ":blue_car:" belongs to a
                // different key a few entries down.
                put("\uD83D\uDE97", new String[]{":car:", ":red_car:"});
                put("\uD83D\uDE98", new String[]{":oncoming_automobile:"});
                put("\uD83D\uDE99", new String[]{":blue_car:"});
                put("\uD83D\uDE9A", new String[]{":truck:"});
                put("\uD83D\uDE9B", new String[]{":articulated_lorry:"});
                put("\uD83D\uDE9C", new String[]{":tractor:"});
                put("\uD83D\uDE9D", new String[]{":monorail:"});
                put("\uD83D\uDE9E", new String[]{":mountain_railway:"});
                put("\uD83D\uDE9F", new String[]{":suspension_railway:"});
                put("\uD83D\uDEA0", new String[]{":mountain_cableway:"});
                put("\uD83D\uDEA1", new String[]{":aerial_tramway:"});
                put("\uD83D\uDEA2", new String[]{":ship:"});
                put("\uD83D\uDEA3\u200D\u2640\uFE0F", new String[]{":woman-rowing-boat:"});
                put("\uD83D\uDEA3\u200D\u2642\uFE0F", new String[]{":man-rowing-boat:"});
                put("\uD83D\uDEA3", new String[]{":rowboat:"});
                put("\uD83D\uDEA4", new String[]{":speedboat:"});
                put("\uD83D\uDEA5", new String[]{":traffic_light:"});
                put("\uD83D\uDEA6", new String[]{":vertical_traffic_light:"});
                put("\uD83D\uDEA7", new String[]{":construction:"});
                put("\uD83D\uDEA8", new String[]{":rotating_light:"});
                put("\uD83D\uDEA9", new String[]{":triangular_flag_on_post:"});
                put("\uD83D\uDEAA", new String[]{":door:"});
                put("\uD83D\uDEAB", new String[]{":no_entry_sign:"});
                put("\uD83D\uDEAC", new String[]{":smoking:"});
                put("\uD83D\uDEAD", new String[]{":no_smoking:"});
                put("\uD83D\uDEAE", new String[]{":put_litter_in_its_place:"});
                put("\uD83D\uDEAF", new String[]{":do_not_litter:"});
                put("\uD83D\uDEB0", new String[]{":potable_water:"});
                put("\uD83D\uDEB1", new String[]{":non-potable_water:"});
                put("\uD83D\uDEB2", new String[]{":bike:"});
                put("\uD83D\uDEB3", new String[]{":no_bicycles:"});
                put("\uD83D\uDEB4\u200D\u2640\uFE0F", new String[]{":woman-biking:"});
                put("\uD83D\uDEB4\u200D\u2642\uFE0F", new String[]{":man-biking:"});
                put("\uD83D\uDEB4", new String[]{":bicyclist:"});
                put("\uD83D\uDEB5\u200D\u2640\uFE0F", new String[]{":woman-mountain-biking:"});
                put("\uD83D\uDEB5\u200D\u2642\uFE0F", new String[]{":man-mountain-biking:"});
                put("\uD83D\uDEB5", new String[]{":mountain_bicyclist:"});
                put("\uD83D\uDEB6\u200D\u2640\uFE0F", new String[]{":woman-walking:"});
                put("\uD83D\uDEB6\u200D\u2642\uFE0F", new String[]{":man-walking:"});
                put("\uD83D\uDEB6", new String[]{":walking:"});
                put("\uD83D\uDEB7", new String[]{":no_pedestrians:"});
                put("\uD83D\uDEB8", new String[]{":children_crossing:"});
                put("\uD83D\uDEB9", new String[]{":mens:"});
                put("\uD83D\uDEBA", new String[]{":womens:"});
                put("\uD83D\uDEBB", new String[]{":restroom:"});
                put("\uD83D\uDEBC", new String[]{":baby_symbol:"});
                put("\uD83D\uDEBD", new String[]{":toilet:"});
                put("\uD83D\uDEBE", new String[]{":wc:"});
                put("\uD83D\uDEBF", new String[]{":shower:"});
                put("\uD83D\uDEC0", new String[]{":bath:"});
                put("\uD83D\uDEC1", new String[]{":bathtub:"});
                put("\uD83D\uDEC2", new String[]{":passport_control:"});
                put("\uD83D\uDEC3", new String[]{":customs:"});
                put("\uD83D\uDEC4", new String[]{":baggage_claim:"});
                put("\uD83D\uDEC5", new String[]{":left_luggage:"});
                put("\uD83D\uDECB\uFE0F", new String[]{":couch_and_lamp:"});
                put("\uD83D\uDECC", new String[]{":sleeping_accommodation:"});
                put("\uD83D\uDECD\uFE0F", new String[]{":shopping_bags:"});
                put("\uD83D\uDECE\uFE0F", new String[]{":bellhop_bell:"});
                put("\uD83D\uDECF\uFE0F", new String[]{":bed:"});
                put("\uD83D\uDED0", new String[]{":place_of_worship:"});
                put("\uD83D\uDED1", new String[]{":octagonal_sign:"});
                put("\uD83D\uDED2", new String[]{":shopping_trolley:"});
                put("\uD83D\uDEE0\uFE0F", new String[]{":hammer_and_wrench:"});
                put("\uD83D\uDEE1\uFE0F", new String[]{":shield:"});
                put("\uD83D\uDEE2\uFE0F", new String[]{":oil_drum:"});
                put("\uD83D\uDEE3\uFE0F", new String[]{":motorway:"});
                put("\uD83D\uDEE4\uFE0F", new String[]{":railway_track:"});
                put("\uD83D\uDEE5\uFE0F", new String[]{":motor_boat:"});
                put("\uD83D\uDEE9\uFE0F", new String[]{":small_airplane:"});
                put("\uD83D\uDEEB", new String[]{":airplane_departure:"});
                put("\uD83D\uDEEC", new String[]{":airplane_arriving:"});
                put("\uD83D\uDEF0\uFE0F", new String[]{":satellite:"});
                put("\uD83D\uDEF3\uFE0F", new String[]{":passenger_ship:"});
                put("\uD83D\uDEF4", new String[]{":scooter:"});
                put("\uD83D\uDEF5", new String[]{":motor_scooter:"});
                put("\uD83D\uDEF6", new String[]{":canoe:"});
                put("\uD83D\uDEF7", new String[]{":sled:"});
                put("\uD83D\uDEF8", new String[]{":flying_saucer:"});
                put("\uD83E\uDD10", new String[]{":zipper_mouth_face:"});
                put("\uD83E\uDD11", new String[]{":money_mouth_face:"});
                put("\uD83E\uDD12", new String[]{":face_with_thermometer:"});
                put("\uD83E\uDD13", new String[]{":nerd_face:"});
                put("\uD83E\uDD14", new String[]{":thinking_face:"});
                put("\uD83E\uDD15", new String[]{":face_with_head_bandage:"});
                put("\uD83E\uDD16", new String[]{":robot_face:"});
                put("\uD83E\uDD17", new String[]{":hugging_face:"});
                put("\uD83E\uDD18", new String[]{":the_horns:", ":sign_of_the_horns:"});
                put("\uD83E\uDD19", new String[]{":call_me_hand:"});
                put("\uD83E\uDD1A", new String[]{":raised_back_of_hand:"});
                put("\uD83E\uDD1B", new String[]{":left-facing_fist:"});
                put("\uD83E\uDD1C", new String[]{":right-facing_fist:"});
                put("\uD83E\uDD1D", new String[]{":handshake:"});
                // The long name is element 0, so that is what a first-shortcode lookup gives.
                // ":crossed_fingers:" works only as an input alias.
                put("\uD83E\uDD1E", new String[]{":hand_with_index_and_middle_fingers_crossed:",
                        ":crossed_fingers:"});
                put("\uD83E\uDD1F", new String[]{":i_love_you_hand_sign:"});
                put("\uD83E\uDD20", new String[]{":face_with_cowboy_hat:"});
                put("\uD83E\uDD21", new String[]{":clown_face:"});
                put("\uD83E\uDD22", new String[]{":nauseated_face:"});
                put("\uD83E\uDD23",
                        new String[]{":rolling_on_the_floor_laughing:"});
                put("\uD83E\uDD24", new String[]{":drooling_face:"});
                put("\uD83E\uDD25", new String[]{":lying_face:"});
                put("\uD83E\uDD26\u200D\u2640\uFE0F", new String[]{":woman-facepalming:"});
                put("\uD83E\uDD26\u200D\u2642\uFE0F", new String[]{":man-facepalming:"});
                put("\uD83E\uDD26", new String[]{":face_palm:"});
                put("\uD83E\uDD27", new String[]{":sneezing_face:"});
                // These entries list the long descriptive name first and the shorter name second.
                // Both become reverse keys of equal standing, and extractShortcodes returns
                // whichever spelling the message contains.
                put("\uD83E\uDD28", new String[]{
                        ":face_with_one_eyebrow_raised:",
                        ":face_with_raised_eyebrow:"});
                put("\uD83E\uDD29", new String[]{
                        ":grinning_face_with_star_eyes:",
                        ":star-struck:"});
                put("\uD83E\uDD2A", new String[]{
                        ":grinning_face_with_one_large_and_one_small_eye:",
                        ":zany_face:"});
                put("\uD83E\uDD2B", new String[]{
                        ":face_with_finger_covering_closed_lips:",
                        ":shushing_face:"});
                put("\uD83E\uDD2C", new String[]{
                        ":serious_face_with_symbols_covering_mouth:",
                        ":face_with_symbols_on_mouth:"});
                put("\uD83E\uDD2D", new String[]{
                        ":smiling_face_with_smiling_eyes_and_hand_covering_mouth:",
                        ":face_with_hand_over_mouth:"});
                put("\uD83E\uDD2E", new String[]{
                        ":face_with_open_mouth_vomiting:",
                        ":face_vomiting:"});
                put("\uD83E\uDD2F", new String[]{
                        ":shocked_face_with_exploding_head:",
                        ":exploding_head:"});
                put("\uD83E\uDD30", new String[]{":pregnant_woman:"});
                put("\uD83E\uDD31", new String[]{":breast-feeding:"});
                put("\uD83E\uDD32", new String[]{":palms_up_together:"});
                put("\uD83E\uDD33", new String[]{":selfie:"});
                put("\uD83E\uDD34", new String[]{":prince:"});
                put("\uD83E\uDD35", new String[]{":man_in_tuxedo:"});
                put("\uD83E\uDD36", new String[]{":mother_christmas:", ":mrs_claus:"});
                put("\uD83E\uDD37\u200D\u2640\uFE0F", new String[]{":woman-shrugging:"});
                put("\uD83E\uDD37\u200D\u2642\uFE0F", new String[]{":man-shrugging:"});
                put("\uD83E\uDD37", new String[]{":shrug:"});
                put("\uD83E\uDD38\u200D\u2640\uFE0F",
                        new String[]{":woman-cartwheeling:"});
                put("\uD83E\uDD38\u200D\u2642\uFE0F", new String[]{":man-cartwheeling:"});
                put("\uD83E\uDD38", new String[]{":person_doing_cartwheel:"});
                put("\uD83E\uDD39\u200D\u2640\uFE0F", new String[]{":woman-juggling:"});
                put("\uD83E\uDD39\u200D\u2642\uFE0F", new String[]{":man-juggling:"});
                put("\uD83E\uDD39", new String[]{":juggling:"});
                put("\uD83E\uDD3A", new String[]{":fencer:"});
                put("\uD83E\uDD3C\u200D\u2640\uFE0F", new String[]{":woman-wrestling:"});
                put("\uD83E\uDD3C\u200D\u2642\uFE0F", new String[]{":man-wrestling:"});
                put("\uD83E\uDD3C", new String[]{":wrestlers:"});
                put("\uD83E\uDD3D\u200D\u2640\uFE0F", new String[]{":woman-playing-water-polo:"});
                put("\uD83E\uDD3D\u200D\u2642\uFE0F", new String[]{":man-playing-water-polo:"});
                put("\uD83E\uDD3D", new String[]{":water_polo:"});
                put("\uD83E\uDD3E\u200D\u2640\uFE0F", new String[]{":woman-playing-handball:"});
                put("\uD83E\uDD3E\u200D\u2642\uFE0F", new String[]{":man-playing-handball:"});
                put("\uD83E\uDD3E", new String[]{":handball:"});
                put("\uD83E\uDD40", new String[]{":wilted_flower:"});
                put("\uD83E\uDD41", new String[]{":drum_with_drumsticks:"});
                put("\uD83E\uDD42", new String[]{":clinking_glasses:"});
                put("\uD83E\uDD43", new String[]{":tumbler_glass:"});
                put("\uD83E\uDD44", new String[]{":spoon:"});
                put("\uD83E\uDD45", new String[]{":goal_net:"});
                put("\uD83E\uDD47", new String[]{":first_place_medal:"});
                put("\uD83E\uDD48", new String[]{":second_place_medal:"});
                put("\uD83E\uDD49", new String[]{":third_place_medal:"});
                put("\uD83E\uDD4A", new String[]{":boxing_glove:"});
                put("\uD83E\uDD4B", new String[]{":martial_arts_uniform:"});
                put("\uD83E\uDD4C", new String[]{":curling_stone:"});
                put("\uD83E\uDD50", new String[]{":croissant:"});
                put("\uD83E\uDD51", new String[]{":avocado:"});
                put("\uD83E\uDD52", new String[]{":cucumber:"});
                put("\uD83E\uDD53", new String[]{":bacon:"});
                put("\uD83E\uDD54", new String[]{":potato:"});
                put("\uD83E\uDD55", new String[]{":carrot:"});
                put("\uD83E\uDD56", new String[]{":baguette_bread:"});
                put("\uD83E\uDD57", new String[]{":green_salad:"});
                put("\uD83E\uDD58", new String[]{":shallow_pan_of_food:"});
                put("\uD83E\uDD59", new String[]{":stuffed_flatbread:"});
                put("\uD83E\uDD5A", new String[]{":egg:"});
                put("\uD83E\uDD5B", new String[]{":glass_of_milk:"});
                put("\uD83E\uDD5C", new String[]{":peanuts:"});
                put("\uD83E\uDD5D", new String[]{":kiwifruit:"});
                put("\uD83E\uDD5E", new String[]{":pancakes:"});
                put("\uD83E\uDD5F", new String[]{":dumpling:"});
                put("\uD83E\uDD60", new String[]{":fortune_cookie:"});
                put("\uD83E\uDD61", new String[]{":takeout_box:"});
                put("\uD83E\uDD62", new String[]{":chopsticks:"});
                put("\uD83E\uDD63", new String[]{":bowl_with_spoon:"});
                put("\uD83E\uDD64", new String[]{":cup_with_straw:"});
                put("\uD83E\uDD65", new String[]{":coconut:"});
                put("\uD83E\uDD66", new String[]{":broccoli:"});
                put("\uD83E\uDD67", new String[]{":pie:"});
                put("\uD83E\uDD68", new String[]{":pretzel:"});
                put("\uD83E\uDD69", new String[]{":cut_of_meat:"});
                put("\uD83E\uDD6A", new String[]{":sandwich:"});
                put("\uD83E\uDD6B", new String[]{":canned_food:"});
                put("\uD83E\uDD80", new String[]{":crab:"});
                put("\uD83E\uDD81", new String[]{":lion_face:"});
                put("\uD83E\uDD82", new String[]{":scorpion:"});
                put("\uD83E\uDD83", new String[]{":turkey:"});
                put("\uD83E\uDD84", new String[]{":unicorn_face:"});
                put("\uD83E\uDD85", new String[]{":eagle:"});
                put("\uD83E\uDD86", new String[]{":duck:"});
                put("\uD83E\uDD87", new String[]{":bat:"});
                put("\uD83E\uDD88", new String[]{":shark:"});
                put("\uD83E\uDD89", new String[]{":owl:"});
                put("\uD83E\uDD8A", new String[]{":fox_face:"});
                put("\uD83E\uDD8B", new String[]{":butterfly:"});
                put("\uD83E\uDD8C", new String[]{":deer:"});
                put("\uD83E\uDD8D", new String[]{":gorilla:"});
                put("\uD83E\uDD8E", new String[]{":lizard:"});
                put("\uD83E\uDD8F", new String[]{":rhinoceros:"});
                put("\uD83E\uDD90", new String[]{":shrimp:"});
                put("\uD83E\uDD91", new String[]{":squid:"});
                put("\uD83E\uDD92", new String[]{":giraffe_face:"});
                put("\uD83E\uDD93", new String[]{":zebra_face:"});
                put("\uD83E\uDD94", new String[]{":hedgehog:"});
                put("\uD83E\uDD95", new String[]{":sauropod:"});
                put("\uD83E\uDD96", new String[]{":t-rex:"});
                put("\uD83E\uDD97", new String[]{":cricket:"});
                put("\uD83E\uDDC0", new String[]{":cheese_wedge:"});
                put("\uD83E\uDDD0", new String[]{":face_with_monocle:"});
                put("\uD83E\uDDD1", new String[]{":adult:"});
                put("\uD83E\uDDD2", new String[]{":child:"});
                put("\uD83E\uDDD3", new String[]{":older_adult:"});
                put("\uD83E\uDDD4", new String[]{":bearded_person:"});
                put("\uD83E\uDDD5", new String[]{":person_with_headscarf:"});
                // Names in this block use underscores where earlier gendered entries use hyphens.
                // Matching is exact, so toEmoji(":woman-in-steamy-room:") finds the token but no
                // key and leaves the text as typed; only ":woman_in_steamy_room:" converts.
                put("\uD83E\uDDD6\u200D\u2640\uFE0F", new String[]{":woman_in_steamy_room:"});
                put("\uD83E\uDDD6\u200D\u2642\uFE0F", new String[]{":man_in_steamy_room:"});
                put("\uD83E\uDDD6", new String[]{":person_in_steamy_room:"});
                put("\uD83E\uDDD7\u200D\u2640\uFE0F", new String[]{":woman_climbing:"});
                put("\uD83E\uDDD7\u200D\u2642\uFE0F", new String[]{":man_climbing:"});
                put("\uD83E\uDDD7", new String[]{":person_climbing:"});
                put("\uD83E\uDDD8\u200D\u2640\uFE0F",
                        new String[]{":woman_in_lotus_position:"});
                put("\uD83E\uDDD8\u200D\u2642\uFE0F", new String[]{":man_in_lotus_position:"});
                put("\uD83E\uDDD8", new String[]{":person_in_lotus_position:"});
                put("\uD83E\uDDD9\u200D\u2640\uFE0F", new String[]{":female_mage:"});
                put("\uD83E\uDDD9\u200D\u2642\uFE0F", new String[]{":male_mage:"});
                put("\uD83E\uDDD9", new String[]{":mage:"});
                put("\uD83E\uDDDA\u200D\u2640\uFE0F", new String[]{":female_fairy:"});
                put("\uD83E\uDDDA\u200D\u2642\uFE0F", new String[]{":male_fairy:"});
                put("\uD83E\uDDDA", new String[]{":fairy:"});
                put("\uD83E\uDDDB\u200D\u2640\uFE0F", new String[]{":female_vampire:"});
                put("\uD83E\uDDDB\u200D\u2642\uFE0F", new String[]{":male_vampire:"});
                put("\uD83E\uDDDB", new String[]{":vampire:"});
                // The gendered variants here are named ":mermaid:" and ":merman:" rather than with
                // a gender prefix, and the neutral base is ":merperson:". Each is a separate key,
                // five, five and two chars long.
                put("\uD83E\uDDDC\u200D\u2640\uFE0F", new String[]{":mermaid:"});
                put("\uD83E\uDDDC\u200D\u2642\uFE0F", new String[]{":merman:"});
                put("\uD83E\uDDDC", new String[]{":merperson:"});
                put("\uD83E\uDDDD\u200D\u2640\uFE0F", new String[]{":female_elf:"});
                put("\uD83E\uDDDD\u200D\u2642\uFE0F", new String[]{":male_elf:"});
                put("\uD83E\uDDDD", new String[]{":elf:"});
                put("\uD83E\uDDDE\u200D\u2640\uFE0F", new String[]{":female_genie:"});
                put("\uD83E\uDDDE\u200D\u2642\uFE0F", new String[]{":male_genie:"});
                put("\uD83E\uDDDE", new String[]{":genie:"});
                put("\uD83E\uDDDF\u200D\u2640\uFE0F", new String[]{":female_zombie:"});
                put("\uD83E\uDDDF\u200D\u2642\uFE0F", new String[]{":male_zombie:"});
                put("\uD83E\uDDDF", new String[]{":zombie:"});
                put("\uD83E\uDDE0", new String[]{":brain:"});
                put("\uD83E\uDDE1", new String[]{":orange_heart:"});
                put("\uD83E\uDDE2", new String[]{":billed_cap:"});
                put("\uD83E\uDDE3", new String[]{":scarf:"});
                put("\uD83E\uDDE4", new String[]{":gloves:"});
                put("\uD83E\uDDE5", new String[]{":coat:"});
                put("\uD83E\uDDE6", new String[]{":socks:"});
                // From here on the keys are BMP characters, each optionally followed by U+FE0F.
                // Entries written with U+FE0F are two chars. Entries without it, such as ":watch:"
                // a few lines down, are one char and so are the keys toShortcodes can hit.
                put("\u203C\uFE0F", new String[]{":bangbang:"});
                put("\u2049\uFE0F", new String[]{":interrobang:"});
                put("\u2122\uFE0F", new String[]{":tm:"});
                put("\u2139\uFE0F", new String[]{":information_source:"});
                put("\u2194\uFE0F", new String[]{":left_right_arrow:"});
                put("\u2195\uFE0F", new String[]{":arrow_up_down:"});
                put("\u2196\uFE0F", new String[]{":arrow_upper_left:"});
                put("\u2197\uFE0F", new String[]{":arrow_upper_right:"});
                put("\u2198\uFE0F", new String[]{":arrow_lower_right:"});
                put("\u2199\uFE0F", new String[]{":arrow_lower_left:"});
                put("\u21A9\uFE0F", new String[]{":leftwards_arrow_with_hook:"});
                put("\u21AA\uFE0F", new String[]{":arrow_right_hook:"});
                put("\u231A", new String[]{":watch:"});
                put("\u231B", new String[]{":hourglass:"});
                put("\u2328\uFE0F", new String[]{":keyboard:"});
                put("\u23CF\uFE0F", new String[]{":eject:"});
                put("\u23E9", new String[]{":fast_forward:"});
                put("\u23EA", new String[]{":rewind:"});
                put("\u23EB", new String[]{":arrow_double_up:"});
                put("\u23EC", new String[]{":arrow_double_down:"});
                // Long names such as this one are still single tokens, because they contain only
                // letters and underscores. emojiPattern places no limit on length.
                put("\u23ED\uFE0F", new String[]{":black_right_pointing_double_triangle_with_vertical_bar:"});
                put("\u23EE\uFE0F", new String[]{":black_left_pointing_double_triangle_with_vertical_bar:"});
                put("\u23EF\uFE0F", new String[]{":black_right_pointing_triangle_with_double_vertical_bar:"});
                put("\u23F0", new String[]{":alarm_clock:"});
                put("\u23F1\uFE0F", new String[]{":stopwatch:"});
                put("\u23F2\uFE0F", new String[]{":timer_clock:"});
                put("\u23F3", new String[]{":hourglass_flowing_sand:"});
                put("\u23F8\uFE0F", new String[]{":double_vertical_bar:"});
                put("\u23F9\uFE0F", new String[]{":black_square_for_stop:"});
                put("\u23FA\uFE0F", new String[]{":black_circle_for_record:"});
                // ":m:" is a one-letter name, so toEmoji("at 5:m:30") replaces ":m:" and returns
                // "at 5", then the two-char key, then "30".
                put("\u24C2\uFE0F", new String[]{":m:"});
                put("\u25AA\uFE0F", new String[]{":black_small_square:"});
                put("\u25AB\uFE0F", new String[]{":white_small_square:"});
                put("\u25B6\uFE0F", new String[]{":arrow_forward:"});
                put("\u25C0\uFE0F", new String[]{":arrow_backward:"});
                put("\u25FB\uFE0F", new String[]{":white_medium_square:"});
                put("\u25FC\uFE0F", new String[]{":black_medium_square:"});
                // This key is one char without U+FE0F, so toShortcodes converts it. The
                // ":white_medium_square:" key two entries up carries U+FE0F and does not convert.
                put("\u25FD", new String[]{":white_medium_small_square:"});
                put("\u25FE", new String[]{":black_medium_small_square:"});
                put("\u2600\uFE0F", new String[]{":sunny:"});
                put("\u2601\uFE0F", new String[]{":cloud:"});
                put("\u2602\uFE0F", new String[]{":umbrella:"});
                put("\u2603\uFE0F", new String[]{":snowman:"});
                put("\u2604\uFE0F", new String[]{":comet:"});
                // Two names for a two-char key: toEmoji(":phone:") and toEmoji(":telephone:") both
                // insert U+260E and U+FE0F. A bare U+260E in a message is copied unchanged by
                // toShortcodes.
                put("\u260E\uFE0F", new String[]{":phone:", ":telephone:"});
                put("\u2611\uFE0F", new String[]{":ballot_box_with_check:"});
                put("\u2614", new String[]{":umbrella_with_rain_drops:"});
                put("\u2615", new String[]{":coffee:"});
                put("\u2618\uFE0F", new String[]{":shamrock:"});
                put("\u261D\uFE0F", new String[]{":point_up:"});
                put("\u2620\uFE0F", new String[]{":skull_and_crossbones:"});
                put("\u2622\uFE0F", new String[]{":radioactive_sign:"});
                put("\u2623\uFE0F", new String[]{":biohazard_sign:"});
                put("\u2626\uFE0F", new String[]{":orthodox_cross:"});
                put("\u262A\uFE0F", new String[]{":star_and_crescent:"});
                put("\u262E\uFE0F", new String[]{":peace_symbol:"});
                put("\u262F\uFE0F", new String[]{":yin_yang:"});
                put("\u2638\uFE0F", new String[]{":wheel_of_dharma:"});
                put("\u2639\uFE0F", new String[]{":white_frowning_face:"});
                put("\u263A\uFE0F", new String[]{":relaxed:"});
                put("\u2640\uFE0F", new String[]{":female_sign:"});
                put("\u2642\uFE0F", new String[]{":male_sign:"});
                put("\u2648", new String[]{":aries:"});
                put("\u2649", new String[]{":taurus:"});
                put("\u264A", new String[]{":gemini:"});
                put("\u264B", new String[]{":cancer:"});
                put("\u264C", new String[]{":leo:"});
                put("\u264D", new String[]{":virgo:"});
                put("\u264E", new String[]{":libra:"});
                put("\u264F", new String[]{":scorpius:"});
                put("\u2650", new String[]{":sagittarius:"});
                put("\u2651", new String[]{":capricorn:"});
                put("\u2652", new String[]{":aquarius:"});
                put("\u2653", new String[]{":pisces:"});
                // The card suits carry U+FE0F, so they convert only from shortcode to emoji; a
                // bare suit symbol passes through toShortcodes unchanged.
                put("\u2660\uFE0F", new String[]{":spades:"});
                put("\u2663\uFE0F", new String[]{":clubs:"});
                put("\u2665\uFE0F", new String[]{":hearts:"});
                put("\u2666\uFE0F", new String[]{":diamonds:"});
                put("\u2668\uFE0F", new String[]{":hotsprings:"});
                put("\u267B\uFE0F", new String[]{":recycle:"});
                put("\u267F", new String[]{":wheelchair:"});
                put("\u2692\uFE0F", new String[]{":hammer_and_pick:"});
                put("\u2693", new String[]{":anchor:"});
                put("\u2694\uFE0F", new String[]{":crossed_swords:"});
                // Two names, with ":staff_of_aesculapius:" first. This two-char key also forms the
                // ending of the doctor keys after their joiner, but those are separate
                // whole-string keys.
                put("\u2695\uFE0F", new String[]{":staff_of_aesculapius:", ":medical_symbol:"});
                put("\u2696\uFE0F", new String[]{":scales:"});
                put("\u2697\uFE0F", new String[]{":alembic:"});
                put("\u2699\uFE0F", new String[]{":gear:"});
                put("\u269B\uFE0F", new String[]{":atom_symbol:"});
                put("\u269C\uFE0F", new String[]{":fleur_de_lis:"});
                put("\u26A0\uFE0F", new String[]{":warning:"});
                // ":zap:" names a single char with no selector, so it converts in both directions,
                // and toShortcodes(toEmoji(":zap:")) returns ":zap:".
                put("\u26A1", new String[]{":zap:"});
                put("\u26AA", new String[]{":white_circle:"});
                put("\u26AB", new String[]{":black_circle:"});
                put("\u26B0\uFE0F", new String[]{":coffin:"});
                put("\u26B1\uFE0F", new String[]{":funeral_urn:"});
                put("\u26BD", new String[]{":soccer:"});
                put("\u26BE", new String[]{":baseball:"});
                put("\u26C4", new String[]{":snowman_without_snow:"});
                put("\u26C5", new String[]{":partly_sunny:"});
                put("\u26C8\uFE0F", new String[]{":thunder_cloud_and_rain:"});
                put("\u26CE", new String[]{":ophiuchus:"});
                put("\u26CF\uFE0F", new String[]{":pick:"});
                put("\u26D1\uFE0F", new String[]{":helmet_with_white_cross:"});
                put("\u26D3\uFE0F", new String[]{":chains:"});
                put("\u26D4", new String[]{":no_entry:"});
                put("\u26E9\uFE0F", new String[]{":shinto_shrine:"});
                put("\u26EA", new String[]{":church:"});
                put("\u26F0\uFE0F", new String[]{":mountain:"});
                put("\u26F1\uFE0F", new String[]{":umbrella_on_ground:"});
                put("\u26F2", new String[]{":fountain:"});
                put("\u26F3", new String[]{":golf:"});
                put("\u26F4\uFE0F", new String[]{":ferry:"});
                put("\u26F5", new String[]{":boat:", ":sailboat:"});
                put("\u26F7\uFE0F", new String[]{":skier:"});
                put("\u26F8\uFE0F", new String[]{":ice_skate:"});
                put("\u26F9\uFE0F\u200D\u2640\uFE0F", new String[]{":woman-bouncing-ball:"});
                put("\u26F9\uFE0F\u200D\u2642\uFE0F", new String[]{":man-bouncing-ball:"});
                put("\u26F9\uFE0F", new String[]{":person_with_ball:"});
                put("\u26FA", new String[]{":tent:"});
                put("\u26FD", new String[]{":fuelpump:"});
                put("\u2702\uFE0F", new String[]{":scissors:"});
                put("\u2705", new String[]{":white_check_mark:"});
                put("\u2708\uFE0F", new String[]{":airplane:"});
                put("\u2709\uFE0F", new String[]{":email:", ":envelope:"});
                put("\u270A", new String[]{":fist:"});
                put("\u270B", new String[]{":hand:", ":raised_hand:"});
                put("\u270C\uFE0F", new String[]{":v:"});
                put("\u270D\uFE0F", new String[]{":writing_hand:"});
                put("\u270F\uFE0F", new String[]{":pencil2:"});
                put("\u2712\uFE0F", new String[]{":black_nib:"});
                put("\u2714\uFE0F", new String[]{":heavy_check_mark:"});
                put("\u2716\uFE0F", new String[]{":heavy_multiplication_x:"});
                put("\u271D\uFE0F", new String[]{":latin_cross:"});
                put("\u2721\uFE0F", new String[]{":star_of_david:"});
                put("\u2728", new String[]{":sparkles:"});
                put("\u2733\uFE0F", new String[]{":eight_spoked_asterisk:"});
                put("\u2734\uFE0F", new String[]{":eight_pointed_black_star:"});
                put("\u2744\uFE0F", new String[]{":snowflake:"});
                put("\u2747\uFE0F", new String[]{":sparkle:"});
                // ":x:" is a one-letter name on a one-char key. toEmoji("x:x:x") finds ":x:" once
                // and returns "x", the key, then "x", and toShortcodes on that result gives back
                // "x:x:x".
                put("\u274C", new String[]{":x:"});
                put("\u274E", new String[]{":negative_squared_cross_mark:"});
                put("\u2753", new String[]{":question:"});
                put("\u2754", new String[]{":grey_question:"});
                put("\u2755", new String[]{":grey_exclamation:"});
                // Two names on one char: toShortcodes emits ":exclamation:", and
                // ":heavy_exclamation_mark:" converts only in toEmoji.
                put("\u2757",
                        new String[]{":exclamation:", ":heavy_exclamation_mark:"});
                put("\u2763\uFE0F",
                        new String[]{":heavy_heart_exclamation_mark_ornament:"});
                // The heart key is U+2764 plus U+FE0F, so toEmoji(":heart:") yields two chars. A
                // message holding U+2764 without the selector is not equal to this key, and
                // toShortcodes copies it through.
                put("\u2764\uFE0F", new String[]{":heart:"});
                put("\u2795", new String[]{":heavy_plus_sign:"});
                put("\u2796", new String[]{":heavy_minus_sign:"});
                put("\u2797", new String[]{":heavy_division_sign:"});
                put("\u27A1\uFE0F", new String[]{":arrow_right:"});
                put("\u27B0", new String[]{":curly_loop:"});
                // ":curly_loop:" and ":loop:" are single chars, so both convert in either
                // direction.
                put("\u27BF", new String[]{":loop:"});
                put("\u2934\uFE0F", new String[]{":arrow_heading_up:"});
                put("\u2935\uFE0F", new String[]{":arrow_heading_down:"});
                put("\u2B05\uFE0F", new String[]{":arrow_left:"});
                put("\u2B06\uFE0F", new String[]{":arrow_up:"});
                put("\u2B07\uFE0F", new String[]{":arrow_down:"});
                put("\u2B1B", new String[]{":black_large_square:"});
                put("\u2B1C", new String[]{":white_large_square:"});
                // ":star:" is a single char and is distinct from ":star2:" and ":stars:", because
                // exact matching keeps similar names apart.
                put("\u2B50", new String[]{":star:"});
                put("\u2B55", new String[]{":o:"});
                // ":wavy_dash:" resolves to a two-char key, so a lone U+3030 in a message is
                // copied through by toShortcodes.
                put("\u3030\uFE0F", new String[]{":wavy_dash:"});
                put("\u303D\uFE0F", new String[]{":part_alternation_mark:"});
                put("\u3297\uFE0F", new String[]{":congratulations:"});
                // The last put. Once the initializer ends, the table holds every entry above, and
                // no method in this class changes it.
                put("\u3299\uFE0F", new String[]{":secret:"});
            }
        };

        // The inverse map is built only after the anonymous initializer has finished, so it sees
        // every table entry. It is a plain HashMap with no subclass.
        shortcodeToEmoji = new HashMap<>();
        // Each table entry is visited once. A HashMap's entrySet order follows its hashing, not
        // the order of the put calls.
        for (Map.Entry<String, String[]> entry : emojiToShortcodes.entrySet()) {
            for (String shortcode : entry.getValue()) {
                // put replaces an existing value, so a shortcode listed under two emoji ends up
                // mapped to whichever entry the loop visits last.
                shortcodeToEmoji.put(shortcode, entry.getKey());
            }
        }
    }

    /**
     * Replaces each colon-wrapped token that is a known shortcode with its emoji and leaves every
     * other character, including unknown tokens, as it was. Example: toEmoji("hi :wave: :nope:")
     * returns "hi ", the wave pair, then " :nope:". The message is used without a null check, and
     * an empty message returns an empty string.
     */
    public static String toEmoji(String message) {
        // StringBuffer is the buffer type taken by the appendReplacement and appendTail overloads
        // used here. Only those two calls write to it.
        StringBuffer sb = new StringBuffer();
        Matcher matcher = emojiPattern.matcher(message);
        // Each find starts where the previous match ended, so colons consumed by a non-shortcode
        // token cannot open or close a later one. Example: "ab:cd:smile:" first matches ":cd:",
        // which is unknown. The search then resumes at "smile:", which has no opening colon, so
        // ":smile:" is not converted.
        while (matcher.find()) {
            // group() with no index returns the full match, colons included, which is the form
            // stored as keys in shortcodeToEmoji.
            String shortcode = matcher.group();
            // For an unknown token nothing is appended and the matcher's append position stays
            // where it was. That token's text is copied out later, either in the span before the
            // next replacement or by appendTail.
            if (shortcodeToEmoji.containsKey(shortcode)) {
                // appendReplacement first copies the text between the previous append position and
                // this match, then adds the replacement. It reads "$" and "\" in the replacement
                // as group references and escapes; the emoji values in the table contain neither,
                // so they are inserted literally.
                matcher.appendReplacement(sb, shortcodeToEmoji.get(shortcode));
            }
        }
        // appendTail copies everything after the last replaced match, or the whole message when
        // nothing was replaced. A message with no known shortcode therefore comes back equal to
        // the input.
        matcher.appendTail(sb);

        return sb.toString();
    }

    public static String toShortcodes(CharSequence messageToConvert) {
        try {
            // The builder is local to the call, so a non-synchronized StringBuilder is enough. It
            // collects output in input order.
            StringBuilder builder = new StringBuilder();

            // idx counts UTF-16 chars, not code points, and advances by exactly one per pass.
            int idx = 0;
            // length is read once before the loop, so the loop relies on the CharSequence keeping
            // that length while it runs.
            int length = messageToConvert.length();
            // Looks up one char at a time, so only single-char emoji keys are converted
            while (idx < length) {
                // subSequence(idx, idx + 1) yields a one-char string. For a character above U+FFFF
                // this is a lone high or low surrogate, which is never equal to any key.
                String current = messageToConvert.subSequence(idx, idx + 1).toString();

                // containsKey followed by get performs two hash lookups with the same string. Both
                // see the same entries because the table never changes after class load.
                if (emojiToShortcodes.containsKey(current)) {
                    builder.append(emojiToShortcodes.get(current)[0]);
                } else {
                    // Unmatched chars are appended one by one in their original order, which keeps
                    // surrogate pairs adjacent. A flag or face that could not be looked up is
                    // rebuilt exactly in the output.
                    builder.append(current);
                }
                idx = idx + 1;
            }
            // For an empty input the loop never runs, and an empty string is returned.
            return builder.toString();
        } catch (NullPointerException e) {
            // The exception is passed to BaseLog.e with "EmojiUtil" as the tag, and the caller
            // receives the unconverted text instead of an exception.
            BaseLog.e("EmojiUtil", e);
            return messageToConvert.toString();
        } catch (Exception e) {
            BaseLog.e("EmojiUtil", e);
            return messageToConvert.toString();
        }
    }

    /**
     * Collects the known shortcodes in the message in order of appearance, keeping their colons
     * and any duplicates. It uses the same pattern and the same consumed-colon rule as toEmoji, so
     * it returns exactly the tokens toEmoji would replace. Example: extractShortcodes(":wave: hi
     * :wave: :nope:") returns [":wave:", ":wave:"].
     */
    public static List<String> extractShortcodes(String message) {
        // A new ArrayList is created on each call, so an empty list, never null, comes back when
        // no token is known.
        List<String> shortcodes = new ArrayList<>();
        Matcher matcher = emojiPattern.matcher(message);
        while (matcher.find()) {
            String shortcode = matcher.group();
            // Unknown tokens such as ":nope:" fail this check and are left out of the list without
            // stopping the scan.
            if (shortcodeToEmoji.containsKey(shortcode)) {
                shortcodes.add(shortcode);
            }
        }
        // The returned list is a mutable ArrayList held by nothing else in this class, so changing
        // it cannot affect either map.
        return shortcodes;
    }
}
