import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A frame's Graphics: it paints the phone's screen as Phone.frames does and keeps what the
 * canvas's draw-queue flush drew: strings with their colour, and image regions. The job tests
 * read what a frame shows through it.
 */
public class Frame extends Graphics {
	final Graphics g = Phone.screen.getGraphics();
	/** Strings drawn, in order. */
	public final Vector texts = new Vector();
	/** Colour of each string in texts. */
	public final Vector colors = new Vector();
	/** Where each string in texts was drawn: {x, y}. */
	public final Vector textAt = new Vector();
	/** Image regions drawn, in order: {image, int[] {srcX, srcY, x, y}}. */
	public final Vector regions = new Vector();

	/** One frame of the canvas painted onto a new Frame. */
	public static Frame paint(GameCanvas canvas) {
		Frame f = new Frame();
		canvas.paint(f);
		return f;
	}

	/** One frame of the game painted; the strings drawn, each followed by '|'. */
	public static String text(GameMIDlet m) {
		StringBuffer b = new StringBuffer();
		Vector t = paint(m.gameCanvas).texts;
		for (int i = 0; i < t.size(); i++) {
			b.append(t.elementAt(i)).append('|');
		}
		return b.toString();
	}

	/** Colour of the first string s drawn in this frame, or -1. */
	public int color(String s) {
		int i = texts.indexOf(s);
		return i < 0 ? -1 : ((Integer) colors.elementAt(i)).intValue();
	}

	/** The figures drawn on the row at y, left to right, from the digit strip (image 27; cell 10 is '/'). */
	public String row(int y) {
		int[] cellX = {0, 11, 19, 29, 39, 49, 59, 69, 79, 89, 99};
		TreeMap byX = new TreeMap();
		for (int i = 0; i < regions.size(); i++) {
			Object[] r = (Object[]) regions.elementAt(i);
			int[] d = (int[]) r[1];
			for (int c = 0; c < cellX.length && r[0] == DrawQueue.getImage(27) && d[3] == y; c++) {
				if (cellX[c] == d[0]) {
					byX.put(new Integer(d[2]), c == 10 ? "/" : String.valueOf(c));
				}
			}
		}
		StringBuffer b = new StringBuffer();
		for (Iterator it = byX.values().iterator(); it.hasNext();) {
			b.append(it.next());
		}
		return b.toString();
	}

	public void drawString(String s, int x, int y, int anchor) {
		texts.addElement(s);
		colors.addElement(new Integer(g.getColor()));
		textAt.addElement(new int[] {x, y});
		g.drawString(s, x, y, anchor);
	}
	public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
		regions.addElement(new Object[] {img, new int[] {sx, sy, x, y}});
		g.drawRegion(img, sx, sy, w, h, t, x, y, anchor);
	}
	public void drawImage(Image img, int x, int y, int anchor) {
		regions.addElement(new Object[] {img, new int[] {0, 0, x, y}});
		g.drawImage(img, x, y, anchor);
	}
	public void setColor(int c) { g.setColor(c); }
	public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
	public int getColor() { return g.getColor(); }
	public void setFont(Font f) { g.setFont(f); }
	public Font getFont() { return g.getFont(); }
	public void translate(int x, int y) { g.translate(x, y); }
	public int getTranslateX() { return g.getTranslateX(); }
	public int getTranslateY() { return g.getTranslateY(); }
	public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
	public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
	public int getClipX() { return g.getClipX(); }
	public int getClipY() { return g.getClipY(); }
	public int getClipWidth() { return g.getClipWidth(); }
	public int getClipHeight() { return g.getClipHeight(); }
	public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
	public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
	public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { g.fillRoundRect(x, y, w, h, aw, ah); }
	public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { g.drawRoundRect(x, y, w, h, aw, ah); }
	public void fillArc(int x, int y, int w, int h, int s, int a) { g.fillArc(x, y, w, h, s, a); }
	public void drawArc(int x, int y, int w, int h, int s, int a) { g.drawArc(x, y, w, h, s, a); }
	public void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) { g.fillTriangle(x1, y1, x2, y2, x3, y3); }
}
