/*
 * Runs a shop dialog: a greeting, a two-entry menu, a scrolling item list with prices, and a
 * quantity popup whose confirmation takes money and adds to the player's item counts. handleKey
 * moves the state machine and paint draws whatever the current state is, and paint also repairs
 * unknown states back to the menu. Leaving through the menu or the back key calls
 * releaseResources, which drops images and advances a day. The screen then either switches the
 * canvas to stateTown or stays with state -99.
 */
package app.ending;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sample.GameCanvas;
import sample.MIDlet_Main;

public class ShopScreen {

    public final int STATE_GREETING = 0;
    public final int STATE_GREETED = 1;
    public final int STATE_MENU = 3;
    public final int STATE_LIST = 4;
    public final int STATE_BUY_QUANTITY = 5;
    public final int STATE_HELD_QUANTITY = 6;

    GameCanvas canvas = null;
    boolean purchased = false;
    boolean dirty = true;
    int scrollOffset = 0;
    int state = 0;
    int selected = 0;
    int mode = -1;
    int quantity = 1;
    /**
     * The list length comes from MIDlet_Main.prices, so itemNames and gameData.itemCounts must
     * have at least this many entries for the list to draw and buy safely.
     */
    int itemCount = MIDlet_Main.prices.length;
    int[] counts = new int[itemCount];

    String[] menuItems = {
        "购买物品",
        "离开商店"
    };

    Image marketImage;
    Image haveImage;
    Image buyImage;
    Image titleImage1;
    Image titleImage3;
    Image titleImage2;
    Image titleImage4;

    public ShopScreen(GameCanvas canvas) {
        this.canvas = canvas;
        try {
            marketImage = Image.createImage("/pics/market.png");
            haveImage = Image.createImage("/pics/have.png");
            buyImage = Image.createImage("/pics/buy.png");
            titleImage1 = Image.createImage("/pics/wtitle1.png");
            titleImage3 = Image.createImage("/pics/wtitle3.png");
            titleImage2 = Image.createImage("/pics/wtitle2.png");
            titleImage4 = Image.createImage("/pics/wtitle4.png");
        } catch (Exception e) {
        }
    }

