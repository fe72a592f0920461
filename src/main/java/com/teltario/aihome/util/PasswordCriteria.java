package com.teltario.aihome.util;

/**
 * One rule of the password rules list: its label, and whether the password last checked meets it.
 */
public class PasswordCriteria {

    public interface Rule {
        boolean test(String password, String username);
    }

    private final String label;
    private final Rule rule;
    private boolean satisfied;

    public PasswordCriteria(String label, Rule rule) {
        this.label = label;
        this.rule = rule;
    }

    public String getLabel() {
        return label;
    }

    public boolean getSatisfied() {
        return satisfied;
    }

    public boolean check(String password, String username) {
        satisfied = rule.test(password, username);
        return satisfied;
    }

    /** The label and its state, for accessibility: "label, satisfiedText". */
    public String describe(String satisfiedText, String unsatisfiedText) {
        return label + ", " + (satisfied ? satisfiedText : unsatisfiedText);
    }
}
