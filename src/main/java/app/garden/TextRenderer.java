package app.garden;

import android.content.res.Resources;

import como.lake.gardens.R;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

// ===================================================================================
// **  TextRenderer **
//
// Handles low level rendering of strings and text boxes using multiple fonts. 
//
// ===================================================================================

/** ****************************************************************************
 * Text Renderer class.
 *
 * Helps layout and render individual lines and complex blocks of text.
 */
public class TextRenderer { public class Glyph           /* a drawn character */
{
	/**
	 * Index into the glyph strips, already offset by the font face base; -1 marks the end of a
	 * glyph buffer.
	 */
	short index;  /* index into font */
	int page;   /* font texture to bind */
	int x;      /* screen position */
	int y; 		
} enum TextBufferId		/* index into stored render command buffers */
{
	Text1,
	Text2,
	kNumTextBufferIndexTypes;
} enum Alignment
{
	/** Type of text justification/alignment **/
	Left,           /* flush left */
	Right,          /* flush right */
	Center,         /* center justified */
	CenterTop,      /* horizontaly centered */
	CenterBottom,   /* horizontaly centered and gravity down */
	Justify,        /* flush text to left and right edges */
};

/**
 * All drawing assumes this context is current on the calling thread.
 */
private GL10 	gl;           /* OpenGL interface object for low-level-drawing */
private Resources    res;      /* Used for getting raw resources */
private TextureAtlas font;     /* Pregenerated font metrics */
private int     margin;   /* workspace margin of interface */
private int     lineHeight;   /* four times the margin */
private int[]     stringOffsets;
private int[]     altStringOffsets;
private short[]   textData;
private short[]   altTextData;
private LanguageInfo[] languageInfos;
public TextBuffer[] textBuffers;

/**
 * Renders the glyphs of textBuffers[glyphs] into successive pages of the given height, starting
 * with page 0, and stores the number of pages used in pageCount.
 */
void drawScrolling(int x, int glyphs, int height)
{
	font.clearScreen(0); 
	Glyph[] glyphCodes = textBuffers[glyphs].glyphs;
	int stride = GfxId.kNumGfxIds.ordinal();
	gl.glLoadIdentity();        /* clear all alterations to default matrix */
	int j = 0, offset = 0, oldX = 0, oldY = 0;
	int t = 1;      /* next page to render into */
	int texId = -1;
	Glyph glyph;
	// The buffer must end with a glyph whose index is -1, because glyphCodes[j+1] is read for
	// every glyph before the loop test.
	while ((glyph = glyphCodes[j]).index != -1)
	{
		Glyph next = glyphCodes[j+1];
		int bottom = offset + height;
		/* start a new page when the glyph passes the bottom edge or the last line is cut off */
		if (glyph.y >= bottom || (next.index == -1 && glyph.y > bottom - font.fontMetrics.descent))
		{
			/* step back to a glyph that fits above the old bottom edge */
			while (glyphCodes[j].y > bottom - font.fontMetrics.descent) j--;
			font.clearScreen(t);
			glyph = glyphCodes[j];
			++t;
			offset = bottom;
		}
		int newTex = glyph.page;
		if (texId != newTex)
		{
			texId = newTex;
			font.beginDraw(texId, 0, 1.0f); 
		}
		// The matrix is loaded only once, so each translate is relative to the last glyph. Glyphs
		// at x 10 and then 25 give translates of 10 and then 15.
		gl.glTranslatef(glyph.x+x-oldX, glyph.y-offset-oldY, 0.0f);
		oldX = glyph.x+x;
		oldY = glyph.y-offset;
		/* draw the glyph character */
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4*(glyph.index+stride), 4);
		++j;
	}
	// t has been advanced once per page break, so one page with no break gives 1.
	textBuffers[glyphs].pageCount = t;
	font.bindBackFramebuffer();
}
/**
 * Draws only the glyphs whose shifted y lies between -descent and the bottom of bounds, stopping
 * at the -1 terminator.
 */
