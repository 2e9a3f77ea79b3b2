/*
 * Renders a list clue as a main text plus up to two referenced items. It picks a template code
 * from which items resolve and from the collator language. readFields decodes the ids and
 * references that render resolves later, and priorityFor depends only on subtype.
 */
package app.clues;

import app.dictionary.Dictionary;
import app.keyboard2.ArticleKinds;
import java.util.ArrayList;

public class ListClue extends BaseDescriptionBuilder {
	@Override
    public void dump(Dictionary dictionary) {
    	super.dump(dictionary);
    }
    @Override
    public String render(Dictionary dictionary, ClueContext ctx) {
        int result = 0;
        String heading = this.formatPartial(dictionary, ctx.slot);

        ArrayList<String> list = new ArrayList<>();

        String string;
        // A `firstRef` of 0 means absent. If the reference does not resolve, `getValueText(subtype)`
        // is used instead. Subtype 1 keeps the resolved text alone; other subtypes combine it with
        // `getValueText(subtype)`.
        if (firstRef != 0) {
            string = dictionary.resolveText(firstRef, -1, true);
            if (string != null) {
            	if (subtype != 1) {
            	  string = ctx.renderer.combine(string, dictionary.getValueText(subtype), dictionary);
            	}
            }
            else {
            	string = dictionary.getValueText(subtype);
            }
        } else {
            string = dictionary.getValueText(subtype);
        }
        
        // A non-zero countryId wraps the text with a country name taken from ctx.resources, not
        // from the dictionary argument.
        if (countryId != 0) {
        	String c = ctx.resources.getNameAt(countryId);
            string = ctx.renderer.applyArticle(c, string, ArticleKinds.kindNine, true, dictionary);
        }

        // The main text is always element 0, so templates receive it followed by the resolved
        // items.
        list.add(string);
        StringBuilder stringBuilder = new StringBuilder();

        if (heading != null) {
            stringBuilder.append(heading);
            stringBuilder.append(", ");
        }

        // Any maxLength other than 8191 is formatted and placed before the item text.
        if (maxLength != 8191) {
            stringBuilder.append(ctx.renderer.formatNumber(maxLength));
            stringBuilder.append(" ");
        }

        // the first id that resolves to a text is used
        String firstItem = null;
        for (int i = 0; i < ids.length; ++i) {
            String item = dictionary.resolveText(ids[i], -1, true);
            if (item != null) {
                firstItem = item;
                break;
            }
        }
        
        String secondItem = null;
        if (secondRef != 0) {
            secondItem = dictionary.resolveText(secondRef, -1, true);
        }
        
        String language = dictionary.getCollator().getLanguageCode();

        // Template codes: both items give 41 when the second reference's record has kindCode 21,
        // else 40. A lone first item gives 35, and a lone second item gives 39 or 38 by the same
        // kindCode test. For cs, fi, hu and ru, the first two cases become 42 and 36 on subtype 1,
        // and 43 and 37 otherwise. isRealIndex guards each record lookup.
        if (firstItem != null && secondItem != null) {
            list.add(firstItem);
            list.add(secondItem);

            boolean isNm = Clue.isRealIndex(secondRef)
                    && dictionary.getReader().getRecord(dictionary, secondRef).getKindCode() == 21;

            result =isNm ? 41 : 40;
            if (language.equals("cs") || language.equals("fi") || language.equals("hu") || language.equals("ru")) {
                if (subtype == 1) {
                    result = 42;
                } else {
                    result = 43;
                }
            }
        } else if (firstItem != null) {
            list.add(firstItem);
            result = 35;
            if (language.equals("cs") || language.equals("fi") || language.equals("hu") || language.equals("ru")) {
                if (subtype == 1) {
                    result = 36;
                } else {
                    result = 37;
                }
            }
        } else if (secondItem != null) {
            list.add(secondItem);
            boolean isNm = Clue.isRealIndex(secondRef)
                    && dictionary.getReader().getRecord(dictionary, secondRef).getKindCode() == 21;
            
            result =isNm ? 39 : 38;
        }

        // Code 0 means neither item resolved, so only the main text is appended and expanded is
        // left unchanged.
        if (result != 0) {
        	ctx.expanded = true;
            stringBuilder.append(ctx.renderer.renderTemplate(result, list, ctx));
        } else {
            stringBuilder.append(list.get(0));
        }

        String text = stringBuilder.toString();
        
        if (Clue.matchesWords(ctx.cellState.getWord(false), text)) {
            ctx.dirty = true;
        }

        // ctx.cellState must be non-null here; span is set from fameRanking on every call.
        ctx.cellState.span = (short) fameRanking;
        
        return text;
    }
	@Override
	public void readFields(Dictionary dictionary, int offset) {
		super.readFields(dictionary, offset);
        // flags bits 4-5 give up to three ids, bit 6 adds firstRef, and any bit above 6 adds
        // secondRef. For example, flags 208 reads one id, then firstRef, then secondRef.
        // References that are not read stay 0, which render treats as absent.
        int bits = (flags >> 4) & 3;
        ids = new int[bits];
        for (int i = 0; i < bits; ++i) {
            ids[i] = readUint24();
        }        
        if ((flags & 64) != 0) {
        	firstRef = readUint24();
        } 
        if ((flags & ~127) != 0) {
        	secondRef = readUint24();
        } 
	}
	
	@Override
	public int priorityFor(Clue clue, int val, ClueContext ctx) {
		// Subtype 1 gives 63 and subtype 2 gives 64; all other subtypes give 0, and the arguments
		// are ignored.
		int path = 0;
		
		if (subtype == 1) {
			path = 63;
		}
		else
		if (subtype == 2) {
			path = 64;
		}
		
		return path;
	}
	private int[] ids;
    private int firstRef;
    private int secondRef;
}
