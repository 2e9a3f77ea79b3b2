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
     * The clue of each word of ENGLISH, in the same order: a short definition that does not use
     * the word.
     */
    static final String[] DEFINITIONS = {
        "Indefinite article", "In the role of", "Located by", "Exist", "Next to", "Carry out", "Leave", "That man",
        "Provided that", "Not out", "Third person of be", "That thing", "Myself", "Belonging to me",
        "Negative reply", "Belonging to", "Switched to work", "Alternatively", "Therefore", "In the direction of",
        "Not down", "You and I", "You and I together", "Deed", "Sum up", "Years lived", "In the past", "Help",
        "Goal", "What we breathe", "Every one", "Plus", "Tiny worker insect", "Whichever", "Large primate",
        "Limb with a hand", "Painting or sculpture", "Put a question", "Had a meal", "Not good", "Sack",
        "Flying mammal", "Place to sleep", "Honey maker", "Large", "Small piece", "Carton", "Young lad",
        "Public transport vehicle", "However", "Purchase", "Tin container", "Peaked hat", "Motor vehicle",
        "Domestic feline", "Dairy animal", "Weep", "Tea holder", "Slice", "Twenty-four hours", "Animal's lair",
        "Use a spade", "Loyal pet that barks", "Tiny round mark", "Not wet", "Owed", "Organ for sounds", "Dine",
        "Hen's product", "Finish", "Organ of sight", "Cooling device", "Distant", "Plump", "Not many", "Sweet fruit",
        "Healthy", "Repair", "Buzzing insect", "Thick mist", "In favour of", "Cunning animal", "Enjoyment",
        "Opening", "Fuel", "Obtain", "Deity", "Chewy sweet", "Firearm", "Fellow", "Head covering", "Female chicken",
        "That woman's", "Strike", "Very warm", "In what way", "Frozen water", "Sick", "Pen fluid", "Fruit spread",
        "Glass container", "Fast plane", "Occupation", "Delight", "Lock opener", "Child", "Set of tools",
        "Science room", "Statute", "Put down", "Limb for walking", "Allow", "Cover", "Untruth", "Mouth edge",
        "Piece of wood", "Large amount", "Not high", "Crazy", "Adult boy", "Chart", "Floor covering", "Adult males",
        "Blend", "Wet earth", "Short sleep", "Mesh", "Not old", "Agree silently", "Negative word", "At present",
        "Squirrel's food", "Acorn tree", "Strange", "Switched out", "Crude fuel", "Not new", "Single unit",
        "Belonging to us", "Not in", "Night bird", "Possess", "Cooking vessel", "Wages", "Writing tool",
        "Household animal", "Baked dish", "Farm animal", "Sharp fastener", "Deep hole", "Cooking pan", "Place",
        "Rodent", "Uncooked", "Colour of blood", "Chest bone", "Free of", "Decay", "Line of seats", "Massage",
        "Sprint", "Unhappy", "Cutting tool", "Speak", "Salty water", "Look at", "Group of things", "Stitch",
        "That woman", "Take a seat", "Half a dozen", "Blue above", "Male child", "Our star", "Small flap", "Faucet",
        "Hot drink", "Number of toes", "Neckwear", "Metal can", "Gratuity", "Foot digit", "Heavy weight", "Summit",
        "Plaything", "Attempt", "Pair", "Employ", "Delivery vehicle", "Battle", "Existed", "Candle material", "Path",
        "Spider's trap", "Soaked", "Asking about a person", "Asking for a reason", "Triumph", "Affirmative", "Still",
        "The one addressed", "Fastener", "Animal park", "Capable", "Vinegar, for one", "Elderly", "Too", "Zone",
        "Soldiers", "Not here", "Infant", "Rear", "Round toy", "Musical group", "Money keeper", "Foundation", "Tub",
        "Grizzly", "Overcome", "Cow meat", "Ringer", "Waist strap", "Top quality", "Feathered flyer",
        "Colour of the sky", "Small vessel", "Torso", "Skeleton part", "Novel", "High shoe", "Brought into life",
        "Each of two", "Soup dish", "Birthday treat", "Phone", "Peaceful", "Arrived", "Tent site", "Playing piece",
        "Concern", "Suitcase", "Money in hand", "Prison room", "Talk", "Large town", "Potter's material", "Society",
        "Black fuel", "Outer garment", "Secret cipher", "Chilly", "Chef", "Chilly", "Duplicate", "Maize", "Price",
        "Ship's team", "Unlit", "Facts and figures", "Calendar entry", "Sunrise", "Lifeless", "Bargain", "Beloved",
        "Not shallow", "Writing table", "Eating plan", "Grime", "Plate", "Entrance", "Not up", "Sketch", "Fall",
        "Percussion instrument", "Pond bird", "Fine powder", "Obligation", "Every one", "Sunrise direction",
        "Simple", "Border", "Otherwise", "Flat", "Way out", "Visage", "Truth", "Just", "Autumn", "Rural holding",
        "Quick", "Terror", "Touch", "Flames", "Trout or cod", "Number after four", "Banner", "Level", "Nourishment",
        "End of the leg", "Shape", "Number of seasons", "Without charge", "Leaping amphibian", "Not empty", "Match",
        "Way through a fence", "Present", "Young lass", "Happy", "Aim", "Precious metal", "Game on a course",
        "Not bad", "Colour of ash", "Get bigger", "It grows on the head", "One of two parts", "Large room",
        "Palm plus fingers", "Not soft", "Skull", "Warmth", "Rise in the ground", "Grip", "Gap", "Dwelling", "Wish",
        "Bull's weapon", "Thought", "Metal", "Thing", "Swing music", "Connect", "Gag", "Leap", "Monarch",
        "Flying toy on a string", "Leg joint", "Pond", "Light source", "Terrain", "Final", "Part of a tree",
        "Existence", "King of beasts", "Inventory", "Door fastener", "Extended", "Adore", "Fortune", "Post", "Chief",
        "Stain", "Dinner", "Butcher's goods", "Dairy drink", "Thought", "Night light", "Majority", "Bird's home",
        "Headlines", "Pleasant", "Three threes", "Smelling organ", "Short missive", "A single time", "Not shut",
        "Leaf of a book", "Public green", "Track", "Pale red", "Scheme", "Drama", "Verse", "Place for a swim",
        "Showers", "Peruse", "Grain staple", "Wedding band", "Street", "Stone", "House top", "Chamber", "Cord",
        "Thorny flower", "Secure", "Table seasoning", "Beach grains", "Pip", "Ocean liner", "Footwear", "Store",
        "Winter flakes", "Washing bar", "Foot covering", "Not hard", "Tune", "Twinkler", "Pace", "Dog's wagger",
        "Speak", "Camping shelter", "Oak or elm", "Brick barrier", "Sea swell", "Breeze", "Bird's limb",
        "Pack animal", "Timber", "Unit of language", "Three feet", "Twelve months", "Nothing", "Concerning",
        "Higher than", "Film star", "Following", "Once more", "Concur", "Siren", "Collection of songs", "Breathing",
        "Corner measure", "Orchard fruit", "Quiver item", "Sandy shore", "Start", "Park seat", "Darkest colour",
        "Knife edge", "Baked loaf", "Mason's slab", "Colour of earth", "Painter's tool", "Sweets", "Seat",
        "Blackboard stick", "Board game", "Leader", "Youngster", "Timepiece", "Rain bringer", "Shoreline",
        "Big gathering", "Move to music", "Night vision", "Frock", "Beverage", "Bird of prey", "Our planet",
        "Vacant", "Like", "Same", "Additional", "Meadow", "Fire's tongue", "Ground level", "Wind instrument",
        "Apple or pear", "Spectre", "Huge", "Tumbler", "Vine fruit", "Lawn plant", "Colour of leaves", "Blood pump",
        "Stable animal", "Dwelling place", "Picture", "Squeezed drink", "Cutter", "Chuckle", "Sour fruit", "Not heavy",
        "Midday meal", "Wizardry", "Tree with syrup", "Iron or tin", "Cash", "Small rodent", "Melody", "Darkness",
        "Vast body of salt water", "Small green fruit", "Tear-jerking bulb", "Colour a wall", "Writing sheet",
        "Celebration", "Calm", "Oyster gem", "Keyboard instrument", "Aviator", "Flower or shrub", "Dinner dish",
        "Female monarch", "Silent", "Wireless", "Stream", "Machine worker", "Circular", "Dish of greens",
        "Weighing device", "Woolly animal", "Top with buttons", "Garment for the hips", "Grin", "Legless reptile",
        "Soup utensil", "Game", "Tempest", "Sweetener", "Sugary", "Dining furniture", "Striped cat", "Grilled bread",
        "Biting part", "Drying cloth", "Tall building", "Locomotive", "Lorry", "Parent's brother",
        "Drink from the tap", "Giant of the deep", "Round part of a car", "Colour of snow", "Globe", "Not old yet",
        "Creature", "Ship's weight", "Fall season", "Wicker container", "Glass container", "Tree limb",
        "Span across water", "Dairy spread", "Shirt fastener", "Photo device", "Wax light", "Orange vegetable",
        "Fortress", "Dairy food", "Ring shape", "Biscuit", "Angle", "Fabric fibre", "Sandy waste", "Evening meal",
        "Physician", "Fire breather", "Blossom", "Woods", "Pal", "Plot of plants", "Spicy root",
        "Strummed instrument", "Nail driver", "Hard hat", "Atoll", "Short coat", "Tropical forest", "Young cat",
        "Climbing aid", "Epistle", "Bazaar", "Looking glass", "Primate", "Digit", "Citrus fruit", "Hot spice",
        "Writing stick", "World in orbit", "Jeans compartment", "Tuber", "Bunny", "Decorative band", "Space vehicle",
        "Place of learning", "Precious metal", "Female sibling", "Eight-legged creature", "Season of growth",
        "Warm season", "Admission pass", "Red salad fruit", "Shelled reptile", "Gorge", "Fiddle", "Glass opening",
        "Cold season", "Colour of lemons", "Party bubble", "Bed cover", "Male sibling", "Leafy vegetable",
        "Farmyard bird", "Small house", "Clear mineral", "Precious gem", "Intelligent sea mammal", "Plume",
        "Long-necked animal", "Crop gathering", "Cooking room", "Book collection", "Clawed shellfish", "Motor",
        "Start of the day", "Eight-armed sea creature", "Big black cat", "Talking bird", "Flightless bird", "Image",
        "Halloween vegetable", "Arc of colours", "Open shoes", "Educator", "Storm noise", "Farm vehicle",
        "Brass instrument", "Horned horse", "Hamlet", "Erupting mountain", "Climate", "Referee's tool",
        "Flying machine", "Letters from A to Z", "Hiker's gear holder", "Diamond game", "Yearly celebration",
        "Structure", "Date chart", "Outdoor blaze", "Ritual", "Striped rodent", "Female child", "Extinct reptile",
        "Tusked giant", "It holds a mailed letter", "Workout", "Water jet", "Soccer", "Place for patients",
        "Hopping animal", "Peak", "Jotter", "Artwork", "Breakfast stack", "Tropical fruit", "Bread snack",
        "Cutting tool", "Arm joint", "Bones", "Bushy-tailed rodent", "Sports arena", "Daylight", "Riches",
        "Rain shield"
    };

    /**
     * Details, step 0: one record per word, all in the base slice at level 1. A record is of kind
     * 60 (a linked clue) with flag 8: its row holds the extended value 0x0001 (one phrasing, no
     * template), the phrasing's text id (2000000 + its place among the texts) and an empty type
     * code. Texts are stored as a length byte and UTF-8. Base records have no rule bytes.
     */
    static byte[] records(List<String> list) {
        int n = list.size();
        ArchiveBuilder rows = new ArchiveBuilder(), texts = new ArchiveBuilder();
        for (int i = 0; i < n; i++) {
            byte[] text = DEFINITIONS[i].getBytes(StandardCharsets.UTF_8);
            rows.u16(1).i24(2000000 + texts.out.size()).i24(0);
            texts.u8(text.length).bytes(text);
        }
        byte[] row = rows.toBytes(), text = texts.toBytes();
        ArchiveBuilder b = new ArchiveBuilder().i32(n).i32(row.length).i32(text.length);
        b.i32(n).i32(row.length).i32(text.length);
        for (int i = 0; i < n; i++) b.u8(60);
        b.zeros(n);
        for (int i = 0; i < n; i++) b.u8(1);
        int[] counts = new int[21];
        for (String w : list) b.i24((w.length() - 1) * 100000 + counts[w.length()]++);
        for (int i = 0; i < n; i++) b.u8(8);
        for (int i = 0; i < n; i++) b.i24(i * 8);
        b.i32(0).bytes(row).bytes(text);
        return b.i32(0).i32(0).i32(0).toBytes();
    }

    /**
     * Details, step 1: no further records, then the 13 mapping tables, all without text. Table 0
     * lists 283 name entries (record 0: none), which the level map needs; table 2 (kind names)
     * covers the kinds 0 to 103.
     */
    static byte[] tables() {
        int[] sizes = { 283, 103, 103, 0, 0, 103, 103, 103, 103, 103, 103, 103, 103 };
        ArchiveBuilder b = new ArchiveBuilder().i32(0).i32(0).i32(0).i32(sizes.length);
        for (int size : sizes) b.i32(size).zeros(size * 3);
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
