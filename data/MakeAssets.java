/*
 * Regenerates the app's data and placeholder art from the files next to it. It reads the GfxId and
 * StringId constant names straight from their Java sources and draws one flat PNG per sprite and
 * per picture. It then packs gardens.tsv into res/raw/gardensdata, packs each language's texts
 * into res/raw/langdata, and copies three system DejaVu fonts into assets/fonts. The sprite sizes
 * from makeSprites feed the anchors in writeGardens, and the picture count summed from gardens.tsv
 * decides how many photos makePictures draws, so main keeps this order. Every failed check throws
 * IllegalStateException and stops the run.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Remakes what the app reads from data/: res/raw/langdata (data/en.txt, data/it.txt),
 * res/raw/gardensdata (data/gardens.tsv), the placeholder art in assets/gfx and assets/pictures,
 * and the three fonts in assets/fonts (copies of Debian's DejaVu fonts). Run from the project's
 * root: java data/MakeAssets.java
 */
public class MakeAssets {
	static final String JAVA = "src/main/java/app/garden/";
	static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";
	/**
	 * Number of anchor pairs at the head of gardensdata, as many as TextureAtlas.fileEntries
	 * holds; entries past the last GfxId name get 0, 0.
	 */
	static final int ANCHORS = 234;
	/**
	 * Two slots for each of the 3 introductions and 51 gardens: 2 * (3 + 51) = 108.
	 */
	static final int ALT_TEXTS = 108;

	/** Sprite art at scale 1: name, width, height, colour (RGB or ARGB), then a word and its colour. */
	static final String[] SPRITES = {
		"whiteBlock 8 8 ffffff", "blackBlock 8 8 000000", "whiteBlend 8 16 ffffff", "whiteBlendSmall 8 6 ffffff",
		"menuBackGround 32 32 cfe3c8", "menuBackGround2 32 32 e9ede6",
		"menuHeader 32 40 2e5e3a", "menuHeader1 32 40 2e5e3a", "menuHeader2 32 40 24506e",
		"backButton1 44 28 2e5e3a", "backWhite 30 16 ffffff Back 2e5e3a",
		"buttonHighlight 50 50 80ffffff", "iconHighlight 44 34 80ffffff",
		"closeButton 30 30 c0392b X ffffff", "infoCoverHandle 40 60 2e5e3a", "infoLetter 20 20 ffffff i 2e5e3a",
		"forwardBlack 14 20 333333 > ffffff", "forwardWhite 14 20 ffffff > 2e5e3a",
		"favIconBack 40 36 24482d", "favIconOff 24 24 9e9e9e Fav ffffff", "favIconOn 24 24 f1c40f Fav 000000",
		"favIconSmall 12 12 f1c40f",
		"roundBorder 10 30 000000", "arrowBorder 14 8 000000", "mapIconColored 20 24 c0392b",
		"coverTitleBack 300 40 2e5e3a", "coverGardensEng 240 30 2e5e3a Gardens_of_Lake_Como ffffff",
		"coverGardensIta 240 30 2e5e3a Giardini_del_Lago_di_Como ffffff",
		"coverPayoffEng 300 24 ffffff A_guide_to_51_gardens 2e5e3a",
		"coverPayoffIta 300 24 ffffff Una_guida_a_51_giardini 2e5e3a", "coverLogo 120 40 7fb069",
		"fbBlueBut 36 36 3b5998 f ffffff",
		"CCIAALogo 200 50 8e44ad", "ProvComoLogo 150 50 2980b9", "ProvLeccoLogo 150 50 16a085",
		"GrandiGiardiniLogo 200 50 d35400",
		"englishFlag 30 20 1f3a93 EN ffffff", "italianFlag 30 20 27ae60 IT ffffff",
		"shareBut 40 40 e67e22 Share ffffff", "creditsBut 40 40 16a085 Info ffffff",
		"coverBar1 12 36 2e5e3a", "coverBar1High 12 36 e67e22", "coverBar2 12 36 2e5e3a",
		"coverBar2High 12 36 e67e22", "coverBar3 12 36 2e5e3a", "coverBar3High 12 36 e67e22",
		"coverBarCenter1 8 36 2e5e3a", "coverBarCenter1High 8 36 e67e22", "coverBarCenter2 8 36 2e5e3a",
		"coverBarCenter2High 8 36 e67e22", "coverBarCenter3 8 36 2e5e3a", "coverBarCenter3High 8 36 e67e22",
		"coverBarSmall1 10 28 4a7c59", "coverBarSmall1High 10 28 e67e22",
		"coverBarSmallCenter1 8 28 4a7c59", "coverBarSmallCenter1High 8 28 e67e22",
		"mailIcon 30 30 c0392b Mail ffffff", "facebookIcon 30 30 3b5998 FB ffffff",
		"twitterIcon 30 30 1da1f2 Tw ffffff", "reviewIcon 30 30 f39c12 Rate ffffff",
		"mapIcon 30 30 27ae60 Map ffffff", "callIcon 30 30 2980b9 Call ffffff", "webIcon 30 30 8e44ad Web ffffff",
		"emailIcon 30 30 c0392b Mail ffffff",
		"tabHeader1 16 30 4a7c59", "tabHeader2 16 30 1e3d26", "spot1 8 8 bdbdbd", "spot2 8 8 2e5e3a",
		"listTopLeft 10 51 ffffff", "listTopCenter 8 51 ffffff", "listTopRight 10 51 ffffff",
		"listHighLeft 10 51 d5e8d4", "listHighCenter 8 51 d5e8d4", "listHighRight 10 51 d5e8d4",
		"scrollBarLeftH2 3 4 808080", "scrollBarCenterH2 4 4 808080", "scrollBarRightH2 3 4 808080",
		"scrollBarLeftV1 4 3 606060", "scrollBarCenterV1 4 4 606060", "scrollBarRightV1 4 3 606060",
		"scrollBarLeftV2 4 3 909090", "scrollBarCenterV2 4 4 909090", "scrollBarRightV2 4 3 909090",
	};
	/** Sprites that drawSprite places by their centre. */
	static final List<String> CENTRED = List.of("closeButton", "infoLetter", "favIconOff", "favIconOn");
	/**
	 * Drawn as an oval filling the sprite's box, which leaves the corners transparent; every other
	 * sprite fills its whole rectangle.
	 */
	static final String[] ROUND = { "closeButton", "infoLetter", "favIconOff", "favIconOn", "favIconSmall", "spot1",
			"spot2" };

