/*
 * Timer task that marks the manager's categories stale; the categories handler schedules one two
 * hours after each successful load.
 */
package com.altario.p2g.business;

import java.util.TimerTask;

class SpecialsListManager$1$2 extends TimerTask
{
    final SpecialsListManager$1 handler;

    SpecialsListManager$1$2(final SpecialsListManager$1 handler)
    {
        this.handler = handler;
    }

    @Override
    public void run()
    {
        handler.manager.categoriesStale = true;
    }
}
