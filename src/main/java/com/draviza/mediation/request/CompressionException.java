package com.draviza.mediation.request;

/**
 * Thrown when a request body cannot be compressed.
 */
public class CompressionException extends RuntimeException
{
    /**
     * Unchecked, so callers need not declare it; the cause holds the underlying failure.
     */
    public CompressionException(Throwable cause)
    {
        super(cause);
    }
}
