package com.galtevik.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.qrcode.encoder.ByteMatrix;

import org.junit.Test;

/** The mask penalty rules on small made-up module matrices (the scorer has no caller in the app). */
public class MaskPenaltyScorerTest {

	private static ByteMatrix matrix(String... rows) {
		ByteMatrix m = new ByteMatrix(rows[0].length(), rows.length);
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows[y].length(); x++)
				m.set(x, y, rows[y].charAt(x) == '#' ? 1 : 0);
		return m;
	}

	@Test
	public void runsOfFiveOrMoreCostThreePlusOneAModule() {
		// one row of 7 light modules: 3 + 2; each column is a run of 1
		assertEquals(5, MaskPenaltyScorer.rowAndColumnRunPenalty(matrix(".......")));
		// a run of 4 costs nothing, the run that reaches the end of the line counts too
		assertEquals(3, MaskPenaltyScorer.rowAndColumnRunPenalty(matrix("....#####")));
	}

	@Test
	public void everyTwoByTwoBlockCostsThreeAndBlocksOverlap() {
		assertEquals(3, MaskPenaltyScorer.blockPenalty(matrix("##", "##")));
		assertEquals(6, MaskPenaltyScorer.blockPenalty(matrix("###", "###")));
		assertEquals(0, MaskPenaltyScorer.blockPenalty(matrix("#.", "##")));
	}

	@Test
	public void finderLikePatternNeedsFourLightModulesBesideIt() {
		assertEquals(40, MaskPenaltyScorer.finderPenalty(matrix("....#.###.#....")));
		assertEquals(0, MaskPenaltyScorer.finderPenalty(matrix("...##.###.#.#..")));
	}

	@Test
	public void balanceCountsWholeFivePercentStepsAwayFromHalf() {
		String[] rows = new String[21];
		for (int y = 0; y < 21; y++) {
			StringBuilder row = new StringBuilder();
			for (int x = 0; x < 21; x++)
				row.append(y * 21 + x < 150 ? '#' : '.');
			rows[y] = row.toString();
		}
		assertEquals(30, MaskPenaltyScorer.balancePenalty(matrix(rows)));
		assertEquals(0, MaskPenaltyScorer.balancePenalty(matrix("#.", ".#")));
	}

	@Test(expected = IllegalArgumentException.class)
	public void maskPatternsAreZeroToSeven() {
		assertTrue(MaskPenaltyScorer.isMaskApplied(0, 0, 0));
		assertFalse(MaskPenaltyScorer.isMaskApplied(0, 0, 1));
		assertTrue(MaskPenaltyScorer.isMaskApplied(2, 3, 1));
		MaskPenaltyScorer.isMaskApplied(8, 0, 0);
	}
}
