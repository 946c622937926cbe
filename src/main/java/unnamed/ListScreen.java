/*
 * Draws a menu screen whose background and list area depend on the concrete subclass, then a
 * scrollable, wrapping item list. paintScreen picks a layout by subclass type, sets listX,
 * listTop, listWidth and listHeight, and derives pageSize; drawList then reads pageSize and keeps
 * the firstVisible..endVisible window around selectedIndex. Key presses go through handleKey,
 * which resets both marquee offsets and calls hook methods (onSelect, onIndexChanged, onLeftKey,
 * onRightKey, onDigit) that are empty here for subclasses to fill in. setItems and drawList lock
 * on this, so the item array and selection are never swapped while a list is being drawn.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tm.Resources;

/**
 * Intermediate base -- adds scrollable item list with scrollbar rendering, marquee text scrolling for long strings,
 * selection highlight bar, and network status display.
 */
public class ListScreen extends BaseCanvas {
    /**
     * Rows of the list; while null, paintScreen draws no list and moveUp, moveDown and activate do
     * nothing.
     */
    public String[] items;
    /**
     * Text drawn by drawNetworkStatus; it may be replaced there by a shorter text.
     */
    public String message = null;
    public boolean enabled = true;
    public int selectedIndex = 0;
    /**
     * Added to the font height when drawList works out how many rows fit.
     */
    public int rowSpacing = 2;
    public int listHeight = 0;
    public int listWidth = 0;
    public int listX = 0;
    public int listTop = 0;
    /**
     * Shift for drawMarqueeStyled; it is raised by 12 before each draw, so starting at -12 gives 0
     * on the first draw.
     */
    public int marqueeOffset = -12;
    /**
     * Rows of lineH that fit in listHeight, set by paintScreen before each drawList call and used
     * there for the window logic and the scrollbar range.
     */
    public int pageSize;
    /**
     * The window of drawn items is the half-open range firstVisible up to, but not including,
     * endVisible.
     */
    public int firstVisible = 0;
    public int endVisible = 0;
    public Font font = null;
    public int animTick = 0; // frame counter for the loading icon
    /**
     * Step of the 12-step intro sequence in paintScreen; back to 0 after step 11.
     */
    public int animStep = 0;
    /**
     * Modulus for animTick; paintScreen only has images for ticks 0 to 3.
     */
    public static int animFrames = 4;
    /**
     * y of the fifth intro image.
     */
    public static int loadingY = 178;
    /**
     * Position of the loading icon on the splash screen.
     */
    public static int iconX = 19;
    public static int iconY = 71;
    /**
     * Marquee shift for the selected row in drawList, kept apart from marqueeOffset; handleKey
     * sets it back to -12 on every key.
     */
    private int scrollOffset = -12;

    /**
     * Starts with active false, so the splash progress branch of paintScreen is skipped until a
     * subclass sets it.
     */
    public ListScreen(Resources res, String[] items, int selectedIndex) {
        super(res);
        this.items = items;
        this.active = false;
        this.selectedIndex = selectedIndex;
        this.timerDelay = 500;
    }

    /**
     * Keeps the current selection if it still fits the new array, otherwise selects row 0; for
     * example, index 5 with a new array of 3 items becomes 0.
     */
    public final void setItems(String[] items) {
        synchronized (this) {
            this.items = items;
            if (this.items == null) { selectedIndex = 0; return; }
            if (this.selectedIndex < this.items.length) return;
            this.selectedIndex = 0;
        }
    }


    public ListScreen(Resources resources, String[] items) {
        this(resources, items, 0);
    }

    /**
     * Falls back to 20 when text is null or before any paint has set font.
     */
    public int measureWidth(String text) {
        if (text == null) return 20;
        if (this.font == null) return 20;
        return this.font.stringWidth(text);
    }