void drawRun(int y, int x, Rect bounds, int glyphs)
{
	int index, minY, maxY;
	int texId=-1;
	int stride = GfxId.kNumGfxIds.ordinal();
	minY = (int) bounds.top;   /* screen space region boundary */
	maxY = minY + (int) bounds.height;
	Glyph[] glyphCodes = textBuffers[glyphs].glyphs;
	int j = 0;
	while (glyphCodes[j].index != -1 && (glyphCodes[j].y+y) <= -font.fontMetrics.descent) j++;
	gl.glLoadIdentity();        /* clear all alterations to default matrix */
	int oldX, oldY; 
	for (oldX=oldY=0; ((glyphCodes[j].y+y) < maxY) && ((index=glyphCodes[j].index) != -1); ++j)
	{
		int newTex = glyphCodes[j].page;
		if (texId != newTex)
		{
			texId = newTex;
			font.beginDraw(texId, 0, 1.0f); 
		}
		gl.glTranslatef(glyphCodes[j].x+x-oldX, glyphCodes[j].y+y-oldY, 0.0f);
		oldX = glyphCodes[j].x+x;
		oldY = glyphCodes[j].y+y;
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4*(index+stride), 4);
	}
}
public void load(int languageId)
{
	loadLanguageData(languageId);
}
void drawAltText(int strId, Rect dstRect, TextureAtlas.FontFace fontType, int fontIndex, Alignment alignment,
						 int bufferIndex)
{
	/* lay out the string inside the rectangle, inset by two line heights */
	int strOffset = altStringOffsets[strId];
	int left = (int)dstRect.left+2*lineHeight;
	int right = ((int)dstRect.left+(int)dstRect.width)-2*lineHeight;
	layoutText(altTextData, strOffset, left, right, fontType, fontIndex, alignment, bufferIndex);
}
void drawText(int strId, Rect dstRect, TextureAtlas.FontFace fontType, int fontIndex, Alignment alignment,
					  int bufferIndex)
{
	/* lay out the string inside the rectangle, inset by one line height */
	int strOffset = stringOffsets[strId];
	int left = (int) dstRect.left+lineHeight;
	int right = ((int) dstRect.left+(int) dstRect.width)-lineHeight;
	layoutText(textData, strOffset, left, right, fontType, fontIndex, alignment, bufferIndex);
}
/**
 * Wraps the -1 terminated codes from start to fit between left and right. Writes the glyphs to
 * textBuffers[targetId] with a -1 terminator and sets its height to descent times the line count.
 */
