/*
 * Sends one 48-byte SNTP request over UDP port 123, reads the server's transmit timestamp and
 * stores it as epoch milliseconds in mNtpTime. Every failure, timeout included, comes out as an
 * exception, so the method either returns true or throws.
 */
package com.zalbevio.pet;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Holds the game clock in epoch milliseconds. requestTime sets it from an SNTP server; the clock
 * thread sets and advances mNtpTime itself.
 */
public class SntpClient {
    /** Seconds from 1900, the NTP epoch, to 1970. */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;
    long mNtpTime;

    public boolean requestTime(String host, int timeout) throws Exception {
        // try-with-resources closes the socket on every path, thrown or not.
        try (DatagramSocket socket = new DatagramSocket()) {
            // receive throws once timeout milliseconds pass with no answer.
            socket.setSoTimeout(timeout);
            byte[] buffer = new byte[48];
            // Leap indicator 0, version 3, mode 3 (client).
            buffer[0] = 0x1b;
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), 123));
            // The reply is read into the same buffer as the request.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            // The transmit timestamp: seconds and fraction since 1900, at offset 40.
            long seconds = 0, fraction = 0;
            for (int i = 0; i < 4; i++) {
                // Masking with 0xff stops negative bytes from sign-extending into the high bits.
                seconds = (seconds << 8) | (buffer[40 + i] & 0xff);
                fraction = (fraction << 8) | (buffer[44 + i] & 0xff);
            }
            // fraction counts units of 2^-32 s, so 0x80000000 adds 500 ms.
            mNtpTime = (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
            return true;
        }
    }

    public long getNtpTime() {
        return mNtpTime;
    }
}
