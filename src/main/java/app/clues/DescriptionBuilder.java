/*
 * Decodes a description record and turns it into clue text. readFields reads the base fields, then
 * up to seven optional 24-bit references chosen by the low bits of rawShort, then zero to seven
 * tag references, then flag bits. readFields must run before render or priorityFor, because
 * tagRefs is only allocated there. render first lets a modifier answer. Otherwise it pairs each
 * present reference with a code, may shuffle the first part, and asks generateText. If that gives
 * nothing or marks the context dirty, render falls back to a template filled with a name or
 * abbreviation and a category name.
 */
package app.clues;

import app.dictionary.Dictionary;
import java.util.ArrayList;
import java.util.Random;

public class DescriptionBuilder extends BaseDescriptionBuilder {
    private int primaryRef;
    private int secondaryRef;
    private int tertiaryRef;
    private int quaternaryRef;
    private int quinaryRef;
    private int nameRef;
    private int altNameRef;
    private int[] tagRefs;       // up to 7

    // Flags from flags
    private boolean hasExtraInfo;  // flags & 0x80
    private boolean hasSuffix;     // flags & 0x10
    private boolean hasPrefix;     // flags & 0x20
    private boolean useAbbrev;     // flags & 0x40

    @Override
    public void dump(Dictionary words) {
        super.dump(words);
    }

    @Override
    public void readFields(Dictionary words, int startPos) {
        super.readFields(words, startPos);
        // Each present reference takes three bytes, read in bit order 1 through 64, so this order
        // must match the record layout. A clear bit leaves the field at 0, which render treats as
        // absent.
        if((this.rawShort & 1) != 0) this.primaryRef = readUint24();
        if((this.rawShort & 2) != 0) this.secondaryRef = readUint24();
        if((this.rawShort & 4) != 0) this.tertiaryRef = readUint24();
        if((this.rawShort & 8) != 0) this.quaternaryRef = readUint24();
        if((this.rawShort & 16) != 0) this.quinaryRef = readUint24();
        if((this.rawShort & 32) != 0) this.nameRef = readUint24();
        if((this.rawShort & 64) != 0) this.altNameRef = readUint24();
        // Bits 8 to 10 of rawShort give 0 to 7 tag references.
        int tagCount = (this.rawShort >> 8) & 7;
        this.tagRefs = new int[tagCount];
        for(int i = 0; i < tagCount; i++) {
            this.tagRefs[i] = readUint24();
        }
        this.hasSuffix = (this.flags & 16) != 0;
        this.hasPrefix = (this.flags & 32) != 0;
        this.useAbbrev = (this.flags & 64) != 0;
        this.hasExtraInfo = (this.flags & 128) != 0;
    }

