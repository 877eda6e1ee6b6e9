import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    public static final byte digit7 = 0x37;
    GameState2 game;
    int lineHeight;
    int menuTop;
    static byte flag2;
    byte[] cacheBytes;
    RecordStore recordStore;
    private static String[] dataStrings;
    private static byte[] data;
    private int cacheIndex;
    private long cacheStamp;
    private static long elapsedTime;
    private static MIDlet midlet;
    private Image logoImage;
    private byte magic;
    private final byte[] rc4State;
    private int bufferPos;
    private int bufferLimit;
    private int digestA;
    private int digestB;
    private int chunkSize;
    private int chunkCount;
    private int chunkIndex;
    private long byteCount;
    private int bufferLength;
    private byte[] buffer;
    private int[] words;
    private static int enabled;
    private static long checkValue5 = 1788025160;
    private static long checkValue15 = 1760009450;
    private static int checkValue18 = -1480140048;

    public GameCanvas(MIDlet parent) {
       // Frame length in milliseconds, and the total splash duration that run() waits for.
       this.cacheIndex = 64;
       this.cacheStamp = 0x800L;
       GameCanvas.elapsedTime = 0L;
       // The resource's first byte must equal this, or decrypt rejects it.
       this.magic = 2;
       this.rc4State = new byte[256];
       this.midlet = parent;
       this.loadResources();
       this.setFullScreenMode(true);
       Display.getDisplay(this.midlet).setCurrent((Displayable)this);
    }

    public void run() {
       // elapsedTime advances by exactly cacheIndex per shown frame, not by real time. With 64 and
       // 2048 the loop runs 32 visible frames, and it spins without progress while the canvas is
       // hidden.
       while(elapsedTime < cacheStamp) {
          if(this.isShown()) {
             long startTime = System.currentTimeMillis();
             this.tick();
             this.repaint();
             this.serviceRepaints();
             int elapsedMs = (int)(System.currentTimeMillis() - startTime);
             // Pads each frame to cacheIndex milliseconds. A slow frame is not made up for.
             if(elapsedMs < cacheIndex) {
                try {
                   Thread.sleep((long)(cacheIndex - elapsedMs));
                } catch (Exception e) {
                   ;
                }
                elapsedTime += (long)cacheIndex;
             } else {
                elapsedTime += (long)cacheIndex;
             }
          }
       }

       // Must follow the loop: currentTime, currentDisplayable and getResource return 0 or null
       // until enabled is at least 1.
       this.markEnabled();

       try {
          this.startGame();
       } catch (Exception e) {
          ;
       }

    }

    public static long currentTime() {
       return enabled < 1?0L:System.currentTimeMillis();
    }

    public static Displayable currentDisplayable() {
       return Display.getDisplay(midlet).getCurrent() == null?null:(enabled < 1?null:Display.getDisplay(midlet).getCurrent());
    }

    private void markEnabled() {
       ++enabled;
    }

    // Tamper checks against values taken from the decrypted resource header
    public static boolean isCheck15Invalid() {
       // elapsedTime is 0 until the splash loop finishes and 2048 after it, so these checks give
       // different results depending on when they are called.
       return checkValue15 != (long)hashString(dataStrings[15]) - elapsedTime;
    }

    public static boolean isCheck5Invalid() {
       return checkValue5 != (long)hashString(dataStrings[5]) - elapsedTime;
    }

    public static boolean isCheck18Invalid() {
       return checkValue18 != hashString(dataStrings[18]) - elapsedTime;
    }

    /**
     * Bytes are folded from last to first, sign-extended, starting from 147. For the single byte
     * 0x31, h = 147*147 ^ 49 = 21592. An empty string yields 147.
     */
    private static final int hashString(String p) {
       byte[] value = p.getBytes();
       int h = 0x93;
       try {
          int len = value.length;
          while(len > 0) {
             h = h * 147 ^ value[--len];
          }
       } catch (Exception e) {
          ;
       }

       return h;
    }

    private byte[] loadData() {
       try {
          byte[] key = new byte[16];
          // Each decoded string must give at least 8 bytes to fill its half of the 16-byte key.
          // Otherwise loadData returns null.
          System.arraycopy(decodeString("6h56>7?f").getBytes(), 0, key, 0, 8);
          System.arraycopy(decodeString("914b8b43").getBytes(), 0, key, 8, 8);
          return this.decrypt(key, data);
       } catch (Exception e) {
          return null;
       }
    }

    private String decodeString(String text) {
       char[] chars = new char[text.length()];
       text.getChars(0, text.length(), chars, 0);
       int mask = 0;

       for(int i = 0; i < chars.length; ++i) {
          // The subtraction binds before the XOR, so each char becomes (c - 1) ^ index. For
          // example, 'b' at index 0 becomes 'a'.
          chars[i] = (char)(chars[i] - 1 ^ mask);
          ++mask;
       }

       return new String(chars);
    }

    /**
     * The first dataStrings.length big-endian ints become decimal strings, and the image starts at
     * byte 80. Any failure ends the MIDlet.
     */
    private void loadResources() {
       try {
          data = this.loadData();
          int offset = 0;
          for(int i = 0; i < dataStrings.length; ++i) {
             int len = (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
             dataStrings[i] = ""+len;
             offset += 4;
          }

          this.logoImage = Image.createImage(data, 80, data.length - 80);
          data = null;
          if(this.logoImage == null) {
             this.midlet.notifyDestroyed();
          }
       } catch (Exception e) {
          data = null;
          this.midlet.notifyDestroyed();
       }
    }

    /**
     * key must not be empty, or i % key.length throws. Both RC4 indices are reset so the keystream
     * starts fresh.
     */
    private void initRc4(byte[] key) {
       int i;
       for(i = 0; i < 256; ++i) {
          this.rc4State[i] = (byte)i;
       }

       int j = 0;

       for(i = 0; i < 256; ++i) {
          // The & 255 applies to the whole sum, so the signed bytes still produce an index from 0
          // to 255.
          j = j + this.rc4State[i] + key[i % key.length] & 255;
          byte tmp = this.rc4State[i];
          this.rc4State[i] = this.rc4State[j];
          this.rc4State[j] = tmp;
       }

       this.bufferPos = 0;
       this.bufferLimit = 0;
    }

    /**
     * i and j carry over between calls, so successive calls continue one keystream.
     */
    private void rc4Crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
       int i = this.bufferPos;
       int j = this.bufferLimit;

       for(int n = 0; n < length; ++n) {
          i = i + 1 & 255;
          j = j + this.rc4State[i] & 255;
          byte tmp = this.rc4State[i];
          this.rc4State[i] = this.rc4State[j];
          this.rc4State[j] = tmp;
          output[outputOffset + n] = (byte)(input[inputOffset + n] ^ this.rc4State[this.rc4State[i] + this.rc4State[j] & 255]);
       }

       this.bufferPos = i;
       this.bufferLimit = j;
    }

    /**
     * These fields hold the five SHA-1 chaining values despite their names. The fifth is set
     * twice, and only the second value counts.
     */
    private final void initSha1() {
       this.digestA = 1732584193;
       this.digestB = -271733879;
       this.chunkSize = -1732584194;
       this.chunkCount = 271733878;
       this.chunkIndex = 0;
       this.byteCount = 0L;
       this.bufferLength = 0;
       this.chunkIndex = -1009589776;
       this.buffer = new byte[64];
       this.words = new int[80];
    }

    private static void writeInt(byte[] dest, int offset, int value) {
       dest[offset] = (byte)(value >>> 24);
       dest[offset + 1] = (byte)(value >>> 16);
       dest[offset + 2] = (byte)(value >>> 8);
       dest[offset + 3] = (byte)value;
    }

    private void processBlock(byte[] data, int off) {
       int[] w = this.words;

       int t;
       int a;
       int b;
       int c;
       int d;
       int e;
       for(int x = 0; x < 16; ++x) {
          a = off + (x << 2);
          b = data[a] & 255;
          c = data[a + 1] & 255;
          d = data[a + 2] & 255;
          e = data[a + 3] & 255;
          w[x] = b << 24 | c << 16 | d << 8 | e;
       }

       for(t = 16; t < 80; ++t) {
          a = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
          w[t] = a << 1 | a >>> 31;
       }

       a = this.digestA;
       b = this.digestB;
       c = this.chunkSize;
       d = this.chunkCount;
       e = this.chunkIndex;

       int temp;
       for(t = 0; t < 20; ++t) {
          temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[t] + 1518500249;
          e = d;
          d = c;
          c = b << 30 | b >>> 2;
          b = a;
          a = temp;
       }

       for(t = 20; t < 40; ++t) {
          temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] + 1859775393;
          e = d;
          d = c;
          c = b << 30 | b >>> 2;
          b = a;
          a = temp;
       }

       for(t = 40; t < 60; ++t) {
          temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[t] - 1894007588;
          e = d;
          d = c;
          c = b << 30 | b >>> 2;
          b = a;
          a = temp;
       }

       for(t = 60; t < 80; ++t) {
          temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] - 899497514;
          e = d;
          d = c;
          c = b << 30 | b >>> 2;
          b = a;
          a = temp;
       }

       this.digestA += a;
       this.digestB += b;
       this.chunkSize += c;
       this.chunkCount += d;
       this.chunkIndex += e;
       // byteCount counts bits, 512 per 64-byte block, as finish expects.
       this.byteCount += 512L;
    }

    private final void finish(byte[] output, int outputOffset) {
       byte[] block = this.buffer;
       if(block != null) {
          int used = this.bufferLength;
          // Bit length of the whole message. For 3 buffered bytes and no full blocks this is 24.
          long bitLength = this.byteCount + (long)(used << 3);
          block[used++] = -128;
          // The 0x80 marker plus the 8-byte length must fit after it. If more than 56 bytes are
          // used, an extra all-padding block is needed.
          if(used > 56) {
             while(used < 64) {
                block[used++] = 0;
             }

             this.processBlock(block, 0);
             used = 0;
          }

          while(used < 56) {
             block[used++] = 0;
          }

          writeInt(block, 56, (int)(bitLength >> 32));
          writeInt(block, 60, (int)bitLength);
          this.processBlock(block, 0);
          this.buffer = null;
          this.words = null;
       }

       writeInt(output, outputOffset, this.digestA);
       writeInt(output, outputOffset + 4, this.digestB);
       writeInt(output, outputOffset + 8, this.chunkSize);
       writeInt(output, outputOffset + 12, this.chunkCount);
       writeInt(output, outputOffset + 16, this.chunkIndex);
    }

    private final byte[] digest() {
       byte[] result = new byte[20];
       this.finish(result, 0);
       return result;
    }

    /**
     * Tops up a partly filled buffer first, then hashes whole blocks straight from input and keeps
     * the tail for later.
     */
    private final void update(byte[] input, int offset, int length) {
       if(this.bufferLength > 0) {
          int remaining = 64 - this.bufferLength;
          if(length >= remaining) {
             System.arraycopy(input, offset, this.buffer, this.bufferLength, remaining);
             this.processBlock(this.buffer, 0);
             this.bufferLength = 0;
             offset += remaining;
             length -= remaining;
          }
       }

       while(length >= 64) {
          this.processBlock(input, offset);
          offset += 64;
          length -= 64;
       }

       System.arraycopy(input, offset, this.buffer, this.bufferLength, length);
       this.bufferLength += length;
    }

    // RC4 keyed by a SHA-1 of header and key, followed by a SHA-1 integrity check
    private byte[] decrypt(byte[] key, byte[] input) {
       // Input layout: byte 0 must equal magic, bytes 1-7 are mixed with the key into the RC4 key,
       // and the rest is ciphertext. Once decrypted, it holds a 4-byte length, a 4-byte marker
       // that must be -1, the payload, and a trailing 20-byte SHA-1. The minimum of 36 bytes is 8
       // outer + 8 inner header + 20 digest.
       int inLen = input.length;
       if(inLen < 36) {
          throw new IllegalArgumentException();
       } else if(input[0] != this.magic) {
          throw new IllegalArgumentException();
       } else {
          this.initSha1();
          this.update(input, 1, 7);
          this.update(key, 0, key.length);
          this.initRc4(this.digest());
          byte[] decrypted = new byte[inLen - 8];
          // Only bytes 8 onward are encrypted. For inLen 100 this gives 92 decrypted bytes: 72 are
          // hashed, 64 are payload and 20 are digest.
          this.rc4Crypt(input, 8, decrypted, 0, inLen - 8);
          // digest() drops buffer and words, so hashing must be reinitialised before the second
          // hash.
          this.initSha1();
          // The verification hash covers the clear 8-byte header plus everything decrypted except
          // the stored digest. Any mismatch rejects the input before the length or marker is used.
          this.update(input, 0, 8);
          this.update(decrypted, 0, inLen - 8 - 20);
          byte[] verifyDigest = this.digest();

          for(int i = 0; i < 20; ++i) {
             if(verifyDigest[i] != decrypted[inLen - 8 - 20 + i]) {
                throw new IllegalArgumentException();
             }
          }

          int length = readInt(decrypted, 0);
          int expected = readInt(decrypted, 4);
          // A declared length smaller than inLen - 36 makes the copy below throw, and a negative
          // one throws here.
          byte[] result = new byte[length];
          if(expected != -1) {
             throw new IllegalArgumentException();
          } else {
             System.arraycopy(decrypted, 8, result, 0, inLen - 8 - 8 - 20);
             return result;
          }
       }
    }

    private static int readInt(byte[] input, int offset) {
       int a = input[offset] & 255;
       int b = input[offset + 1] & 255;
       int c = input[offset + 2] & 255;
       int d = input[offset + 3] & 255;
       return a << 24 | b << 16 | c << 8 | d;
    }

    /**
     * Four black copies one pixel off each side, then white on top, give outlined text.
     */
    private static final void DrawEffect(Graphics g, String text, int x, int y) {
       g.setColor(0);
       // horizontal and vertical
       g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
       g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
       g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
       g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
       g.setColor(0xffffff);
       g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
    public void startGame() throws Exception {
       ((GameMIDlet)this.midlet).restartGame();
       ((GameMIDlet)this.midlet).resumeCanvas();
    }

    /**
     * Fields are read in one fixed order from record 1, and the save side must write them in
     * exactly that order. An empty store leads to state 0.
     */
    public void loadState() {
       this.openRecordStore();
       try {
          if(this.recordStore.getNumRecords() < 1) {
             try {
                this.recordStore.closeRecordStore();
             } catch (Exception e) {
                ;
             }
             setState((byte)0);
             return;
          }

          ByteArrayInputStream stream = new ByteArrayInputStream(this.recordStore.getRecord(1));
          DataInputStream in = new DataInputStream(stream);
          GameState2.mode = in.readByte();
          this.game.phase = in.readByte();
          GameState2.progress.firstCounter = in.readInt();
          GameState2.progress.secondCounter = in.readInt();
          GameState2.progress.thirdCounter = in.readInt();
          GameState2.progress.fourthCounter = in.readInt();
          GameState2.progress.fifthCounter = in.readInt();
          in.read(GameState2.progress.firstFlags);
          in.read(GameState2.progress.secondFlags);
          in.read(this.game.flags);
          this.lineHeight = in.readInt();
          this.menuTop = in.readInt();
          GameState2.progress.sixthCounter = in.readInt();
          GameState2.progress.seventhCounter = in.readInt();
          this.game.firstCount = in.readInt();
          this.game.secondCount = in.readInt();
          in.read(this.game.marks);
          in.read(this.cacheBytes);

          for(int i = 0; i < GameState2.progress.firstGrid.length; ++i) {
             for(int k = 0; k < GameState2.progress.firstGrid[i].length; ++k) {
                GameState2.progress.firstGrid[i][k] = in.readByte();
             }
          }

          for(int i = 0; i < GameState2.progress.secondGrid.length; ++i) {
             for(int k = 0; k < GameState2.progress.secondGrid[i].length; ++k) {
                GameState2.progress.secondGrid[i][k] = in.readByte();
             }
          }

          for(int i = 0; i < GameState2.progress.thirdGrid.length; ++i) {
             for(int k = 0; k < GameState2.progress.thirdGrid[i].length; ++k) {
                GameState2.progress.thirdGrid[i][k] = in.readByte();
             }
          }

          for(int i = 0; i < GameState2.progress.fourthGrid.length; ++i) {
             for(int k = 0; k < GameState2.progress.fourthGrid[i].length; ++k) {
                GameState2.progress.fourthGrid[i][k] = in.readByte();
             }
          }

          GameState2.progress.firstSetting = in.readByte();
          GameState2.progress.secondSetting = in.readByte();
          GameState2.progress.thirdSetting = in.readByte();
          GameState2.progress.fourthSetting = in.readByte();
          GameState2.progress.fifthSetting = in.readByte();
          in.read(GameState2.progress.thirdFlags);
          in.read(GameState2.progress.fourthFlags);

          for(int i = 0; i < this.game.firstTable.length; ++i) {
             for(int k = 0; k < this.game.firstTable[i].length; ++k) {
                for(int m = 0; m < this.game.firstTable[i][k].length; ++m) {
                   this.game.firstTable[i][k][m] = in.readInt();
                }
             }
          }

          for(int i = 0; i < this.game.secondTable.length; ++i) {
             for(int k = 0; k < this.game.secondTable[i].length; ++k) {
                for(int m = 0; m < this.game.secondTable[i][k].length; ++m) {
                   this.game.secondTable[i][k][m] = in.readInt();
                }
             }
          }

          stream.close();
          in.close();
          this.recordStore.closeRecordStore();
          // These run only after the store is closed. On any read failure the state is left
          // unchanged.
          GameState2.progress.afterLoad();
          Scene.prepare();
          Layout.apply(this.lineHeight, this.menuTop);
          setState((byte)8);
       } catch (Exception e) {
          try {
             this.recordStore.closeRecordStore();
          } catch (Exception e2) {
             ;
          }
          e.printStackTrace();
       }
    }

    private void openRecordStore() {
       try {
          // The store is created if absent.
          this.recordStore = RecordStore.openRecordStore("kbz", true);
       } catch (Exception e) {
          ;
       }
    }

    /**
     * The do-while counts 0 as one digit. For example, 1234 gives 4, and any negative value gives
     * 1.
     */
    public int digitCount(int value) {
       int count = 0;
       do {
          value /= 10;
          ++count;
       } while(value > 0);
       return count;
    }

    public static InputStream getResource(Class type, String name) {
       if(enabled < 1) {
          return null;
       }
       if(type != null) {
          return type.getResourceAsStream(name);
       }
       // Without a class, the name is made absolute so the lookup starts at the resource root.
       if(!name.startsWith("/")) {
          name = new StringBuffer().append("/").append(name).toString();
       }
       return "".getClass().getResourceAsStream(name);
    }

    public void startThread() {
       new Thread(this).start();
    }

    private void tick() {}
}
