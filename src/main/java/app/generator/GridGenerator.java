/*
 * Builds puzzle grids by drawing candidate boards from a solver and keeping the best, on top of
 * the dictionary lookup and callbacks it inherits. requestGrid decides how a grid is produced:
 * nothing without a puzzle, inline generation for small grids or while logging or offline, and
 * otherwise a GenerationThread that runs the same generation and posts progress and the result to
 * the main thread. runGeneration sets the attempt budget, time limit and quality threshold from
 * grid size and type, loops over candidates until one passes or the budget runs out, then finishes
 * and records the chosen grid. Timing statistics and the attempt limit are static and shared by
 * all instances.
 */
package app.generator;

import app.arrow.BaseSolver;
import app.arrow.CrosswordGenerator;
import app.arrow.ProgressListener;
import app.arrow.PuzzleSolver;
import app.arrow.SolverInterface;
import app.arrow.WordSelector;
import app.catalog.AppInfo;
import app.catalog.AppState;
import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.core.Platform;
import app.dictionary.Dictionary;
import app.iap.message.MessageType;
import app.iap.message.ProductDescriptor;
import app.lists.PuzzleSession;
import app.lists.PuzzleUpdateListener;
import game.storage.GameStorageManager;
import game.storage.StorageFlags;
import puzzle.DebugPrinter;
import puzzle.Grid;
import puzzle.GridGenerationType;
import puzzle.PuzzleConfig;
import puzzle.PuzzleFactory;
import puzzle.PuzzleType;

import java.util.Collections;
import java.util.HashMap;

public class GridGenerator extends GridBridge implements PuzzleSession {
	/**
	 * Static, so the first generation of any instance is left out of the timing average.
	 */
	private static boolean firstRun = true;
	/**
	 * Public and static; runGeneration overwrites it on every run, so a value set from outside
	 * does not survive a run.
	 */
	public static int attemptLimit = 6;
	private int generatedCount = 0;
	private int totalTime = 0;
	private PuzzleUpdateListener listener;
    /**
     * Gates the quality printouts; nothing here sets it to true.
     */
    private boolean verbose = false;
    /**
     * Kept between Swing runs and replaced only when missing or stale.
     */
    private SwingChecker swingChecker;

	public GridGenerator(GameStorageManager storage) {
		super(storage);
		// Registers a PuzzleFactory for MessageType.NONE.
		ProductDescriptor.register(MessageType.NONE, new PuzzleFactory());
	}

	private boolean isLargeGrid(PuzzleConfig request) {
		// Despite its name this holds the area; e.g. an ARROW grid of 12x12 gives 144 and counts
		// as large, while 10x14 gives 140 and does not.
		int height = request.getColumns() * request.getRows();
		if(request.getLanguage()==GridGenerationType.ARROW && height > 140) {
			return true;
		}
		// A US grid is large once either side exceeds 5, e.g. 6x5.
		if(request.getLanguage()==GridGenerationType.US && (request.getColumns() > 5 || request.getRows() > 5)) {
			return true;
		}
		return false;
	}

