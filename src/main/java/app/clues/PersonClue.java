/*
 * Holds a person record: a nationality name, a profession copied from genreName and a list of work
 * ids. readFields fills these after the base fields, and render formats them through the
 * renderer's person template. dump prints them, loading each work record when the reader has
 * sections.
 */
package app.clues;

import app.dictionary.Dictionary;
import puzzle.GridWord;

public class PersonClue extends AcrossCell implements SubItem, GenreClue {
	@Override
    public void dump(Dictionary dictionary) {
    	super.dump(dictionary);

    	String s1 = nationality != null ? (nationality + " (" + this.getCountryId() + ")") : Integer.valueOf(this.getCountryId()).toString();
    	System.out.println("nationality: " + s1);

    	String s2 = profession != null ? (profession + " (" + this.getKindCode() + "," + this.getGenreCode() + ")") : (this.getKindCode() + "," + this.getGenreCode());
    	System.out.println("profession: " + s2);
    	
    	// With zero sections, only the work count is printed; otherwise each work id is loaded as
    	// a record so its name can be printed.
    	if (dictionary.getReader().getSectionCount() == 0) {
    		System.out.println("Number of works: " + workIds.length);
    	}
    	else {
	    	for (int i = 0; i < workIds.length; ++i) {
	    		Clue item = dictionary.getReader().getRecord(dictionary, workIds[i]);
	    		System.out.println("Work: " + item.getName());
	    	}
    	}
    }
    @Override
    public String render(Dictionary dictionary, ClueContext ctx) {
        GridWord current = ctx.cellState;
        String heading = null;
        // Unlike the sibling renderers, this one tolerates a null cellState: no heading is built
        // and the dirty check is skipped.
        if (current != null) {
            if (current.partialNameInClue) {
                heading = this.formatPartial(dictionary, ctx.slot);
            }
        }
        String a;        
        WorkListFormatter formatter= new WorkListFormatter();
        a = formatter.format(dictionary, ctx, workIds, this);

        // The article kind comes from getKind applied to the renderer's current mode.
        int renderMode = this.getKind(ctx.renderer.getRenderMode());
        String result = ctx.renderer.formatPersonClue(renderMode, heading, 
        		8191, 8191, nationality, profession, 
        		ctx.pageIndex, a, ctx);

        if (current != null && Clue.sharesWord(current.getWord(false), result)) {
            ctx.dirty = true;
        }
        
        return result;
    }
	@Override
	public void readFields(Dictionary dictionary, int offset) {
		super.readFields(dictionary, offset);
        
        nationality = dictionary.getNameAt(this.getCountryId());
        profession = genreName;
		
        int bits = 0;
        
        // The work count comes from rawShort bits 0-2 (up to 7) when hasSpecial is set, else from
        // flags bits 4-5 (up to 3).
        if (hasSpecial) {        	
            bits = rawShort & 7;
        }
        else { 
        	bits = (flags >> 4) & 3;
        }
        
        workIds = new int[bits];
        for (int i = 0; i < bits; ++i) {
            workIds[i] = readUint24();
        }        
	}
    public String getFirstLabel() {
        return nationality;
    }

    public String getSecondLabel() {
        return profession;
    }

    private String nationality;
    private String profession;
    private int[] workIds;
}
