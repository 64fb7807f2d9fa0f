/*
 * Runnable that sets the app badge to the total count from BadgeNumber. The long is cast to int,
 * which keeps only its low 32 bits.
 */
package com.milenex.inphochat.task;

import com.milenex.inphochat.notification.BadgeNumber;
import com.milenex.inphochat.utils.BadgeUtils;
import com.milenex.inphochat.utils.ContextUtils;

public class BatchTask extends Thread {

    @Override
    public void run() {
        super.run();
        long allNumber = BadgeNumber.getAllNumber();
        BadgeUtils.addBadge(ContextUtils.getContext(), (int) allNumber);
    }

}
