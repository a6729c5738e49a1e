/*
 * Runs a value through a chain of rules written like "maxlength 5|uppercase", with each rule's
 * output feeding the next, so "abcdefg" becomes "abcde" and then "ABCDE".
 */
package net.zensanix.app.format;

import java.text.DecimalFormat;

/**
 * Applies a pipe-separated list of formatting rules to a value.
 */

public final class ValueFormatter {

    public static String applyRules(String val, String rules) {
        String[] ruleAry = rules.split("\\|");
        String ret = val;
        for (String rule : ruleAry) {
            // The rule name is the text before the first space, and the argument is everything
            // after it, or empty when there is no space.
            String[] ruleParts = rule.split(" ", 2);
            String ruleName = ruleParts[0], ruleArg = ruleParts.length == 2 ? ruleParts[1] : "";
            ret = applyRule(ret, ruleName, ruleArg);
        }

        return ret;
    }

    /**
     * Rule names match case-insensitively. An unknown name, or any exception such as a bad number
     * or maxlength 10 on "abc", leaves the value unchanged for that rule.
     */
    private static String applyRule(String val, String ruleName, String ruleArg) {
        String ret = val;
        try {
            switch (ruleName.toLowerCase()) {
                case "maxlength":
                    ret = val.substring(0, Integer.parseInt(ruleArg));
                    break;
                case "maxlengthrtl":
                    // Keeps the last n characters: "123456" with 4 gives "3456".
                    ret = val.substring(val.length() - Integer.parseInt(ruleArg));
                    break;
                case "uppercase":
                    ret = val.toUpperCase();
                    break;
                case "lowercase":
                    ret = val.toLowerCase();
                    break;
                case "numberformat":
                    DecimalFormat df = new DecimalFormat(ruleArg);
                    ret = df.format(Double.parseDouble(val));
                    break;
                case "noleadingzero":
                    // Strips every leading zero, so "000" becomes empty.
                    ret = val.replaceFirst("^0*", "");
                    break;
                case "append-zeros-to-length":
                    StringBuilder sb = new StringBuilder(val);
                    // With a target length of 5, "42" gains three zeros, giving "42000" here and
                    // "00042" in the prepend case below; a target at or below the value's length
                    // adds none.
                    int zerosToAdd = Integer.parseInt(ruleArg) - val.length();
                    for (int i = 0; i < zerosToAdd; i++) {
                        sb.append(0);
                    }
                    ret = sb.toString();
                    break;
                case "prepend-zeros-to-length":
                    sb = new StringBuilder(val);
                    zerosToAdd = Integer.parseInt(ruleArg) - val.length();
                    for (int i = 0; i < zerosToAdd; i++) {
                        sb.insert(0, 0);
                    }
                    ret = sb.toString();
                    break;
            }
        }
        catch (Exception ignored) {}

        return ret;
    }
}
