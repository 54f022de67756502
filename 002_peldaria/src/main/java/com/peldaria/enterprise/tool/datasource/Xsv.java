/*
 * Loads a whole separator-delimited text file into an in-memory String[][] and exposes it through
 * the Datasource cursor. parse reads the file, splits it into lines on lineTerminator, optionally
 * takes the first line as column names, and splits each remaining line on the subclass's
 * separator(). next() increments currentrow and nextRow recomputes the before, first, last and
 * after flags; the getters read db[currentrow], and the typed ones parse that string.
 * setLineTerminator and setFirstRowIsColumnNames only affect a later parse call, so the
 * constructors that take a file always parse with the defaults.
 */
package com.peldaria.enterprise.tool.datasource;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 *
 * Separator-delimited data; the whole file is handled in memory.
 */
public abstract class Xsv implements Datasource {

    /**
     * Size of each read chunk; the whole file is accumulated in memory whatever this value is.
     */
    private static final int BUFFER = 1024;

    protected boolean before = true;

    protected boolean first = false;

    protected boolean last = false;

    protected boolean after = false;

    protected boolean firstRowIsColumns = true;

    protected String lineTerminator = "\n";

    /**
     * Index into db of the current row; -1 means before the first row, and next() increments it
     * before reading.
     */
    protected int currentrow = -1;

    /**
     * Counts data rows only; the header line is subtracted when firstRowIsColumns is set.
     */
    protected int rowcount;

    protected int colcount;

    /**
     * Column names in header order; getString(String) uses a name's position here as the field
     * index.
     */
    protected List columns;

    /**
     * Indexed as db[row][field]; each row array is as long as that line's split result, so rows
     * can differ in length.
     */
    protected String[][] db;

    public Xsv() {
        super();
    }

    public Xsv(File file) throws IOException {
        parse(file);
    }

    public Xsv(String path) throws IOException {
        parse(new File(path));
    }

    /**
     * Each call replaces columns, db and rowcount, but leaves currentrow and the cursor flags as
     * they were.
     */
    public void parse(File file) throws IOException {
        this.columns = new Vector<>();

        char[] buf = new char[BUFFER];
        StringBuffer buffer = new StringBuffer();
        try (FileReader reader = new FileReader(file)) {
            int len = 0;
            while ((len = reader.read(buf)) != -1) {
                buffer.append(buf, 0, len);
            }
        }

        // StringTokenizer treats each character of lineTerminator as a delimiter and drops empty
        // tokens, so blank lines are skipped: "a,b\n\n1,2\n" yields two lines.
        StringTokenizer rows = new StringTokenizer(buffer.toString(),
                                                   this.lineTerminator);

        // Counted before anything is consumed, so this includes the header line.
        this.rowcount = rows.countTokens();
        if (rows.hasMoreTokens()) {
            StringTokenizer thisrow = null;

            if (this.firstRowIsColumns) {
                this.rowcount--; // the first line holds column names, not data
                // The header is tokenized, which merges adjacent separators, while data rows use
                // split: "a,,b" gives two names but "1,,2" gives three fields.
                thisrow = new StringTokenizer(rows.nextToken(), separator());
                this.colcount = thisrow.countTokens();
                while (thisrow.hasMoreTokens()) {
                    this.columns.add(thisrow.nextToken());
                }
            }

            // Fill the row with the columns
            this.db = new String[this.rowcount][];
            int colpointer = 0;
            for (int rowpointer = 0; rows.hasMoreTokens()
                    && rowpointer < this.rowcount; rowpointer++) {
                // The separator is quoted inside a character class, and the -1 limit keeps
                // trailing empty fields, so "1,2," gives "1", "2" and "".
                String[] fields = rows.nextToken().split(
                        "[" + Pattern.quote(separator()) + "]",
                        -1);
                this.db[rowpointer] = new String[fields.length];
                while (colpointer < fields.length) {
                    this.db[rowpointer][colpointer] = fields[colpointer];
                    colpointer++;
                }
                // Reset so the next row copies from field 0.
                colpointer = 0;
            }
        } else {
            // A file with no lines leaves db unassigned and rowcount at zero.
            this.colcount = 0;
        }
    }

    public void parse(String path) throws IOException {
        parse(new File(path));
    }

    /**
     * 
     * @return the column separator
     */
    public abstract String separator();

