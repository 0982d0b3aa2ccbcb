/*
 * Carries a single text message in a public field.
 */
package cn.dorlebex.hyplugin_reader.service;

public class DownloadMessage {

    public String message;

    public DownloadMessage(String message) {
        this.message = message;
    }
}
