// Stand-in for the printer utility library's ESC/POS command set (not served): only the commands
// that the app sends when it connects a receipt printer.
package am.util.printer;

public class PrintCommands {
  /** ESC @: clears the print buffer and resets the printer's modes. */
  public static byte[] initializePrinter() {
    return new byte[] {0x1B, 0x40};
  }

  /** GS a n: the printer sends its status by itself whenever one of the events in n changes. */
  public static byte[] setAutomaticStatusBack(int n) {
    return new byte[] {0x1D, 0x61, (byte) n};
  }
}
