package com.quadetec.android.quadetec.data.equationscreener;

import java.util.ArrayList;
import java.util.List;

/**
 * 公式選股解析公式闕
 *
 */
public class ExpressionEvaluator {
	/**
	 * 作為globle變數判斷公式是否正確
	 */
	String status = "EXPRESSCORRECT";

	/**
	 * RPN重構
	 * 
	 * 計算器計算的方法
	 * 
	 * @param postfixExpr RPN字串的陣列
	 * @return Object 運算結果型態
	 */
	public Object evaluateRpn(String postfixExpr[]) {

		// One slot per token is enough, because each token pushes at most one value and every
		// operator pops at least as many values as it pushes.
		ValueStack stack = new ValueStack(postfixExpr.length);
		for (int i = 0; i < postfixExpr.length; i++) {
			// toPostfix never emits parentheses, so a formula with them leaves null slots at the
			// end, and the first null marks the end of the expression.
			if (postfixExpr[i] == null)
				break;
			if (isArithmeticOp(postfixExpr[i])) { // 如果是+ - * / 的情況
				// The first pop is the right operand. For "5 3 ─", left is 5, right is 3 and "2.0" is
				// pushed.
				String a = (String) stack.pop();
				String b = (String) stack.pop();
				Double right = toDouble(a);
				Double left = toDouble(b);

				if (postfixExpr[i].equals("＋")) {
					left = left + right;
					stack.push(String.valueOf(left));

				} else if (postfixExpr[i].equals("─")) {
					left = left - right;
					stack.push(String.valueOf(left));
				} else if (postfixExpr[i].equals("×")) {
					left = left * right;
					stack.push(String.valueOf(left));
				} else if (postfixExpr[i].equals("÷")) {
					left = left / right;
					stack.push(String.valueOf(left));
				}
			} else if (isComparisonOp(postfixExpr[i])) { // 如果是> < ≧ ≦ = ≠ 的情況
				String a = (String) stack.pop();
				String b = (String) stack.pop();

				Double right = toDouble(a);
				Double left = toDouble(b);

				// Double.compare orders NaN above every number and equal to itself, so "NaN = NaN"
				// gives true here.
				if (postfixExpr[i].equals(">")) {
					if (Double.compare(left, right) > 0) // 如果大於0則比較的true
						stack.push(String.valueOf(true));
					else
						stack.push(String.valueOf(false));

				} else if (postfixExpr[i].equals("<")) {
					if (Double.compare(left, right) < 0) // 如果小於0則比較的true
						stack.push(String.valueOf(true));
					else
						stack.push(String.valueOf(false));
				} else if (postfixExpr[i].equals("≧")) { // 大於等於的話會比較兩個數的大小，彼此相等的時候或者大於的時候把true push stack 反之則false
					if (Double.compare(left, right) >= 0)
						stack.push(String.valueOf(true));
					else
						stack.push(String.valueOf(false));
				} else if (postfixExpr[i].equals("≦")) {
					if (Double.compare(left, right) <= 0) 
						stack.push(String.valueOf(true));
					else
						stack.push(String.valueOf(false));
				} else if (postfixExpr[i].equals("=") || postfixExpr[i].equals("≠")) {
					if (Double.compare(left, right) == 0&& postfixExpr[i].equals("=")
							|| Double.compare(left, right) != 0&& postfixExpr[i].equals("≠"))
						stack.push(String.valueOf(true));
					else
						stack.push(String.valueOf(false));
				}
			}

			else if (isLogicalOp(postfixExpr[i])) { // 如果是一些邏輯符號  & ^ ~ 的情況
				String a = (String) stack.pop();
				String b = (String) stack.pop();
				// Non-boolean operands such as numbers count as false, because toBooleanValue
				// accepts only the text true.
				boolean right = toBooleanValue(a);
				boolean left = toBooleanValue(b);
				if (postfixExpr[i].equals("&")) {
					if (left == true && right == true)
						stack.push(String.valueOf(true));
					else
						stack.push(String.valueOf(false));
				} else if (postfixExpr[i].equals("^")) {
					// ^ is an inclusive OR here: "t t ^" pushes true.
					if (left == true || right == true)
						stack.push(String.valueOf(true));
					else
						stack.push(String.valueOf(false));
				} else if (postfixExpr[i].equals("~")) {
					// ~ keeps left and rejects right: "t f ~" pushes true and "t t ~" pushes
					// false.
					stack.push(String.valueOf((!right) & (left)));
				}
			} else if (isTernaryElse(postfixExpr[i])) { // 三元的 :的情況 pop兩項後依原順序push回stack
				// In a well-formed a?b:c, toPostfix places ":" directly before its "?", so this
				// step only puts the two branch values back for the "?" to take.
				String a = (String) stack.pop();
				String b = (String) stack.pop();
				stack.push(b);
				stack.push(a);
			} else if (isTernaryStart(postfixExpr[i])) { // 三元的 ?的情況 把value都pop出來進行三元判斷式的動作
				// Pops the false branch, then the true branch, then the condition: "t 1 2 : ?"
				// leaves "1".
				String a = (String) stack.pop();
				String b = (String) stack.pop();
				String c = (String) stack.pop();

				if (toBooleanValue(c)) {
					stack.push(String.valueOf(b));
				} else
					stack.push(String.valueOf(a));
			} else if (postfixExpr[i].equals("t")) { // 如果是t的情況則將true push stack
				boolean a = true;
				stack.push(String.valueOf(a));
			}

			else if (postfixExpr[i].equals("f")) { // 如果是f的情況則將false了進去
				boolean a = false;
				stack.push(String.valueOf(a));
			}

			else { // 如果不是上述符號則push stack
				stack.push(postfixExpr[i]);

			}
		}
		// The result is the text left on top, for example "3.0" or "true". An expression that
		// produced no value, such as "()", makes this pop fail with an index exception.
		Object top = stack.pop();
		return top;
	}

