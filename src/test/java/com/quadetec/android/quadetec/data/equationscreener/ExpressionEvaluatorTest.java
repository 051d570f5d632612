package com.quadetec.android.quadetec.data.equationscreener;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The custom sub-chart formulas: infix text with the full-width operators the formula editor
 * writes, turned into RPN and evaluated.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionEvaluatorTest {

    private final ExpressionEvaluator evaluator = new ExpressionEvaluator();

    @Test
    public void arithmeticFollowsPrecedenceAndLeftAssociativity() {
        assertEquals("14.0", evaluator.evaluate("2＋3×4"));
        assertEquals("4.0", evaluator.evaluate("8─3─1"));
        assertEquals("20.0", evaluator.evaluate("(2＋3)×4"));
    }

    @Test
    public void comparisonsBindTighterThanLogicalOperators() {
        assertEquals("false", evaluator.evaluate("3>2&1>2"));
        assertEquals("true", evaluator.evaluate("3>2^1>2"));
        // "~" is left AND NOT right
        assertEquals("true", evaluator.evaluate("3>2~1>2"));
    }

    @Test
    public void ternaryPicksTheBranchOfItsCondition() {
        assertEquals("10", evaluator.evaluate("3≧2?10:20"));
        assertEquals("20", evaluator.evaluate("3≦2?10:20"));
        // a chained conditional groups to the right: a true first condition gives its own value
        assertEquals("10", evaluator.evaluate("3≧2?10:3≦2?20:30"));
    }
}
