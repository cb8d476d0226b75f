/*
 * Named PathShape subclass that adds no behaviour of its own.
 */
package shapes;

public class StrokePath extends PathShape
{
	public StrokePath(String name)
	{
		super(name);
	}
	
}
