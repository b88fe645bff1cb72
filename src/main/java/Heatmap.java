/*
 * Renders a PNG for a window of positions from files in one directory: a score curve from sign.txt
 * along the top, gene features from genes.bed or genes.gbk stacked in up to ten rows beneath it, a
 * position axis, and a heat map from heatmap_binary with one byte per pixel, plus triangles for
 * intervals in output.txt. main reads the heat map height and gap from heatmap_keys and hands them
 * to drawHeatMap. drawHeatMap draws in a fixed order because each vertical offset depends on the
 * one above. drawBed must run before drawGene, since it stores the parsed genes in the static bed
 * map that drawGene reads. The file readers catch IOException, print it and return what they have
 * gathered.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

public class Heatmap {

    /**
     This program draw heatmap for selected part of sequence (selected
     by from and to args)
     Point Z - way to represent score data and position
    */
    public static TreeMap<Integer, Bed> bed = new TreeMap<Integer, Bed>();
    /**
     * Arguments are the directory, from and to, then optional extras. The fourth is used as the
     * image path only when exactly four are given. A fifth, read only when exactly five are given,
     * becomes userStart, which shifts axis labels and gene coordinates. The drawn width is to -
     * from + 1 pixels, one per position, so 100 to 399 gives 300.
     */
    public static void main(String[] args) {
        String path = args[0];
        // A slash is appended because every file name is concatenated directly onto path.
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        int from = Integer.parseInt(args[1]);
        int to = Integer.parseInt(args[2]);
        int userStart = 0;
        String pathPic = path + "heatmap.PNG";
        if (args.length == 4) {
            pathPic = args[3];
        }
        if (args.length == 5) {
            userStart = Integer.parseInt(args[4]);
        }
        // params[0] is the number of heat map rows and params[1] the gap sep above them. Both stay
        // 0 if heatmap_keys cannot be read.
        int[] params = readParams(path);
        int height = params[0];
        int sep = params[1];
        BufferedImage newImage = drawHeatMap(to - from + 1, height, sep, from, path, to, userStart);
        try {
            ImageIO.write(newImage,"png" ,new File(pathPic));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Expects two lines, each holding one integer. A parseInt failure is not caught here and ends
     * the run.
     */
    public static int[] readParams(String path) {
        int[] params = new int[2];
        String path_in = path + "heatmap_keys";
        try {
            FileReader text = new FileReader(path_in);
            BufferedReader buff = new BufferedReader(text);
            String line;
            line = buff.readLine();
            params[0] = Integer.parseInt(line);
            params[1] = Integer.parseInt(buff.readLine());
            buff.close();
            text.close();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Error - " + e.toString());
        }
        return(params);
    }
    /**
     * Fills a height-by-width grid column by column, so each column takes height consecutive bytes
     * and stands for one position. drawHeatMap passes byte bounds of height times the window
     * bounds. With height 50 and window start 1000, the first 50000 bytes are skipped, and column
     * k takes bytes 50000+50k to 50000+50k+49.
     */
    private static int[][] getColors(int height, int width, int from, int to, String path) {
        int[][] colorArray = new int[height][width];
        // Cells start at -100, so any cell the data does not reach maps to white in getC.
        for (int l = 0; l < height; l++) {
            for (int k = 0; k < width; k++) {
                colorArray[l][k] = -100;
            }
        }
        InputStream in = null;
        ZipFile zfile = null;
        try {
            String path_in = path + "heatmap_binary.zip";
            // The zip file, when present, is used instead of the plain file, and only its first
            // entry is read.
            if (new File(path_in).exists()) {
                zfile = new ZipFile(path_in);
                ZipEntry zentry = zfile.entries().nextElement();
                in = zfile.getInputStream(zentry);
            } else {
                String path2 = path + "heatmap_binary";
                in = new BufferedInputStream(new FileInputStream(path2));
            }
            int x;
            // offset counts absolute byte positions starting at from, matching the skip below.
            // Bytes at or past to are read but not stored, so the loop still runs to the end of
            // the stream.
            int offset = from;
            int row = 0;
            int col = 0;
            in.skip(from);

            while ((x = in.read()) != -1) {
                if (offset >= from & offset < to) {
                    colorArray[row][col] = x;
                    // Rows advance first. After the last row the column advances and the row
                    // resets, which gives the column-major fill.
                    if (row < height - 1) {
                        row++;
                    } else {
                        col++;
                        row = 0;
                    }
                }
                offset++;
            }
            in.close();
            if (zfile != null) {
                zfile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return(colorArray);
    }
    public static BufferedImage drawHeatMap(int width, int height, int sep, int from, String path, int to, int userStart) {
        // The 10 extra pixels of width cover the 5 px margins. The extra 150 + 300 px of height
        // hold the curve and axis (move is 100 plus moveDown) and up to 300 px of gene rows, since
        // moveDown is at most h = 300.
        BufferedImage newImage = new BufferedImage(width+10, height+sep+150+300, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = newImage.createGraphics();
        g2d.setColor(Color.white);
        g2d.fillRect(0, 0, width+10, height+sep+150+300);
        // linesSize is the curve's height in pixels, so scaled scores span 0 to 80.
        int linesSize = 80;
        int move = 20 + linesSize;
        // The window must contain at least one score, because the first point of these lists is
        // read without a check.
        List<PointZ> listZ = getScoreData(path, from, to);
        // getLength returns one more than the number of scores. With 500 scores it returns 501, so
        // a window starting at 1 is held to 500 positions.
        int scale = getLength(path);
        int defW = to - from + 1;
        // Positions are clipped to the last score in sign.txt.
        if (defW > scale - from) {defW = scale - from;}
        // Passing defW as the scale makes the curve span the clipped window width in pixels rather
        // than the requested one.
        List<PointZ> listZMod = convertToRange(listZ, linesSize, from, to, defW);
        double xZ = listZMod.get(0).getPos();
        double yZ = listZMod.get(0).getValue();
        int sizeChr = 6;
        int h = 300;
        g2d.setColor(Color.black);
        for (int i = 1; i < listZMod.size(); i++) {
            // Each segment joins consecutive points. y is flipped as linesSize minus the scaled
            // score, so higher scores sit higher, and the 5 px shifts keep the curve off the
            // border.
            g2d.draw(new Line2D.Double(xZ+5, linesSize - yZ+5, listZMod.get(i).getPos()+5, linesSize - listZMod.get(i).getValue()+5));
            xZ = listZMod.get(i).getPos();
            yZ = listZMod.get(i).getValue();
        }
        // drawBed returns the pixel height taken by gene rows. Everything below it, including the
        // axis, heat map and interval marks, is shifted down by that amount.
        int moveDown = drawBed(path, from, to, sizeChr, linesSize, width, h, g2d, userStart);
        move = 20 + linesSize + moveDown;
        // The y axis frames the curve at the top. The x axis sits below the gene rows.
        int moveUpper = 5;
        g2d.setColor(Color.black);
        g2d.drawLine(5, moveUpper, 15, moveUpper);
        // maxY comes from the unscaled scores, so the axis labels show raw values while the curve
        // itself is stretched from minY to maxY.
        double maxY = listZ.get(0).getValue();
        for (int i = 1; i < listZ.size(); i++) {
            if (listZ.get(i).getValue() > maxY) {
                maxY = listZ.get(i).getValue();
            }
        }
        g2d.drawLine(5, moveUpper, 5, linesSize+moveUpper);
        double value = Math.round(maxY*10d) / 10d;
        g2d.drawString(value+"", 15+moveUpper, 10);
        // One x-axis tick every 100 positions, at least one so that short windows still divide.
        int linesNum = Math.max((to - from) / 100, 1);
        int linesNumHor = 10;
        // Ten ticks are drawn 8 px apart, from y=13 to y=85. The fifth, at y=45, is drawn twice as
        // long and labelled with half of maxY.
        for (int g = 0; g < linesNumHor; g++) {
            g2d.drawLine(5, (g+1)*linesSize/(linesNumHor)+moveUpper, 10, (g+1)*linesSize/(linesNumHor)+moveUpper);
            if (g == 4) {
                g2d.drawLine(5, (g+1)*linesSize/(linesNumHor)+moveUpper, 15, (g+1)*linesSize/(linesNumHor)+moveUpper);
            }
            g2d.setColor(Color.black);
        }
        g2d.drawString(Math.round(maxY/2d*10d)/10d+"", 15, 5*linesSize/(linesNumHor)+3);
        g2d.setFont(new Font("Arial", Font.PLAIN, 9));
        // The x axis runs from x=5 to scale+10, where scale is the score-file length. It lies at
        // y=85+moveDown, just under the gene rows.
        g2d.drawLine(5, linesSize+moveUpper+moveDown, scale+10, linesSize+moveUpper+moveDown);
        int diff = (to - from) / linesNum;
        // Only linesNum-1 interior ticks are drawn, none at either end. With from 0, to 1000 and
        // width 1001, linesNum is 10 and diff 100. Ticks fall at x=100, 200 ... 900, labelled 100
        // ... 900 plus userStart. Each label is moved left 3 px per character of the unshifted
        // number to centre it.
        for (int g = 0; g < linesNum - 1; g++) {
            g2d.drawLine((g+1)*width/linesNum, linesSize - 3 +moveUpper+moveDown, (g+1)*width/linesNum, linesSize + 3 +moveUpper+moveDown);
            g2d.drawString(from+diff*(g+1) + userStart + "", (g+1)*width/linesNum - ((from+diff*(g+1))+"").length()*3, linesSize+12+moveUpper+moveDown);
        }
        g2d.setColor(Color.blue);
        int[][] colorArray = getColors(height, width, height*from, height*(width + from), path);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int[] rgb = getC(colorArray[row][col]);
                Color c = new Color(rgb[0], rgb[1], rgb[2]);
                // Each colour is dimmed by darker, and white stays white.
                g2d.setColor(darker(c));
                // A zero-length line draws one pixel. The y expression reduces to move + sep +
                // row, so the heat map begins sep pixels below move, which lies 15 px under the x
                // axis.
                g2d.drawLine(col+5, height+sep - (height-row) + move, col+5, height+sep - (height-row)+move);
            }
        }
        // Interval marks are drawn after the heat map so they lie on top of it.
        if (new File(path, "output.txt").exists()) {
            List<Integer[]> locOpt = readLocOpt(from, width, path);
            // Each interval becomes a triangle. A black base runs along y=move from start to end,
            // gray sides meet at an apex whose depth below the base is the interval length minus
            // one, and a white ring marks the apex.
            for (Integer[] l : locOpt) {
                g2d.setColor(Color.black);
                g2d.drawLine(l[0]-from+5, move, l[1]-from+5, move);
                int lengthOpt = l[1] - l[0] + 1;
                int xDot = 0;
                int yDot = 0;
                // For even lengths the apex takes the left of the two middle positions: 10..13 has
                // length 4 and apex 11. Odd 10..14 gives 12, the exact middle. Both are then
                // offset by from.
                if ((lengthOpt) % 2 ==0) {
                    xDot = l[0] + lengthOpt/2 - 1 - from;
                    yDot = lengthOpt - 1;
                } else {
                    xDot = (l[0]+l[1])/2 - from;
                    yDot = lengthOpt - 1;
                }
                g2d.setColor(Color.gray);
                g2d.drawLine(xDot+5, yDot+move, l[0]-from+5, move);
                g2d.drawLine(xDot+5, yDot+move, l[1]-from+5, move);
                g2d.setColor(Color.white);
                g2d.drawOval(xDot-3+5, yDot-3+move, 6, 6);
            }
        }
        // When to runs past the end of sign.txt, the image is cropped 20 px beyond the last scored
        // position, or at its own right edge when that comes first.
        if (to > scale) {
            // The cropped height also drops the fixed 300 px gene allowance and uses the actual
            // moveDown instead.
            BufferedImage dest = newImage.getSubimage(0,0, Math.min(scale - from + 20, width + 10), height+sep+150+moveDown);
            return(dest);
        } else {
            return(newImage);
        }
    }

    /**
     * Skips one header line, then reads the second and third tab-separated fields as start and end
     * and ignores the first. Only intervals lying wholly inside from..from+width are kept. A
     * malformed number throws NumberFormatException, which this catch does not cover.
     */
    private static List<Integer[]> readLocOpt(int from, int width, String path) {
        List<Integer[]> locOpt = new ArrayList<>();
        String path_in = path+"output.txt";
        try {
            FileReader text = new FileReader(path_in);
            BufferedReader buff = new BufferedReader(text);
            String line;
            boolean eof = false;
            line = buff.readLine();
            while (!eof) {
                line = buff.readLine();
                if (line == null) {
                    eof = true;
                } else {
                    StringTokenizer st = new StringTokenizer(line, "\t");
                    Integer [] posArr = new Integer[2];
                    st.nextToken();
                    posArr[0] = Integer.parseInt(st.nextToken());
                    posArr[1] = Integer.parseInt(st.nextToken());
                    if ((posArr[0] >= from & posArr[1] <= from + width)) {
                        locOpt.add(posArr);
                    }
                }
            }
            buff.close();
            text.close();
        } catch (IOException e) {
            System.out.println("Error - " + e.toString());
        }
        return(locOpt);
    }

    /**
     * Dims a colour by a factor tied to its darkest channel. max is the largest distance of any
     * channel from 255, so the factor runs from 1 for white down to 0.49. Pure blue (0,0,255) has
     * max 255 and becomes (0,0,124), while pale colours barely change.
     */
    private static Color darker(Color c) {
        double max = Math.max(255 - c.getRed(), Math.max(255 - c.getGreen(), 255 - c.getBlue()));
        double factor = 1 - max/500;
        return new Color(Math.max((int) (c.getRed()   * factor), 0),
                         Math.max((int) (c.getGreen() * factor), 0),
                         Math.max((int) (c.getBlue()  * factor), 0));
    }

    /**
     * Maps a byte to RGB. Values of 0 or below are white. 0 to 60 runs from black to blue. 61 to
     * 99 runs from blue to white. 100 to 139 runs from white to red. 140 to 254 runs from red to
     * black. Exactly 255 gives white.
     */
    public static int[] getC(int x) {
        // With k fixed at 255 the (255-k) terms are zero, so blue stays 255 across 61..99 and red
        // stays 255 across 100..139. Worked values: 30 gives (0,0,127), 80 gives (180,180,255),
        // 120 gives (255,180,180) and 200 gives (121,0,0).
        int co[] = new int[3];
        int k=255;
        if (x <100 & x > 60) {
            co[0]=(int) (Math.sqrt((x-60.0d)/40) * k);
            co[1]=(int) (Math.sqrt((x-60.0d)/40) * k);
            co[2]=k + (int)((x-60.0d)/40) * (255-k);
        } else if (x <= 60 & x >= 0) {
            co[0]=0;
            co[1]=0;
            co[2]=k*x/60;
        } else if (x <= 0) {
            co[0]=k; co[1]=k; co[2]=k;
        }
        else if (x != 255 & x < 140) {
            co[0] =255 - (int) ((x-100)/40.0d*(255-k));
            co[1] =(int) (Math.sqrt((140.0d-x)/40)*k);
            co[2] =(int) (Math.sqrt((140.0d-x)/40)*k);
        } else if (x >= 140 & x != 255) {
            // Bytes from read() are at most 255, so red falls from 255 at x=140 to 2 at x=254.
            co[0]=255*(255-x)/115;
            co[1]=0;
            co[2]=0;
        } else {
            co[0]=255;
            co[1]=255;
            co[2]=255;
        }
        return(co);
    }

    /**
     * Skips two header lines, then numbers the remaining lines from 1, so position p is line p+2
     * of the file. Lines numbered from..to inclusive become points. Every line, kept or not, must
     * parse as a double.
     */
    public static List<PointZ> getScoreData(String path, int from, int to) {
        List<PointZ> scores = new ArrayList<PointZ>();
        String path_in = path+"sign.txt";
        try {
            FileReader text = new FileReader(path_in);
            BufferedReader buff = new BufferedReader(text);
            String line;
            boolean eof = false;
            int counter = 1;
            line = buff.readLine();
            line = buff.readLine();
            while (!eof) {
                line = buff.readLine();
                if (line == null) {
                    eof = true;
                } else {
                    double sc = Double.parseDouble(line);
                    if (counter >= from & counter <= to) {
                        PointZ p = new PointZ(counter, sc);
                        scores.add(p);
                    }
                    counter++;
                }
            }
            buff.close();
            text.close();
        } catch (IOException e) {
            System.out.println("Error - " + e.toString());
        }
        return(scores);
    }

    /**
     * Positions scale to 0..scale and scores to 0..linesSize. For positions 1..500 with scale 500,
     * position 250 maps to 249. Every point, the first included, is in the result.
     */
    private static List<PointZ> convertToRange(List<PointZ> listZ, int linesSize, int from, int to, int scale) {
        List<PointZ> listZMod = new ArrayList<>();
        double minY = listZ.get(0).getValue();
        double maxY = listZ.get(0).getValue();
        double maxX = listZ.get(0).getPos();
        double minX = listZ.get(0).getPos();
        for (int i = 1; i < listZ.size(); i++) {
            if (listZ.get(i).getValue() < minY) {
                minY = listZ.get(i).getValue();
            }
            if (listZ.get(i).getValue() > maxY) {
                maxY = listZ.get(i).getValue();
            }
            if (listZ.get(i).getPos() > maxX) {
                maxX = listZ.get(i).getPos();
            }
            if (listZ.get(i).getPos() < minX) {
                minX = listZ.get(i).getPos();
            }
        }
        // A single point or all-equal scores make a range zero. These are double divisions, so
        // they yield NaN or infinity instead of throwing.
        double rangeY = (maxY - minY);
        double rangeX = (maxX - minX);
        for (int i = 0; i < listZ.size(); i++) {
            PointZ p = new PointZ((int)(scale*(listZ.get(i).getPos()-minX)/rangeX), linesSize*(listZ.get(i).getValue() -
                    minY)/rangeY);
            listZMod.add(p);
        }
        return(listZMod);
    }

    /**
     * Counts lines after the two header lines, starting from 1, so the result is the number of
     * scores plus one. On a read error it returns the count reached so far.
     */
    private static int getLength(String path) {
        int counter = 1;
        String path_in = path+"sign.txt";
        try {
            FileReader text = new FileReader(path_in);
            BufferedReader buff = new BufferedReader(text);
            String line;
            boolean eof = false;
            line = buff.readLine();
            line = buff.readLine();
            while (!eof) {
                line = buff.readLine();
                if (line == null) {
                    eof = true;
                } else {
                    counter++;
                }
            }
            buff.close();
            text.close();
        } catch (IOException e) {
            System.out.println("Error - " + e.toString());
        }
        return(counter);
    }

    /**
     * Window bounds are shifted by startFromFile into gene-file coordinates. scale is the image
     * width, so scale_coeff is positions per pixel: a 10000-position window drawn 10000 px wide
     * gives 1.0. Returns the height used by gene rows, or 20 when no gene file exists.
     */
    private static int drawBed(String path, int windowFrom, int windowTo, int sizeChr, int linesSize, int scale, int h,
                                Graphics2D g2d, int startFromFile) {
        // The parsed map replaces the static bed field, which drawGene reads for each gene's end
        // and strand.
        bed = readBedOrGbk(path);
        int from = windowFrom + startFromFile;
        int to = windowTo + startFromFile;
        int moveDown = 0;
        if (bed != null) {
            int arr = 6;
            g2d.setColor(Color.black);
            g2d.setFont(new Font("Arial", Font.PLAIN, 9));
            int rowsNumber = 10;
            // occ holds, for each row, the end of the last gene placed there. A row accepts a gene
            // only if the gene starts after that end.
            TreeMap<Integer, Integer> occ = new TreeMap<Integer, Integer>();
            for (int i = 0; i < rowsNumber; i++) {
                occ.put((i),0);
            }
            boolean first = true;
            int maxI = 0;
            double scale_coeff = (double)(to - from + 1)/scale;
            boolean arrow = false;
            // Arrowheads and names are drawn only for windows spanning at most 20000 positions.
            if (to - from <= 20000) {
                arrow = true;
            }
            for(int a: bed.keySet()) {
                // Skips only genes that begin before the window and end after it, covering it
                // entirely.
                if (a <from && bed.get(a).end > to) {
                    continue;
                }
                if (first) {
                    occ.put(0, bed.get(a).end);
                    // The first gene goes to row 0 with its bar at y=105 (15+3+80+7) and its name
                    // 7 px above. Later rows sit 30 px apart, with names 2 px above their bars.
                    drawGene(arr, g2d, a, h / rowsNumber / 2 + sizeChr / 2 + linesSize + 7, scale_coeff, from, arrow);
                    if (arrow)
                        g2d.drawString(bed.get(a).name, (int) (((a - from) / scale_coeff + (bed.get(a).end - from) / scale_coeff) / 2 - bed.get(a).name.length() * 3), h / rowsNumber / 2 + sizeChr / 2 + linesSize);
                    first = false;
                } else {
                    boolean put = false;
                    int i = 0;
                    // First-fit placement tries rows 0 to 9 in order. When all ten rows are
                    // occupied, the gene is dropped without being drawn.
                    while (!put) {
                        if (a > occ.get(i)) {
                            occ.put(i, bed.get(a).end);
                            put = true;
                            drawGene(arr, g2d, a, h / rowsNumber * i + h / rowsNumber / 2 + sizeChr / 2 + linesSize + 7,
                                    scale_coeff, from, arrow);
                            if (arrow)
                                g2d.drawString(bed.get(a).name, (int) (((a - from) / scale_coeff + (bed.get(a).end - from) / scale_coeff) / 2 - bed.get(a).name.length() * 3), h / rowsNumber * i + h / rowsNumber / 2 + sizeChr / 2 + linesSize + 5);
                            if (i > maxI) {
                                maxI = i;
                            }
                        } else {
                            if (i < rowsNumber - 1) {
                                i++;
                            } else {
                                put = true;
                            }
                        }
                    }
                }
            }
            // maxI counts rows beyond row 0, so genes in rows 0..2 give moveDown 90, and a single
            // row gives 30.
            moveDown = h / rowsNumber * maxI + h / rowsNumber;
            return(moveDown);
        }
        return(20);
    }

    /**
     * genes.bed takes priority over genes.gbk. null means neither exists, which drawBed treats as
     * no gene track.
     */
    public static TreeMap<Integer, Bed> readBedOrGbk(String path) {
        String pathBed = path + "genes.bed";
        String pathGbk = path + "genes.gbk";
        if (new File(pathBed).exists()) {
            return (readBed(path));
        } else if (new File(pathGbk).exists()) {
            return (readGbk(path));
        }
        return (null);
    }

    /**
     * Reads only lines whose first space-separated token is gene. A location of 100..200 gives
     * begin 100, end 200 and strand +, and complement(100..200) gives the same bounds with strand
     * -. The next line supplies the name as the text between =" and its last character, so
     * /gene="abc" gives abc. Otherwise the gene has neither name nor strand. Entries are keyed by
     * begin, so a later gene with the same begin replaces the earlier one.
     */
    public static TreeMap<Integer, Bed> readGbk(String path_in) {
        String path = path_in+"genes.gbk";
        TreeMap<Integer, Bed> bed = new TreeMap<>();
        try {
            FileReader text = new FileReader(path);
            BufferedReader buff = new BufferedReader(text);
            String line;
            boolean eof = false;
            while (!eof) {
                line = buff.readLine();
                if (line == null) {
                    eof = true;
                } else {
                    StringTokenizer st = new StringTokenizer(line, " ");
                    String first = st.nextToken();
                    int begin = 0;
                    int end = 0;
                    String name = "";
                    String strand = "";
                    if (first.equals("gene")) {
                        String second = st.nextToken();
                        if (second.startsWith("complement")) {
                            begin = Integer.parseInt(second.substring(second.indexOf("(")+1,
                                    second.indexOf("..")));
                            end = Integer.parseInt(second.substring(second.indexOf("..")+2,
                                    second.indexOf(")")));
                            strand = "-";
                        } else {
                            begin = Integer.parseInt(second.substring(0, second.indexOf("..")));
                            end = Integer.parseInt(second.substring(second.indexOf("..")+2, second.length()));
                            strand = "+";
                        }
                        line = buff.readLine();
                        if (line.contains("locus_tag") | line.contains("gene")) {
                            name = line.substring(line.indexOf("=\"")+2, line.length()-1);
                            bed.put(begin, new Bed("chr", end, name, strand));
                        } else {
                            bed.put(begin, new Bed("chr", end));
                        }
                    }
                }
            }
            buff.close();
            text.close();
        } catch (IOException e) {
            System.out.println("Error - " + e.toString());
        }
        return(bed);
    }

    /**
     * Columns are tab-separated BED fields: chromosome, start and end, then optional name, score
     * and strand, with the score read and discarded. Missing trailing columns leave name or strand
     * empty. Entries are keyed by start, so a repeated start keeps only the last line.
     */
    public static TreeMap<Integer, Bed> readBed(String path_in) {
        TreeMap<Integer, Bed> bed = new TreeMap<>();
        String path = path_in+"genes.bed";
        try {
            FileReader text = new FileReader(path);
            BufferedReader buff = new BufferedReader(text);
            String line;
            boolean eof = false;
            while (!eof) {
                line = buff.readLine();
                if (line == null) {
                    eof = true;
                } else {
                    StringTokenizer st = new StringTokenizer(line, "\t");
                    String chr = st.nextToken();
                    int start = Integer.parseInt(st.nextToken());
                    int end = Integer.parseInt(st.nextToken());
                    if (st.hasMoreElements()) {
                        String name = st.nextToken();
                        if (st.hasMoreElements()) {
                            st.nextToken();
                            if (st.hasMoreElements()) {
                                String strand = st.nextToken();
                                bed.put(start, new Bed(chr, end, name, strand));
                            } else {
                                bed.put(start, new Bed(chr, end, name));
                            }
                        } else {
                            bed.put(start, new Bed(chr, end, name));
                        }
                    } else {
                        bed.put(start, new Bed(chr, end));
                    }
                }
            }
            buff.close();
            text.close();
        } catch (IOException e) {
            System.out.println("Error - " + e.toString());
        }
        return(bed);
    }

    /**
     * Draws a 3 px thick bar from the gene's start to its end. Positions become pixels by
     * subtracting from and dividing by scale_coeff. With arrow set, a + strand gets an arrowhead
     * at the end and a - strand one at the start, each arr = 6 px long with arms reaching 5 px
     * above and below the bar's centre. An empty strand gets no arrowhead.
     */
    private static void drawGene(int arr, Graphics2D g2d, int a, int height, double scale_coeff, int from,
                                 boolean arrow) {
        g2d.drawLine((int)((a - from)/scale_coeff), height, (int)((bed.get(a).end - from)/scale_coeff),  height);
        g2d.drawLine((int)((a - from)/scale_coeff), height-1, (int)((bed.get(a).end - from)/scale_coeff),  height-1);
        g2d.drawLine((int)((a - from)/scale_coeff), height+1, (int)((bed.get(a).end - from)/scale_coeff),  height+1);
        if (arrow) {
            if (bed.get(a).strand.equals("+")) {
                g2d.drawLine((int) ((bed.get(a).end - from) / scale_coeff), height - 1, (int) ((bed.get(a).end - arr * scale_coeff - from) / scale_coeff), height - arr + 1);
                g2d.drawLine((int) ((bed.get(a).end - from) / scale_coeff), height + 1, (int) ((bed.get(a).end - arr * scale_coeff - from) / scale_coeff), height + arr - 1);
            }
            if (bed.get(a).strand.equals("-")) {
                g2d.drawLine((int) ((a - from) / scale_coeff), height - 1, (int) ((a + arr * scale_coeff - from) / scale_coeff), height - arr + 1);
                g2d.drawLine((int) ((a - from) / scale_coeff), height + 1, (int) ((a + arr * scale_coeff - from) / scale_coeff), height + arr - 1);
            }
        }
    }
}
