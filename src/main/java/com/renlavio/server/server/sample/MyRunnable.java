/*
 * Prints s through s+19 at one value per second, with a tag line before each, taking about twenty
 * seconds and returning nothing.
 */
package com.renlavio.server.server.sample;

public class MyRunnable implements Runnable {
    private final int s;
    public MyRunnable(int s) {
        this.s = s;
    }

    @Override
    public void run() {
        int i = 0;
        while(i < 20) {
            System.out.println(s + " : MyRunnable");
            System.out.println(i + s);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt escapes run unchecked and stops the loop.
                throw new RuntimeException(e);
            }
            i ++;
        }
    }
}
