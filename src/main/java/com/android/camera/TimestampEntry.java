/*
 * Pairs a JPEG file name with the capture timestamp it was built from.
 */
package com.android.camera;

public class TimestampEntry
{

    public TimestampEntry()
    {
    }

    public String name;
    public long timestamp;
}