    public void paint(Graphics g) {
        try {
            g.drawImage(marketImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            canvas.drawMessageBackground(g);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (state) {
            case STATE_GREETING:
                canvas.drawDialogText(g, 12, "要买点什么吗？");
                break;
            case STATE_MENU:
                canvas.drawOptionListWithSide(g, selected, menuItems);
                break;
            case STATE_LIST:
                drawShop(g);
                // drawShop leaves a small clip over the list, so the clip is widened to the bottom
                // 20-pixel strip before the soft keys are drawn.
                g.setClip(0, canvas.screenHeight - 20, canvas.screenWidth, 20);
                canvas.drawSoftKeys(g);
                break;
            case STATE_BUY_QUANTITY:
                drawShop(g);
                drawQuantity(g);
                g.setClip(0, canvas.screenHeight - 20, canvas.screenWidth, 20);
                canvas.drawSoftKeys(g);
                break;
            // Any state without its own case, including STATE_GREETED, STATE_HELD_QUANTITY and
            // -99, becomes STATE_MENU here. The greeting's first key press moves state from 0 to
            // 1, and the next paint shows the menu.
            default:
                state = STATE_MENU;
                selected = 0;
                break;
        }
    }

    public void drawShop(Graphics g) {
        g.setClip(16, 32, 174, 140);
        g.drawImage(haveImage, 88, 40, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0xffffff);
        g.setFont(canvas.smallFont);
        // Money is clamped to 99999 on every redraw of the list.
        if (canvas.gameData.money >= 99999) {
            canvas.gameData.money = 99999;
        }
        g.drawString(MIDlet_Main.instance.gameData.money + "", 75, 36, Graphics.TOP | Graphics.LEFT);
        g.drawImage(titleImage1, 16, 48, Graphics.TOP | Graphics.LEFT);
        g.drawImage(titleImage3, 83, 48, Graphics.TOP | Graphics.LEFT);
        if (mode == 1) {
            g.drawImage(titleImage2, 125, 48, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(titleImage4, 125, 48, Graphics.TOP | Graphics.LEFT);
        }
        if (selected < scrollOffset) {
            scrollOffset = selected;
        } else if (scrollOffset < selected - itemCount - 1) {
            scrollOffset = selected - itemCount - 1;
        }
        // The list area is five lines tall, so rows with a negative index or an index of five or
        // more are clipped away.
        g.setClip(16, 62, 151, 5 * canvas.lineHeight + 1);
        g.setColor(0xe9e9e9);
        g.fillRect(16, 62, 150, 5 * canvas.lineHeight);
        g.setColor(0x0);
        g.drawRect(16, 62, 150, 5 * canvas.lineHeight);
        // Places the cursor on the fourth visible row, or on the fifth when the last item is
        // selected. For example, with 8 items, selected 5 and scrollOffset 0, topRow is 2 and the
        // highlight is on row 3. With selected 7, topRow is 3 and the highlight is on row 4.
        int cursorRow = selected - scrollOffset;
        int topRow = cursorRow - 3;
        if (cursorRow >= itemCount - 1) {
            topRow = cursorRow - 4;
        }
        if (topRow < 0) {
            topRow = 0;
        }
        int row;
        int highlightRow;
        for (int i = 0; i < itemCount; i++) {
            row = i - topRow;
            g.drawLine(16, 62 + row * canvas.lineHeight, 166, 62 + row * canvas.lineHeight);
            // scrollOffset + row + topRow reduces to scrollOffset + i, so every item is drawn and
            // the clip hides those outside the window.
            g.drawString(MIDlet_Main.itemNames[scrollOffset + row + topRow], 21, 63 + row * canvas.lineHeight, Graphics.TOP | Graphics.LEFT);
            if (mode == 1) {
                g.drawString(counts[scrollOffset + row + topRow] + "", 118, 63 + row * canvas.lineHeight, Graphics.TOP | Graphics.RIGHT);
            }
            if (mode == 0) {
                g.drawString(MIDlet_Main.prices[scrollOffset + row + topRow] + "", 118, 63 + row * canvas.lineHeight, Graphics.TOP | Graphics.RIGHT);
            }
            if (mode == 1) {
                g.drawString(canvas.gameData.itemCounts[scrollOffset + row + topRow] + "", 140, 63 + row * canvas.lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        highlightRow = cursorRow - topRow;
        g.setColor(0xff0000);
        g.drawRect(16, 63 + highlightRow * canvas.lineHeight, 150, canvas.lineHeight);
    }
    void drawQuantity(Graphics g) {
        g.drawImage(buyImage, canvas.screenWidth / 2, canvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0xffffff);
        g.drawString(quantity + "", 90, 97, Graphics.TOP | Graphics.LEFT);
    }

    // Key codes: -1 up, -2 down, -5 / -6 confirm, -7 back
    public void handleKey(int key) {
        switch (state) {
            case STATE_MENU:
                // wrapIndex updates selected before the confirm check, so a single key event both
                // moves and confirms using the new index.
                selected = canvas.wrapIndex(key, selected, menuItems.length);
                if (key == -6 || key == -5) {
                    if (selected == 0) {
                        mode = 0;
                        state = STATE_LIST;
                    } else if (selected == 1) {
                        releaseResources();
                    }
                    // Resetting to 0 makes the item list open on its first item.
                    selected = 0;
                }
                if (key == -7) {
                    releaseResources();
                }
                break;
            case STATE_LIST:
                handleMenuKey(key);
                break;
            case STATE_BUY_QUANTITY:
            case STATE_HELD_QUANTITY:
                // The quantity has no upper limit here; the money check in confirmPurchase is what
                // refuses a purchase that is too large.
                if (key == -1) {
                    quantity++;
                } else if (key == -2) {
                    quantity--;
                    if (quantity < 1) {
                        quantity = 1;
                    }
                } else if (key == -6 || key == -5) {
                    confirmPurchase();
                } else if (key == -7) {
                    quantity = 1;
                    state = STATE_LIST;
                }
                break;
            default:
                // Covers STATE_GREETING: any key advances it. The back key also leaves the shop
                // straight away.
                state++;
                if (key == -7) {
                    releaseResources();
                }
                break;
        }
    }
    /**
     * Only mode 0 charges money. For example, 3 items at price 20 deduct 60 from money. Other
     * modes just return to the list.
     */
    void confirmPurchase() {
        int budget = 0;
        if (mode == 0) {
            budget = quantity * MIDlet_Main.prices[selected];
        }
        // The state is set back to the list before the money check, so both refusal and success
        // return to the list.
        state = STATE_LIST;
        if (mode == 0) {
            // On refusal, money and item counts are left unchanged and only the message is set.
            if (budget > canvas.gameData.money) {
                canvas.setMessage("你钱不够啦！不能买这么多。");
                dirty = true;
            } else {
                canvas.gameData.money -= budget;
                canvas.gameData.itemCounts[selected] += quantity;
                canvas.setMessage("已经买入" + MIDlet_Main.itemNames[selected] + quantity + "个，你还有" + canvas.gameData.money + "两。");
                purchased = true;
                dirty = true;
            }
        }
        quantity = 1;
    }
    void handleMenuKey(int key) {
        // Unlike the menu, the list clamps at both ends instead of wrapping.
        if (key == -1) {
            selected--;
            if (selected < 0) {
                selected = 0;
            }
        } else if (key == -2) {
            selected++;
            if (selected > itemCount - 1) {
                selected = itemCount - 1;
            }
        } else if (key == -6 || key == -5) {
            if (mode == 0) {
                state = STATE_BUY_QUANTITY;
            }
            if (mode == 1) {
                state = STATE_HELD_QUANTITY;
            }
        } else if (key == -7) {
            state = STATE_MENU;
            dirty = true;
            mode = -1;
            selected = 0;
        }
    }

    void releaseResources() {
        counts = null;
        menuItems = null;
        haveImage = null;
        buyImage = null;
        titleImage1 = null;
        titleImage3 = null;
        titleImage2 = null;
        titleImage4 = null;
        // The day advances before dayCount is read, so the check uses the new day count.
        canvas.advanceDay();
        // The screen is left for scene 60 unless dayCount is a multiple of 7.
        if (canvas.gameData.dayCount % 7 != 0) {
            canvas.setScene(canvas.stateTown);
            marketImage = null;
            canvas.shopScene = null;
            Runtime.getRuntime().gc();
            return;
        }
        // marketImage is kept in this branch. The next paint still draws it, and its default case
        // turns state -99 into STATE_MENU with selected 0.
        state = -99;
    }

}
