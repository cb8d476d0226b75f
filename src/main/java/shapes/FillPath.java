/*
 * Named PathShape subclass that adds no behaviour of its own.
 */
package shapes;

public class FillPath extends PathShape
{
	public FillPath(String name)
	{
		super(name);
	}
	
}
