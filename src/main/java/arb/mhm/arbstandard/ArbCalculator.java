/*
 * Evaluates an arithmetic expression by recursive descent: getOperation strips spaces and resets
 * the shared cursor pos, then parseSum calls parseProduct, which calls parseFactor, and each level
 * consumes characters from pos onward. The nesting gives * and / precedence over + and -, and a
 * bracket restarts the descent at parseSum. Any exception, leftover text, NaN or infinite result
 * leaves ReturnOperation empty and returns false.
 */
package arb.mhm.arbstandard;

import android.content.Context;

/**
 * Works out an arithmetic expression: numbers, + - * / and brackets, with the usual precedence.
 * getOperation returns false for an expression it cannot read; otherwise ReturnOperation holds
 * the result as text.
 */
public class ArbCalculator {
    public String ReturnOperation = "";
    private String expression;
    private int pos;

    public ArbCalculator(Context context) {
    }

    public boolean getOperation(String operation) {
        try {
            expression = operation.replace(" ", "");
            pos = 0;
            double value = parseSum();
            // Leftover text means parsing stopped early: "2)3" reads 2 and stops at ')', so pos is
            // 1 rather than 3; 1/0 gives Infinity and is refused here too.
            if (pos != expression.length() || Double.isNaN(value) || Double.isInfinite(value)) {
                ReturnOperation = "";
                return false;
            }
            ReturnOperation = Double.toString(value);
            return true;
        } catch (Exception e) {
            ReturnOperation = "";
            return false;
        }
    }

    private double parseSum() throws Exception {
        double value = parseProduct();
        // Each product is applied as soon as it is read, so the operators group left to right:
        // 8-3-2 is (8-3)-2 = 3.
        while (pos < expression.length()) {
            char c = expression.charAt(pos);
            if (c == '+') {
                pos++;
                value += parseProduct();
            } else if (c == '-') {
                pos++;
                value -= parseProduct();
            } else {
                break;
            }
        }
        return value;
    }

    private double parseProduct() throws Exception {
        double value = parseFactor();
        while (pos < expression.length()) {
            char c = expression.charAt(pos);
            if (c == '*') {
                pos++;
                value *= parseFactor();
            } else if (c == '/') {
                pos++;
                value /= parseFactor();
            } else {
                break;
            }
        }
        return value;
    }

    private double parseFactor() throws Exception {
        // An empty expression or one ending in an operator, such as "3+", throws here, and
        // getOperation then returns false.
        if (pos >= expression.length()) throw new Exception("ArbCalculator: end of expression");
        char c = expression.charAt(pos);
        // Unary signs nest through recursion, so "--2" gives 2 and "-(1+2)" gives -3.
        if (c == '-') {
            pos++;
            return -parseFactor();
        }
        if (c == '+') {
            pos++;
            return parseFactor();
        }
        if (c == '(') {
            pos++;
            double value = parseSum();
            if (pos >= expression.length() || expression.charAt(pos) != ')') throw new Exception("ArbCalculator: ')'");
            pos++;
            return value;
        }
        int start = pos;
        // Digits and dots are collected in any order; Double.parseDouble throws on a text such as
        // "1.2.3", which makes getOperation return false.
        while (pos < expression.length() && (Character.isDigit(expression.charAt(pos)) || expression.charAt(pos) == '.')) {
            pos++;
        }
        if (start == pos) throw new Exception("ArbCalculator: number expected");
        return Double.parseDouble(expression.substring(start, pos));
    }
}
