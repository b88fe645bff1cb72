/*
 * Runs Heatmap as a user would, through main, on input directories built under a temporary folder,
 * then reads the PNG back and checks pixels at computed coordinates; the later tests call the
 * static helpers getC, readParams, readBed, readGbk and readBedOrGbk directly. input writes each
 * directory, run builds the argument array and reads the picture back, and drawWith adds one extra
 * file before drawing positions 1 to 201. Expected coordinates combine SEP, the 120 px above the
 * heatmap when no genes are drawn, and 30 px for each gene row.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the program, each run as a user starts it, then the rules that they rest on. Every
 * input directory holds ROWS heatmap rows SEP px below the x axis, all bytes 30 unless a test says
 * otherwise, and a score a position.
 */
class HeatmapTest {
    /**
     * First line of heatmap_keys; the binary holds ROWS bytes a column, so byte ROWS * column +
     * row is one cell.
     */
    static final int ROWS = 4;
    /**
     * Second line of heatmap_keys; it adds to the image height, so a 300-score input gives 4 + 10
     * + 450 = 464 px.
     */
    static final int SEP = 10;
    static final int WHITE = rgb(255, 255, 255);
    static final int BLACK = rgb(0, 0, 0);
    /** Byte 30 is (0,0,127) in getC, darkened to (0,0,62). */
    static final int CELL = rgb(0, 0, 62);

    @TempDir
    Path tmp;

