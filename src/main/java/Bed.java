/**
 * Holds one gene feature without its start, which the maps holding it use as key: chromosome, end,
 * and name and strand, which stay empty strings under the shorter constructors.
 */
class Bed {
    String chr;
    int end;
    String name = "";
    String strand = "";

    Bed(String chr, int end, String name, String strand) {
        this.chr = chr;
        this.end = end;
        this.strand = strand;
        this.name = name;
    }
    Bed(String chr, int end, String name) {
        this.chr = chr;
        this.end = end;
        this.name = name;
    }
    Bed(String chr, int end) {
        this.chr = chr;
        this.end = end;
    }

    public String getName() {
        return name;
    }

    public String getStrand() {
        return strand;
    }
}
