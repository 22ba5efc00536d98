/*
 * Holds the page data and draws one page at a time, but the touch rows live in GameScreen's static
 * slot fields. setup rewrites those fields, so the page set up last is the one whose rows can be
 * touched. Style and spacing must be set before setup, since both feed its layout.
 */
package unnamed;

/**
 * Menu pages: a page has a title, items in touch rows with the page each leads to, a parent page
 * and soft keys. A page with a title and no items shows the scrolling text box under the title; a
 * page with neither shows the wrapped text block at textTop.
 */
public class Menu {
	public static int textTop;
	public static int textHeight;
	public static int marginX = 20;
	public Page[] pages;
	/** The items of the page set up last. */
	public Item[] items;
	private final Game game;
	private int style;
	private int offset;
	private int spacing;

	/**
	 * selected indexes the rows. labels and targets run in parallel, and a target of -1 makes the
	 * row an action rather than a link.
	 */
	public static class Page {
		public int selected;
		int[] labels;
		int[] targets;
		int title;
		int subtitle;
		int count;
		int footer;
		int parent;
		int leftSoft;
		int rightSoft;

		public void reset() {
			selected = 0;
		}
	}

	public static class Item {
		/** The item's label id. */
		public int action;
	}

	public Menu(Game game) {
		this.game = game;
	}

	public void init(int style, int pageCount) {
		this.style = style;
		pages = new Page[pageCount];
		for (int i = 0; i < pageCount; i++) {
			pages[i] = new Page();
		}
	}

	/** The most item rows a page shows. */
	public void setStyle(int style) {
		this.style = style;
	}

	/** Moves the list from its centred place. */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** The gap between rows, and around a row's text. */
	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	/**
	 * Sets a page up: labels and target pages of its items (count of them), its title, a line under
	 * the title (subtitle) and one above the soft keys (footer), its parent and its soft keys; -1
	 * leaves any of them out. The page's rows become GameScreen's touch slots.
	 */
	public void setup(int page, int[] labels, int[] targets, int titleId, int subtitle, int count, int footer, int parent, int leftSoft, int rightSoft) {
		Page p = pages[page];
		p.labels = labels;
		p.targets = targets;
		p.title = titleId;
		p.subtitle = subtitle;
		// Rows are capped at the style: with style 7, a count of 9 shows 7 rows, and null labels
		// give no rows.
		p.count = labels == null ? 0 : Math.min(count, style);
		p.footer = footer;
		p.parent = parent;
		p.leftSoft = leftSoft;
		p.rightSoft = rightSoft;
		// slotWidth must already be set. The subtraction binds before the shift, so a slotWidth of
		// 600 on a width of 800 gives x 100.
		GameScreen.slotHeight = Game.lineHeight + spacing;
		GameScreen.slotX = Game.width - GameScreen.slotWidth >> 1;
		GameScreen.slotY = new int[p.count];
		int step = GameScreen.slotHeight + spacing;
		// With Game.height 480, lineHeight 30 and spacing 6, the step is 42. Four rows take 168,
		// so top is 156 and the rows sit at 156, 198, 240 and 282, before offset.
		int top = (Game.height - p.count * step >> 1) + offset;
		for (int i = 0; i < p.count; i++) {
			GameScreen.slotY[i] = top + i * step;
		}
	}

	public void setItems(int page, int[] labels, int count) {
		items = new Item[count];
		for (int i = 0; i < count; i++) {
			items[i] = new Item();
			items[i].action = labels[i];
		}
	}

	/** The page has items and the selected one leads to a page. */
	public boolean canEnter(int page) {
		Page p = pages[page];
		// A count of zero or a null targets array never enters, and -1 marks an action row.
		return p.count > 0 && p.targets != null && p.targets[p.selected] >= 0;
	}

	public int targetPage(int page) {
		return pages[page].targets[pages[page].selected];
	}

	public boolean canGoBack(int page) {
		return pages[page].parent >= 0;
	}

	public int parentPage(int page) {
		return pages[page].parent;
	}

	public void moveUp(int page) {
		Page p = pages[page];
		if (p.count > 0) {
			// Adding count before the modulo keeps the result non-negative: from row 0 of 4 it
			// goes to 3.
			p.selected = (p.selected + p.count - 1) % p.count;
		}
	}

	public void moveDown(int page) {
		Page p = pages[page];
		if (p.count > 0) {
			p.selected = (p.selected + 1) % p.count;
		}
	}

	public void draw(GraphicsContext g, int page) {
		Page p = pages[page];
		GameScreen screen = GameScreen.instance;
		BitmapFont font = screen.font;
		font.setStyle(GameScreen.bodyGlyphs);
		int y = Layout.textTop;
		// The title and the subtitle each push the content below them down by one line plus
		// spacing.
		if (p.title >= 0) {
			font.drawString(g, GameScreen.texts.getText(p.title), Game.width >> 1, y, 17);
			y += font.getHeight() + spacing;
		}
		if (p.subtitle >= 0) {
			font.drawString(g, GameScreen.texts.getText(p.subtitle), Game.width >> 1, y, 17);
			y += font.getHeight() + spacing;
		}
		if (p.count > 0) {
			for (int i = 0; i < p.count; i++) {
				// The selected row gets its own fill and outline colours; anchor 3 centres the
				// label in the row.
				g.setColor(i == p.selected ? 2753026 : 2099026);
				g.fillRect(GameScreen.slotX, GameScreen.slotY[i], GameScreen.slotWidth, GameScreen.slotHeight);
				g.setColor(i == p.selected ? 16776960 : 8421504);
				g.drawRect(GameScreen.slotX, GameScreen.slotY[i], GameScreen.slotWidth, GameScreen.slotHeight);
				font.drawString(g, GameScreen.texts.getText(p.labels[i]), Game.width >> 1, GameScreen.slotY[i] + (GameScreen.slotHeight >> 1), 3);
			}
		} else if (p.title >= 0) {
			screen.textBox.draw(g, y, false, 1);
			// The clip is reset to the full screen so that the footer and soft keys are not cut
			// off.
			g.setClip(0, 0, Game.width, Game.height);
		} else {
			g.setColor(0);
			// Clears a black band that reaches spacing above and below the text block's area.
			g.fillRect(0, textTop - spacing, Game.width, textHeight + (spacing << 1));
			GameScreen.textBlock.draw(g, Game.width - GameScreen.textBlock.getWidth() >> 1, textTop, 17);
		}
		if (p.footer >= 0) {
			font.drawString(g, GameScreen.texts.getText(p.footer), Game.width >> 1, GameScreen.buttonY[GameScreen.BTN_0], 33);
		}
		// Soft keys come last, so they are drawn on top and recorded for touches.
		game.drawSoftKeys(p.leftSoft, p.rightSoft, g, false);
	}
}
