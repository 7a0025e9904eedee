// Stand-in for a network receipt or label printer (a device): a loopback TCP server that answers
// the status queries the app waits for and keeps every byte it receives. After GS a (automatic
// status back) it sends the ready status 14 00 00 0F; to the TSC status query ESC ! ? it sends 00.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInPrinter implements AutoCloseable {
  private final ServerSocket server;
  private final ByteArrayOutputStream received = new ByteArrayOutputStream();
  private final List<Socket> connections = new CopyOnWriteArrayList<>();

  public StandInPrinter(String host, int port) throws IOException {
    server = new ServerSocket(port, 10, InetAddress.getByName(host));
    Thread acceptor = new Thread(this::acceptLoop, "stand-in printer " + host);
    acceptor.setDaemon(true);
    acceptor.start();
  }

  public int getPort() {
    return server.getLocalPort();
  }

  private void acceptLoop() {
    while (!server.isClosed()) {
      try {
        Socket socket = server.accept();
        connections.add(socket);
        Thread reader = new Thread(() -> serve(socket), "stand-in printer connection");
        reader.setDaemon(true);
        reader.start();
      } catch (IOException e) {
        return;
      }
    }
  }

  private void serve(Socket socket) {
    try (Socket s = socket) {
      InputStream in = s.getInputStream();
      OutputStream out = s.getOutputStream();
      int previous2 = -1;
      int previous = -1;
      int b;
      while ((b = in.read()) != -1) {
        synchronized (received) {
          received.write(b);
        }
        if (previous == 0x1D && b == 0x61) {
          out.write(new byte[] {0x14, 0x00, 0x00, 0x0F});
        } else if (previous2 == 0x1B && previous == 0x21 && b == 0x3F) {
          out.write(0x00);
        }
        out.flush();
        previous2 = previous;
        previous = b;
      }
    } catch (IOException ignored) {
      // the app closed the connection
    }
  }

  public byte[] getReceived() {
    synchronized (received) {
      return received.toByteArray();
    }
  }

  public void clear() {
    synchronized (received) {
      received.reset();
    }
  }

  /**
   * What the printer would print: text decoded as GB18030, commands left out except cuts, images,
   * beeps and drawer pulses, which show as a word in brackets.
   */
  public String getText() {
    byte[] data = getReceived();
    ByteArrayOutputStream text = new ByteArrayOutputStream();
    int i = 0;
    while (i < data.length) {
      int b = data[i] & 0xFF;
      int next = i + 1 < data.length ? data[i + 1] & 0xFF : -1;
      if (b == 0x1B) {
        switch (next) {
          case 'B': mark(text, "[beep]"); i += 4; break;
          case 'p': mark(text, "[drawer " + (data[i + 2]) + "]"); i += 5; break;
          case '@': i += 2; break;
          default: i += 3;
        }
      } else if (b == 0x1D) {
        if (next == 'V') {
          mark(text, "[cut]\n");
          i += 4;
        } else if (next == 'v') {
          int width = (data[i + 4] & 0xFF) + (data[i + 5] & 0xFF) * 256;
          int height = (data[i + 6] & 0xFF) + (data[i + 7] & 0xFF) * 256;
          mark(text, "[image " + width * 8 + "x" + height + "]\n");
          i += 8 + width * height;
        } else {
          i += 3;
        }
      } else if (b == 0x10 && next == 0x14) {
        mark(text, "[drawer]");
        i += 5;
      } else {
        if (b != '\r') text.write(b);
        i++;
      }
    }
    return new String(text.toByteArray(), Charset.forName("gb18030"));
  }

  private static void mark(ByteArrayOutputStream text, String word) {
    byte[] bytes = word.getBytes();
    text.write(bytes, 0, bytes.length);
  }

  @Override
  public void close() throws IOException {
    server.close();
    for (Socket socket : connections) socket.close();
  }
}
