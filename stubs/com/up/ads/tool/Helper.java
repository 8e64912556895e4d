// Stand-in for the ad SDK's helper: work is run on one worker thread, in the order it comes.
package com.up.ads.tool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Helper {

    private static final ExecutorService workThreadPool = Executors.newSingleThreadExecutor();

    public static void runInWorkThreadPool(Runnable runnable) {
        workThreadPool.execute(runnable);
    }
}