	private Grid runGeneration(String language, PuzzleConfig opts, ProgressListener listener, boolean commit, int rounds) {
		Dictionary dict = puzzle;
		if(dict==null) {
			dict = puzzles==null ? null : puzzles.get(opts.getSourceName() + "-" + language);
		}

		PuzzleType puzzleType = opts.getMode();
		// Milliseconds: two minutes while logging, five seconds otherwise.
		int timeLimit = AppState.isLoggingEnabled ? 120000 : 5000;
		if(dict!=null && puzzleType==PuzzleType.CROSSWORD) {
		    dict.loadEntry(opts.getScore());
		}
		if(GameCatalog.launchCount > 2) {
		    System.out.println("********** START GRID GENERATION *****************");
		}
		SolverInterface builder = newBuilder(dict, opts);
		WordSelector solver = builder.getSolver();
		solver.setFilter(listener);

        Grid candidate;
		int columns = opts.getColumns();
		int rows = opts.getRows();
		// Size classes use the shorter side: under 5 is mini, 5 to 13 small, 14 or 15 medium, and
		// anything larger falls to the last branch.
		int size = Math.min(columns, rows);
		boolean isMini = size < 5;
		boolean isSmall = !isMini && size <= 13;
		boolean isMedium = !isMini && !isSmall && size <= 15;
		// grid area relative to a 13x13 grid
		double blockRatio = (double) (columns * rows) / 169D;
		if(opts.getLanguage()==GridGenerationType.COMPACT || opts.getLanguage()==GridGenerationType.ARROW) {
		    blockRatio = blockRatio * 8;
        }
		// E.g. 15x15 gives 225/169 ≈ 1.33, so 13 allowed blocks; a COMPACT or ARROW grid of that
		// size scales by 8 to ≈ 10.65 and allows 106.
		int maxAllowedBlocks = (int) (blockRatio * 10);

		if(opts.getLanguage()==GridGenerationType.ARROW || opts.getLanguage()==GridGenerationType.US) {
		    attemptLimit = 1;
		}
		else if(puzzleType==PuzzleType.CROSSWORD) {
            if(isMini) {
                attemptLimit = 20;
            } else if(isSmall) {
                attemptLimit = 12;
            } else {
                if(isMedium) {
                    attemptLimit = 9;
                } else {
                    attemptLimit = 6;
                }
            }
			// The base budget is multiplied unless running on Swing without logging; e.g. a small
			// crossword elsewhere gets 12 × 20 = 240 attempts.
			if(GlobalContext.platform.getPlatform()!=Platform.SWING || AppState.isLoggingEnabled) {
				attemptLimit *= 20;
			}
        }
		else {
			if (isMini) {
				attemptLimit = 20;
			} else if (puzzleType == PuzzleType.CODEWORD) {
				attemptLimit = 12;
			} else {
				attemptLimit = 6;
			}
		}

	    int attemptsMade = 0;
		long startedAt = System.currentTimeMillis();
		// other selectors get their board loaded only once, after the best grid was chosen
		boolean custom = !(solver instanceof CrosswordGenerator);

		Grid best = null;
		boolean bestDeficits = false;
		short[] designFix = null;
		while (true) {
            // Past attemptLimit the loop goes on only while best is null, and for no longer than
            // the time limit. Null or mirrored candidates count as attempts but are skipped.
            if (attemptsMade < attemptLimit || (best == null && System.currentTimeMillis() - startedAt < timeLimit)) {
            
                HashMap<Integer, AppInfo> others = GameCatalog.appsById;
                candidate = builder.getBoard();
                
                attemptsMade++;
                
                if (candidate == null || candidate.getMirror()) {
                    continue;
                }
                
                boolean load = false;
                // With a best grid already kept, a crossword candidate whose start offset exceeds
                // 15 is loaded only if the best's hint index reaches 70% of that offset; e.g.
                // offset 20 needs at least 14, or logging.
                if (puzzleType == PuzzleType.CROSSWORD) {
                    if(best!=null) {
                    	int offsetValue = builder.getStartOffset(candidate);
						if(offsetValue>15) {
							if(best.getHintIndex() >= (int) (offsetValue * 0.7) || AppState.isLoggingEnabled) {
								builder.load(candidate, opts);
								load = true;
							}
						} else {
							builder.load(candidate, opts);
							load = true;
						}
                    } else {
                    	builder.load(candidate, opts);
                    	load = true;
                    }
                } else {
                    // Only CrosswordGenerator selectors load every candidate; others still count
                    // as loaded and are loaded once after the loop.
                    if (!custom) {
                    	builder.load(candidate, opts);
                    }
                    load = true;
                }

                // A loaded candidate that passes the current block threshold is accepted at once,
                // ending the search.
                if(load && builder.isValidMove(candidate, maxAllowedBlocks)) {
                	if(puzzleType==PuzzleType.NUMBER_PUZZLE) {
                		double difficultyFactor = builder.getProgress();
                		candidate.setRepeatDifficultyFactor(difficultyFactor);
                		System.out.println("DifficultyFactor for grid " + difficultyFactor);
                	} else { 
                		BaseSolver generator = (BaseSolver) builder.getSolver().getWordList();
                		designFix = generator.computeBlockLayout(candidate);
                	}
                	best = candidate;
                	break;
                }
                // Replaces the kept grid when there is none, when the candidate is better and the
                // builder is not complete, or when the kept grid was stored while the builder was
                // complete and it now is not.
                if (load && (best == null 
					|| (solver.isBetter(candidate, best) && !builder.isComplete())
					|| (bestDeficits && !builder.isComplete()))) {
					// Records the builder's completeness at the moment this grid is kept, for the
					// next comparison.
					bestDeficits = builder.isComplete();
					if(puzzleType==PuzzleType.NUMBER_PUZZLE) { 
						double difficultyFactor = builder.getProgress();
                		candidate.setRepeatDifficultyFactor(difficultyFactor);
                		System.out.println("DifficultyFactor for grid " + difficultyFactor);
                	} else { 
                		BaseSolver generator = (BaseSolver) builder.getSolver().getWordList();
                		designFix = generator.computeBlockLayout(candidate);
                	}
                    best = candidate;
                }
 
                if (puzzleType == PuzzleType.CROSSWORD) {
                    // the accepted quality threshold loosens the longer generation takes
                    long elapsed = System.currentTimeMillis() - startedAt;
                    // E.g. after 1000 ms with ratio 1.0 the threshold is (20 + 10) × 1 = 30, so
                    // ever weaker grids become acceptable.
                    maxAllowedBlocks = (int) (((int) (elapsed / 50) + 10) * blockRatio);
                    if (verbose) {
                        System.out.println("Acceptable Grid Quality now " + maxAllowedBlocks);
                    }
                    // For crosswords best is not null here, because a candidate is always loaded
                    // and kept while nothing is kept yet.
                    if (best.getHintIndex() <= maxAllowedBlocks && !AppState.isLoggingEnabled) {
                        break;
                    }
                    if (elapsed > timeLimit) {
                        // While logging, running out of time stops the loop only if the kept grid
                        // has no markers and a max row of 0.
                        if(!AppState.isLoggingEnabled || (best.getMarkerCount() == 0 && best.getMaxRow() == 0)) {
                        	System.out.println("Maximum generation time exceeded, quitting");
                        	break;
						}
                    }
                }
            } else {
            	break;
            }
        }

		// No candidate could be made in time.
		if (best == null) {
			return null;
		}

		// Custom selectors load only the chosen grid, once, here.
		if (custom) {
			builder.load(best, opts);
		}

		// For NUMBER_PUZZLE designFix is never assigned, so the layout is set to null.
		if (puzzleType != PuzzleType.CROSSWORD) {
			best.setBlockLayout(designFix);
		}

		Collections.sort(best.getWords());
		builder.setPuzzle(opts, best);
		DebugPrinter.printGrid(best);
		if(AppState.isReady) {
			System.out.print("");
		}

		if(verbose) {
		    System.out.println("======Final Selected Grid Factors=========");
		    System.out.println("Number of Answer In Clues: " + best.getScale());
            System.out.println("Missing Hops: " + best.getMaxRow());
            System.out.println("Difficulty Increase Factor: " + best.getCursorColumn());
            System.out.println("Bad Balancing Factor: " + best.getCursorRow());
            System.out.println("CHOOSEN GRID QUALITY RATING: " + best.getHintIndex());
        }

		int elapsedTime = (int) (System.currentTimeMillis() - startedAt);
		// The level holds the generation time in milliseconds.
		best.setLevel(elapsedTime);
		if(firstRun) {
			firstRun = false;
		}
		else {
			totalTime += elapsedTime;
			generatedCount++;
			// E.g. runs of 1000 and 2000 ms after the first give 3000 / 2 = 1500.
			int average = totalTime / generatedCount;
			System.out.println("AVERAGE TIME NEEDED: " + average + ", TIME FOR THIS PUZZLE: " + elapsedTime);
		}
		if(GameCatalog.launchCount > 2) {
		    System.out.println("********** END GRID GENERATION *****************");
		}

        // On Swing the chosen grid is also checked and the checker finished before it is recorded.
        if(GlobalContext.platform.getPlatform()==Platform.SWING) {
        	if(swingChecker==null || swingChecker.isStale()) {
        		swingChecker = new SwingChecker(puzzleType, true, 20000, 1, false);
        	}
            swingChecker.check(best, opts);
        	swingChecker.finish();
        }
		// Passes the commit flag and round count through to recording.
		recordGrid(language, null, opts, best, commit, rounds);
		if(!opts.getTitle().equals(best.getLanguage().getLanguageCode())) {
			System.out.print("");
		}
		return best;
	}

