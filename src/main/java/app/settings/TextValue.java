/*
 * Setting summary that returns the text it was built with.
 */
package app.settings;

public class TextValue extends SettingSummary
{
	private String text;

	public TextValue(String text)
	{
		this.text = text;
	}

	@Override
	public String getSummary()
	{
		return text;
	}
}
