/*
 * Static helpers: one relabels an exception's top stack frame under a synthetic coroutine class
 * name, and four predicates test whether a column number belongs to fixed sets of eight values.
 */
package app.util;

public abstract class CoroutineUtils {

	public static final StackTraceElement coroutineTrace(Exception e, String name)
	{
	    final StackTraceElement realTrace[] = e.getStackTrace();
	    // This throws ArrayIndexOutOfBoundsException when the exception has an empty stack trace.
	    // Otherwise only the top frame's file and line are kept; e.g. name job gives class
	    // _COROUTINE.job with method _.
	    StackTraceElement resTrace = realTrace[0];
	
	    StackTraceElement elemTmp = new StackTraceElement("_COROUTINE.".concat(name),
	            "_",
	            resTrace.getFileName(),
	            resTrace.getLineNumber());
	    return elemTmp;
	}

	/**
	 * Column 1 is in all four sets, and values outside 1 to 15 are in none; e.g. 13 is in groups
	 * one, two and three but not in group four.
	 */
	public static boolean isGroupOne(int col)
	{
	    switch (col)
	    {
	        case 1:
	        case 5:
	        case 9:
	        case 10:
	        case 14:
	        case 15:
	        case 13:
	        case 11:
	            return true;
	    }
	    return false;
	}

	public static boolean isGroupTwo(int col)
	{
	    switch (col)
	    {
	        case 1:
	        case 2:
	        case 7:
	        case 9:
	        case 14:
	        case 6:
	        case 12:
	        case 13:
	            return true;
	    }
	    return false;
	}

	public static boolean isGroupThree(int col)
	{
	    switch (col)
	    {
	        case 1:
	        case 3:
	        case 8:
	        case 10:
	        case 15:
	        case 6:
	        case 12:
	        case 13:
	            return true;
	    }
	    return false;
	}

	public static boolean isGroupFour(int col)
	{
	    switch (col)
	    {
	        case 1:
	        case 4:
	        case 7:
	        case 8:
	        case 14:
	        case 15:
	        case 12:
	        case 11:
	            return true;
	    }
	    return false;
	}

}
