/*
 * Word directions; perpendicular returns HORIZONTAL only for VERTICAL, otherwise VERTICAL.
 */
package puzzle;

public enum Orientation {

	HORIZONTAL, VERTICAL,
	DIAGNOL_TTB, DIAGNOL_BTT;

	public Orientation perpendicular()
	{
		return this==VERTICAL? HORIZONTAL :VERTICAL;
	}
}
