/*
 * Android Handler for fetched bitmaps. A message whose what is 1 stores its object as the
 * manager's bitmap, and any message clears fetchInProgress.
 */
package com.altario.p2g.business;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class SpecialsListManager$7 extends Handler
{
    final SpecialsListManager manager;

    public SpecialsListManager$7(final SpecialsListManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void handleMessage(final Message message)
    {
        if (message.what == 1) {
            manager.bitmap = (Bitmap)message.obj;
        }
        manager.fetchInProgress = false;
    }
}
