/*
 * Holds JPEG names built from capture timestamps, first in, first out. add creates the name from
 * the timestamp and appends the entry. poll removes and returns the oldest entry, or null when the
 * queue is empty, checking and removing under one lock on the vector.
 */
package com.android.camera;

import com.android.camera.util.CameraUtil;

import java.util.Vector;

public class TimestampQueue
{

    public TimestampQueue()
    {
        timestamps = new Vector<TimestampEntry>();
    }

    public void add(long l)
    {
        TimestampEntry timestampentry = new TimestampEntry();
        timestampentry.name = CameraUtil.createJpegName(l);
        timestampentry.timestamp = l;
        timestamps.add(timestampentry);
    }

    public TimestampEntry poll()
    {
        synchronized (timestamps)
        {
            TimestampEntry timestampentry;
            if (!timestamps.isEmpty())
            {
                timestampentry = timestamps.remove(0);
            } else
            {
                timestampentry = null;
            }
            return timestampentry;
        }
    }

    private Vector<TimestampEntry> timestamps;
}
