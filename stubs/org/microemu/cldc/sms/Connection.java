/*
 * Stand-in for an "sms://" connection in MicroEmulator, which resolves that scheme to this
 * class: no phone network here, so each text message sent is handed over HTTP (through the
 * JVM's proxy settings, to the KeepC service stand-in) where it can be read back.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        this.address = name.substring("sms://".length());
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        String body = "to=" + URLEncoder.encode(address, "UTF-8") + "&text=" + URLEncoder.encode(((Text) message).text, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("http://sms.example/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        if (c.getResponseCode() != 200) {
            throw new IOException("message not sent: " + c.getResponseCode());
        }
        c.getInputStream().close();
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        String text;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
