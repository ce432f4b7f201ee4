package com.draviza.mediation.helper;

public class DeviceUtils
{
    /**
     * The name of the method that called this one, read from the stack.
     */
    public static String getMethodName()
    {
        // Index 0 is this method itself, so index 1 is its caller.
        return new Throwable().getStackTrace()[1].getMethodName();
    }
}
