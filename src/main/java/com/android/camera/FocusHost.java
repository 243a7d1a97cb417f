/*
 * Camera-side operations that FocusManager calls to run or cancel focus and to take a picture.
 */
package com.android.camera;

public interface FocusHost
{
    public void cancelAutoFocus();

    public void autoFocus();

    public boolean takePicture();

    public void cancelFocus();
}
