import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 1 (issue 8) and issue 6: from behind the publisher check through every start-up state to the main menu. */
@RunWith(Phone.class)
public class StartChainTest {
	@Test
	public void splashesPromptLoadingTitleMenu() throws Exception {
		GameMIDlet m = Phone.start();
		assertEquals(-5, GameCanvas.gameState);
		Phone.frames(20);
		assertEquals(-5, GameCanvas.gameState);
		Phone.frames(1);
		assertEquals(-3, GameCanvas.gameState);
		Phone.frames(21);
		assertEquals(-2, GameCanvas.gameState);
		assertTrue(Screen.frame(m).indexOf("是否开启音乐") >= 0);
		assertFalse(m.gameCanvas.running);
		Phone.press(-6);
		assertEquals(-1, GameCanvas.gameState);
		assertTrue(m.gameCanvas.running);
		assertTrue(Screen.frame(m).indexOf("加载中") >= 0);
		Phone.frames(8);
		assertEquals(-1, GameCanvas.gameState);
		Phone.frames(1);
		assertEquals(18, GameCanvas.gameState);
		Phone.frames(29);
		assertEquals(18, GameCanvas.gameState);
		assertEquals(0, Phone.until(0, 5));
		assertEquals(0, GameCanvas.score);
		assertEquals(Player.STARTED, MusicPlayer.player.getState());
		Phone.frames(5);
		assertEquals(0, GameCanvas.gameState);
	}
}

/**
 * The tests' recording screen: a Graphics that draws on Phone.screen and keeps every string drawn,
 * so a test can read what a frame shows. frame(m) paints one frame of the game through it.
 */
class Screen extends Graphics {
	final Graphics g = Phone.screen.getGraphics();
	final StringBuffer text = new StringBuffer();

	static String frame(GameMIDlet m) {
		Screen s = new Screen();
		m.gameCanvas.paint(s);
		return s.text.toString();
	}

	public void drawString(String s, int x, int y, int a) { text.append(s).append('|'); g.drawString(s, x, y, a); }
	public void drawSubstring(String s, int o, int l, int x, int y, int a) { drawString(s.substring(o, o + l), x, y, a); }
	public void drawChar(char c, int x, int y, int a) { drawString(String.valueOf(c), x, y, a); }
	public void drawChars(char[] c, int o, int l, int x, int y, int a) { drawString(new String(c, o, l), x, y, a); }
	public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
	public void drawArc(int x, int y, int w, int h, int s, int a) { g.drawArc(x, y, w, h, s, a); }
	public void drawImage(Image i, int x, int y, int a) { g.drawImage(i, x, y, a); }
	public void drawLine(int x, int y, int x2, int y2) { g.drawLine(x, y, x2, y2); }
	public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
	public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { g.drawRoundRect(x, y, w, h, aw, ah); }
	public void fillArc(int x, int y, int w, int h, int s, int a) { g.fillArc(x, y, w, h, s, a); }
	public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
	public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { g.fillRoundRect(x, y, w, h, aw, ah); }
	public void fillTriangle(int a, int b, int c, int d, int e, int f) { g.fillTriangle(a, b, c, d, e, f); }
	public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) { g.drawRegion(i, sx, sy, w, h, t, x, y, a); }
	public void drawRGB(int[] d, int o, int s, int x, int y, int w, int h, boolean p) { g.drawRGB(d, o, s, x, y, w, h, p); }
	public void copyArea(int x, int y, int w, int h, int dx, int dy, int a) { g.copyArea(x, y, w, h, dx, dy, a); }
	public int getBlueComponent() { return g.getBlueComponent(); }
	public int getGreenComponent() { return g.getGreenComponent(); }
	public int getRedComponent() { return g.getRedComponent(); }
	public int getClipHeight() { return g.getClipHeight(); }
	public int getClipWidth() { return g.getClipWidth(); }
	public int getClipX() { return g.getClipX(); }
	public int getClipY() { return g.getClipY(); }
	public int getColor() { return g.getColor(); }
	public Font getFont() { return g.getFont(); }
	public int getGrayScale() { return g.getGrayScale(); }
	public int getStrokeStyle() { return g.getStrokeStyle(); }
	public int getTranslateX() { return g.getTranslateX(); }
	public int getTranslateY() { return g.getTranslateY(); }
	public int getDisplayColor(int c) { return g.getDisplayColor(c); }
	public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
	public void setColor(int c) { g.setColor(c); }
	public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
	public void setFont(Font f) { g.setFont(f); }
	public void setGrayScale(int v) { g.setGrayScale(v); }
	public void setStrokeStyle(int s) { g.setStrokeStyle(s); }
	public void translate(int x, int y) { g.translate(x, y); }
}
