/*
 * Adds an optional parenthesized name to a conditional clue. readFields maps kindCode 99 to 103
 * onto a name index and stores that name. render appends it to the modifier text built with mode
 * 4, which requires modifier to be non-null.
 */
package app.clues;

import app.dictionary.Dictionary;

public class TitledClue extends ConditionalClue {
	
	@Override
    public void dump(Dictionary dictionary) {
    	super.dump(dictionary);
    }
	@Override
	public void readFields(Dictionary dictionary, int offset) {
		super.readFields(dictionary, offset);
		
		int val;
		int index = kindCode;
				
		if (index == 99) {
			val = 12;
		}
		else if (index == 100) {
			val = 6;
		}
		else if (index == 101) {
			val = 5;
		}
		else if (index == 103) {
			val = 14;
		}
		else if (index == 102) {
			val = 8;
		}
		else {
			val = -1;
		}
		
		if (val != -1) {
			extra = dictionary.getNameAt(val);
		}
	}
    @Override
    public String render(Dictionary dictionary, ClueContext ctx) {
        String text = modifier.buildText(dictionary, 4, ctx);
        if (extra != null) {
            text = text + " (" + extra + ")";
        }
        return text;
    }
    private String extra;
}