    protected SolverInterface newBuilder(Dictionary dict, PuzzleConfig opts) {
		return new PuzzleSolver(dict, opts, opts.getMode());
	}

	/**
	 * Runs synchronously with no progress listener, so the solver's filter is set to null.
	 */
	public Grid generate(String lang, PuzzleConfig opts, boolean puzzleMode, int checks) {
		Grid grid = runGeneration(lang, opts, null, puzzleMode, checks);
		return grid;
	}

	public void requestGrid(String language, PuzzleConfig opts, boolean puzzleMode, int checks) {
		// A stop request returns without notifying the listener.
		if(isStopRequested()) {
			return;
		}
		// Only puzzle is checked here, so without it the listener gets null even when the shared
		// map holds a dictionary.
		if(puzzle==null) {
			listener.onPuzzleChanged(null);
		}
		else if(!isLargeGrid(opts) || AppState.isLoggingEnabled || StorageFlags.offline) {
			Grid best = generate(language, opts, puzzleMode, checks);
			listener.onPuzzleChanged(best);
		}
		else {
			// large grids are generated in the background
			listener.onGenerationStarted();
			new GenerationThread(language, opts, puzzleMode, checks).start();
		}
	}

	@Override
	public void setUpdateListener(PuzzleUpdateListener genListener) {
		listener = genListener;
	}

