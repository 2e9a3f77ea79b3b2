package app.dictionary;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test helper that writes dictionary archives in the layout WordDataReader reads: entry "0" with
 * the file info and tags, then the word file, modifier data, categories, multi-word data and
 * details (the clue records). A language archive is step 0 of a two-step load and the shared "xx"
 * archive step 1.
 * Run main once to write the built-in English asset (src/main/assets/raw/en_0_000.zip and
 * xx_0_000.zip).
 */
public class ArchiveBuilder {
    static final String ENGLISH =
        "an as at be by do go he if in is it me my no of on or so to up us we "
        + "act add age ago aid aim air all and ant any ape arm art ask ate bad bag bat bed bee big bit box boy bus "
        + "but buy can cap car cat cow cry cup cut day den dig dog dot dry due ear eat egg end eye fan far fat few "
        + "fig fit fix fly fog for fox fun gap gas get god gum gun guy hat hen her hit hot how ice ill ink jam jar "
        + "jet job joy key kid kit lab law lay leg let lid lie lip log lot low mad man map mat men mix mud nap net "
        + "new nod not now nut oak odd off oil old one our out owl own pan pay pen pet pie pig pin pit pot put rat "
        + "raw red rib rid rot row rub run sad saw say sea see set sew she sit six sky son sun tab tap tea ten tie "
        + "tin tip toe ton top toy try two use van war was wax way web wet who why win yes yet you zip zoo "
        + "able acid aged also area army away baby back ball band bank base bath bear beat beef bell belt best bird "
        + "blue boat body bone book boot born both bowl cake call calm came camp card care case cash cell chat city "
        + "clay club coal coat code cold cook cool copy corn cost crew dark data date dawn dead deal dear deep desk "
        + "diet dirt dish door down draw drop drum duck dust duty each east easy edge else even exit face fact fair "
        + "fall farm fast fear feel fire fish five flag flat food foot form four free frog full game gate gift girl "
        + "glad goal gold golf good grey grow hair half hall hand hard head heat hill hold hole home hope horn "
        + "idea iron item jazz join joke jump king kite knee lake lamp land last leaf life lion list lock long "
        + "love luck mail main mark meal meat milk mind moon most nest news nice nine nose note once open page "
        + "park path pink plan play poem pool rain read rice ring road rock roof room rope rose safe salt sand seed "
        + "ship shoe shop snow soap sock soft song star step tail talk tent tree wall wave wind wing wolf wood word "
        + "yard year zero "
        + "about above actor after again agree alarm album alive angle apple arrow beach begin bench black blade "
        + "bread brick brown brush candy chair chalk chess chief child clock cloud coast crowd dance dream dress "
        + "drink eagle earth empty enjoy equal extra field flame floor flute fruit ghost giant glass grape grass "
        + "green heart horse house image juice knife laugh lemon light lunch magic maple metal money mouse music "
        + "night ocean olive onion paint paper party peace pearl piano pilot plant plate queen quiet radio river "
        + "robot round salad scale sheep shirt skirt smile snake spoon sport storm sugar sweet table tiger toast "
        + "tooth towel tower train truck uncle water whale wheel white world young "
        + "animal anchor autumn basket bottle branch bridge butter button camera candle carrot castle cheese "
        + "circle cookie corner cotton desert dinner doctor dragon flower forest friend garden ginger guitar hammer "
        + "helmet island jacket jungle kitten ladder letter market mirror monkey number orange pepper pencil planet "
        + "pocket potato rabbit ribbon rocket school silver sister spider spring summer ticket tomato turtle "
        + "valley violin window winter yellow "
        + "balloon blanket brother cabbage chicken cottage crystal diamond dolphin feather giraffe harvest kitchen "
        + "library lobster machine morning octopus panther parrot penguin picture pumpkin rainbow sandals teacher "
        + "thunder tractor trumpet unicorn village volcano weather whistle "
        + "aircraft alphabet backpack baseball birthday building calendar campfire ceremony chipmunk daughter "
        + "dinosaur elephant envelope exercise fountain football hospital kangaroo mountain notebook painting "
        + "pancakes pineapple sandwich scissors shoulder skeleton squirrel stadium sunshine treasure umbrella";

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    ArchiveBuilder u8(int v) { out.write(v); return this; }
    ArchiveBuilder u16(int v) { return u8(v >> 8 & 0xFF).u8(v & 0xFF); }
    ArchiveBuilder i24(int v) { return u8(v >> 16 & 0xFF).u16(v & 0xFFFF); }
    ArchiveBuilder i32(int v) { return u16(v >>> 16).u16(v & 0xFFFF); }
    ArchiveBuilder bytes(byte[] b) { out.write(b, 0, b.length); return this; }
    ArchiveBuilder wstr(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        return u16(b.length).bytes(b);
    }
    ArchiveBuilder zeros(int n) { return bytes(new byte[n]); }
    byte[] toBytes() { return out.toByteArray(); }

