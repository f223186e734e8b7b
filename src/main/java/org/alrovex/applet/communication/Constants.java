package org.alrovex.applet.communication;

/**
    Class for the constants used in classes in this package
*/
public class Constants
{
	// const int values
	public static final int UNABLE_TO_CONNECT	= -1001;
	/**
	 * Failure codes are negative and SEND_SUCCEEDED is positive, so callers can compare against
	 * SEND_SUCCEEDED or test the sign.
	 */
	public static final int NOT_CONNECTED		= -1002;
	public static final int SEND_FAILED			= -1003;
	
	public static final int SEND_SUCCEEDED	= 1;	
		
		
	// This is a pseudo enum value object
	private int miValue = 0;
	
	/**
		Constructor
		@param <code>newValue</code>pass by value of new value
	*/
	public Constants( int newValue )
	{
		miValue = newValue;
	}
	
	/**
		Set the value	
		@param <code>newValue</code>pass by value of new value
	*/
	public void value( int newValue )
	{
		miValue = newValue;
	}
	
	/**
		Get the value	
		@return <code>int</code>value
	*/
	public int value()
	{
		return miValue;
	}
	
	/**
		Overloaded toString() function
		Return the string rep of the constant value
		@return <code>String</code>class description for debugging
	*/	
	public String toString()
	{
		return toString( miValue );	
	}
	
	/**
		Static funcion to get the string rep of the constant values
		@return <code>String</code>string rep
	*/	
	static public String toString( int value )
	{
		// Any int not listed here, including 0, maps to "UNKNOWN VALUE" rather than throwing.
		switch( value )
		{
			case Constants.SEND_SUCCEEDED:
				return "Send Succeeded";
				
			case Constants.NOT_CONNECTED:
				return "Non connected";
				
			case Constants.SEND_FAILED:
				return "Send failed";
				
			case Constants.UNABLE_TO_CONNECT:
				return "Unable to connect";
				
			default:
				return "UNKNOWN VALUE";
		}		
	}
}
