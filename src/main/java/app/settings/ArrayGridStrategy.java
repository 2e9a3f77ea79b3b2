package app.settings;

/**
 * One pending item of GameSettings' temporary checksums: an id, a value, a flag and a type
 * ("PACK", "GAME" or null).
 */
public class ArrayGridStrategy
{
	public int id;
	public int value;
	public boolean flag;
	public String type;

	public ArrayGridStrategy(int id, int value, boolean flag, String type)
	{
		this.id = id;
		this.value = value;
		this.flag = flag;
		this.type = type;
	}
}
