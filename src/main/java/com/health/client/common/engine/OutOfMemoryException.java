/*
 * Checked exception that ImageLoader catches around bitmap decoding to clear cache and retry.
 */
package com.health.client.common.engine;

public class OutOfMemoryException extends Exception {

    private static final long serialVersionUID = 1L;
    
    public OutOfMemoryException()
    {
    	
    }
    
    public OutOfMemoryException(String message)
    {
    	super(message);
    }
}
