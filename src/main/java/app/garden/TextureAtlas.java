package app.garden;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * The sprite, texture and offscreen layer. Every GfxId owns a texture and a quad of four vertices
 * at 4 * id in one vertex array; the glyphs of the three faces follow at 4 * (kNumGfxIds + index),
 * drawn from one of the two font pages (one per Color). Offscreen targets are textures bound to
 * framebuffer objects, drawn back upside down by drawFlipped.
 */
public class TextureAtlas {
	enum FontFace { Segoe, SegoeItalic, SegoeSmall }

	/** A font page: the glyphs of every face in one colour. */
	enum Color { Black, White }

	enum Language { English, Italian, kNumLanguageTypes }

	/** The panels' bottom edge; the art has the one kind. */
	enum BottomStyle { BottomNormal }

	class FontMetrics {
		int descent; /* line pitch */
		int ascent;
		int leading;
		int lineHeight;
		int padding;
		byte[] glyphWidths = new byte[3 * GLYPHS];
	}

	static final int GLYPHS = 210;
	/* the art's scale and the text size of each layout tier */
	private static final int[] TIER_SCALES = { 1, 2, 3, 4 };
	private static final int[] FACE_SIZES = { 15, 15, 12 };
	private static final int TARGETS = GfxId.scrollBuffer0.ordinal();
	private static final int QUADS = GfxId.kNumGfxIds.ordinal() + 3 * GLYPHS;

	FontMetrics fontMetrics = new FontMetrics();
	int mapResource;
	Point2[] fileEntries = new Point2[234];

	private final Resources resources;
	private final GL10 gl;
	private int scale;
	private int targetSide;
	private final int[] textures = new int[GfxId.kNumGfxIds.ordinal()];
	private final int[] framebuffers = new int[GfxId.kNumGfxIds.ordinal()];
	private final int[] widths = new int[GfxId.kNumGfxIds.ordinal()];
	private final int[] heights = new int[GfxId.kNumGfxIds.ordinal()];
	private final String[] slotFiles = new String[4];
	private final int[] fontPages = new int[Color.values().length];
	private final FloatBuffer vertices = floats(QUADS * 8);
	private final FloatBuffer texCoords = floats(QUADS * 8);
	private int boundFramebuffer;

	public TextureAtlas(Resources res, GL10 gl) {
		resources = res;
		this.gl = gl;
		for (int i = 0; i < fileEntries.length; i++) {
			fileEntries[i] = new Point2();
		}
	}

	void init(int tier, int width, int height, int orientation, int maxScreenSide) {
		scale = TIER_SCALES[tier];
		targetSide = powerOfTwo(maxScreenSide);
		loadTextures();
		recreateBuffers();
		refreshBuffers(width, height, orientation);
	}

	/** The text margin of the tier, in pixels. */
	int nextScale(int tier) {
		return 2 * TIER_SCALES[tier];
	}

	int getWidth(int id) {
		return widths[id];
	}

	int getHeight(int id) {
		return heights[id];
	}

	// ---- drawing; x and y are the top left unless said otherwise

	void drawIcon(int id, float x, float y) {
		drawQuad(id, x, y, 1, 1, 1);
	}

	/** Places the sprite by its anchor from the garden data (the centre for round buttons). */
	void drawSprite(int id, float x, float y, float a) {
		drawQuad(id, x - fileEntries[id].horizontal * scale, y - fileEntries[id].vertical * scale, 1, 1, a);
	}

	void drawBox(int id, float x, float y, float w, float h, float a) {
		drawQuad(id, x, y, w / widths[id], h / heights[id], a);
	}

	/** Scales to width w, keeping the proportions. */
	void drawScaled(int id, float x, float y, float w, float a) {
		drawQuad(id, x, y, w / widths[id], w / widths[id], a);
	}

	void drawStretchedWidth(int id, float x, float y, float w, float a) {
		drawQuad(id, x, y, w / widths[id], 1, a);
	}