	/**
	 * Runs one generation off the calling thread and sends progress and the result back through
	 * the main-thread runner, so the listener is only called on that thread.
	 */
	public class GenerationThread extends Thread implements ProgressListener {
		PuzzleConfig options;
		boolean allowFallback;
		int maxAttempts;
		private String puzzleName;

		GenerationThread(String mode, PuzzleConfig opts, boolean commit, int maxAttempts) {
			this.puzzleName = mode;
			this.options = opts;
			this.allowFallback = commit;
			this.maxAttempts = maxAttempts;
			// Marks generation as running in the calling thread, before start, so the flag is set
			// before any background work begins.
			setGenerating(true);
		}

		@Override
		public void onProgress(final int val) { 
			GlobalContext.platform.getMainThreadRunner().postRunnable(new Runnable() {
				@Override
				public void run() {
					synchronized (this) {
						listener.onSizeChanged(val);
					}
				}
			});
		}

		@Override
		public void run() {
			// Passes itself as the progress listener, so the solver's progress reaches onProgress.
			final Grid result = runGeneration(puzzleName, options, this, allowFallback, maxAttempts);
			GlobalContext.platform.getMainThreadRunner().postRunnable(new Runnable() {
				@Override
				public void run() {
					synchronized (this) {
						// The flag is cleared on the main thread just before the result, possibly
						// null, is handed over.
						setGenerating(false);
						listener.onPuzzleChanged(result);
					}
				}
			});
		}
	}
}
