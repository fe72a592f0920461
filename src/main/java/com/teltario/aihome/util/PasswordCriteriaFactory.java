package com.teltario.aihome.util;

import android.content.Context;

import com.teltario.aihome.R;
import com.teltario.engine.PasswordValidationPatterns;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules list shown under a password field where the strict password rules apply (the
 * regions and routers for which PwdChecker.requiresStrictRules is true), one entry per rule that
 * PwdChecker enforces.
 */
public class PasswordCriteriaFactory {
    /** The strict rules' minimum length, as in PwdChecker.minLengthFor. */
    public static final int STRICT_MIN_LENGTH = 10;

    /**
     * BZ regions need upper and lower case letters; the others need a letter of either case.
     */
    public static List<PasswordCriteria> create(Context context, String region) {
        List<PasswordCriteria> list = new ArrayList<>();
        list.add(new PasswordCriteria(context.getString(R.string.password_criteria_min_length, STRICT_MIN_LENGTH),
                (pwd, user) -> pwd != null && pwd.length() >= STRICT_MIN_LENGTH));
        if (region != null && region.toUpperCase().contains("BZ")) {
            list.add(new PasswordCriteria(context.getString(R.string.password_criteria_upper_lower),
                    (pwd, user) -> PasswordValidationPatterns.containsUppercase(pwd)
                            && PasswordValidationPatterns.containsLowercase(pwd)));
        } else {
            list.add(new PasswordCriteria(context.getString(R.string.password_criteria_letter),
                    (pwd, user) -> PasswordValidationPatterns.containsLetter(pwd)));
        }
        list.add(new PasswordCriteria(context.getString(R.string.password_criteria_digit),
                (pwd, user) -> PasswordValidationPatterns.containsDigit(pwd)));
        list.add(new PasswordCriteria(context.getString(R.string.password_criteria_special),
                (pwd, user) -> PasswordValidationPatterns.containsSpecialChar(pwd)));
        list.add(new PasswordCriteria(context.getString(R.string.password_criteria_no_repeat),
                (pwd, user) -> pwd != null && !pwd.isEmpty() && !PasswordValidationPatterns.containsRepeatedChar(pwd)));
        list.add(new PasswordCriteria(context.getString(R.string.password_criteria_not_username),
                (pwd, user) -> pwd != null && !pwd.isEmpty() && !pwd.equals(user)));
        return list;
    }

    /**
     * Checks the password against every rule of the list (whose elements must be
     * PasswordCriteria); true when all are met.
     */
    public static boolean checkAll(List criteria, String password, String username) {
        boolean all = true;
        for (Object item : criteria) {
            all &= ((PasswordCriteria) item).check(password, username);
        }
        return all;
    }
}