    @Override
    public boolean next() {
        nextRow();
        if (this.after) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isBeforeFirst() {
        return this.before;
    }

    @Override
    public boolean isFirst() {
        return this.first;
    }

    @Override
    public boolean isAfterLast() {
        return this.after;
    }

    @Override
    public boolean isLast() {
        return this.last;
    }

    @Override
    public String getString(int column) throws DatasourceException {
        return this.db[this.currentrow][column];
    }

    @Override
    public String getString(String name) throws DatasourceException {
        int column;
        if ((column = this.columns.indexOf(name)) == -1) {
            return null;
        } else {
            return getString(column);
        }
    }

    @Override
    public long getLong(int column) throws DatasourceException {
        // valueOf throws on null or non-numeric text, so an unknown column name, which
        // getString(String) turns into null, ends in an unchecked exception in the numeric
        // getters.
        return Long.valueOf(getString(column)).longValue();
    }

    @Override
    public long getLong(String name) throws DatasourceException {
        return Long.valueOf(getString(name)).longValue();
    }

    @Override
    public int getInt(int column) throws DatasourceException {
        return Integer.valueOf(getString(column)).intValue();
    }

    @Override
    public int getInt(String name) throws DatasourceException {
        return Integer.valueOf(getString(name)).intValue();
    }

    @Override
    public double getDouble(int column) throws DatasourceException {
        return Double.valueOf(getString(column)).doubleValue();
    }

    @Override
    public double getDouble(String name) throws DatasourceException {
        return Double.valueOf(getString(name)).doubleValue();
    }

    @Override
    public float getFloat(int column) throws DatasourceException {
        return Float.valueOf(getString(column)).floatValue();
    }

    @Override
    public float getFloat(String name) throws DatasourceException {
        return Float.valueOf(getString(name)).floatValue();
    }

    @Override
    public boolean getBoolean(int column) throws DatasourceException {
        // parseBoolean is true only for "true" in any case; anything else, null included, gives
        // false.
        return Boolean.parseBoolean(getString(column));
    }

    @Override
    public boolean getBoolean(String name) throws DatasourceException {
        return Boolean.parseBoolean(getString(name));
    }

    @Override
    public int columnCount() throws DatasourceException {
        if (this.before || this.after) {
            throw new DatasourceException("Not on a valid row.");
        } else {
            // Uses this row's own field count, not colcount, so it can differ from the header
            // width.
            return this.db[this.currentrow].length;
        }
    }

    public void setLineTerminator(String lineTerminator) {
        this.lineTerminator = lineTerminator;
    }

    public String getLineTeminator() {
        return this.lineTerminator;
    }

    public void setFirstRowIsColumnNames(boolean isColumns) {
        this.firstRowIsColumns = isColumns;
    }

    public boolean getFirstRowIsColumnNames() {
        return this.firstRowIsColumns;
    }

    /**
     * Get the underlying database as a String[][]. Use this method with care.
     * 
     * @return Underlying data as a String 2d array.
     */
    public String[][] getRawData() {
        return this.db;
    }

    public double[][] getDoubleData() {
        // Converts every field with parseDouble; an empty or non-numeric field throws
        // NumberFormatException, and each row keeps its own length.
        double doubleDb[][] = new double[this.db.length][];

        for (int i = 0; i < this.db.length; i++) {
            doubleDb[i] = new double[this.db[i].length];
            for (int y = 0; y < this.db[i].length; y++) {
                doubleDb[i][y] = Double.parseDouble(this.db[i][y]);
            }
        }

        return doubleDb;
    }

    public int[][] getIntData() {
        int intDb[][] = new int[this.db.length][];

        for (int i = 0; i < this.db.length; i++) {
            intDb[i] = new int[this.db[i].length];
            for (int y = 0; y < this.db[i].length; y++) {
                intDb[i][y] = Integer.parseInt(this.db[i][y]);
            }
        }

        return intDb;
    }

    /**
     * With rowcount 3, successive calls set first at row 0, last at row 2 and after at index 3;
     * with rowcount 0 the first call already sets after.
     */
    private void nextRow() {
        this.currentrow++;
        if (this.currentrow == -1) {
            this.before = true;
            this.first = false;
            this.last = false;
            this.after = false;
        } else if (this.currentrow > this.rowcount - 1) {
            this.before = false;
            this.first = false;
            this.last = false;
            this.after = true;
        } else {
            this.before = false;
            this.first = this.currentrow == 0;
            this.last = this.currentrow == this.rowcount - 1;
            this.after = false;
        }
    }
}
