/**
 * Pairs an integer position with a double score, either raw from sign.txt or scaled to pixels.
 */
public class PointZ {
    int pos;
    double sc;

    public PointZ() {}

    public PointZ (int pos, double sc) {
        this.pos = pos;
        this.sc = sc;
    }

    public double getValue() {
        return sc;
    }
    public int getPos() {
        return pos;
    }
}
