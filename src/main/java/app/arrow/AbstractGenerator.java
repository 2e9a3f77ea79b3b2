/*
 * Base for the generators that lay out blank word slots on a grid. The constructor caches the
 * grid's width and height, the mode read from the config and one Random. Subclasses build slots
 * with createRun and return them from generate.
 */
package app.arrow;

import java.util.ArrayList;
import java.util.Random;

import app.keyboard2.Dictionary;
import puzzle.Grid;
import puzzle.GridGenerationType;
import puzzle.GridWord;
import puzzle.Orientation;
import puzzle.PuzzleConfig;

public abstract class AbstractGenerator {

	protected Grid context;
	protected PuzzleConfig config;
	protected Dictionary sink;
	protected int width, height;
	protected GridGenerationType mode;
	protected Random random;

	public AbstractGenerator(Grid context, PuzzleConfig config, Dictionary sink) {
		this.context = context;
		this.config = config;
		this.sink = sink;
		width = context.getWidth();
		height = context.getHeight();
		mode = config.getLanguage();
		random = new Random();
	}

	/**
	 * Gives a slot of length cells starting at (x, y), with every byte '?' and wordIndex -1;
	 * RunLengthGenerator builds every run it emits this way.
	 */
	protected GridWord createRun(boolean horizontal, int x, int y, int length) {
		GridWord run = new GridWord(context);
		run.x = x;
		run.y = y;
		run.orientation = horizontal ? Orientation.HORIZONTAL : Orientation.VERTICAL;
		run.wordBytes = new byte[length];
		for (int i = 0; i < length; ++i) {
			run.wordBytes[i] = '?';
		}
		run.wordIndex = -1;
		return run;
	}

	public abstract ArrayList<GridWord> generate();

	public void setContext(Grid context) {
		this.context = context;
	}

}