    /** Entry "0": file info (name = language code, size = data version), then the tags. */
    static byte[] info(String lang, int size, String[] names, int[] types) {
        ArchiveBuilder b = new ArchiveBuilder().wstr(lang).wstr("").wstr("").i32(size).i32(0);
        b.i32(names.length);
        for (int i = 0; i < names.length; i++)
            b.wstr(names[i]).i32(i).i32(types[i]);
        return b.toBytes();
    }

    /**
     * Word file, step 0: every word of the list, one section per length. Supported (English)
     * dictionaries carry a foreign-letter flag per word.
     */
    static byte[] words(List<String> list, boolean foreignFlags) {
        ArchiveBuilder b = new ArchiveBuilder().u8(0).u8(0);
        int[] counts = new int[21];
        for (String w : list) counts[w.length()]++;
        for (int j = 1; j <= 20; j++) b.i24(counts[j]);
        b.zeros(20 * 3);
        for (int j = 1; j <= 20; j++) {
            b.i32(counts[j]);
            for (String w : list)
                if (w.length() == j) b.bytes(w.getBytes(StandardCharsets.ISO_8859_1));
            if (foreignFlags) b.zeros(counts[j]);
            b.i32(0);
        }
        return b.toBytes();
    }

    /** Word file, step 1: no further words. */
    static byte[] noWords() {
        ArchiveBuilder b = new ArchiveBuilder().u8(0).u8(0);
        for (int j = 1; j <= 20; j++) b.i32(0).i32(0);
        return b.toBytes();
    }

    /** Multi-word data with no entries; step 0 also carries the counts and lengths. */
    static byte[] multiWords(int step) {
        ArchiveBuilder b = new ArchiveBuilder();
        if (step == 0) b.zeros(42 * 3);
        return b.zeros(21 * 8).toBytes();
    }

