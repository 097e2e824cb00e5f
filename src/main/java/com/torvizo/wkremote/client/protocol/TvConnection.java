/*
 * Keeps a session with the TV on TCP port 13510. connect opens the socket, starts a ReadThread and
 * sends a Handshake. The reader stores the first positive session id it reads in sessionId and
 * then stops, and waitForSession polls that value. buildHeartbeat and sendBuffer use the session
 * afterwards, and a failed write drops the socket and stops the reader. sessionId is atomic
 * because the reader thread writes it while caller threads read it.
 */
package com.torvizo.wkremote.client.protocol;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public final class TvConnection {
  public Socket socket = null;
  ReadThread readThread = null;
  /**
   * 0 means no session yet; a positive value is the id assigned by the server.
   */
  public AtomicInteger sessionId = new AtomicInteger(0);

  private int retryCount = 0;
  public String host;

  public final synchronized void connect(String host) {
    openSocket(host);
    this.host = host;
  }

  /**
   * Polls once a second and returns false once retryCount passes 10, so on a fresh instance it
   * blocks for about 11 seconds at most while sessionId stays 0.
   */
  public final boolean waitForSession() {
    boolean result = false;
    while (sessionId.get() == 0) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      ++retryCount;
      if (retryCount > 10) {
        return result;
      }
    }
    if (sessionId.get() > 0) {
      result = true;
    }
    return result;
  }

  /**
   * Writes the whole backing array, so the buffer must be exactly filled, as Packet.toByteBuffer
   * leaves it. Returns false for a null buffer, which is what buildHeartbeat returns before a
   * session exists.
   */
  public final synchronized boolean sendBuffer(ByteBuffer byteBuffer) {
    boolean result = false;
    if (socket != null && byteBuffer != null) {
      try {
        byteBuffer.rewind();
        socket.getOutputStream().write(byteBuffer.array());
        result = true;
      } catch (IOException e) {
        // socket is cleared, so later sends return false until connect is called again.
        socket = null;
        stopReadThread();
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Clearing running ends the loop at its next check, and interrupt wakes the thread; the
   * reference is dropped either way.
   */
  public final void stopReadThread() {
    if (readThread != null && readThread.isAlive()) {
      readThread.running = false;
      readThread.interrupt();
    }
    readThread = null;
  }

  private void onSocketConnected(Socket socket) {
    this.socket = socket;
    if (this.socket != null) {
      readThread = new ReadThread(this.socket);
      readThread.setName("SocketReadThread");
      readThread.start();
      // The handshake goes out only after the reader has started, so the reply that carries the
      // session id can be read.
      sendBuffer(buildHandshake());
    } else {
      sessionId.set(0);
    }
  }

  private int sequenceCounter;

  public final synchronized ByteBuffer buildHeartbeat() {
    HeartbeatPacket p = new HeartbeatPacket();
    // The sequence advances even when no session exists and no buffer is built.
    p.sequence = ++sequenceCounter;
    ByteBuffer byteBuffer = null;
    if (sessionId.get() > 0) {
      p.session = sessionId.get();
      byteBuffer = p.toByteBuffer();
    }
    return byteBuffer;
  }

  private synchronized ByteBuffer buildHandshake() {
    Handshake h = new Handshake();
    h.deviceName = "ali-tvhelper";
    h.clientType = "android";
    return h.toByteBuffer();
  }

  private synchronized void openSocket(String host) {
    // Resetting first makes waitForSession after a reconnect wait for a new id rather than accept
    // the old one.
    sessionId.set(0);
    Socket s = new Socket();
    try {
      s.connect(new InetSocketAddress(host, 13510), 3000);
    } catch (IOException e) {
      onSocketConnected(null);
      e.printStackTrace();
    }

    if (s.isConnected()) {
      onSocketConnected(s);
    } else {
      onSocketConnected(null);
    }
  }

  public final class ReadThread extends Thread {
    private byte[] buffer = new byte[2048];

    private Socket socket;

    boolean running = true;

    public ReadThread(Socket socket) {
      this.socket = socket;
    }

    @Override
    public final void run() {
      super.run();
      while (running) {
        int count = 0;
        try {
          // If the stream ends, read returns -1 and the reader stops.
          count = socket.getInputStream().read(buffer);
        } catch (IOException e) {
          sessionId.set(0);
          running = false;
          e.printStackTrace();
        }

        if (count < 0) {
          running = false;
        } else if (count > 0) {
          // Each read is taken as a frame starting at offset 0: the first int is skipped, and the
          // second is the session, in Packet's header order.
          ByteBuffer reader = ByteBuffer.wrap(buffer);
          // skip the magic
          reader.getInt();
          int session = reader.getInt();
          if (session > 0) {
            sessionId.set(session);
            // session received: the reader is no longer needed
            if (readThread != null) {
              readThread.running = false;
              readThread.interrupt();
            }
          } else {
            // A non-positive session clears sessionId, so waitForSession keeps waiting.
            sessionId.set(0);
          }
        }
      }
    }
  }
}