	public static void main(String[] args) throws IOException {
		List<String> gfx = enumNames(JAVA + "GfxId.java");
		List<String> strings = enumNames(JAVA + "StringId.java");
		Map<String, int[]> sizes = makeSprites(gfx);
		List<String[]> gardens = readGardens();
		int pictures = 0;
		for (String[] g : gardens) {
			// Column 7 is the garden's picture count. The sum is how many photo files makePictures
			// draws, numbered from 0 in garden order, as writeGardens numbers them.
			pictures += Integer.parseInt(g[7]);
		}
		makePictures(pictures);
		// Needs the sizes from makeSprites for the centred anchors; it also creates res/raw, which
		// writeLanguages writes into without creating it.
		writeGardens(gfx, strings, sizes, gardens);
		Block en = language("en", strings, gardens);
		Block it = language("it", strings, gardens);
		writeLanguages(en, it);
		Files.createDirectories(Path.of("assets/fonts"));
		copy("DejaVuSans.ttf", "Segoe.ttf");
		copy("DejaVuSans-Oblique.ttf", "SegoeItalic.ttf");
		copy("DejaVuSansCondensed.ttf", "SegoeSmall.ttf");
	}

	static List<String> enumNames(String file) throws IOException {
		String s = Files.readString(Path.of(file));
		// Keeps what lies between the first opening brace and the last closing brace and drops
		// line comments, so the enums' group comments do not become names; the trailing kNumGfxIds
		// or kNumStrings stays in the list.
		String body = s.substring(s.indexOf('{') + 1, s.lastIndexOf('}')).replaceAll("//.*", "");
		List<String> names = new ArrayList<>();
		for (String n : body.split(",")) {
			if (!n.isBlank()) {
				names.add(n.trim());
			}
		}
		return names;
	}

	// ---- art