    /**
     * The words that have a clue record, each with its definition. A record is of kind 36, a plain
     * definition, and its subtype (one byte, so at most 255 texts) is the number of its text in the
     * definition table.
     */
    static final String[] DEFINITIONS = {
        "act=Deed", "add=Sum up", "age=Years lived", "aid=Help", "aim=Goal", "air=What we breathe",
        "ant=Tiny worker insect", "ape=Large primate", "arm=Limb with a hand", "art=Painting or sculpture",
        "ask=Put a question", "bag=Sack", "bat=Flying mammal", "bed=Place to sleep", "bee=Honey maker", "big=Large",
        "box=Carton", "boy=Young lad", "bus=Public transport vehicle", "buy=Purchase", "cap=Peaked hat",
        "car=Motor vehicle", "cat=Domestic feline", "cow=Dairy animal", "cry=Weep", "cup=Tea holder", "cut=Slice",
        "day=Twenty-four hours", "den=Animal's lair", "dig=Use a spade", "dog=Loyal pet that barks",
        "dot=Small spot", "dry=Not wet", "ear=Organ of hearing", "eat=Have a meal", "egg=Hen's product",
        "end=Finish", "eye=Organ of sight", "fan=Cooling device", "far=Distant", "fat=Plump", "few=Not many",
        "fig=Sweet fruit", "fix=Repair", "fly=Buzzing insect", "fog=Thick mist", "fox=Cunning animal",
        "fun=Enjoyment", "gap=Opening", "gas=Fuel", "gum=Chewy sweet", "hat=Head covering", "hen=Female chicken",
        "hit=Strike", "hot=Very warm", "ice=Frozen water", "ink=Pen fluid", "jam=Fruit spread",
        "jar=Glass container", "jet=Fast plane", "job=Occupation", "joy=Delight", "key=Lock opener", "kid=Child",
        "kit=Set of tools", "lab=Science room", "law=Rule of the land", "leg=Limb for walking", "lid=Cover",
        "lie=Untruth", "lip=Mouth edge", "log=Piece of wood", "low=Not high", "man=Adult male", "map=Chart",
        "mat=Floor covering", "mix=Blend", "mud=Wet earth", "nap=Short sleep", "net=Mesh", "new=Not old",
        "nod=Agree silently", "nut=Squirrel's food", "oak=Acorn tree", "odd=Strange", "oil=Crude fuel",
        "old=Not new", "owl=Night bird", "pan=Cooking vessel", "pay=Wages", "pen=Writing tool",
        "pet=Household animal", "pie=Baked dish", "pig=Farm animal", "pin=Sharp fastener", "pot=Cooking pan",
        "rat=Rodent", "raw=Uncooked", "red=Colour of blood", "rib=Chest bone", "rot=Decay", "row=Line of seats",
        "rub=Massage", "run=Sprint", "sad=Unhappy", "saw=Cutting tool", "sea=Ocean", "sew=Stitch", "sit=Take a seat",
        "six=Half a dozen", "sky=Blue above", "son=Male child", "sun=Our star", "tap=Faucet", "tea=Hot drink",
        "ten=Number of toes", "tie=Neckwear", "tin=Metal can", "tip=Gratuity", "toe=Foot digit", "top=Summit",
        "toy=Plaything", "try=Attempt", "two=Pair", "van=Delivery vehicle", "wax=Candle material", "way=Path",
        "web=Spider's trap", "wet=Soaked", "win=Triumph", "yes=Affirmative", "zip=Fastener", "zoo=Animal park",
        "baby=Infant", "ball=Round toy", "band=Musical group", "bank=Money keeper", "bath=Tub",
        "bear=Large furry animal", "bell=Ringer", "bird=Feathered flyer", "blue=Colour of the sky",
        "boat=Small vessel", "bone=Skeleton part", "book=Novel", "cake=Birthday treat", "camp=Tent site",
        "card=Playing piece", "city=Large town", "coat=Outer garment", "cold=Chilly", "cook=Chef", "corn=Maize",
        "dark=Unlit", "desk=Writing table", "door=Entrance", "duck=Quacking bird", "east=Sunrise direction",
        "edge=Border", "face=Visage", "farm=Rural holding", "fire=Flames", "fish=Swimmer with fins", "flag=Banner",
        "food=Nourishment", "foot=End of the leg", "frog=Croaking amphibian", "game=Match", "gate=Garden entrance",
        "gift=Present", "gold=Precious metal", "hair=It grows on the head", "hand=End of the arm",
        "hill=Small mountain", "home=Dwelling", "king=Monarch", "kite=Flying toy on a string", "lake=Inland water",
        "lamp=Light source", "leaf=Part of a tree", "lion=King of beasts", "milk=Dairy drink", "moon=Night light",
        "nest=Bird's home", "nose=Smelling organ", "park=Public garden", "poem=Verse", "rain=Falling water",
        "rice=Grain staple", "road=Street", "rock=Stone", "roof=House top", "rope=Cord", "rose=Thorny flower",
        "salt=Table seasoning", "sand=Beach grains", "ship=Ocean liner", "shoe=Footwear", "snow=Winter flakes",
        "soap=Washing bar", "song=Tune", "star=Twinkler", "tree=Oak or elm", "wall=Brick barrier", "wave=Sea swell",
        "wind=Breeze", "wing=Bird's limb", "wolf=Pack animal", "wood=Timber", "word=Unit of language",
        "yard=Three feet", "year=Twelve months", "apple=Orchard fruit", "beach=Sandy shore", "bread=Baked loaf",
        "chair=Seat", "chess=Board game", "child=Youngster", "clock=Timepiece", "cloud=Sky vapour",
        "dance=Move to music", "dream=Night vision", "eagle=Bird of prey", "earth=Our planet",
        "glass=Drinking vessel", "grape=Vine fruit", "grass=Lawn plant", "heart=Blood pump", "horse=Stable animal",
        "house=Home", "juice=Fruit drink", "knife=Cutter", "lemon=Sour fruit", "light=Not heavy",
        "mouse=Small rodent", "music=Melody", "ocean=Vast sea", "onion=Tear-jerking bulb", "paper=Writing sheet",
        "piano=Keyboard instrument", "queen=Female monarch", "radio=Wireless", "river=Flowing water",
        "robot=Machine worker", "sheep=Woolly animal", "snake=Legless reptile", "spoon=Soup utensil",
        "storm=Tempest", "sugar=Sweetener", "table=Dining furniture", "tiger=Striped cat", "train=Railway vehicle",
        "water=Drink from the tap", "whale=Largest mammal", "wheel=Round part of a car"
    };