void layoutText(short[] codes, int start, int left, int right, 
                                             TextureAtlas.FontFace face, int page, Alignment alignment, int targetId)
{
	/* Record the glyphs of the formatted string so the caller can render directly
     from the glyph buffer. */

	/* calculate the length of the string */
	int len;
	for (len = 0; codes[len+start] != -1; len++){}
	/* allocate and clear the glyph buffer, one entry per code plus the terminator */
	textBuffers[targetId].glyphs = new Glyph[len+1];
	int i = 0;
	while (i < (len+1))
	{
		textBuffers[targetId].glyphs[i] = new Glyph();
		i++;
	}
	Glyph[] glyphCodes = textBuffers[targetId].glyphs;
	int[] pageState = {page};   /* texture page carried between segments */
	// glyphIndex is the shared write position that emitGlyphs advances. It restarts at 0 for every
	// layout.
	glyphIndex = 0;
	// Arrays of one element let emitGlyphs hand the current page and glyph base on to the next
	// line, so a format change carries across wraps.
	int[] baseState = new int[1]; /* glyph base carried between segments */
	int glyphBase = baseState[0] = face.ordinal() * 210;
	int x = left, /* cursor position */
	lineFlow = 0, /* width of the current line */
	segLen = 0,   /* codes in the current line segment */
	lineLen = 0,  /* codes since the last line break */
	wordFlow = 0, /* spaces seen, for justification */
	y = 0,        /* current line position */
	lines = 0,    /* number of laid out lines */
	padding = 0,  /* extra pixels per space when justified */
	segErr = 0,   /* remaining pixels to spread over the spaces */
	linePointer;  /* start position of the line being output */
	short index;
	/* parse the string */
	while (codes[start] != -1)
	{
		// A format pair is 15 followed by 16..19. Only values in that range are consumed; any
		// other value after 15 is laid out as a normal code.
		while (codes[start] == 15 /* sentinel token for markup language */)
		{
			int color = codes[start+1];
			if (color < 16 || color > 19) break;
			color -= 16;     /* decode the format call */
			// Code 19 gives color 3, so the glyph base becomes 210; emitGlyphs also takes page 3 %
			// 2 = 1 from it.
			glyphBase = (color / 2) * 210;
			start += 2;
			segLen += 2;
			lineLen += 2;
			if (codes[start] == -1) break;
		}
		index = codes[start];
		if (index == -22 /* linebreak symbol */)
		{
			// A line break pushes the cursor to the right edge, so the overflow branch below ends
			// the line here.
			x = right;
			padding = segErr = 0;
		}
		else if (index >= 0 && index < 256)
		{
			// Spread the free space of the line evenly across its words.
			if (index == 0 /* space symbol */ && alignment == Alignment.Justify)
			{
				if (wordFlow != 0 )
				{
					int space = (right -2)-x; /* -2 for last pixel on right edge */
					// With 17 spare pixels over 5 gaps, each space gets 3 extra pixels and the
					// first 2 spaces get one more.
					padding = space/wordFlow;
					segErr = space%wordFlow;
				}
				++wordFlow;
			}
			int deltaWidth = font.fontMetrics.glyphWidths[(short) (index + glyphBase)];
			x += deltaWidth;
			lineFlow += deltaWidth;
		}
		if (x >= right)
		{
			// segment boundary detected, ie. the line is greater than the bounds so 
			// break it at the last space and output as required
			int count0 = start;
			int count1 = segLen;
			int count2 = lineLen;
			// Walk back to the last space or line break, but never past the start of the current
			// line, removing those glyphs from the line width.
			while (!(codes[count0] == 0 || codes[count0] == -22) && (count2 > 0))
			{
				--count0; 
				--count1; 
				--count2; 
				index=codes[count0];
				if (index >= 0 && index < 256) lineFlow -= font.fontMetrics.glyphWidths[index + glyphBase];
			}
			// The space at the break point is not part of the visible line.
			lineFlow -= font.fontMetrics.glyphWidths[glyphBase]; /* adjust for last space */
			if (alignment == Alignment.Center)
				linePointer = ((right+left) - lineFlow)/2;
			else linePointer = left; 
			// A negative count means the walk went past the segment start. The line then breaks
			// where it overflowed.
			if (count1 < 0) 
			{ 
				linePointer = left;
			}
			else
			{
				start = count0;
				lineLen = count2;
				segLen = count1;
			}
			// Step through the string segment and lay out the glyphs
			emitGlyphs(codes, start - segLen, segLen + 1, linePointer, y, pageState, baseState, padding, segErr, alignment, glyphCodes);
			// The small face uses a tighter line pitch.
			y += font.fontMetrics.descent-(2*margin)*((face == TextureAtlas.FontFace.SegoeSmall)?1:0); /* update the y position */
			lines++;
			start++;
			lineLen++;
			x = left;
			lineFlow = segLen = wordFlow = 0; 
		}
		else { ++start; ++segLen; ++lineLen; } /* update segment and line length parameters */
	}
	// The last line is never justified, because padding 0 is passed below.
	if (alignment == Alignment.Center) linePointer = ((right+left) - lineFlow)/2;
	else linePointer = left; 
	/* output remaining glyphs */
	emitGlyphs(codes, start - segLen, segLen + 1, linePointer, y, pageState, baseState, 0, 0, alignment, glyphCodes);
	glyphCodes[glyphIndex].index = -1;/* terminate glyph buffer */
	lines++;
	/* update the total height of the text block*/
	textBuffers[targetId].height = font.fontMetrics.descent*lines;
} 	
/**
 * Writes glyphs for count codes from start at (x, y). count includes the format pairs, which are
 * consumed here and update page and base without producing a glyph.
 */
void emitGlyphs(short[] codes, int start, int count, int x, int y, 
								 int[] pageState, int[] baseState, int padding, int segErr, Alignment alignment, Glyph[] glyphCodes)
{ 
	int page = pageState[0];
	int glyphBase = baseState[0];
	/* parse and store the glyphs */
	for (; count > 0; --count, ++start)
	{
		short code;
		while ((code = codes[start]) == 15 /* sentinel token for format */
				&& codes[start+1] >= 16 && codes[start+1] <= 19)
		{
			int color = codes[start+1] - 16;
			page = color % 2;
			glyphBase = (color / 2) * 210;
			start += 2;
			count -= 2;
		}
		if (code >= 0 && code < 256)
		{
			int index = code + glyphBase;
			Glyph glyph = glyphCodes[glyphIndex];
			glyph.index = (short) index;
			glyph.page = page;
			glyph.x = x;
			glyph.y = y;
			glyphIndex++;
			x +=  font.fontMetrics.glyphWidths[index];
			if (code == 0 /* space symbol */ && alignment == Alignment.Justify)
			{
				x += padding;
				// Hands out the remainder one pixel at a time, to the leftmost spaces first.
				if (segErr > 0) { x++; --segErr; }
			}
		}
	}
	// Stored back so the next segment starts with the format state this one ended in.
	pageState[0] = page;
	baseState[0] = glyphBase;
}
/**
 * Draws one line in bounds. Unless the alignment is Right, text wider than width - 2 is copied to
 * a 256-code buffer and cut.
 */
