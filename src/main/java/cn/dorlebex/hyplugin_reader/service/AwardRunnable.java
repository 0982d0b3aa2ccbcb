/*
 * A Runnable whose run method does nothing when executed.
 */
package cn.dorlebex.hyplugin_reader.service;

public class AwardRunnable implements Runnable {


    @Override
    public void run() {
    }
}
