package com.calbevex.simpletools.common.exception;

/**
 * Extends Exception rather than RuntimeException, so every method that throws it must declare it
 * and callers must handle it.
 */
public class SuNotAvailableException extends Exception
{
    
    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public SuNotAvailableException()
    {
        
    }
    
    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified cause.
     * 
     * @param throwable
     *            the cause of this exception.
     */
    public SuNotAvailableException(Throwable throwable)
    {
        // Throwable takes the message from cause.toString(), or null when the cause is null.
        super(throwable);
        
    }
    
    /**
     * Constructs a new {@code Exception} with the current stack trace, the
     * specified detail message and the specified cause.
     * 
     * @param detailMessage
     *            the detail message for this exception.
     * @param throwable
     *            the cause of this exception.
     */
    public SuNotAvailableException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }
    
    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified detail message.
     * 
     * @param detailMessage
     *            the detail message for this exception.
     */
    public SuNotAvailableException(String detailMessage)
    {
        super(detailMessage);
        
    }
    
}
