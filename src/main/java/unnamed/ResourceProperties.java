/*
 * Reads key=value pairs from a classpath resource into a Hashtable on first lookup, decoding
 * values as UTF-8 sequences of up to three bytes. lookup calls load until a load succeeds. Any
 * exception during load marks the object failed for good, and from then on every lookup returns
 * "". readKeyLine and readValueLine share lineBuffer and endOfFile and must alternate: a key up to
 * '=' or a newline, then a value up to a newline.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Hashtable;

public final class ResourceProperties {
    private Hashtable entries;
    private StringBuffer lineBuffer = new StringBuffer();
    private String resourcePath;
    private boolean endOfFile = false;
    private boolean loaded = false;
    private boolean failed = false;

    public ResourceProperties(String path) {
        loaded = false;
        resourcePath = path;
    }

    public final String lookup(String key) {
        String value;
        if (loaded || load()) {
            value = (String) entries.get(key);
            if (value == null) {
                // A missing key yields "", never null.
                return (new StringBuffer()).toString();
            } else {
                return value;
            }
        } else {
            return (new StringBuffer()).toString();
        }
    }

    public final boolean load() {
        if (this.failed) {
            return false;
        }
        DataInputStream dis = null;
        try {
            InputStream stream = failed ? null : getClass().getResourceAsStream(resourcePath);
            if (stream == null) {
                return false;
            }
            dis = new DataInputStream(stream);
            entries = new Hashtable();
            endOfFile = false;
            lineBuffer = new StringBuffer();
            // A key line ended by a newline instead of '=' takes the next line as its value; for
            // example, "a\nb=c\n" stores key "a" with value "b=c".
            for (String key = readKeyLine(dis); key != null; key = readKeyLine(dis)) {
                key = key.trim();
                if (key.length() > 0) {
                    String value = readValueLine(dis);
                    if (value != null) {
                        entries.put(key, value.trim());
                    }
                }
            }
            dis.close();
            loaded = true;
            return true;
        } catch (Exception e) {
            // Leaves loaded false with failed set, so the check at the top of load stops later
            // lookups from retrying.
            failed = true;
            entries = null;
            loaded = false;
            endOfFile = true;
            lineBuffer = null;
        } finally {
            // Closes the stream on the failure path as well; an IOException from closing is
            // ignored.
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    private String readKeyLine(DataInputStream dis)
            throws IOException {
        if (endOfFile) {
            return null;
        }
        int c;
        lineBuffer.setLength(0);
        // The c > 0 test also stops at a zero byte and returns it like a line end.
        for (c = dis.read(); c > 0 && c != '\n' && c != '='; c = dis.read()) {
            lineBuffer.append((char) c);
        }

        // At end of stream the partial key is discarded, so a last line without '=' or a newline
        // is dropped.
        if (c == -1) {
            endOfFile = true;
            return null;
        } else {
            return lineBuffer.toString();
        }
    }

    private String readValueLine(InputStream stream)
            throws IOException {
        if (endOfFile) {
            return null;
        }
        int c;
        lineBuffer.setLength(0);
        for (c = stream.read(); c > 0 && c != '\n'; c = stream.read()) {
            // Branches on the high nibble of the lead byte: 0-7 is a single byte, 12-13 starts two
            // bytes and 14 starts three. Any other lead throws. Example: 0xD0 0x9F gives (0x10 <<
            // 6) | 0x1F = 0x41F.
            switch ((c = c & 0xff) >> 4) {
                default:
                    throw new UTFDataFormatException();

                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    lineBuffer.append((char) c);
                    break;

                case 12:
                case 13:
                    int b1 = readUtfByte(stream);
                    // A continuation byte must have the form 10xxxxxx.
                    if ((b1 & 0xc0) != 128) {
                        throw new UTFDataFormatException();
                    } else {
                        lineBuffer.append((char) ((c & 0x1f) << 6 | b1 & 0x3f));
                        break;
                    }

                case 14:
                    int b2 = readUtfByte(stream);
                    int b3 = readUtfByte(stream);
                    if ((b2 & 0xc0) != 128 || (b3 & 0xc0) != 128) {
                        throw new UTFDataFormatException();
                    }
                    lineBuffer.append((char) ((c & 0xf) << 12 | (b2 & 0x3f) << 6 | b3 & 0x3f));
                    break;
            }
        }

        return lineBuffer.toString();
    }

    private int readUtfByte(InputStream stream)
            throws IOException {
        int b;
        // A newline or end of stream inside a multi-byte sequence sets endOfFile and throws, which
        // load turns into permanent failure.
        if ((b = stream.read()) < 0 || b == '\n') {
            endOfFile = true;
            throw new UTFDataFormatException();
        } else {
            return b;
        }
    }
}