    @Override
    public String render(Dictionary source, ClueContext context) {
        String filtered = null;
        // The modifier's result is returned even when null if hints, full render or dirty is set,
        // so the built description is only reached when the modifier gives nothing during an
        // ordinary render.
        if (modifier != null) {
            filtered = modifier.buildText(source, 4, context);
            if (filtered != null || context.showHints || context.fullRender || context.dirty) {
                return filtered;
            }
        }

        // The partial prefix only reaches the template fallback; text returned by generateText
        // never carries it.
        String prefix = formatPartial(source, context.slot);
        StringBuilder sb = new StringBuilder();
        if (prefix != null) {
            sb.append(prefix).append(", ");
        }

        java.util.ArrayList<int[]> descParts = new java.util.ArrayList<int[]>();
        // codes runs parallel to descParts, so entry i is the code for part i. At most twelve
        // parts can be added (five single references plus seven tags), well under the capacity of
        // 100.
        int[] codes = new int[100];
        int index = 0;

        // Parts are added in the order secondary, tags, quaternary, quinary, primary, tertiary.
        // The first four kinds go through adjustCode with base 72, 74 or 75, while primary and
        // tertiary take the fixed codes 66 and 67.
        if (this.secondaryRef != 0) {
            descParts.add(new int[]{this.secondaryRef});
            codes[index++] = adjustCode(source, this.secondaryRef, 72);
        }
        if (this.tagRefs.length > 0) {
            for (int i = 0; i < this.tagRefs.length; i++) {
                descParts.add(new int[]{this.tagRefs[i]});
                codes[index++] = adjustCode(source, this.tagRefs[i], 72);
            }
        }
        if (this.quaternaryRef != 0) {
            descParts.add(new int[]{this.quaternaryRef});
            codes[index++] = adjustCode(source, this.quaternaryRef, 74);
        }
        if (this.quinaryRef != 0) {
            descParts.add(new int[]{this.quinaryRef});
            codes[index++] = adjustCode(source, this.quinaryRef, 75);
        }
        if (this.primaryRef != 0) {
            descParts.add(new int[]{this.primaryRef});
            codes[index++] = 66;
        }
        if (this.tertiaryRef != 0) {
            descParts.add(new int[]{this.tertiaryRef});
            codes[index++] = 67;
        }

        Random random = context.random;
        // With two or more parts, half the time the first part trades places with one of the later
        // ones, chosen uniformly; for example, index 3 gives swapIdx 1 or 2. With no parts, codes
        // becomes null and the generateText branch is skipped.
        if (index > 1 && random.nextInt(2) == 0) {
            int swapIdx = random.nextInt(index - 1) + 1;
            int[] tmp = descParts.get(0);
            int tmpCode = codes[0];
            int[] swap = descParts.get(swapIdx);
            int swapCode = codes[swapIdx];
            descParts.set(0, swap);
            codes[0] = swapCode;
            descParts.set(swapIdx, tmp);
            codes[swapIdx] = tmpCode;
        } else if (index == 0) {
            codes = null;
        }

        String ownName = context.cellState.getWord(false);
        // currentText stays null unless an abbreviation, or a name that differs from the cell's
        // own word, is found below.
        context.currentText = null;

        if (index > 0) {
            // When an abbreviation or a usable name is set, every code moves to its shiftCode
            // variant, for example 72 becomes 84. A name that Clue.matchesWords finds in the
            // cell's word is discarded, and the codes then stay unshifted.
            if (this.useAbbrev || this.altNameRef != 0 || this.nameRef != 0) {
                if (this.useAbbrev) {
                    context.currentText = source.getAbbrevAt(4);
                } else {
                    int nameIdx = this.altNameRef != 0 ? this.altNameRef : this.nameRef;
                    context.currentText = source.resolveText(nameIdx, -1, true);
                    if (context.currentText != null && Clue.matchesWords(ownName, context.currentText)) {
                        context.currentText = null;
                    }
                }
                if (context.currentText != null) {
                    for (int ci = 0; ci < index; ci++) {
                        codes[ci] = shiftCode(codes[ci]);
                    }
                }
            }

            String text = generateText(this, source, 8192, codes, descParts, context);
            // A dirty result is rejected and the flag is cleared, so the fallback below starts
            // without it.
            if (text != null && !context.dirty) {
                return text;
            }
            context.dirty = false;
        }

        ArrayList<String> templateArgs = new ArrayList<String>();
        int fillerCode;  // nonzero when the category name is added as an argument
        int templateType;

        // Widths 8192 and 8191 use templates 77 or 65 with no category argument. Any other
        // maxWidth uses 88 or 76 and appends categoryName(maxWidth) as the last argument.
        if (this.maxWidth == 8192 || this.maxWidth == 8191) {
            fillerCode = 0;
        } else {
            fillerCode = 1;
        }

        // Templates 77 and 88 take the abbreviation or resolved name as their first argument. For
        // example, a nameRef whose resolveText returns null at width 8192 falls to template 65
        // with no arguments.
        if (this.useAbbrev) {
            templateType = fillerCode != 0 ? 88 : 77;
            templateArgs.add(source.getAbbrevAt(4));
        } else if (this.altNameRef != 0 || this.nameRef != 0) {
            int nameIdx = this.altNameRef != 0 ? this.altNameRef : this.nameRef;
            String resolved = source.resolveText(nameIdx, -1, true);
            if (resolved != null) {
                templateType = fillerCode != 0 ? 88 : 77;
                templateArgs.add(resolved);
            } else {
                templateType = fillerCode != 0 ? 76 : 65;
            }
        } else {
            templateType = fillerCode != 0 ? 76 : 65;
        }

        if (fillerCode != 0) {
            templateArgs.add(context.renderer.categoryName(this.maxWidth));
        }

        String text = sb.append(context.renderer.renderTemplate(templateType, templateArgs, context)).toString();

        // The fallback text is returned even when it shares a word with the cell; dirty is only
        // raised for the caller.
        if (Clue.sharesWord(ownName, text)) {
            context.dirty = true;
        }
        return text;
    }

    @Override
    public int priorityFor(Clue clue, int targetSlot, ClueContext context) {
        // A slot matching primaryRef ranks 62 and one matching tertiaryRef ranks 53. Because
        // primaryRef is checked first, a slot equal to both gets 62.
        if (this.primaryRef == targetSlot) {
            return 62;
        } else if (this.tertiaryRef == targetSlot) {
            return 53;
        }
        return 0;
    }

    /**
     * Picks a code variant from the target's kind and subkind:
     * kind 45 gives 68 or 69, kind 57 gives 70 or 71, kind 47 gives 73.
     * Otherwise returns the base code unchanged.
     */
    private int adjustCode(Dictionary resources, int targetSlot, int baseCode) {
        // Non-real indices return before kind and subtype are read from the per-index byte arrays.
        if (!Clue.isRealIndex(targetSlot)) return baseCode;
        byte kind = resources.getReader().getKeyBytes()[targetSlot];
        byte subtype = resources.getReader().getScoreBytes()[targetSlot];
        if (Clue.isRealIndex(targetSlot)) {
            if (kind == 45) {
                baseCode = (subtype == 4 || subtype == 6) ? 68 : 69;
            } else if (kind == 57) {
                // Kind 57 with any subtype other than 1, 2 or 3 keeps the base code, so 74 stays
                // 74.
                if (subtype == 1 || subtype == 2) {
                    baseCode = 70;
                } else if (subtype == 3) {
                    baseCode = 71;
                }
            } else if (kind == 47) {
                baseCode = 73;
            }
        }
        return baseCode;
    }

    /**
     * Maps codes 66 to 75 onto their variants 78 to 87; other codes pass unchanged.
     */
    private int shiftCode(int code) {
        // Every listed code maps to itself plus 12.
        switch (code) {
            case 66: return 78;
            case 67: return 79;
            case 68: return 80;
            case 69: return 81;
            case 70: return 82;
            case 71: return 83;
            case 72: return 84;
            case 73: return 85;
            case 74: return 86;
            case 75: return 87;
            default: return code;
        }
    }

    public int getNameRef() { return this.nameRef; }
    public int getAltNameRef() { return this.altNameRef; }
}
