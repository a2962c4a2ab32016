/*
 * Output stream that accepts and discards every byte written to it.
 */
package push;

import java.io.OutputStream;

final class NullOutputStream extends OutputStream {

    NullOutputStream() {
    }

    @Override
    public void write(int oneByte) {
    }
}