    /**
     * Alpha 0xFF is set so the value equals what BufferedImage.getRGB returns for an opaque pixel,
     * e.g. rgb(0, 0, 62) is 0xFF00003E.
     */
    static int rgb(int r, int g, int b) {
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /** Writes heatmap_keys, a heatmap_binary of bytes 30 and a sign.txt of `scores` positions. */
    Path input(String name, int scores) throws IOException {
        Path dir = Files.createDirectories(tmp.resolve(name));
        Files.writeString(dir.resolve("heatmap_keys"), ROWS + "\n" + SEP + "\n");
        // Two columns more than scores: 300 scores give 4 * 302 = 1208 bytes.
        byte[] cells = new byte[ROWS * (scores + 2)];
        Arrays.fill(cells, (byte) 30);
        Files.write(dir.resolve("heatmap_binary"), cells);
        // Two header lines come before the scores, which cycle as i % 7, so position 7 scores 0.
        StringBuilder sign = new StringBuilder("score\n-\n");
        for (int i = 1; i <= scores; i++) {
            sign.append(i % 7).append('\n');
        }
        Files.writeString(dir.resolve("sign.txt"), sign);
        return dir;
    }

    /** Draws 1..201 from an input of 300 scores that also holds `file`. */
    BufferedImage drawWith(String file, String text) throws IOException {
        Path dir = input("in", 300);
        Files.writeString(dir.resolve(file), text);
        return run(dir, "1", "201");
    }

    static BufferedImage run(Path dir, String from, String to, String... rest) throws IOException {
        // The first three arguments are always directory, first and last position; anything in
        // rest follows them unchanged.
        String[] args = new String[3 + rest.length];
        args[0] = dir.toString();
        args[1] = from;
        args[2] = to;
        System.arraycopy(rest, 0, args, 3, rest.length);
        Heatmap.main(args);
        // With exactly one extra argument that file is read back; with none or two, heatmap.PNG in
        // the input directory is read.
        return ImageIO.read(rest.length == 1 ? new File(rest[0]) : dir.resolve("heatmap.PNG").toFile());
    }

    @Test
    void drawsWindowIntoGivenFile() throws IOException {
        Path dir = input("in", 300);
        byte[] cells = Files.readAllBytes(dir.resolve("heatmap_binary"));
        // Position 11, row 2: column 11 of the binary, ROWS bytes a column.
        cells[ROWS * 11 + 2] = (byte) 200;
        Files.write(dir.resolve("heatmap_binary"), cells);
        String out = tmp.resolve("out.png").toString();
        BufferedImage img = run(dir, "1", "201", out);
        // Width is to - from + 11: 201 - 1 + 11 = 211.
        assertEquals(211, img.getWidth());
        assertEquals(ROWS + SEP + 450, img.getHeight());
        // No genes file keeps 20 px, so the heatmap starts at SEP + 120; byte 200 is (121,0,0).
        assertEquals(rgb(59, 0, 0), img.getRGB(10 + 5, SEP + 120 + 2));
        // The cell above and the next column keep CELL, so the changed byte coloured one pixel
        // only.
        assertEquals(CELL, img.getRGB(10 + 5, SEP + 120 + 1));
        assertEquals(CELL, img.getRGB(11 + 5, SEP + 120 + 2));
    }

    @Test
    void drawsIntoHeatmapPngByDefault() throws IOException {
        BufferedImage img = run(input("in", 300), "1", "201");
        assertEquals(211, img.getWidth());
        // The y axis spans the curve, rows 5..85, with ten ticks, the fifth one long.
        assertEquals(BLACK, img.getRGB(5, 10));
        // y 100 lies below the curve's last row 85, so the axis stops before it.
        assertEquals(WHITE, img.getRGB(5, 100));
        assertEquals(BLACK, img.getRGB(12, 45));
        // Same rule for a shorter window: 51 - 1 + 11 = 61.
        assertEquals(61, run(input("short", 300), "1", "51").getWidth());
    }

    @Test
    void offsetShiftsGenesIntoView() throws IOException {
        Path dir = input("in", 300);
        Files.writeString(dir.resolve("genes.bed"), "chr1\t1050\t1100\n");
        // The offset 1000 moves the gene to 50..100, so x 70 lies in its bar on the first gene row
        // at y 105.
        BufferedImage img = run(dir, "1", "201", "x", "1000");
        assertEquals(BLACK, img.getRGB(70, 105));
    }

    @Test
    void zipGivesSamePictureAsPlainFile() throws IOException {
        Path plain = input("plain", 300);
        Path zipped = input("zipped", 300);
        byte[] cells = new byte[ROWS * 302];
        for (int i = 0; i < cells.length; i++) {
            // The byte cast wraps, so i = 9 gives 279 - 256 = 23; neighbouring cells differ and a
            // mix-up between the two inputs would show.
            cells[i] = (byte) (i * 31);
        }
        Files.write(plain.resolve("heatmap_binary"), cells);
        Files.delete(zipped.resolve("heatmap_binary"));
        // The zipped directory holds only heatmap_binary.zip, with one entry of the same name;
        // closing the stream writes the zip's directory, so the read comes after the try block.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(zipped.resolve("heatmap_binary.zip")))) {
            zip.putNextEntry(new ZipEntry("heatmap_binary"));
            zip.write(cells);
        }
        BufferedImage a = run(plain, "1", "201");
        BufferedImage b = run(zipped, "1", "201");
        // Only the ROWS heatmap rows are compared, across the full 211 px width.
        for (int x = 0; x < 211; x++) {
            for (int row = 0; row < ROWS; row++) {
                assertEquals(a.getRGB(x, SEP + 120 + row), b.getRGB(x, SEP + 120 + row));
            }
        }
        // Guards against a uniform picture, where the comparison above would pass for any reading.
        assertTrue(a.getRGB(20, SEP + 120) != a.getRGB(21, SEP + 120));
    }

    @Test
    void genesBedDrawsBarsAtTheirPositionsAndMovesHeatmapDown() throws IOException {
        // sign.txt is longer than the window: the bars still follow the window's columns.
        Path dir = input("in", 2000);
        // The genes overlap over 500..600, so geneB cannot share geneA's row.
        Files.writeString(dir.resolve("genes.bed"), "chr1\t200\t600\tgeneA\t0\t+\nchr1\t500\t900\tgeneB\t0\t-\n");
        BufferedImage img = run(dir, "1", "1001");
        // x 250 falls in geneA on the first row; x 650 is past its end at 600, and geneB shows one
        // row down at y 135.
        assertEquals(BLACK, img.getRGB(250, 105));
        assertEquals(WHITE, img.getRGB(650, 105));
        assertEquals(BLACK, img.getRGB(700, 135));
        // Two gene rows take 60 px, so the heatmap starts at SEP + 160.
        assertEquals(CELL, img.getRGB(305, SEP + 160));
    }

    @Test
    void genesGbkDrawsBars() throws IOException {
        BufferedImage img = drawWith("genes.gbk",
                "     gene            20..80\n                     /locus_tag=\"b0001\"\n");
        // The gbk range 20..80 covers x 50 on the first gene row.
        assertEquals(BLACK, img.getRGB(50, 105));
    }