	/**
	 * Boolean.valueOf accepts true in any letter case and maps every other text to false; a null
	 * argument fails on toString.
	 */
	public Boolean toBooleanValue(Object bool) {
		boolean a;
		try {
			a = Boolean.valueOf(bool.toString());	//true false 轉boolean值

		} catch (NumberFormatException e) {
			status = "EXPRESSERROR";
			a = false;
		}
		return a;

	}

	public String checkBooleanLiteral(Object a) { // 檢查是否為boolean型態的字串
		if (a.toString().equals(Boolean.TRUE.toString()) || a.toString().equals(Boolean.FALSE.toString()))
			return "BOOLEAN_VALUE";
		else
			return "UNBOOLEAN_VALUE";
	}

	public Object evaluate(String infixExpr) {
		if (infixExpr.length() == 0)
			return null;			//如果進來公式字串沒有東西的話就return null
		
		status = "EXPRESSCORRECT";

		List<String> infix = tokenize(infixExpr.toCharArray());
		String[] postfix = toPostfix(infix);
		infix.clear();

		return evaluateRpn(postfix);
	}

	/**
	 * Runs of 0-9, E, '.' and '-' become one token, and every other character, spaces included,
	 * becomes its own token. For example, "12.5＋3" gives ["12.5", "＋", "3"]. Subtraction uses ─,
	 * so an ASCII '-' stays inside a number.
	 */
	public List<String> tokenize(char[] src) {
		List<String> infix = new ArrayList<String>();
		for (int i = 0; i < src.length; i++) {
			if (isNumeric(String.valueOf(src[i]))) // if the character is a
			{ // number
				String val = "";
				while (isNumeric(String.valueOf(src[i]))) { 
					val += src[i];
					i++;
					if (i >= src.length)
						break;
				}
				
				infix.add(val);
				// The inner loop already moved past the number, so step back one to let the
				// for-loop's increment land on the next character.
				i--;
			} 
			else {
				infix.add(String.valueOf(src[i]));
			}
		}
		return infix;
	}