	void drawStretchedHeight(int id, float x, float y, float h, float a) {
		drawQuad(id, x, y, 1, h / heights[id], a);
	}

	void drawMirrored(int id, float x, float y, float a, boolean mirrored) {
		if (mirrored) {
			drawQuad(id, x + widths[id], y, -1, 1, a);
		} else {
			drawQuad(id, x, y, 1, 1, a);
		}
	}

	/** Draws an offscreen target, whose rows GL stores bottom up. */
	void drawFlipped(int id, float x, float y, float a) {
		drawQuad(id, x, y, 1, 1, a);
	}

	/** A nine-patch: the eight pieces after corner follow it row by row. */
	void drawPanel(Rect r, GfxId corner, boolean unused, BottomStyle style, float a) {
		int id = corner.ordinal();
		float w = widths[id];
		float h = heights[id];
		float innerW = r.width - 2 * w;
		float innerH = r.height - 2 * h;
		float[] xs = { r.left, r.left + w, r.left + r.width - w };
		float[] ys = { r.top, r.top + h, r.top + r.height - h };
		float[] ws = { w, innerW, w };
		float[] hs = { h, innerH, h };
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				drawBox(id + row * 3 + col, xs[col], ys[row], ws[col], hs[row], a);
			}
		}
	}

	/** One row of a list: caps and a stretched middle, a line between rows. */
	void drawListItem(Rect r, int index, int count, boolean highlighted) {
		int id = GfxId.listTopLeft.ordinal() + (highlighted ? 3 : 0);
		float cap = widths[id];
		drawBox(id, r.left, r.top, cap, r.height, 1);
		drawBox(id + 1, r.left + cap, r.top, r.width - 2 * cap, r.height, 1);
		drawBox(id + 2, r.left + r.width - cap, r.top, cap, r.height, 1);
		if (index < count - 1) {
			drawBox(GfxId.blackBlock.ordinal(), r.left + cap, r.top + r.height - scale, r.width - 2 * cap, scale, .2f);
		}
	}

	/**
	 * A scrollbar thumb along length from left: position runs over range, and the thumb shows the
	 * part of content that length shows.
	 */
	void drawSliderHorizontal(float left, float top, float length, float position, float range, float content,
			GfxId bar, float a) {
		drawThumb(bar.ordinal(), true, left, top, length, position, range, content, a);
	}

	void drawSliderVertical(float top, float left, float length, float position, float range, float content,
			GfxId bar, float a) {
		drawThumb(bar.ordinal(), false, top, left, length, position, range, content, a);
	}

	/** The start cap, the stretched middle and the end cap, along x or y. */
	private void drawThumb(int id, boolean horizontal, float start, float side, float length, float position,
			float range, float content, float a) {
		float cap = horizontal ? widths[id] : heights[id];
		float thumb = Math.max(length * length / content, 2 * cap);
		float at = start + (length - thumb) * position / range;
		float[] from = { at, at + cap, at + thumb - cap };
		float[] size = { cap, thumb - 2 * cap, cap };
		for (int i = 0; i < 3; i++) {
			if (horizontal) {
				drawBox(id + i, from[i], side, size[i], heights[id], a);
			} else {
				drawBox(id + i, side, from[i], widths[id], size[i], a);
			}
		}
	}

	private void drawQuad(int id, float x, float y, float sx, float sy, float a) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[id]);
		gl.glColor4f(a, a, a, a);
		gl.glLoadIdentity();
		gl.glTranslatef(x, y, 0);
		gl.glScalef(sx, sy, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4 * id, 4);
	}

	/** Binds a font page for the glyph quads; alpha fades the text. */
	void beginDraw(int page, int unused, float alpha) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, fontPages[page]);
		gl.glColor4f(alpha, alpha, alpha, alpha);
	}

	// ---- textures

	/** A garden picture (assets/pictures/<imageId>.png) into scalablePicture0 + slot. */
	void loadBitmap(int imageId, int slot) {
		loadSlot(slot, "pictures/" + imageId + ".png");
	}

	/** The four map tiles into slots 0 to 3. */
	void loadAllMaps() {
		for (int i = 0; i < 4; i++) {
			loadSlot(i, "pictures/map" + i + ".png");
		}
	}

	/**
	 * Puts the cover picture of the orientation back into slot 0, which the map tiles share. One
	 * size of each picture ships, whatever the mip level.
	 */
	void loadFont(int orientation, int mipLevel) {
		loadSlot(0, "pictures/cover" + orientation + ".png");
	}

	/** After the GL context was lost: every texture again, the pictures the slots held included. */
	void reloadTextures() {
		loadTextures();
		for (int i = 0; i < 4; i++) {
			if (slotFiles[i] != null) {
				loadSlot(i, slotFiles[i]);
			}
		}
	}

	private void loadTextures() {
		for (int id = 0; id < GfxId.scalablePicture0.ordinal(); id++) {
			Bitmap bitmap = decode("gfx/" + GfxId.values()[id].name() + ".png");
			textures[id] = upload(bitmap, id, scale);
		}
		loadFonts();
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
	}

	private void loadSlot(int slot, String file) {
		int id = GfxId.scalablePicture0.ordinal() + slot;
		slotFiles[slot] = file;
		textures[id] = upload(decode(file), id, 1);
	}

	/** Lays the glyphs of the three faces out on two pages, black and white, and measures them. */
	private void loadFonts() {
		AssetManager assets = resources.getAssets();
		Paint[] paints = new Paint[FontFace.values().length];
		for (FontFace face : FontFace.values()) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTypeface(Typeface.createFromAsset(assets, "fonts/" + face.name() + ".ttf"));
			paint.setTextSize(FACE_SIZES[face.ordinal()] * scale);
			paints[face.ordinal()] = paint;
		}
		Paint.FontMetricsInt metrics = paints[0].getFontMetricsInt();
		fontMetrics.ascent = -metrics.ascent;
		fontMetrics.lineHeight = metrics.descent - metrics.ascent;
		fontMetrics.descent = fontMetrics.lineHeight + 2 * scale;
		fontMetrics.leading = scale;
		fontMetrics.padding = 6 * scale;
		int cell = fontMetrics.lineHeight + 2;
		int pageWidth = 512 * scale;
		int[] cellX = new int[3 * GLYPHS];
		int[] cellY = new int[3 * GLYPHS];
		int x = 0;
		int y = 0;
		for (int i = 0; i < 3 * GLYPHS; i++) {
			int width = Math.round(paints[i / GLYPHS].measureText(String.valueOf((char) (i % GLYPHS + 32))));
			fontMetrics.glyphWidths[i] = (byte) width;
			if (x + width + 2 > pageWidth) {
				x = 0;
				y += cell;
			}
			cellX[i] = x;
			cellY[i] = y;
			x += width + 2;
		}
		Bitmap page = Bitmap.createBitmap(pageWidth, powerOfTwo(y + cell), Bitmap.Config.ARGB_8888);
		for (Color color : Color.values()) {
			page.eraseColor(0);
			Canvas canvas = new Canvas(page);
			for (int i = 0; i < 3 * GLYPHS; i++) {
				Paint paint = paints[i / GLYPHS];
				paint.setColor(color == Color.Black ? 0xff000000 : 0xffffffff);
				canvas.drawText(String.valueOf((char) (i % GLYPHS + 32)), cellX[i], cellY[i] + fontMetrics.ascent, paint);
			}
			fontPages[color.ordinal()] = newTexture(fontPages[color.ordinal()]);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, page, 0);
		}
		for (int i = 0; i < 3 * GLYPHS; i++) {
			float w = fontMetrics.glyphWidths[i];
			setQuad(GfxId.kNumGfxIds.ordinal() + i, w, fontMetrics.lineHeight, (float) cellX[i] / page.getWidth(),
					(float) cellY[i] / page.getHeight(), (cellX[i] + w) / page.getWidth(),
					(float) (cellY[i] + fontMetrics.lineHeight) / page.getHeight());
		}
	}

	private Bitmap decode(String file) {
		try (InputStream stream = resources.getAssets().open(file)) {
			return BitmapFactory.decodeStream(stream);
		} catch (java.io.IOException e) {
			throw new IllegalStateException("missing art " + file, e);
		}
	}

	/** Uploads the bitmap, padded to powers of two, as the texture of id drawn at the given scale. */
	private int upload(Bitmap bitmap, int id, int drawScale) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap padded = Bitmap.createBitmap(powerOfTwo(w), powerOfTwo(h), Bitmap.Config.ARGB_8888);
		new Canvas(padded).drawBitmap(bitmap, 0, 0, null);
		int name = newTexture(textures[id]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, padded, 0);
		widths[id] = w * drawScale;
		heights[id] = h * drawScale;
		setQuad(id, widths[id], heights[id], 0, 0, (float) w / padded.getWidth(), (float) h / padded.getHeight());
		return name;
	}

	/** Binds the texture name, or a new one where there is none yet. */
	private int newTexture(int name) {
		if (name == 0) {
			int[] names = new int[1];
			gl.glGenTextures(1, names, 0);
			name = names[0];
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		return name;
	}

	// ---- offscreen targets

	/** Renders into backBuffer, the snapshot of the screen being left. */
	void beginOffscreen() {
		bindTarget(GfxId.backBuffer.ordinal());
	}

	/** Renders into frontBuffer, the screen being entered. */
	void beginOffscreenFlipped() {
		bindTarget(GfxId.frontBuffer.ordinal());
	}

	void endOffscreen() {
		boundFramebuffer = 0;
		bindBackFramebuffer();
	}

	/** Renders into text page scrollBuffer0 + page, cleared. */
	void clearScreen(int page) {
		extension().glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				framebuffers[GfxId.scrollBuffer0.ordinal() + page]);
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}

	/** Back to the target that was bound before the text pages. */
	void bindBackFramebuffer() {
		extension().glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, boundFramebuffer);
	}

	private void bindTarget(int id) {
		boundFramebuffer = framebuffers[id];
		bindBackFramebuffer();
	}

	/** The targets show the screen: their quads take its size. */
	void refreshBuffers(int width, int height, int orientation) {
		for (int id = TARGETS; id < GfxId.kNumGfxIds.ordinal(); id++) {
			widths[id] = width;
			heights[id] = height;
			setQuad(id, width, height, 0, (float) height / targetSide, (float) width / targetSide, 0);
		}
	}

	/** Square targets as large as the longest side of the display, so a rotation keeps them. */
	void recreateBuffers() {
		GL11ExtensionPack extension = extension();
		for (int id = TARGETS; id < GfxId.kNumGfxIds.ordinal(); id++) {
			textures[id] = newTexture(0);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, targetSide, targetSide, 0, GL10.GL_RGBA,
					GL10.GL_UNSIGNED_BYTE, null);
			int[] names = new int[1];
			extension.glGenFramebuffersOES(1, names, 0);
			framebuffers[id] = names[0];
			extension.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, names[0]);
			extension.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
					GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, textures[id], 0);
		}
		extension.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
		boundFramebuffer = 0;
	}

	private GL11ExtensionPack extension() {
		return (GL11ExtensionPack) gl;
	}

	// ---- quads

	/** A strip of four vertices from (0, 0) to (w, h), textured from (u0, v0) to (u1, v1). */
	private void setQuad(int entry, float w, float h, float u0, float v0, float u1, float v1) {
		vertices.position(entry * 8);
		vertices.put(new float[] { 0, 0, 0, h, w, 0, w, h });
		texCoords.position(entry * 8);
		texCoords.put(new float[] { u0, v0, u0, v1, u1, v0, u1, v1 });
		vertices.position(0);
		texCoords.position(0);
	}

	private static FloatBuffer floats(int count) {
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	private static int powerOfTwo(int size) {
		int side = 1;
		while (side < size) {
			side *= 2;
		}
		return side;
	}
}
