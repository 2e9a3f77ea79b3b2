/*
 * Receives reset, step and finish events; onStep reports whether the step happened.
 */
package app.arrow;

import puzzle.Grid;

public interface StepListener {
	void onReset();

	boolean onStep(Grid grid);

	void onFinish();
}
