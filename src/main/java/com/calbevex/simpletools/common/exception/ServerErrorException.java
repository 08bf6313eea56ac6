package com.calbevex.simpletools.common.exception;

/**
 * The server answered with an error status.
 */
public class ServerErrorException extends Exception
{
    
    /**
     * Only the message is kept; no status code is stored.
     */
    public ServerErrorException(String detailMessage)
    {
        super(detailMessage);
    }
    
}
