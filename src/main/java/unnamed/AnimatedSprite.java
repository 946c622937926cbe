package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite animation class. Reads frame metadata from resource header, caches loaded sprites, and handles frame advancement with repeat/delay timing.
 */
public final class AnimatedSprite {
    /**
     * Left edge of the visible frame; draw() shifts the strip left from here.
     */
    public int posX;       // x position
    public int posY;       // y position
    public int frameWidth;
    public int frameHeight;
    public byte playMode; // 2 = scroll right, 3 = scroll left, others = no movement
    public int kind;
    public byte frameCount;
    public byte frameIndex;
    /**
     * Shared by every sprite, so changing it moves the wrap point of all scrolling sprites.
     */
    public static int maxPosition; // boundary ceiling for scroll modes
    private byte scrollMode;        // 1 = position advanced by step(), starts in play mode 2
    private int cacheKey;
    private long lastTime;
    private long frameDelay; // ms between frames
    private byte repeats;
    private byte remainingRepeats;
    /**
     * One buffer shared by all instances, so draw() must not run on two threads at once.
     */
    private static int[] savedClip = new int[4]; // saves/restores graphics clip rect around drawing

    private static void saveClip(Graphics g) {
        savedClip[0] = g.getClipX();
        savedClip[1] = g.getClipY();
        savedClip[2] = g.getClipWidth();
        savedClip[3] = g.getClipHeight();
    }

    private static void restoreClip(Graphics g) {
        g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }

    /**
     * Maps a signed byte to 0..255, e.g. -1 becomes 255.
     */
    private static int toUnsigned(byte b) {
        return b & 255;
    }

    // reads kind, frame count, repeats, frame delay and the 16-bit big-endian frame size
    private final void readHeader(byte[] data, int offset) {
        this.kind = toUnsigned(data[offset + 4]);
        // High nibble is the frame count and low nibble the repeat count.
        this.frameCount = (byte) (toUnsigned(data[offset + 5]) >> 4);
        this.repeats = (byte) (data[offset + 5] & 15);
        this.remainingRepeats = this.repeats;

        // frame delay encoded as mantissa * 10^(high nibble)
        byte shift = (byte) (toUnsigned(data[offset + 6]) >> 4);
        // Example: byte 0x25 gives mantissa 5 and shift 2, so 5 * 100 = 500 ms.
        this.frameDelay = data[offset + 6] & 15;
        for (int i = 0; i < shift; i++) this.frameDelay *= 10L;
        int off = offset + 7;
        // Unsigned big-endian pair, e.g. bytes 0x01, 0x40 give 256 + 64 = 320.
        this.frameWidth = data[off] >= 0 ? 256 * data[off] : 256 * (data[off] + 256);
        this.frameWidth += data[off + 1] >= 0 ? data[off + 1] : data[off + 1] + 256;
        this.frameHeight = data[off + 2] >= 0 ? 256 * data[off + 2] : 256 * (data[off + 2] + 256);
        this.frameHeight += data[off + 3] >= 0 ? data[off + 3] : data[off + 3] + 256;
    }

    /**
     * Returns the sprite already cached under key; data, offset and mode are only read when the
     * key is new.
     */
    public static final AnimatedSprite obtain(Vector cache, int key, byte[] data, int offset, byte mode) {
        AnimatedSprite sprite = null;
        for (int i = 0; i < cache.size(); i++) {
            AnimatedSprite cached = (AnimatedSprite) cache.elementAt(i);
            if (key == cached.cacheKey) { sprite = cached; break; }
        }
        if (sprite == null) {
            sprite = new AnimatedSprite();
            sprite.cacheKey = key;
            sprite.readHeader(data, offset);
            sprite.scrollMode = mode;
            if (sprite.scrollMode == 1) {
                sprite.playMode = 2;
            }
            sprite.lastTime = System.currentTimeMillis();
            cache.addElement(sprite);
        }
        return sprite;
    }

    public final void draw(Graphics g, Image sprite) {
        saveClip(g);
        // Width of one frame in the strip; a frame count of 0 throws here. Example: 320 / 4 = 80,
        // and frame 2 draws the image at posX - 160.
        int fw = this.frameWidth / this.frameCount;
        int drawX = this.posX - fw * this.frameIndex;
        g.setClip(this.posX, this.posY, fw, this.frameHeight);
        // Anchor 20 is TOP | LEFT; the clip above leaves only the current frame visible.
        g.drawImage(sprite, drawX, this.posY, 20);
        restoreClip(g);
    }

    private final void step() {
        switch (this.playMode) {
            default: return;
            case 0: return; // no movement
            case 1: return; // no movement
            case 2:
                // scroll advances 4px per tick, wraps to 0 at boundary
                this.posX += 4;
                if (this.posX > maxPosition) this.posX = 0;
                return;
            case 3:
                // reverse scroll decrements 4px per tick, wraps to max below 0
                this.posX -= 4;
                if (this.posX < 0) this.posX = maxPosition;
                return;
        }
    }

    public final void update() {
        // respects repeat limit (0 = infinite), stops once the repeats are used up
        if (this.remainingRepeats != 0 || this.repeats == 0) {
            long elapsed;
            if ((elapsed = System.currentTimeMillis() - this.lastTime) >= this.frameDelay) {
                if (this.scrollMode == 1) this.step();
                // Reset to now rather than advanced by frameDelay, so a late call shows one frame
                // and never catches up.
                this.lastTime = System.currentTimeMillis();
                if (++this.frameIndex >= this.frameCount) {
                    this.frameIndex = 0;
                    // Only finite repeats count down; after the last cycle the index rests at 0.
                    if (this.repeats != 0 && this.remainingRepeats > 0) { this.remainingRepeats--; }
                }
            }
        }
    }
}
