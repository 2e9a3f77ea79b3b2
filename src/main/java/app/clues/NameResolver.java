package app.clues;

import app.dictionary.Dictionary;
import java.util.ArrayList;
import java.util.Random;
import java.util.WeakHashMap;
import puzzle.GridWord;

/**
 * Puts record texts into the phrase templates: the dictionary's own table when its file has one
 * (applyTemplates), else the English PhraseTemplates. Template codes are positions in that table.
 */
public class NameResolver {
    /**
     * The template a quotation record is rendered with.
     */
    public static int quotationGroup = 46;
    /**
     * Years at or above this value mean "no year" (8191, 8192).
     */
    private static final int noYear = 8191;
    private static final WeakHashMap<Dictionary, TemplateFormatter[]> tables = new WeakHashMap<Dictionary, TemplateFormatter[]>();

    private final Dictionary dictionary;
    private final TemplateFormatter[] templates;

    public NameResolver(Dictionary dictionary) {
        this.dictionary = dictionary;
        TemplateFormatter[] own = tables.get(dictionary);
        this.templates = own != null ? own : PhraseTemplates.templates;
    }

    /**
     * Keeps the template strings of a dictionary file; entry i of the file is template i + 1.
     */
    public static void applyTemplates(Dictionary dictionary, String[] texts) {
        TemplateFormatter[] table = new TemplateFormatter[texts.length + 1];
        for (int i = 0; i < texts.length; i++) {
            table[i + 1] = new TemplateFormatter(texts[i]);
        }
        tables.put(dictionary, table);
    }

    /**
     * The summary a dictionary listing shows for a record: its full clue text.
     */
    public String describe(Dictionary dictionary, Clue clue) {
        ClueContext ctx = new ClueContext();
        ctx.resources = dictionary;
        ctx.renderer = this;
        ctx.random = new Random();
        ctx.fullRender = true;
        ctx.depth = 99;
        ctx.cellState = new GridWord();
        ctx.cellState.setWord(clue.getName());
        String text = clue.render(dictionary, ctx);
        return text != null ? text : clue.getName();
    }

    /**
     * The article form records ask for through getKind; only mode 20 asks for the short one.
     */
    public int getRenderMode() {
        return 0;
    }

    /**
     * How many arguments a template takes (1 to 3).
     */
    private int arity(int code) {
        String probe = templates[code].format(new String[] { "\u0001", "\u0002", "\u0003" });
        return probe.indexOf('\u0003') >= 0 ? 3 : probe.indexOf('\u0002') >= 0 ? 2 : 1;
    }

    public String renderTemplate(int code, ArrayList<String> args, ClueContext ctx) {
        return templates[code].format(args.toArray(new String[0]));
    }

    public String formatWithText(int code, String text, ClueContext ctx) {
        return templates[code].format(new String[] { text });
    }

    /**
     * A template filled with the name-table entry of number (a country, for instance).
     */
    public String formatWithNumber(int code, int number, ClueContext ctx) {
        return templates[code].format(new String[] { ctx.resources.getNameAt(number) });
    }

    /**
     * A year; years before 0 are written BC.
     */
    public String formatNumber(int year) {
        if (year < 0) {
            return templates[6].format(new String[] { Integer.toString(-year) });
        }
        return Integer.toString(year);
    }

    public String categoryName(int category) {
        return dictionary.getNameAt(category);
    }

    /**
     * "addon of base", in the language's own form.
     */
    public String combine(String base, String addon, Dictionary dictionary) {
        StringBuilder buffer = new StringBuilder();
        dictionary.getCollator().appendTitled(buffer, base, addon);
        return buffer.toString();
    }

    /**
     * The place name put before the noun, in the language's own form ("French painter").
     */
    public String applyArticle(String place, String noun, int kind, boolean male, Dictionary dictionary) {
        StringBuilder buffer = new StringBuilder();
        dictionary.getCollator().appendName(buffer, place, noun, kind, male);
        return buffer.toString();
    }

    /**
     * What a record is: its genre or kind, with its country in front.
     */
    public String formatClue(Clue clue, int countryId, String genreName, ClueContext ctx) {
        String text = genreName != null ? genreName : clue.getKindName();
        if (text == null) {
            return null;
        }
        if (countryId != 0) {
            text = applyArticle(ctx.resources.getNameAt(countryId), text, clue.getKind(getRenderMode()), true, ctx.resources);
        }
        return text;
    }

    /**
     * The description of a record with no link chosen: its kind (with genre and country), the year
     * put in through template index (8 when index takes no year), and the partial name in front.
     */
    public String renderPlain(Clue clue, int kindCode, String partialName, int index, int year, int width, int countryId,
            String genreName, String kindName, boolean male, ClueContext ctx) {
        int code = index > 0 && index < templates.length && templates[index] != null && arity(index) == 2 ? index : 8;
        String text = withYear(describeKind(clue, countryId, genreName, kindName, male, ctx), year, code);
        if (partialName != null) {
            text = partialName + ", " + text;
        }
        return text;
    }

    private String describeKind(Clue clue, int countryId, String genreName, String kindName, boolean male, ClueContext ctx) {
        String text = kindName != null ? kindName : "";
        if (genreName != null) {
            text = templates[8].format(new String[] { genreName, text }).trim();
        }
        if (countryId != 0) {
            text = applyArticle(ctx.resources.getNameAt(countryId), text, clue.getKind(getRenderMode()), male, ctx.resources);
        }
        return text;
    }

    private String withYear(String text, int year, int code) {
        return year < noYear ? templates[code].format(new String[] { formatNumber(year), text }) : text;
    }

    /**
     * A record described through one record it links to: template group gets the linked name, and
     * the record's own description first when the template takes two arguments. A name already set
     * in ctx.currentText stands for the description.
     */
    public String renderLinked(Clue clue, int kindCode, int group, String selectedName, String partialName, int yearTemplate,
            int year, int width, int countryId, String genreName, String kindName, ClueContext ctx) {
        String text;
        int args = arity(group);
        if (args == 1) {
            text = templates[group].format(new String[] { selectedName });
        } else {
            String own = ctx.currentText != null ? ctx.currentText
                    : withYear(describeKind(clue, countryId, genreName, kindName, true, ctx), year, yearTemplate);
            String place = countryId != 0 ? ctx.resources.getNameAt(countryId) : "";
            text = templates[group].format(new String[] { own, selectedName, place });
        }
        if (partialName != null) {
            text = partialName + ", " + text;
        }
        return text;
    }

    /**
     * A quotation: its text (or the current text) and who it is by.
     */
    public String renderQuote(int group, String partialName, String currentText, String selectedName) {
        if (arity(group) == 1) {
            return templates[group].format(new String[] { selectedName });
        }
        String quote = partialName != null ? partialName : currentText;
        return templates[group].format(new String[] { quote != null ? quote : "", selectedName });
    }

    /**
     * A person: nationality and profession, the years, then one of the works.
     */
    public String formatPersonClue(int kind, String heading, int birth, int death, String nationality, String profession,
            int pageIndex, String works, ClueContext ctx) {
        String text = profession != null ? profession : "";
        if (nationality != null) {
            text = applyArticle(nationality, text, kind, true, ctx.resources);
        }
        if (birth < noYear) {
            text = text + " (" + templates[44].format(new String[] { formatNumber(birth) }) + ")";
        }
        if (death < noYear) {
            text = text + " (" + templates[45].format(new String[] { formatNumber(death) }) + ")";
        }
        if (works != null) {
            text = text.length() > 0 ? text + ", " + works : works;
        }
        if (heading != null) {
            text = heading + ", " + text;
        }
        return text;
    }
}