    @Test
    void intervalsInsideTheWindowAreDrawnOverTheHeatmap() throws IOException {
        BufferedImage img = drawWith("output.txt", "id\tstart\tend\n1\t50\t60\n");
        // Base line at the top of the heatmap, SEP px above its first row.
        assertEquals(BLACK, img.getRGB(55, 120));
        // x 70 is past the interval's end at 60, so the base line has no mark there.
        assertEquals(WHITE, img.getRGB(70, 120));
    }

    @Test
    void windowPastTheEndOfSignIsCropped() throws IOException {
        Path dir = input("in", 150);
        BufferedImage img = run(dir, "1", "200");
        // 150 scores: 151 - from + 20 px wide, and only 20 px kept for genes.
        assertEquals(170, img.getWidth());
        assertEquals(ROWS + SEP + 170, img.getHeight());
        assertEquals(165, run(dir, "1", "155").getWidth());
        // The curve ends at the last score, position 150 at x 105, not stretched over 51..250.
        img = run(dir, "51", "250");
        for (int y = 0; y < 85; y++) {
            assertEquals(WHITE, img.getRGB(110, y));
        }
    }

    @Test
    void drawHeatMapReturnsTheImage() throws IOException {
        Path dir = input("in", 300);
        // Paths given to the static helpers end in a slash, as in each direct call here; the
        // result matches what main draws for 1..201.
        BufferedImage img = Heatmap.drawHeatMap(201, ROWS, SEP, 1, dir + "/", 201, 0);
        assertEquals(211, img.getWidth());
        assertEquals(CELL, img.getRGB(5, SEP + 120));
    }

    @Test
    void curveStartsAtTheFirstPositionOfTheWindow() throws IOException {
        Path dir = input("in", 300);
        // One high score at position 1 and zeros after make the curve fall from the top to the
        // bottom between the first two columns.
        StringBuilder sign = new StringBuilder("score\n-\n10\n");
        for (int i = 2; i <= 300; i++) {
            sign.append("0\n");
        }
        Files.writeString(dir.resolve("sign.txt"), sign);
        BufferedImage img = run(dir, "1", "101");
        // The steep first segment runs down from (5,5) to (6,85).
        assertEquals(BLACK, img.getRGB(6, 65));
    }

    @Test
    void geneRowsPackStrictlyLeaveOutSpanningGenesAndStopAtTen() throws IOException {
        // 0..1000 covers the whole window and is not drawn, so x 150 stays white; 50..80 touches
        // 10..50 at 50 and drops to the second row, while 81..120 starts after 50 and fits on the
        // first.
        BufferedImage img = drawWith("genes.bed", "chr1\t0\t1000\nchr1\t10\t50\nchr1\t50\t80\nchr1\t81\t120\n");
        assertEquals(BLACK, img.getRGB(30, 105));
        assertEquals(WHITE, img.getRGB(65, 105));
        assertEquals(BLACK, img.getRGB(65, 135));
        assertEquals(BLACK, img.getRGB(100, 105));
        assertEquals(WHITE, img.getRGB(150, 105));

        StringBuilder genes = new StringBuilder();
        for (int k = 0; k <= 10; k++) {
            // Eleven genes, 10..150 to 20..150, all overlap, so each would need its own row.
            genes.append("chr1\t").append(10 + k).append("\t150\n");
        }
        img = drawWith("genes.bed", genes.toString());
        // Row ten sits at 30 * 9 + 105 = 375, and ten rows place the heatmap at SEP + 400, so the
        // eleventh gene adds no row.
        assertEquals(BLACK, img.getRGB(100, 30 * 9 + 105));
        assertEquals(CELL, img.getRGB(105, SEP + 400));
    }

    @Test
    void intervalsCrossingTheWindowEdgesAreLeftOut() throws IOException {
        // 0..30 crosses the first position and 190..210 the last, so neither leaves a mark on the
        // base line.
        BufferedImage img = drawWith("output.txt", "id\tstart\tend\n1\t0\t30\n2\t190\t210\n");
        assertEquals(WHITE, img.getRGB(20, 120));
        assertEquals(WHITE, img.getRGB(200, 120));
    }

