// Stands in for the phone's SMS service (WMA, JSR-120): javax.wireless.messaging is served by no
// registry. MicroEmulator's Connector.open("sms://...") makes this class by name.
//
// A text to "sms://<number>:<port>" travels as one UDP datagram on the loopback interface to that
// port: writeUTF of this phone's number (system property sms.number, default 5550100), then
// writeUTF of the text. "sms://:<port>" receives such datagrams. A text to "sms://<number>" (no
// port) goes to that phone's plain inbox, printed on standard output.
package org.microemu.cldc.sms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation, Runnable
{
    private static final String PREFIX = "sms://";

    private String address;
    private DatagramSocket socket;
    private Thread reader;
    private Vector queue = new Vector();
    private volatile MessageListener listener;
    private boolean closed;

    /**
     * name is "sms://<number>[:<port>]" to send or "sms://:<port>" to receive on that port.
     */
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException
    {
        address = name;
        if (name.startsWith(PREFIX + ":"))
        {
            int port = Integer.parseInt(name.substring(PREFIX.length() + 1));
            socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
            reader = new Thread(this);
            reader.start();
        }
        return this;
    }

    public Message newMessage(String type)
    {
        return new Text(address, null);
    }

    public void send(Message message) throws IOException
    {
        String to = message.getAddress().substring(PREFIX.length());
        String text = ((TextMessage)message).getPayloadText();
        int colon = to.indexOf(':');
        if (colon < 0)
        {
            System.out.println("SMS to " + to + ": " + text);
            return;
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(System.getProperty("sms.number", "5550100"));
        out.writeUTF(text);
        out.close();
        byte[] data = bytes.toByteArray();
        DatagramSocket sender = new DatagramSocket();
        try
        {
            sender.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(),
                    Integer.parseInt(to.substring(colon + 1))));
        }
        finally
        {
            sender.close();
        }
    }

    public synchronized Message receive() throws IOException
    {
        while (true)
        {
            if (closed)
                throw new IOException("connection closed");
            if (!queue.isEmpty())
            {
                Message message = (Message)queue.elementAt(0);
                queue.removeElementAt(0);
                return message;
            }
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                throw new IOException("receive interrupted");
            }
        }
    }

    public void setMessageListener(MessageListener listener) throws IOException
    {
        this.listener = listener;
    }

    public void close() throws IOException
    {
        synchronized (this)
        {
            closed = true;
            if (socket != null)
                socket.close();
            notifyAll();
        }
        // The port is free only once the reader thread has left its receive.
        if ((reader != null) && (reader != Thread.currentThread()))
        {
            try
            {
                reader.join();
            }
            catch (InterruptedException e) {}
        }
    }

    /**
     * Reader thread of a receiving connection: queues each datagram as a text message until the
     * socket is closed. A datagram that is no such message is dropped.
     */
    public void run()
    {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed())
        {
            try
            {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                DataInputStream in = new DataInputStream(
                        new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
                Text message = new Text(PREFIX + in.readUTF(), new Date());
                message.setPayloadText(in.readUTF());
                synchronized (this)
                {
                    queue.addElement(message);
                    notifyAll();
                }
                MessageListener current = listener;
                if (current != null)
                    current.notifyIncomingMessage(this);
            }
            catch (IOException e) {}
        }
    }

    static final class Text implements TextMessage
    {
        private String address;
        private Date timestamp;
        private String text;

        Text(String address, Date timestamp)
        {
            this.address = address;
            this.timestamp = timestamp;
        }

        public String getAddress()
        {
            return address;
        }

        public Date getTimestamp()
        {
            return timestamp;
        }

        public String getPayloadText()
        {
            return text;
        }

        public void setPayloadText(String text)
        {
            this.text = text;
        }
    }
}