	static Map<String, int[]> makeSprites(List<String> gfx) throws IOException {
		Map<String, int[]> sizes = new HashMap<>();
		Files.createDirectories(Path.of("assets/gfx"));
		List<String> specs = new ArrayList<>(Arrays.asList(SPRITES));
		for (String piece : new String[] { "TopLeft", "TopCenter", "TopRight", "CenterLeft", "Center", "CenterRight",
				"BottomLeft", "BottomCenter", "BottomRight" }) {
			specs.add("picBox" + piece + " 4 4 dddddd");
			specs.add("popup" + piece + " 12 12 24482d");
		}
		for (int g = 0; g < 51; g++) {
			// Thumbnail g gets colour g of 51 spread around the hue circle; the mask drops the
			// alpha, so with six hex digits color() adds full opacity back.
			specs.add(String.format("gardenPic%d 44 44 %06x", g, hue(g, 51) & 0xffffff));
		}
		for (String spec : specs) {
			String[] f = spec.split(" ");
			int w = Integer.parseInt(f[1]);
			int h = Integer.parseInt(f[2]);
			boolean round = Arrays.asList(ROUND).contains(f[0]);
			// A fifth field is the word to print, with underscores standing for spaces, and the
			// sixth field is its colour; a spec without them gets no text.
			draw("assets/gfx/" + f[0] + ".png", w, h, color(f[3]), round, f.length > 4 ? f[4].replace('_', ' ') : null,
					f.length > 4 ? color(f[5]) : 0);
			sizes.put(f[0], new int[] { w, h });
		}
		// Every GfxId before scalablePicture0 is loaded from assets/gfx at run time, so each one
		// must have been drawn here; the later ids are filled at run time and need no file.
		for (String name : gfx.subList(0, gfx.indexOf("scalablePicture0"))) {
			if (!sizes.containsKey(name)) {
				throw new IllegalStateException("no art for " + name);
			}
		}
		return sizes;
	}

	/** The covers per orientation, four map tiles (a quarter of the 963 x 1024 map each), the photos. */
	static void makePictures(int count) throws IOException {
		Files.createDirectories(Path.of("assets/pictures"));
		draw("assets/pictures/cover0.png", 240, 300, 0xff7fb069, false, null, 0);
		draw("assets/pictures/cover1.png", 300, 200, 0xff7fb069, false, null, 0);
		int[] tiles = { 0xff85c1e9, 0xff76d7c4, 0xff5dade2, 0xff48c9b0 };
		for (int i = 0; i < 4; i++) {
			draw("assets/pictures/map" + i + ".png", 241, 256, tiles[i], false, null, 0);
		}
		for (int i = 0; i < count; i++) {
			draw("assets/pictures/" + i + ".png", 256, 170, hue(i, count), false, null, 0);
		}
	}

