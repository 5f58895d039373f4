/*
 * Walks from s to s+19 at one step per second, printing each value, and returns their sum 20*s +
 * 190; for s = 20 that is 400 + 190 = 590.
 */
package com.renlavio.server.server.sample;

import java.util.concurrent.Callable;

public class MyCallable implements Callable {
    private final int s;
    public MyCallable(int s) {
        this.s = s;
    }

    @Override
    public Integer call() throws Exception {
        int in = 0;
        int i = 0;
        while(i < 20) {
            System.out.println(s + " : MyCallable");
            System.out.println(i + s);
            in += (i + s);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends the task, and a caller of Future.get sees it wrapped in an
                // ExecutionException.
                throw new RuntimeException(e);
            }
            i ++;
        }
        return in;
    }
}
