/*
 * Thread that sleeps in one-second steps, printing a tick after each, and stops after the given
 * number of ticks or when interrupted.
 */
package com.peldaria.enterprise.tool.util;

public class Timer extends Thread {

    private static final int second = 1000;
    private boolean running = false;
    private int time = 0;

    public Timer(int seconds) {

        // Zero or negative seconds leave time at 0, so the thread still ticks once before
        // stopping.
        if (seconds > 0) {
            time = seconds;
        }
    }

    @Override
    public void run() {
        running = true;
        int i = 0;

        while (running && !interrupted()) {
            try {
                sleep(second);
                Thread.yield();
                i++;
                System.out.println(" >> Tick");
                if (i >= time) {
                    running = false;
                }
            } catch (InterruptedException ex) {
                running = false;
            }
        }

    }
}
