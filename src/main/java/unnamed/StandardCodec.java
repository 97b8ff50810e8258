/*
 * Turns values into the byte layout above and back through one recursive writer, writeValue, and
 * one recursive reader, readValue. Writes go to a growing ByteArrayOutputStream, and wrap copies
 * the result into a direct buffer positioned at 0. Reads take a ByteBuffer, switch it to native
 * order and consume it from its current position. The message, method-call and envelope methods
 * differ only in what they write before or around the values, and in how strictly they check what
 * is left after reading.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The standard binary message codec: a type byte per value (null, true, false, int, long, double,
 * string, byte array, list, map), sizes in one, three or five bytes, doubles aligned to 8, in the
 * platform's byte order. A method call is its name then its arguments; a reply envelope is 0 and
 * the value, or 1 and the error's code, message and details.
 */
public final class StandardCodec implements ValueCodec {
    public static final StandardCodec INSTANCE = new StandardCodec();

    private StandardCodec() {
    }

    @Override
    public ByteBuffer encodeMessage(Object message) {
        // A null message becomes a null buffer, not a one-byte encoding of type 0; decodeMessage
        // likewise maps a null buffer back to null.
        if (message == null) {
            return null;
        }
        return encode(message);
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        // The writer always uses native order, so the reader must too, whatever order the caller's
        // buffer was left in.
        message.order(ByteOrder.nativeOrder());
        return readValue(message);
    }

    public ByteBuffer encodeMethodCall(MultiValue call) {
        return encode(call.first, call.second);
    }

    public MultiValue decodeMethodCall(ByteBuffer message) {
        message.order(ByteOrder.nativeOrder());
        Object method = readValue(message);
        Object arguments = readValue(message);
        // Rejects a non-string name and any trailing bytes, so two concatenated calls or extra
        // padding count as corruption.
        if (!(method instanceof String) || message.hasRemaining()) {
            throw new IllegalArgumentException("Method call corrupted");
        }
        return new MultiValue(method, arguments);
    }

    public ByteBuffer encodeSuccess(Object result) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        writeValue(out, result);
        return wrap(out);
    }

    public ByteBuffer encodeError(String code, String message, Object details) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        writeValue(out, code);
        writeValue(out, message);
        writeValue(out, details);
        return wrap(out);
    }

    /** The value of a success envelope; an error envelope throws with "code: message". */
    public Object decodeEnvelope(ByteBuffer envelope) {
        envelope.order(ByteOrder.nativeOrder());
        // Any flag other than 0 is read as an error envelope, and its details value is never read.
        byte flag = envelope.get();
        if (flag == 0) {
            return readValue(envelope);
        }
        Object code = readValue(envelope);
        Object message = readValue(envelope);
        throw new IllegalStateException(code + ": " + message);
    }

    private ByteBuffer encode(Object... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object value : values) {
            writeValue(out, value);
        }
        return wrap(out);
    }

    private static ByteBuffer wrap(ByteArrayOutputStream out) {
        // A direct buffer of exactly the written size; flip then sets its limit to that size and
        // its position to 0 for the reader.
        ByteBuffer buffer = ByteBuffer.allocateDirect(out.size()).order(ByteOrder.nativeOrder());
        buffer.put(out.toByteArray());
        buffer.flip();
        return buffer;
    }

    private static void writeBytes(ByteArrayOutputStream out, long value, int count) {
        for (int i = 0; i < count; i++) {
            // Little-endian writes the lowest byte first: 0x01020304 with count 4 gives 04 03 02
            // 01, while big-endian gives 01 02 03 04.
            int shift = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ? i * 8 : (count - 1 - i) * 8;
            out.write((int) (value >> shift));
        }
    }

    private static void writeSize(ByteArrayOutputStream out, int size) {
        // Sizes 0 to 253 take one byte; 300 becomes 254 followed by 300 in two bytes; 70000
        // becomes 255 followed by four bytes.
        if (size < 254) {
            out.write(size);
        } else if (size <= 0xffff) {
            out.write(254);
            writeBytes(out, size, 2);
        } else {
            out.write(255);
            writeBytes(out, size, 4);
        }
    }

    private static void writeValue(ByteArrayOutputStream out, Object value) {
        if (value == null) {
            out.write(0);
        } else if (value instanceof Boolean) {
            out.write((Boolean) value ? 1 : 2);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.write(3);
            // Short and Byte are widened and tagged as int, so they decode as Integer.
            writeBytes(out, ((Number) value).intValue(), 4);
        } else if (value instanceof Long) {
            out.write(4);
            writeBytes(out, (Long) value, 8);
        } else if (value instanceof Float || value instanceof Double) {
            // A Float is widened and tagged as double. Padding counts from the start of the
            // output, any envelope flag included, matching readValue's use of the buffer position.
            // For example, 2.5 alone is encoded as 6, seven zeros, then eight bytes, 16 in all.
            out.write(6);
            while (out.size() % 8 != 0) {
                out.write(0);
            }
            writeBytes(out, Double.doubleToLongBits(((Number) value).doubleValue()), 8);
        } else if (value instanceof CharSequence) {
            byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
            out.write(7);
            writeSize(out, bytes.length);
            out.write(bytes, 0, bytes.length);
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            out.write(8);
            writeSize(out, bytes.length);
            out.write(bytes, 0, bytes.length);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            out.write(12);
            writeSize(out, list.size());
            for (Object item : list) {
                writeValue(out, item);
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            out.write(13);
            writeSize(out, map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(out, entry.getKey());
                writeValue(out, entry.getValue());
            }
        } else {
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    private static int readSize(ByteBuffer buffer) {
        int size = buffer.get() & 0xff;
        if (size == 254) {
            // The two-byte size is read as an unsigned char, so sizes after the 254 marker reach
            // 65535 without going negative.
            return buffer.getChar();
        }
        return size == 255 ? buffer.getInt() : size;
    }

    private static Object readValue(ByteBuffer buffer) {
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        // The type byte is signed, so bytes 128 and up become negative and fall to the default
        // case along with unknown types.
        int type = buffer.get();
        switch (type) {
            case 0:
                return null;
            case 1:
                return true;
            case 2:
                return false;
            case 3:
                return buffer.getInt();
            case 4:
                return buffer.getLong();
            case 6:
                while (buffer.position() % 8 != 0) {
                    buffer.get();
                }
                return buffer.getDouble();
            case 7:
            case 8: {
                // A size larger than what remains makes get throw BufferUnderflowException.
                byte[] bytes = new byte[readSize(buffer)];
                buffer.get(bytes);
                return type == 7 ? new String(bytes, StandardCharsets.UTF_8) : bytes;
            }
            case 12: {
                int size = readSize(buffer);
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(buffer));
                }
                return list;
            }
            case 13: {
                int size = readSize(buffer);
                // Entries go into a HashMap, so the encoder's entry order is not kept, and a
                // repeated key keeps its last value.
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    map.put(readValue(buffer), readValue(buffer));
                }
                return map;
            }
            default:
                throw new IllegalArgumentException("Message corrupted");
        }
    }
}
