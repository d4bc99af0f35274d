/*
 * Computes a two-dimensional forward DCT of an 8x8 block as two one-dimensional passes: first over
 * each row, then over each column of the row results. Each pass folds the eight inputs into sums
 * and differences of mirrored pairs, then combines them with the DCT constants, scaling every
 * output by 0.5.
 */
package com.norrofen.library.util.img.dct;

public class FDCT implements DCT {
    public static double[][] fDctTransform(double[][] ablk) {
        // Works on a copy so the caller's array is left unchanged; ablk must be at least 8 by 8 or
        // indexing throws.
        double[][] blk = new double[8][8];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                blk[i][j] = ablk[i][j];
            }
        }

        for (int i = 0; i <= 7; i++) {
            double S07 = blk[i][0] + blk[i][7];
            double S16 = blk[i][1] + blk[i][6];
            double S25 = blk[i][2] + blk[i][5];
            double S34 = blk[i][3] + blk[i][4];

            double S0734 = S07 + S34;
            double S1625 = S16 + S25;

            double D07 = blk[i][0] - blk[i][7];
            double D16 = blk[i][1] - blk[i][6];
            double D25 = blk[i][2] - blk[i][5];
            double D34 = blk[i][3] - blk[i][4];

            double D0734 = S07 - S34;
            double D1625 = S16 - S25;

            // Safe in place: all eight row entries were read into locals above before any of them
            // is overwritten.
            blk[i][0] = 0.5 * (C4 * (S0734 + S1625));
            blk[i][1] = 0.5 * (C1 * D07 + C3 * D16 + C5 * D25 + C7 * D34);
            blk[i][2] = 0.5 * (C2 * D0734 + C6 * D1625);
            blk[i][3] = 0.5 * (C3 * D07 - C7 * D16 - C1 * D25 - C5 * D34);
            blk[i][4] = 0.5 * (C4 * (S0734 - S1625));
            blk[i][5] = 0.5 * (C5 * D07 - C1 * D16 + C7 * D25 + C3 * D34);
            blk[i][6] = 0.5 * (C6 * D0734 - C2 * D1625);
            blk[i][7] = 0.5 * (C7 * D07 - C5 * D16 + C3 * D25 - C1 * D34);
        }

        for (int j = 0; j <= 7; j++) {
            double S07 = blk[0][j] + blk[7][j];
            double S16 = blk[1][j] + blk[6][j];
            double S25 = blk[2][j] + blk[5][j];
            double S34 = blk[3][j] + blk[4][j];

            double S0734 = S07 + S34;
            double S1625 = S16 + S25;

            double D07 = blk[0][j] - blk[7][j];
            double D16 = blk[1][j] - blk[6][j];
            double D25 = blk[2][j] - blk[5][j];
            double D34 = blk[3][j] - blk[4][j];

            double D0734 = S07 - S34;
            double D1625 = S16 - S25;

            // For a block of all ones, each row gives 0.5*C4*8≈2.828 in column 0 and zeros
            // elsewhere; this column then gives 0.5*C4*8*2.828≈8.0 at [0][0], every other output
            // being 0.
            blk[0][j] = 0.5 * (C4 * (S0734 + S1625));
            blk[1][j] = 0.5 * (C1 * D07 + C3 * D16 + C5 * D25 + C7 * D34);
            blk[2][j] = 0.5 * (C2 * D0734 + C6 * D1625);
            blk[3][j] = 0.5 * (C3 * D07 - C7 * D16 - C1 * D25 - C5 * D34);
            blk[4][j] = 0.5 * (C4 * (S0734 - S1625));
            blk[5][j] = 0.5 * (C5 * D07 - C1 * D16 + C7 * D25 + C3 * D34);
            blk[6][j] = 0.5 * (C6 * D0734 - C2 * D1625);
            blk[7][j] = 0.5 * (C7 * D07 - C5 * D16 + C3 * D25 - C1 * D34);
        }

        return blk;
    }
}
