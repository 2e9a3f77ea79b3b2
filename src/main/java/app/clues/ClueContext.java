/*
 * Carries the mutable state that the clue renderers in this package share during a render call; it
 * has no methods of its own. Renderers read settings such as slot, depth, clueOffset, random and
 * the showHints, fullRender and dirty flags. They write results back into resultCode, counter,
 * wordFound, dirty, expanded and cellState.span.
 */
package app.clues;

import app.arrow.GridFiller;
import app.dictionary.Dictionary;
import puzzle.GridGenerationType;
import puzzle.GridWord;
import puzzle.ShortArrayTriple;
import java.util.ArrayList;
import java.util.Random;

public class ClueContext {
	public boolean solved;
	public int clueOffset;
	public int bufferLength;
	public Dictionary resources;
	public GridGenerationType board;
	/**
	 * Starts at -1 and is passed unchanged to formatPartial by the renderers.
	 */
	public int slot = -1;
	public int cursorPos;
	public short resultCode;
	public ShortArrayTriple filter;
	public int pageIndex;
	public GridFiller dictionary;
	public NameResolver renderer;
	public int depth;
	public String currentText;
	public boolean fullRender;
	public boolean showHints;
	public int counter;
	public boolean wordFound;
	public int lineIndex;
	public boolean dirty;
	public int pageCount;
	public boolean checked;
	public boolean repeatPass;
	public ArrayList<Short> history;
	public ArrayList<Short> pendingShorts;
	public short lastCode;
	/**
	 * Several renderers dereference this without a null check and write `span` into it.
	 */
	public GridWord cellState;
	public short flagsCode;
	public Random random;
	public double ratio;
	public boolean expanded;
}
