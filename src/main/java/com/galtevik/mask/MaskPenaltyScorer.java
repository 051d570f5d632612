/*
 * Scores a module matrix with four penalty rules: long same-colour runs, solid 2x2 blocks,
 * finder-like patterns and dark/light imbalance. Each rule only reads the matrix's byte array,
 * indexed [y][x], and treats 1 as dark. isMaskApplied is separate from the scoring: given a mask
 * pattern number from 0 to 7, it tells whether that mask inverts the cell at (i, j). The private
 * helpers serve a single caller each: runPenalty scans both directions for rowAndColumnRunPenalty,
 * and the two range checks test the light margins for finderPenalty.
 */
package com.galtevik.mask;

import com.google.zxing.qrcode.encoder.ByteMatrix;

// Penalty scores used to judge how well a mask pattern suits a module matrix.
final class MaskPenaltyScorer {

    // Runs of five or more equal modules, counted along rows and along columns.
    static int rowAndColumnRunPenalty(ByteMatrix matrix) {
        // Each row is scanned and then each column, so a long run in a row and a long run in a
        // column are scored separately.
        return runPenalty(matrix, true) + runPenalty(matrix, false);
    }

    // 2x2 blocks of one colour.
    static int blockPenalty(ByteMatrix matrix) {
        int penalty = 0;
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // A block is found by its top-left corner, so y and x stop one short of the edge to keep y
        // + 1 and x + 1 in range. Overlapping blocks each count, so a solid area 3 wide and 2 tall
        // holds two blocks and scores 6.
        for (int y = 0; y < height - 1; y++) {
            int x = 0;
            while (x < width - 1) {
                int value = array[y][x];
                if (value == array[y][x + 1] && value == array[y + 1][x] && value == array[y + 1][x + 1]) {
                    penalty++;
                }
                x++;
            }
        }
        return penalty * 3;
    }

    // 1:1:3:1:1 finder-like patterns with four light modules on either side.
    static int finderPenalty(ByteMatrix matrix) {
        int penalty = 0;
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] rowArray = array[y];
                // The window check x + 6 < width keeps the seven cells dark, light, three dark,
                // light, dark inside the row. The margin must be light at x-4..x-1 or at
                // x+7..x+10. The helpers clip to the row, so a pattern starting at x = 0 always
                // passes on its left side.
                if (x + 6 < width && rowArray[x] == 1 && rowArray[x + 1] == 0 && rowArray[x + 2] == 1 && rowArray[x + 3] == 1 && rowArray[x + 4] == 1 && rowArray[x + 5] == 0 && rowArray[x + 6] == 1 && (isRangeClear(rowArray, x - 4, x) || isRangeClear(rowArray, x + 7, x + 11))) {
                    penalty++;
                }
                // This is the same test down column x. A cell that starts a match both across and
                // down adds 2.
                if (y + 6 < height && array[y][x] == 1 && array[y + 1][x] == 0 && array[y + 2][x] == 1 && array[y + 3][x] == 1 && array[y + 4][x] == 1 && array[y + 5][x] == 0 && array[y + 6][x] == 1 && (isColumnRangeClear(array, x, y - 4, y) || isColumnRangeClear(array, x, y + 7, y + 11))) {
                    penalty++;
                }
            }
        }
        // Each match is worth 40, so three matches score 120.
        return penalty * 40;
    }

    /**
     * Returns false at the first 1 found in [from, to). The bounds are clamped, so a range that is
     * empty or lies wholly outside the row returns true.
     */
    private static boolean isRangeClear(byte[] row, int from, int to) {
        int start = Math.max(from, 0);
        int end = Math.min(to, row.length);
        for (int x = start; x < end; x++) {
            if (row[x] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works like isRangeClear but walks down column x over rows [from, to), clamped to the number
     * of rows.
     */
    private static boolean isColumnRangeClear(byte[][] image, int x, int from, int to) {
        int start = Math.max(from, 0);
        int end = Math.min(to, image.length);
        for (int y = start; y < end; y++) {
            if (image[y][x] == 1) {
                return false;
            }
        }
        return true;
    }

    // Deviation of the dark module ratio from 50%, in steps of 5%.
    static int balancePenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int darkCount = 0;
        for (int y = 0; y < height; y++) {
            byte[] row = array[y];
            for (int x = 0; x < width; x++) {
                if (row[x] == 1) {
                    darkCount++;
                }
            }
        }
        // A matrix with no cells makes this zero, and the division below then throws
        // ArithmeticException.
        int totalPixels = matrix.getHeight() * matrix.getWidth();
        // Integer division floors to whole 5% steps. For 441 cells with 260 dark: |520 - 441| =
        // 79, 790 / 441 = 1, giving 10, because 58.9% dark is one full step from half.
        return ((Math.abs((darkCount << 1) - totalPixels) * 10) / totalPixels) * 10;
    }

    /**
     * Any pattern number outside 0 to 7 throws IllegalArgumentException. Case 5 with i = 2 and j =
     * 3: the product is 6, and (6 & 1) + (6 % 3) = 0, so the mask applies.
     */
    static boolean isMaskApplied(int maskPattern, int i, int j) {
        switch (maskPattern) {
            case 0:
                return ((j + i) & 1) == 0;
            case 1:
                return (j & 1) == 0;
            case 2:
                return i % 3 == 0;
            case 3:
                return (j + i) % 3 == 0;
            case 4:
                // Integer division groups j in pairs and i in triples before the parity test.
                return (((j / 2) + (i / 3)) & 1) == 0;
            case 5:
                int temp = j * i;
                return (temp & 1) + (temp % 3) == 0;
            case 6:
                int temp2 = j * i;
                return (((temp2 & 1) + (temp2 % 3)) & 1) == 0;
            case 7:
                return ((((j * i) % 3) + ((j + i) & 1)) & 1) == 0;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
    }

    /**
     * When horizontal is true, the outer loop walks rows and the inner loop walks the cells of a
     * row; when false, the indices swap so the same code reads columns. A run of n cells with n of
     * 5 or more adds 3 + (n - 5), so seven equal cells add 5. prevBit starts at -1 so that a first
     * cell of 0 or 1 begins a fresh run of 1.
     */
    private static int runPenalty(ByteMatrix matrix, boolean horizontal) {
        int penalty = 0;
        int iLimit = horizontal ? matrix.getHeight() : matrix.getWidth();
        int jLimit = horizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] array = matrix.getArray();
        for (int iOuter = 0; iOuter < iLimit; iOuter++) {
            int numSameBitCells = 0;
            int prevBit = -1;
            for (int jOuter = 0; jOuter < jLimit; jOuter++) {
                int bit = horizontal ? array[iOuter][jOuter] : array[jOuter][iOuter];
                if (bit == prevBit) {
                    numSameBitCells++;
                } else {
                    // A run is scored only when it ends, which is here when the value changes.
                    if (numSameBitCells >= 5) {
                        penalty += (numSameBitCells - 5) + 3;
                    }
                    numSameBitCells = 1;
                    prevBit = bit;
                }
            }
            // This scores a run that reaches the end of the line, which the change test above
            // never sees.
            if (numSameBitCells >= 5) {
                penalty += (numSameBitCells - 5) + 3;
            }
        }
        return penalty;
    }
}