void drawAligned(int str, short[] codes, Rect bounds, Alignment alignment, TextureAtlas.FontFace face, int texId2, float alpha, boolean blend)
{
	int x = (int) bounds.left;
	int y = (int) bounds.top;
	int width = (int) bounds.width;
	short[] string;
	int offset;
	/* draw the given codes, or the indexed string when none are given */
	if (codes == null)
	{
		string = textData;
		offset = stringOffsets[str];
	}
	else
	{
		string = codes;
		offset = 0;
	}
	int textWidth = measureWidth(string, offset, face, font.fontMetrics.glyphWidths, font.fontMetrics.leading);
	short[] clipped = new short[256];
	if (alignment != Alignment.Right)
	{
		int maxWidth = width - 2;
		if (textWidth > maxWidth)
		{
			/* copy the string and shorten it with trailing 14 codes until it fits */
			int len = 0;
			while (true)
			{
				short code = string[offset + len];
				if (code == -1 || len >= 256) break;
				clipped[len] = code;
				len++;
			}
			clipped[len] = -1;
			// Each step drops one more code and appends two 14 codes and a terminator. Positions
			// holding a space are not measured, so a cut never ends on a space.
			for (; len > 2; len--)
			{
				if (clipped[len] != 0)
				{
					textWidth = measureWidth(clipped, 0, face, font.fontMetrics.glyphWidths, font.fontMetrics.leading);
					if (textWidth < maxWidth) break;
				}
				clipped[len] = 14;
				clipped[len+1] = 14;
				clipped[len+2] = -1;
				textWidth = measureWidth(clipped, 0, face, font.fontMetrics.glyphWidths, font.fontMetrics.leading);
			}
			// The clipped copy starts at 0, not at the string's original offset.
			offset = 0;
		}
		else clipped = string;
	}
	else clipped = string;
	// Vertical offset that centres one line. With a height of 40, a descent of 20 and a margin of
	// 2, this gives 8.
	int centerY = ((int) bounds.height - font.fontMetrics.descent) / 2 - margin;
	switch (alignment)
	{
		case Left:
			x += margin;
			y += centerY;
			break;
		case Right:
			x += (width - textWidth) - margin * 3;
			y += centerY;
			break;
		case Center:
		case Justify:
			x += (width - textWidth) / 2 - font.fontMetrics.leading;
			y += centerY;
			break;
		case CenterTop:
			x += (width - textWidth) / 2 - font.fontMetrics.leading;
			y += margin;
			break;
		case CenterBottom:
			x += (width - textWidth) / 2 - font.fontMetrics.leading;
			y = (int) (y + (bounds.height - font.fontMetrics.descent));
			break;
		default:
			break;
	}
	drawString(clipped, offset, x, y, face, texId2, alpha, blend);
}
int measureString(int str, TextureAtlas.FontFace face)
{
	short[] string = textData;
	int offset = stringOffsets[str];
	return measureWidth(string, offset, face, font.fontMetrics.glyphWidths,font.fontMetrics.leading);
}
/**
 * Sums the glyph widths up to the -1 terminator, minus leading. Format pairs add no width, and the
 * glyph base stays that of face.
 */
int measureWidth(short[] codes, int start, TextureAtlas.FontFace face, 
		byte[] glyphWidths, int leading)
{
	int width = 0;
 	int glyphBase = face.ordinal() * 210;  
	for (; codes[start] != -1; ++start)
	{
		/* skip format codes */
		while (codes[start] == 15 /* sentinel token for format */
				&& codes[start+1] >= 16 && codes[start+1] <= 19)
		{
			start += 2;
		}
		width += glyphWidths[(short) (codes[start] + glyphBase)];
	}
	width -= leading;
	return width;
}
void drawStringIndex(int str, float x, float y, TextureAtlas.FontFace face, int texId2, float alpha, boolean blend)
{
	short[] string = textData;
	int offset = stringOffsets[str];
	drawString(string, offset, x, y, face, texId2, alpha, blend);
}void drawString(short[] codes, int offset, float x, float y, TextureAtlas.FontFace face, int texId2, float alpha, boolean blend)
{
	short index;
	int oldX=0;
	int glyphBase = face.ordinal() * 210;  
	int stride = GfxId.kNumGfxIds.ordinal();
	gl.glLoadIdentity();        /* clear all alterations to default matrix */
	gl.glTranslatef(0.0f, y, 0.0f);
	font.beginDraw(texId2, 0, alpha);
	while (codes[offset] != -1)
	{
		/* sentinel char to trigger a texture change */
		while (codes[offset] == 15 && codes[offset+1] >= 16 && codes[offset+1] <= 19)
		{
			font.beginDraw(codes[offset+1] - 16, 0, alpha);
			offset += 2;        /* move along the buffer */
		}
		index = (short) (codes[offset] + glyphBase);
		// y is fixed by the earlier translate; only the horizontal step since the previous glyph
		// is applied.
		gl.glTranslatef(x-oldX, 0.0f, 0.0f);
		oldX = (int) x;
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4*(index + stride), 4);
		/* update text left to right position for next render */
		x += font.fontMetrics.glyphWidths[index];
		offset++;
	}
}
public void setFont(int face, int fontId, int fontIndex, TextureAtlas font)
{
	this.font = font;
	/* derive the layout measurements from the font's scale */
	margin = font.nextScale(face);
	// Layout insets are measured in line heights: drawText uses one and drawAltText uses two.
	lineHeight = 4 * margin;
}

