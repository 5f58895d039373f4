/*
 * Starts five summing tasks on a five-thread pool, then waits on each result in submission order
 * and adds them up.
 */
package com.renlavio.server.server.sample;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Main {
    public static void main(String[] args) throws InterruptedException, ExecutionException {
        ExecutorService e = Executors.newFixedThreadPool(5);

        List<Future<Integer>> l = new ArrayList<>();
        for(int i=0; i<5; i++) {
            // Task i starts at i*20, so the five tasks cover 0 to 19, 20 to 39, and so on up to
            // 99.
            Future<Integer> f = e.submit(new MyCallable((i*20)));
            l.add(f);
        }

        int n = 0;
        for (int i=0; i<5; i++) {
            Future<Integer> f = l.get(i);
            // get blocks until that task ends; the five results total 4950, the sum of 0 through
            // 99.
            n += f.get();
        }
        // Without shutdown the pool's threads keep the JVM alive after main returns.
        e.shutdown();
    }

}