	/**
	 * Shunting-yard conversion. Example: "1＋2>2&t" becomes "1 2 ＋ 2 > t &", which evaluateRpn
	 * turns into "true".
	 */
	public String[] toPostfix(List<String> infix) {
		ValueStack ops = new ValueStack(infix.size());
		String[] postfix = new String[infix.size()];
		int av = 0;

		// Algorithm: scan the infix expression from left to right
		for (int i = 0; i < infix.size(); i++) {
			String token = infix.get(i);

			if (isArithmeticOp(token) || // an operator
					isTernaryStart(token) ||isLogicalOp(token) ||
					isComparisonOp(token) || // an operator
					isTernaryElse(token)) 
			{// an operator
				
				// Popping on equal precedence makes operators of one level left-associative:
				// "8─3─1" becomes "8 3 ─ 1 ─". "(" has precedence 0, so nothing is popped past it.
				// A "?" stops at an earlier "?" or ":", so chained conditionals group right to left.
				while (ops.top != -1 && precedenceOf(token) <= precedenceOf((String) ops.peek())
						&& !(isTernaryStart(token) && (isTernaryStart((String) ops.peek())
								|| isTernaryElse((String) ops.peek())))) 
				{
					postfix[av++] = (String) ops.pop();			//setting the operator token output
				}
				ops.push(token);
			} 
			else if (token.equals("(")) {
				ops.push(token);

			} 
			else if (token.equals(")")) {
				// Pops back to the matching "(" and discards it; an unmatched ")" empties the
				// whole operator stack into the output.
				while (ops.top != -1) {
					String x = (String) ops.pop();
					if (x.equals("("))
						break;
					postfix[av++] = x;
				}
			} 
			else
				postfix[av++] = token; // otherwise output (no parantheses)
		}

		// flush the remaining operator to output
		while (ops.top != -1) {
			postfix[av++] = (String) ops.pop();
		}
		return postfix;
	}

	private static boolean isNumeric(String op) {
		return "0123456789E.-".indexOf(op) != -1;

	}

	private static boolean isArithmeticOp(String op) {
		return op.equals("×") || op.equals("÷") || op.equals("＋")
				|| op.equals("─");
	}

	private static boolean isComparisonOp(String op) {
		return op.equals(">") || op.equals("<") || op.equals("≧")
				|| op.equals("≦") || op.equals("=") || op.equals("≠");
	}

	private static boolean isLogicalOp(String op) {
		return op.equals("&") || op.equals("^") || op.equals("~");
	}

	private static boolean isTernaryStart(String op) {
		if (op.equals("?"))
			return true;
		else
			return false;
	}

	private static boolean isTernaryElse(String op) {
		if (op.equals(":"))
			return true;
		else
			return false;
	}
 
	/**
	 * Higher binds tighter: × ÷, then ＋ ─, then comparisons, then ":", then "?", then & ^ ~. "("
	 * and operands get 0, so they never cause a pop.
	 */
	private static int precedenceOf(String op) {
		if (op.equals("×") || op.equals("÷"))
			return 6;
		else if (op.equals("＋") || op.equals("─"))
			return 5;
		else if (op.equals(">") || op.equals("<") || op.equals("≧")
				|| op.equals("≦") || op.equals("=") || op.equals("≠"))
			return 4;
		else if (op.equals(":"))
			return 3;
		else if (op.equals("?"))
			return 2;
		else if (op.equals("&") || op.equals("^") || op.equals("~"))
			return 1;
		else
			return 0;

	}

	/**
	 * Text that is not a number, such as "true", sets the error status and counts as 0.0, so
	 * evaluation continues.
	 */
	public Double toDouble(String a) {  	//string值轉double
		Double judge;
		judge = (double) 0;
		try {
			judge = Double.valueOf(a);
		} catch (NumberFormatException e) {
			status = "EXPRESS_ERROR";
			judge = (double) 0;
		}
		return judge;
	}

	/**
	 * Fixed-size stack with no bounds checks; top is -1 when empty. The backing array is a
	 * String[], so pushing a non-String object would throw ArrayStoreException.
	 */
	class ValueStack
	{
		Object[] s;
		int top = -1;

		ValueStack(int max) {
			s = new String[max];
		}
		
		public void push(Object op)
		{
			s[++top] = op;
		}

		public Object pop()
		{
			Object token = s[top--];
			return token;
		}
		
		public Object peek()
		{
			return s[top];
		}
	}
	
}