private void loadLanguageData(int language)
{
	try
	{
		byte buffer[];
		ByteBuffer bb;
		InputStream stream;
		int i,j,k;
		/* read the header */
		buffer = new byte[languageHeaderSize];
		stream = res.openRawResource(R.raw.langdata);
		new DataInputStream(stream).readFully(buffer);
		bb = ByteBuffer.wrap(buffer);
		bb.order(ByteOrder.nativeOrder());  /* use platform byte order */
		/* decode the header */
		for (i = 0; i < TextureAtlas.Language.kNumLanguageTypes.ordinal(); ++i)
		{
			LanguageInfo info = languageInfos[i];
			info.dataOffset = bb.getInt();
			info.textSize = bb.getInt();
			info.stringCount = bb.getInt();
			info.altTextSize = bb.getInt();
		}
		/* seek the requested language */
		i = languageInfos[language].dataOffset;
		// dataOffset counts from the start of the resource, and the header has already been read.
		i-=languageHeaderSize;
		stream.skip(i);
		i = languageInfos[language].textSize;
		textData = new short[i/2];
		/* read the text and its string table */
		buffer = new byte[stringHeaderSize + i];
		new DataInputStream(stream).readFully(buffer);
		bb = ByteBuffer.wrap(buffer);
		bb.order(ByteOrder.nativeOrder());  /* use platform byte order */
		for (j = 0; j < (i/2); ++j)
		{
			textData[j] = bb.getShort();
		}
		for (j = 0; j < StringId.kNumStrings.ordinal(); ++j)
		{
			stringOffsets[j] = bb.getInt(); 
		}
		k = languageInfos[language].altTextSize;
		altTextData = new short[k/2];
		// read the alternate text and its string table
		buffer = new byte[altStringOffsets.length * 4+k];  //size of int to byte
		new DataInputStream(stream).readFully(buffer);
		bb = ByteBuffer.wrap(buffer);
		bb.order(ByteOrder.nativeOrder());  /* use platform byte order */
		for (j = 0; j < (k/2); ++j)
		{
			altTextData[j] = bb.getShort();
		}
		for (j = 0; j < altStringOffsets.length; ++j)
		{
			altStringOffsets[j] = bb.getInt();
		}
		stream.close();
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

public TextRenderer(Resources res, GL10 gl)
{
	this.res = res;
	this.gl = gl;
	stringOffsets = new int[StringId.kNumStrings.ordinal()];
	// loadLanguageData reads exactly this many alternate string starts.
	altStringOffsets = new int[108];  /* number of alternate strings */
	languageInfos = new LanguageInfo[TextureAtlas.Language.kNumLanguageTypes.ordinal()];
	for(int j = 0; j < TextureAtlas.Language.kNumLanguageTypes.ordinal(); j++)
		languageInfos[j] = new LanguageInfo();
	textBuffers = new TextBuffer[TextBufferId.kNumTextBufferIndexTypes.ordinal()];
	for(int j = 0; j < TextBufferId.kNumTextBufferIndexTypes.ordinal(); j++)
		textBuffers[j] = new TextBuffer();
}
private int glyphIndex;

public class LanguageInfo
{
	int dataOffset;  /* offset into asset */
	int textSize;    /* size of the text data in bytes */
	int stringCount;
	int altTextSize;
}
// Extra text buffers for caching formatted text
public class TextBuffer
{
	Glyph[] glyphs;   /* the glyphs buffer */
	int 				height;   /* the total height */
	int   			pageCount; /* number of pages */
}

/**
 * 16 bytes are the four ints per language read in loadLanguageData.
 */
static final int languageHeaderSize = TextureAtlas.Language.kNumLanguageTypes.ordinal() * 16; /* size of the language header */
static final int stringHeaderSize = StringId.kNumStrings.ordinal() * 4;   /* size of a root string table */
}