	static void draw(String file, int w, int h, int argb, boolean round, String word, int wordColor)
			throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new java.awt.Color(argb, true));
		if (round) {
			g.fillOval(0, 0, w, h);
		} else {
			g.fillRect(0, 0, w, h);
		}
		if (word != null) {
			g.setColor(new java.awt.Color(wordColor, true));
			// Starts at three quarters of the height and shrinks one point at a time until the
			// word is at most w - 4 wide and its ascent at most h - 2, stopping in any case once
			// size 7 has been tried; for closeButton, with h = 30, the first try is 22.
			int size = h * 3 / 4;
			FontMetrics m;
			do {
				g.setFont(new Font("DejaVu Sans", Font.BOLD, size--));
				m = g.getFontMetrics();
			} while (size > 6 && (m.stringWidth(word) > w - 4 || m.getAscent() > h - 2));
			// Centres horizontally, and places the baseline so the ascent-to-descent span sits in
			// the middle: with h = 20, ascent 12 and descent 3 the baseline is at (20 + 12 - 3) /
			// 2 = 14.
			g.drawString(word, (w - m.stringWidth(word)) / 2, (h + m.getAscent() - m.getDescent()) / 2);
		}
		g.dispose();
		ImageIO.write(image, "png", new File(file));
	}

	static int color(String hex) {
		// Parsed as a long because eight digits such as 80ffffff exceed int's range. Six digits
		// get full alpha added, while eight are taken as ARGB as written, so 80ffffff is
		// half-transparent white.
		long v = Long.parseLong(hex, 16);
		return (int) (hex.length() == 6 ? v | 0xff000000L : v);
	}

	static int hue(int i, int n) {
		return java.awt.Color.HSBtoRGB((float) i / n, 0.45f, 0.8f);
	}

	// ---- gardens

	static List<String[]> readGardens() throws IOException {
		List<String> lines = Files.readAllLines(Path.of("data/gardens.tsv"));
		List<String[]> gardens = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			if (!line.isBlank()) {
				// The -1 limit keeps trailing empty columns, so a row whose last fields are empty
				// still has every index.
				gardens.add(line.split("\t", -1));
			}
		}
		if (gardens.size() != 51) {
			throw new IllegalStateException("51 gardens expected, found " + gardens.size());
		}
		return gardens;
	}

	static void writeGardens(List<String> gfx, List<String> strings, Map<String, int[]> sizes, List<String[]> gardens)
			throws IOException {
		// Each garden takes 2100 bytes: 16 for four floats, 2048 for four 256-unit texts, then 4 +
		// 16 + 16 for the count, the picture indices and the caption ids; the anchor table of 8
		// bytes per entry comes first.
		ByteBuffer b = ByteBuffer.allocate(ANCHORS * 8 + 51 * 2100).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < ANCHORS; i++) {
			// Only sprites drawn about their centre get an anchor, half their width and height,
			// e.g. 15, 15 for the 30 x 30 closeButton; TextureAtlas.drawSprite subtracts the
			// anchor times the scale.
			boolean centred = i < gfx.size() && CENTRED.contains(gfx.get(i));
			int[] size = centred ? sizes.get(gfx.get(i)) : new int[2];
			b.putInt(size[0] / 2).putInt(size[1] / 2);
		}
		int picture = 0;
		for (String[] g : gardens) {
			float latitude = Float.parseFloat(g[2]);
			float longitude = Float.parseFloat(g[3]);
			// The map spans longitude 8.95 to 9.55 and latitude 46.20 down to 45.65.
			b.putFloat((longitude - 8.95f) / 0.60f * 963).putFloat((46.20f - latitude) / 0.55f * 1024);
			b.putFloat(latitude).putFloat(longitude);
			// The name in column 0 plus columns 4 to 6, each stored as exactly 256 UTF-16 units,
			// zero-padded; a longer text is cut at 256.
			for (String text : new String[] { g[0], g[4], g[5], g[6] }) {
				for (int i = 0; i < 256; i++) {
					b.putShort((short) (i < text.length() ? text.charAt(i) : 0));
				}
			}
			int count = Integer.parseInt(g[7]);
			String[] captions = g[8].split(",");
			if (captions.length != count) {
				throw new IllegalStateException(g[0] + ": one caption entry per picture");
			}
			b.putInt(count);
			for (int i = 0; i < 4; i++) {
				// Picture numbers run on across gardens, so garden g's photos follow those of
				// every earlier garden, matching the file names makePictures uses; unused slots
				// hold 0.
				b.putInt(i < count ? picture++ : 0);
			}
			for (int i = 0; i < 4; i++) {
				b.putInt(i < count && !captions[i].equals("-") ? index(strings, captions[i]) : 0);
			}
		}
		Files.createDirectories(Path.of("res/raw"));
		Files.write(Path.of("res/raw/gardensdata"), b.array());
	}

	// ---- texts

	/** One language's block: string codes, their starts, alternate text codes, their starts. */
	static Block language(String lang, List<String> strings, List<String[]> gardens) throws IOException {
		Map<String, String> texts = readTexts("data/" + lang + ".txt");
		String[] fixed = new String[strings.size() - 1];
		for (int g = 0; g < 51; g++) {
			// Names and towns come from gardens.tsv rather than the language file, so both
			// languages share them; garden g's slot counts from PalazzoGallioStr and from
			// GravedonaStr.
			fixed[strings.indexOf("PalazzoGallioStr") + g] = gardens.get(g)[0];
			fixed[strings.indexOf("GravedonaStr") + g] = gardens.get(g)[1];
		}
		for (int i = 0; i < fixed.length; i++) {
			if (fixed[i] == null) {
				fixed[i] = need(texts, strings.get(i), lang);
			}
		}
		String[] alt = new String[ALT_TEXTS];
		for (int i = 0; i < 3; i++) {
			alt[2 * i] = ""; // read by nothing
			alt[2 * i + 1] = need(texts, "intro " + i, lang);
		}
		for (int g = 0; g < 51; g++) {
			// Garden g's info and text take slots 2(g + 3) and 2(g + 3) + 1, after the three
			// introductions, so garden 0 uses slots 6 and 7.
			alt[2 * (g + 3)] = need(texts, "garden " + g + " info", lang);
			alt[2 * (g + 3) + 1] = need(texts, "garden " + g + " text", lang);
		}
		List<Short> textCodes = new ArrayList<>();
		int[] starts = encode(fixed, textCodes);
		List<Short> altCodes = new ArrayList<>();
		int[] altStarts = encode(alt, altCodes);
		ByteBuffer b = ByteBuffer.allocate(2 * textCodes.size() + 4 * fixed.length + 2 * altCodes.size() + 4 * ALT_TEXTS)
				.order(ByteOrder.LITTLE_ENDIAN);
		textCodes.forEach(b::putShort);
		Arrays.stream(starts).forEach(b::putInt);
		altCodes.forEach(b::putShort);
		Arrays.stream(altStarts).forEach(b::putInt);
		return new Block(b.array(), 2 * textCodes.size(), fixed.length, 2 * altCodes.size());
	}

	record Block(byte[] bytes, int textSize, int stringCount, int altTextSize) {
	}

	/** The header (per language: data offset, text size, string count, alternate text size), the blocks. */
	static void writeLanguages(Block... languages) throws IOException {
		int size = 16 * languages.length;
		for (Block l : languages) {
			size += l.bytes().length;
		}
		ByteBuffer out = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		int offset = 16 * languages.length;
		for (Block l : languages) {
			// Offsets count from the start of the file: with two languages the headers take 32
			// bytes, so English starts at 32 and Italian at 32 plus the length of English's block.
			out.putInt(offset).putInt(l.textSize()).putInt(l.stringCount()).putInt(l.altTextSize());
			offset += l.bytes().length;
		}
		for (Block l : languages) {
			out.put(l.bytes());
		}
		Files.write(Path.of("res/raw/langdata"), out.array());
	}

	/** Glyph code c is character c + 32; a line break is -22 and -1 ends a string. */
	static int[] encode(String[] texts, List<Short> codes) {
		int[] starts = new int[texts.length];
		for (int i = 0; i < texts.length; i++) {
			starts[i] = codes.size();
			for (char c : texts[i].toCharArray()) {
				// Only a line break and characters 32 to 241 are allowed, the 210 glyphs
				// TextureAtlas lays out per face.
				if (c != '\n' && (c < 32 || c >= 32 + 210)) {
					throw new IllegalStateException("no glyph for '" + c + "' in: " + texts[i]);
				}
				// -22 is the line break's code 10 less 32, so every code is the character less 32:
				// 'H' becomes 40 and 'i' 73.
				codes.add((short) (c == '\n' ? -22 : c - 32));
			}
			// -1 would be character 31, which the check above rejects, so the terminator never
			// clashes with text.
			codes.add((short) -1);
		}
		return starts;
	}

	/** "Name = text" lines, and "== key" blocks whose paragraphs are parted by blank lines. */
	static Map<String, String> readTexts(String file) throws IOException {
		Map<String, String> texts = new LinkedHashMap<>();
		String key = null;
		StringBuilder block = new StringBuilder();
		for (String line : Files.readAllLines(Path.of(file), StandardCharsets.UTF_8)) {
			if (line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("== ")) {
				put(texts, key, block);
				key = line.substring(3).trim();
			} else if (key != null) {
				// Once a block has begun, every later line belongs to a block, so name-equals-text
				// lines count only before the first == line. A blank line adds a break, and any
				// other line is trimmed and followed by a space.
				block.append(line.isBlank() ? "\n" : line.trim() + " ");
			} else if (line.contains(" = ")) {
				// Splits at the first space-equals-space; a name that appears again later keeps
				// the last text.
				texts.put(line.substring(0, line.indexOf(" = ")).trim(), line.substring(line.indexOf(" = ") + 3).trim());
			}
		}
		// Stores the final block, which no later == line would flush.
		put(texts, key, block);
		return texts;
	}

	/** Lines of a paragraph are joined; a blank line between paragraphs becomes two line breaks. */
	static void put(Map<String, String> texts, String key, StringBuilder block) {
		if (key != null) {
			// For the lines a, blank, b the block holds "a \nb ". Strip drops the trailing space,
			// and the regex turns each run of spaces and breaks into exactly two breaks, giving
			// "a\n\nb" whether one blank line or several stood between.
			texts.put(key, block.toString().strip().replaceAll(" *\n+", "\n\n"));
		}
		block.setLength(0);
	}

	static String need(Map<String, String> texts, String key, String lang) {
		String text = texts.get(key);
		if (text == null) {
			throw new IllegalStateException(lang + ": missing " + key);
		}
		return text;
	}

	static int index(List<String> names, String name) {
		int i = names.indexOf(name);
		if (i < 0) {
			throw new IllegalStateException("no StringId " + name);
		}
		return i;
	}

	static void copy(String from, String to) throws IOException {
		// The target names are the FontFace names that TextureAtlas.loadFonts opens as
		// fonts/<face>.ttf; an existing copy is overwritten.
		Files.copy(Path.of(DEJAVU + from), Path.of("assets/fonts/" + to), StandardCopyOption.REPLACE_EXISTING);
	}
}