    /** The definitions as stored: per text, a length byte and its UTF-8 bytes. */
    static byte[] texts() {
        ArchiveBuilder b = new ArchiveBuilder();
        for (String d : DEFINITIONS) {
            byte[] text = d.substring(d.indexOf('=') + 1).getBytes(StandardCharsets.UTF_8);
            b.u8(text.length).bytes(text);
        }
        return b.toBytes();
    }

    /** A word's id: (length - 1) * 100000 plus its place among the words of its length. */
    static int wordId(List<String> list, String word) {
        int k = 0;
        for (String w : list) {
            if (w.equals(word)) return (word.length() - 1) * 100000 + k;
            if (w.length() == word.length()) k++;
        }
        throw new IllegalArgumentException(word);
    }

    /**
     * Details, step 0: one record per definition, all in the base slice at level 1, each reading
     * its empty type code from row 0, and the texts. Records of the base slice have no rule bytes.
     */
    static byte[] records(List<String> list) {
        int n = DEFINITIONS.length;
        byte[] texts = texts();
        ArchiveBuilder b = new ArchiveBuilder().i32(n).i32(3).i32(texts.length).i32(n).i32(3).i32(texts.length);
        for (int i = 0; i < n; i++) b.u8(36);
        for (int i = 0; i < n; i++) b.u8(i + 1);
        for (int i = 0; i < n; i++) b.u8(1);
        for (String d : DEFINITIONS) b.i24(wordId(list, d.substring(0, d.indexOf('='))));
        b.zeros(n);
        for (int i = 0; i < n; i++) b.i24(0);
        b.i32(0).zeros(3).bytes(texts);
        return b.i32(0).i32(0).i32(0).toBytes();
    }

    /**
     * Details, step 1: no further records, then the 13 mapping tables. Table 0 lists 283 name
     * entries (record 0: none), which the level map needs; table 11 gives each subtype its
     * definition's text id (2000000 + its place in the texts); the rest stay empty (no text).
     */
    static byte[] tables() {
        int[] sizes = { 283, 103, 103, 0, 0, 103, 103, 103, 103, 103, 103, DEFINITIONS.length, 103 };
        byte[] texts = texts();
        ArchiveBuilder b = new ArchiveBuilder().i32(0).i32(0).i32(0).i32(sizes.length);
        for (int t = 0; t < sizes.length; t++) {
            b.i32(sizes[t]);
            for (int i = 0, offset = 0; i < sizes[t]; i++) {
                b.i24(t == 11 ? 2000000 + offset : 0);
                if (t == 11) offset += 1 + (texts[offset] & 0xFF);
            }
        }
        return b.i32(0).toBytes();
    }

    static byte[] zip(String[] names, byte[][] entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                zip.write(entries[i]);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A language archive (step 0) holding the given words. */
    static byte[] language(String lang, List<String> list) throws IOException {
        String[] tags = { "w", "m", "c", "u", "d" };
        return zip(new String[] { "0", "w", "m", "c", "u", "d" }, new byte[][] {
            info(lang, 0, tags, new int[] { 2, 1, 6, 3, 4 }), words(list, lang.equals("en")),
            new ArchiveBuilder().zeros(10).toBytes(), new ArchiveBuilder().i32(0).toBytes(),
            multiWords(0), records(list) });
    }

    /** The shared archive (step 1). */
    static byte[] shared() throws IOException {
        String[] tags = { "w", "u", "d" };
        return zip(new String[] { "0", "w", "u", "d" }, new byte[][] {
            info("xx", 0, tags, new int[] { 2, 3, 4 }), noWords(), multiWords(1), tables() });
    }

    static List<String> englishWords() {
        List<String> list = new ArrayList<String>();
        for (String w : ENGLISH.split(" ")) list.add(w);
        return list;
    }

    public static void main(String[] args) throws IOException {
        String dir = args.length > 0 ? args[0] : "src/main/assets/raw";
        new java.io.File(dir).mkdirs();
        try (FileOutputStream f = new FileOutputStream(dir + "/en_0_000.zip")) {
            f.write(language("en", englishWords()));
        }
        try (FileOutputStream f = new FileOutputStream(dir + "/xx_0_000.zip")) {
            f.write(shared());
        }
    }
}