    @Test
    void missingHeatmapKeysPrintsAnErrorAndStillDraws() throws IOException {
        Path dir = input("in", 300);
        Files.delete(dir.resolve("heatmap_keys"));
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is swapped to capture the printed error and restored in finally, so a failing
        // assertion does not leave it redirected.
        System.setOut(new PrintStream(printed));
        try {
            assertArrayEquals(new int[] {0, 0}, Heatmap.readParams(dir + "/"));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Error - "));
        // Both keys read as 0, so the height is 0 + 0 + 450.
        assertEquals(450, run(dir, "1", "201").getHeight());
    }

    @Test
    void getCBandsAndEdges() {
        // Below 0 and at 255 give white, 0 black, 60 pure blue; 61..99 fade blue toward white, 100
        // is white, 139..140 reach pure red, and 141..254 darken red to 2.
        assertArrayEquals(new int[] {255, 255, 255}, Heatmap.getC(-100));
        assertArrayEquals(new int[] {0, 0, 0}, Heatmap.getC(0));
        assertArrayEquals(new int[] {0, 0, 255}, Heatmap.getC(60));
        assertArrayEquals(new int[] {40, 40, 255}, Heatmap.getC(61));
        assertArrayEquals(new int[] {251, 251, 255}, Heatmap.getC(99));
        assertArrayEquals(new int[] {255, 255, 255}, Heatmap.getC(100));
        assertArrayEquals(new int[] {255, 40, 40}, Heatmap.getC(139));
        assertArrayEquals(new int[] {255, 0, 0}, Heatmap.getC(140));
        assertArrayEquals(new int[] {252, 0, 0}, Heatmap.getC(141));
        assertArrayEquals(new int[] {2, 0, 0}, Heatmap.getC(254));
        assertArrayEquals(new int[] {255, 255, 255}, Heatmap.getC(255));
    }

    @Test
    void readBedLineShapes() throws IOException {
        // The lines have three, four, five and six columns; names and strands they lack are read
        // as empty strings, and the map is keyed by start.
        Files.writeString(tmp.resolve("genes.bed"),
                "chr1\t10\t20\nchr1\t30\t40\tb\nchr1\t50\t60\tc\t0\nchr1\t70\t80\td\t0\t-\n");
        TreeMap<Integer, Bed> bed = Heatmap.readBed(tmp + "/");
        assertEquals(4, bed.size());
        assertEquals(20, bed.get(10).end);
        assertEquals("", bed.get(10).name);
        assertEquals("b", bed.get(30).name);
        assertEquals("c", bed.get(50).name);
        assertEquals("", bed.get(50).strand);
        assertEquals("d", bed.get(70).name);
        assertEquals("-", bed.get(70).strand);
    }

    @Test
    void readGbkPlainComplementNamedAndUnnamed() throws IOException {
        // complement(...) sets strand "-"; a locus_tag or gene qualifier gives the name, and a
        // gene with neither gets an empty one.
        Files.writeString(tmp.resolve("genes.gbk"), String.join("\n",
                "     gene            1..100",
                "                     /locus_tag=\"b1\"",
                "     gene            complement(200..300)",
                "                     /gene=\"g2\"",
                "     gene            400..500",
                "                     /note=\"none\"", ""));
        TreeMap<Integer, Bed> bed = Heatmap.readGbk(tmp + "/");
        assertEquals(3, bed.size());
        assertEquals(100, bed.get(1).end);
        assertEquals("b1", bed.get(1).name);
        assertEquals("+", bed.get(1).strand);
        assertEquals(300, bed.get(200).end);
        assertEquals("g2", bed.get(200).name);
        assertEquals("-", bed.get(200).strand);
        assertEquals(500, bed.get(400).end);
        assertEquals("", bed.get(400).name);
    }

    @Test
    void readBedOrGbkPrefersBedAndIsNullWithNeither() throws IOException {
        String path = tmp + "/";
        // With neither file the result is null; a gbk alone is read, and once genes.bed exists its
        // start 5 replaces the gbk entry.
        assertNull(Heatmap.readBedOrGbk(path));
        Files.writeString(tmp.resolve("genes.gbk"), "     gene            1..100\n                     /gene=\"g\"\n");
        assertEquals(100, Heatmap.readBedOrGbk(path).get(1).end);
        Files.writeString(tmp.resolve("genes.bed"), "chr1\t5\t9\n");
        assertEquals(9, Heatmap.readBedOrGbk(path).get(5).end);
    }
}