    public final void drawList(int x, int y, int w, int h, int maxW, Graphics g) {
        synchronized (this) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            this.font = g.getFont();

            // row count = panel height / (row_height + spacing), scroll window tracks selectedIndex
            int textHeight = this.font.getHeight();
            // For example, h of 100 with a font height of 14 and spacing of 2 gives 6 rows.
            int visibleCount = h / (textHeight + this.rowSpacing);
            int rowCount;
            if (this.items.length > visibleCount) {
                rowCount = visibleCount;
                // Forces the window to hold exactly visibleCount rows, whatever it held before.
                if (this.endVisible - this.firstVisible < visibleCount || this.endVisible - this.firstVisible > visibleCount) {
                    this.endVisible = this.firstVisible + visibleCount;
                }
                // The selection is inside the window, or at or past pageSize: move the window only
                // as far as needed to contain it.
                if (this.selectedIndex >= this.pageSize || (this.selectedIndex < this.endVisible && this.selectedIndex >= this.firstVisible)) {
                    if (this.selectedIndex < this.firstVisible) {
                        // The selection is the row just above the window, as after one step up, so
                        // slide the window up by one; any larger jump puts the selection at the
                        // top.
                        if (this.endVisible == this.selectedIndex + visibleCount + 1 && this.firstVisible == this.selectedIndex + 1) {
                            this.firstVisible--;
                            this.endVisible--;
                        } else {
                            this.firstVisible = this.selectedIndex;
                            this.endVisible = this.firstVisible + visibleCount;
                        }
                    } else if (this.selectedIndex >= this.endVisible) {
                        // The selection is below the window: make it the last row. With 6 rows and
                        // window 4..10, selecting 10 gives 5..11.
                        this.firstVisible = this.selectedIndex - visibleCount + 1;
                        this.endVisible = this.selectedIndex + 1;
                    }
                } else if (this.selectedIndex + 1 == this.firstVisible) {
                    this.firstVisible--;
                    this.endVisible--;
                } else {
                    this.firstVisible = 0;
                    this.endVisible = visibleCount;
                }
            } else {
                // Every item fits, so the window is the whole array.
                rowCount = this.items.length;
                this.firstVisible = 0;
                this.endVisible = this.items.length;
            }

            // rowCount is 0 for an empty array or a panel shorter than one row, and then nothing
            // is drawn.
            if (rowCount >= 1) {
                int scrollBarW = 0;
                if (this.items.length > rowCount) {
                    g.setColor(0);
                    g.drawLine(x + w - 2, y, x + w - 2, y + h - 1);
                    // Number of scroll positions. For example, 20 items with pageSize 6 give 15;
                    // with h of 90 the thumb is 6px tall and for firstVisible 7 starts 42px below
                    // y.
                    int scrollRange = this.items.length - this.pageSize + 1;
                    if (scrollRange < 1) scrollRange = 1;
                    // 3px wide thumb drawn as three vertical lines
                    int barHeight = h / scrollRange;
                    int barTop = this.firstVisible;
                    if (barTop < 0) barTop = 0;
                    if (barHeight <= 0) barHeight = 1;
                    g.setColor(120, 120, 120);
                    g.drawRect(x + w - 2, y, 2, h);
                    g.setColor(16777215);
                    g.drawLine(x + w, y + h * barTop / scrollRange, x + w, y + h * barTop / scrollRange + barHeight);
                    g.drawLine(x + w - 1, y + h * barTop / scrollRange, x + w - 1, y + h * barTop / scrollRange + barHeight);
                    g.drawLine(x + w - 2, y + h * barTop / scrollRange, x + w - 2, y + h * barTop / scrollRange + barHeight);
                    // 4px reserved for scrollbar
                    scrollBarW = 4;
                }

                // Panel height shared evenly among the shown rows, so rowH can differ from font
                // height plus spacing.
                int rowH = h / rowCount;
                int textPadding = 0;
                // Row height 12 with font height 16 gives (12-16)/2-1 = -3, lifting the text 3px.
                if (rowH < textHeight) {
                    // shift text up when the row is shorter than the font
                    textPadding = (rowH - textHeight) / 2 - 1;
                }

                int rowNum = 0;

                // rowNum counts screen rows from 0 while i walks item indices.
                for (int i = this.firstVisible; i < this.endVisible; ++i, ++rowNum) {
                    // Skips window slots that fall outside the array.
                    if (i < this.items.length && i >= 0) {
                        String label = this.items[i].toString();

                        int textWidth = this.measureWidth(label);
                        // The selected row gets a filled bar across the width less the scrollbar,
                        // and its own text colour.
                        if (i == this.selectedIndex) {
                            g.setColor(16750592);
                            g.fillRect(x, y + rowNum * rowH, w - scrollBarW, rowH);
                            g.setColor(255);
                        } else {
                            g.setColor(16777215);
                        }
                        // marquee scroll for selected long text; non-selected row gets clipped instead
                        if (textWidth > w - scrollBarW && i == this.selectedIndex) {
                            // Moves 12px per draw and wraps after passing the text width. With
                            // textWidth 150 the offsets run 0, 12, …, 144, then 156 exceeds 152
                            // and becomes -12, which is drawn clamped to 0, so the text rests at
                            // its start for two draws.
                            this.scrollOffset += 12;
                            if (this.scrollOffset > textWidth + 2) {
                                this.scrollOffset = -12;
                            }
                            // Clips to the row, 2px short of the scrollbar, so the moving text
                            // cannot spill into other rows.
                            g.setClip(x, y + 1 + rowNum * rowH, w - scrollBarW - 2, rowH);
                            g.drawString(this.items[i], x - (this.scrollOffset < 0 ? 0 : this.scrollOffset) + 2, y + 1 + rowNum * rowH + textPadding, 20);
                            // second copy trailing behind with 36px gap creates continuous loop
                            g.drawString(this.items[i], x + textWidth + 36 - this.scrollOffset + 2, y + 1 + rowNum * rowH + textPadding, 20);
                            // Restores the panel clip for the rows that follow.
                            g.setClip(x, y, w - scrollBarW, h);
                        } else {
                            // Rows that aren't both selected and too long are drawn fixed at x and
                            // cut off at the panel edge.
                            g.setClip(x, y, w - scrollBarW, h);
                            g.drawString(this.items[i], x, y + 1 + rowNum * rowH + textPadding, 20);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the y for the next line so callers can stack text; with no style it draws nothing
     * and returns 0. Text wider than the screen starts at x 0.
     */
    public final int drawCentered(String text, TextStyle style, int y, Graphics g) {
        if (style == null) return 0;
        int x = (this.getWidth() - style.measure(text)) / 2;
        if (x < 0) x = 0;
        style.draw(g, text, x, y, 20);
        return y + style.lineHeight;
    }

    /**
     * Makes both marquees start again from their rest position on their next draws.
     */
    public final void resetScroll() {
        this.marqueeOffset = -12;
        this.scrollOffset = -12;
    }

    public final void drawTitle(String text, int y, Graphics g) {
        if (text != null)
            this.drawCentered(text, Resources.titleStyle, y, g);
    }

    public final void drawMarquee(String text, int x, int y, int w, int h, Graphics g) {
        this.drawMarqueeStyled(text, x, y, w, h, null, g);
    }

    /**
     * Without a style it uses a bold small system font and a fixed colour, and stores that font in
     * font. The clip is set to the full canvas at the end, not back to the caller's clip.
     */
    public final void drawMarqueeStyled(String text, int x, int y, int w, int h, TextStyle style, Graphics g) {
        this.marqueeOffset += 12;
        int textW = 0;
        if (style == null) {
            g.setColor(16763260);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            this.font = g.getFont();
            textW = this.font.stringWidth(text);
        } else {
            textW = style.measure(text);
        }

        g.setClip(x, y, w, h);
        // The wrap test runs before the fit test, so text that fits always ends with offset 0.
        if (this.marqueeOffset > textW + 2) {
            this.marqueeOffset = -12;
        }
        // Text narrower than w is drawn once, still at x+2; only wider text gets the trailing copy
        // 36px behind it.
        if (textW < w) {
            this.marqueeOffset = 0;
        } else {
            if (style != null) {
                style.draw(g, text, x + textW + 36 - this.marqueeOffset + 2, y, 20);
            } else {
                g.drawString(text, x + textW + 36 - this.marqueeOffset + 2, y, 20);
            }
        }

        if (style != null) {
            style.draw(g, text, x - (this.marqueeOffset < 0 ? 0 : this.marqueeOffset) + 2, y, 20);
        } else {
            g.drawString(text, x - (this.marqueeOffset < 0 ? 0 : this.marqueeOffset) + 2, y, 20);
        }
        g.setClip(0, 0, this.getWidth(), this.getHeight());
    }

    public final void drawNetworkStatus(Graphics g) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // The == test matches only when message refers to the same String object as this literal.
        // The shorter text is used when the long one is too wide for either the title style or a
        // bold medium font.
        if (this.message == "Network Not Available" && (Resources.titleStyle.measure(this.message) > this.getWidth() || font.stringWidth(this.message) > this.getWidth())) {
            this.message = "Network Error";
        }
        // Always drawn at y 56 through the title style; a null message draws nothing.
        this.drawTitle(this.message, 56, g);
    }

    // top image, then tiles repeated with 5px overlap, then a bottom tile
    private void drawTiledBackground(Graphics g, int startY) {
        // For example, with h 320, tileH 60 and startY 93, middle tiles go at 98, 153 and 208, and
        // the last tile at 260.
        int top = startY;
        int w = this.getWidth();
        int h = this.getHeight();
        int tileH = Resources.tileImage.getHeight();
        int bgW = Resources.bgTile.getWidth();
        // Anchor 17 is HCENTER plus TOP, so each image is centred on w / 2.
        drawImage(g, Resources.bgTile, w / 2, top, 17);
        top += 5;
        // Stops before a tile would reach the bottom; the bottom-aligned tile drawn after the loop
        // covers the rest and may overlap the last one.
        while (top + tileH < h) {
            drawImage(g, Resources.tileImage, w / 2, top, 17);
            top += tileH - 5;
        }
        drawImage(g, Resources.tileImage, w / 2, h - tileH, 17);
    }

    /**
     * Returns the y just below the list, or 0 when there are no items.
     */
    public int paintScreen(Graphics g) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        this.font = g.getFont();
        // Row pitch used for pageSize; the 2 matches the default rowSpacing.
        int lineH = font.getHeight() + 2;
        int w = this.getWidth();
        int h = this.getHeight();
        int tileH = Resources.tileImage.getHeight();
        int bgW = Resources.bgTile.getWidth();
        g.setClip(0, 0, w, h);

        // maxW becomes the widest item plus 6 and is passed on to drawList.
        int listBottom = 0;
        int maxW = 0;
        if (this.items != null) {
            for (int i = 0; i < this.items.length; ++i) {
                if (this.items[i] != null && font.stringWidth(this.items[i]) > maxW) {
                    maxW = font.stringWidth(this.items[i]);
                }
            }
            maxW += 6;
        }

        this.listX = 0;
        this.listTop = 0;
        this.listWidth = w;

        // Default list area: 8px side margins, starting at y 93 and ending 8px above the bottom;
        // the branches below may change it.
        this.listTop = 93;
        this.listHeight = h - this.listTop - 8;
        this.listX = 8;
        this.listWidth = w - 16;
        // Any exception while drawing the background is caught and ignored, so the list and header
        // are still drawn.
        try {
            if (this instanceof SplashScreen2) {
                this.drawImage(g, Resources.splashBg, 0, 0, 20);
                // The splash screen has no list area, so pageSize becomes 0 below.
                this.listHeight = 0;
                this.listWidth = 0;
                this.listTop = 0;
                this.listX = 0;
                if (Resources.gameState.ready) {
                    this.drawImage(g, Resources.overlay, 0, 0, 20);
                    int footerX = (w - Resources.footer.getWidth()) / 2;
                    int footerY = h - Resources.footer.getHeight();
                    this.drawImage(g, Resources.footer, footerX, footerY, 20);
                } else {
                    // tempo icon
                    int tempo = super.app.packManager.tempo;
                    // The base tempo draws no icon; only the other three have one.
                    if (tempo == PackManager.slowTempo) {
                        this.drawImage(g, Resources.slowIcon, 173, 219, 20);
                    } else if (tempo == PackManager.baseTempo) {
                    } else if (tempo == PackManager.fastTempo) {
                        this.drawImage(g, Resources.fastIcon, 173, 219, 20);
                    } else if (tempo == PackManager.fastestTempo) {
                        this.drawImage(g, Resources.fastestIcon, 173, 219, 20);
                    }
                    if (Resources.gameState.statusText != null) {
                        // The status text scrolls as a marquee in a strip at y 43.
                        this.drawMarqueeStyled(Resources.gameState.statusText, 0, 43, w, this.font.getHeight(), Resources.textStyles[0], g);
                    }
                    // progress bar width proportional to the percent reported by Progress
                    if (this.active && Resources.splashFrame != null) {
                        g.setClip(0, 0, w, h);
                        // Advances once per paint, cycling 0, 1, 2, 3.
                        this.animTick = (this.animTick + 1) % animFrames;
                        this.drawImage(g, Resources.splashFrame, 0, 0, 20);
                        // For example, 40 percent of a 200px bar draws its left 80px.
                        int barWidth = Progress.percent() * Resources.progressBar.getWidth() / 100;
                        if (barWidth > 0) {
                            g.drawRegion(Resources.progressBar, 0, 0, barWidth, Resources.progressBar.getHeight(), 0, 0, 0, 20);
                        }
                        // If frame1 is loaded, the icon comes from four separate images chosen by
                        // animTick.
                        if (Resources.frame1 != null) {
                            Image sprite;
                            if (this.animTick == 3) {
                                sprite = Resources.frame3;
                            } else if (this.animTick == 2) {
                                sprite = Resources.frame2;
                            } else if (this.animTick == 1) {
                                sprite = Resources.frame1;
                            } else {
                                sprite = Resources.frame0;
                            }
                            this.drawImage(g, sprite, iconX, iconY, 20);
                        // 4-frame horizontal strip when the image is more than twice as wide as high
                        } else if (Resources.frame0.getWidth() > Resources.frame0.getHeight() * 2) {
                            drawFrame(g, Resources.frame0, iconX, iconY, this.animTick, 4, 20);
                        } else {
                            this.drawImage(g, Resources.frame0, iconX, iconY, 20);
                        }
                    } else if (!Resources.skipIntro) {
                        long now = new Date().getTime();
                        long elapsed = now - Resources.lastTick;
                        // Paints do nothing here until 2s have passed since lastTick; then each
                        // paint moves one step, passing frame index 0, then 1, for each two-frame
                        // image.
                        if (elapsed > 2000L) {
                            // each image shown for two ticks, then restart after a 2s pause
                            if (this.animStep < 2) {
                                this.drawImage(g, Resources.startImage, 173, 0, 20);
                                ++this.animStep;
                            } else if (this.animStep < 4) {
                                drawFrame(g, Resources.anim1, 0, 121, this.animStep - 2, 2, 20);
                                ++this.animStep;
                            } else if (this.animStep < 6) {
                                drawFrame(g, Resources.anim2, 79, 51, this.animStep - 4, 2, 20);
                                ++this.animStep;
                            } else if (this.animStep < 8) {
                                drawFrame(g, Resources.anim3, 161, 121, this.animStep - 6, 2, 20);
                                ++this.animStep;
                            } else if (this.animStep < 10) {
                                drawFrame(g, Resources.anim4, 79, loadingY, this.animStep - 8, 2, 20);
                                ++this.animStep;
                            } else if (this.animStep < 12) {
                                drawFrame(g, Resources.anim5, 79, 121, this.animStep - 10, 2, 20);
                                ++this.animStep;
                            } else {
                                this.animStep = 0;
                                // Resets lastTick so the 2s wait starts again before the next
                                // round.
                                Resources.lastTick = new Date().getTime();
                            }
                        }
                    }
                }
            // StyleScreen -- centered logo over tiled background
            } else if (this instanceof StyleScreen) {
                // With a logo 30px tall, selectY is 93 and the list starts at 98.
                this.drawImage(g, Resources.overlay, 0, 0, 20);
                // top strip from bgTile
                this.drawRegionSafe(g, Resources.bgTile, 0, 0, bgW, 2 * Resources.logo.getHeight(), 0, 0, 20);
                // strip of tileImage drawn at logo height
                this.drawRegionSafe(g, Resources.tileImage, 0, tileH - 2 * Resources.logo.getHeight(), bgW, 2 * Resources.logo.getHeight(), 0, Resources.logo.getHeight(), 20);
                this.drawImage(g, Resources.logo, (w - Resources.logo.getWidth()) / 2, Resources.logo.getHeight(), 20);
                int selectY = 3 * Resources.logo.getHeight() + 3;
                this.drawTiledBackground(g, selectY);
                this.listTop = selectY + 5;
                this.listHeight = h - this.listTop - 5;
            // DetailScreen -- label header with optional icon and part/pack name marquee
            } else if (this instanceof DetailScreen) {
                this.drawImage(g, Resources.overlay, 0, 0, 20);
                // The bgTile strip is at most 93px high; the tileImage strip is at most 88px and
                // ends at listTop, which is still 93 here.
                int headerY = Resources.bgTile.getHeight();
                if (headerY > 93) headerY = 93;
                this.drawRegionSafe(g, Resources.bgTile, 0, 0, bgW, headerY, 0, 0, 20);
                headerY = 88;
                if (88 > tileH) headerY = tileH;
                this.drawRegionSafe(g, Resources.tileImage, 0, tileH - headerY, bgW, headerY, 0, this.listTop - headerY, 20);
                headerY = 7;
                // With a group sibling the whole label is drawn; otherwise its top 15px are cut
                // off and the header grows by a fixed 20px.
                if (super.app.packManager.hasGroupSibling()) {
                    this.drawImage(g, Resources.label, (w - Resources.label.getWidth()) / 2, 7, 20);
                    headerY += Resources.label.getHeight() + 5;
                } else {
                    this.drawRegionSafe(g, Resources.label, 0, 15, Resources.label.getWidth(), Resources.label.getHeight() - 15, (w - Resources.label.getWidth()) / 2, 7, 20);
                    headerY += 20;
                }
                if (Resources.icon != null) {
                    this.drawImage(g, Resources.icon, 4, headerY, 20);
                    headerY += Resources.icon.getHeight();
                }
                String packName = super.app.packManager.getCurrentPackName();
                int partType = super.app.packManager.currentPart;
                g.setColor(16777215);
                this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                g.setFont(this.font);
                int marqueeX = 7;
                // With an icon, the marquee starts right after it; without one, at 30.
                if (Resources.icon != null) {
                    marqueeX = 7 + Resources.icon.getWidth();
                } else {
                    marqueeX += 23;
                }
                int marqueeW = w - marqueeX - 10;
                // Puts the bottom of the marquee text at the current headerY.
                int marqueeY = headerY - this.font.getHeight();
                this.drawMarquee(PackManager.getPartName(partType) + ": " + packName, marqueeX, marqueeY, marqueeW, this.font.getHeight(), g);
                // The list always starts at 98 here, whatever the header height.
                headerY = 93;
                this.drawTiledBackground(g, headerY);
                this.listTop = headerY + 5;
                this.listHeight = h - this.listTop - 5;
            } else if (this instanceof ChoiceScreen) {
                // Same strips and tiling as StyleScreen, but a title text takes the place of the
                // logo image.
                this.drawImage(g, Resources.overlay, 0, 0, 20);
                this.drawRegionSafe(g, Resources.bgTile, 0, 0, bgW, 2 * Resources.logo.getHeight(), 0, 0, 20);
                this.drawRegionSafe(g, Resources.tileImage, 0, tileH - 2 * Resources.logo.getHeight(), bgW, 2 * Resources.logo.getHeight(), 0, Resources.logo.getHeight(), 20);
                int selectY = 3 * Resources.logo.getHeight() + 3;
                this.drawTiledBackground(g, selectY);
                this.listTop = selectY + 5;
                this.listHeight = h - this.listTop - 5;
                this.drawTitle("Select Phone", Resources.logo.getHeight(), g);
            // AnimatedScreen draws its own content
            } else if (this instanceof AnimatedScreen) {
                ((AnimatedScreen) this).drawContent(g);
            }
        } catch (Exception e) {
        }

        // listHeight fitted to the rows shown, capped to stay 5px above the bottom edge
        if (this.items != null) {
            // For example, listHeight 200 and lineH 16 give pageSize 12; 5 items shrink listHeight
            // to 88, while 30 items give 12*16+8 = 200.
            this.pageSize = this.listHeight / lineH;
            if (this.pageSize > this.items.length) {
                this.listHeight = this.items.length * lineH + 8;
            } else {
                this.listHeight = this.pageSize * lineH + 8;
            }
            // Keeps the list at least 5px above the bottom of the screen.
            if (this.listTop + this.listHeight > h - 5) {
                this.listHeight = h - this.listTop - 5;
            }
            this.drawList(this.listX, this.listTop, this.listWidth, this.listHeight, maxW, g);
            listBottom = this.listTop + this.listHeight;
        }
        // Drawn after the list so it lies on top of it.
        this.drawHeader(g);
        return listBottom;
    }

    public void onSelect(int index) {
    }

    public void onIndexChanged() {
    }

    public void onLeftKey() {
    }

    public void onRightKey() {
    }

    public void moveUp() {
        if (this.items == null) return;
        // Moving up from row 0 goes to the last row.
        --this.selectedIndex;
        if (this.selectedIndex < 0) {
            // wrap-around: up from first goes to last
            this.selectedIndex = this.items.length - 1;
        }
        // onIndexChanged runs after the new index is set, so overrides see the moved selection.
        this.onIndexChanged();
        this.deferRepaint();
    }

    public void moveDown() {
        if (this.items == null) return;
        // Moving down from the last row goes to row 0.
        ++this.selectedIndex;
        if (this.items != null && this.selectedIndex > this.items.length - 1) {
            // wrap-around: down from last goes to first
            this.selectedIndex = 0;
        }
        this.onIndexChanged();
        this.deferRepaint();
    }

    public void onDigit(int digit) {
    }

    /**
     * Passes the current index to onSelect; nothing happens without items.
     */
    public void activate() {
        if (this.items != null) {
            this.onSelect(this.selectedIndex);
            this.deferRepaint();
        }
    }

    public int handleKey(int keyCode) {
        // The base class handles the key first; a nonzero result there means it was consumed.
        if (super.handleKey(keyCode) != 0) return 1;
        int action = this.getGameAction(keyCode);
        // Every key restarts the selected-row marquee from -12 and sets the other marquee to -6,
        // so its next draw starts 6px in.
        this.scrollOffset = -12;
        this.marqueeOffset = -6;

        // Returns 1 when the key is consumed and 0 otherwise. A key with a negative code goes by its
        // game action where the device gives it one; the other keys go by their codes.
        switch (keyCode < 0 && action != 0 ? action : keyCode) {
            // These codes go to onBack.
            case -8:
            case 255:
                this.onBack();
                this.deferRepaint();
                return 1;
            case -5:
            case FIRE:
                this.activate();
                return 1;
            // Negative codes reach these cases only when the device gives no game action for them.
            case -1:
            case UP:
                this.moveUp();
                return 1;
            case -2:
            case DOWN:
                this.moveDown();
                return 1;
            case -3:
            case LEFT:
                this.onLeftKey();
                this.deferRepaint();
                return 1;
            case -4:
            case RIGHT:
                this.onRightKey();
                this.deferRepaint();
                return 1;
            // '*' and '#' are passed as 11 and 12.
            case KEY_STAR:
                this.onDigit(11);
                return 1;
            case KEY_POUND:
                this.onDigit(12);
                return 1;
            case KEY_NUM0:
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_NUM9:
                // '0'..'9' are passed as 0..9.
                this.onDigit(keyCode - KEY_NUM0);
                return 1;
        }

        // Any other key is left unhandled.
        return 0;
    }

    /**
     * Only schedules a repaint; no state changes.
     */
    public void refresh() {
        this.deferRepaint();
    }
}
