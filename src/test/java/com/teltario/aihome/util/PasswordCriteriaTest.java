/*
 * Checks the strict password rules that PasswordCriteriaFactory builds for a region code. checkAll
 * marks each rule in the list met or not met, and returns whether every rule passed. unmet then
 * reads back the labels of the failed rules. One list is rechecked with several passwords, so each
 * assertion relies on checkAll resetting every rule's mark on every call.
 */
package com.teltario.aihome.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The strict password rules list: each rule is met or not, as PwdChecker's strict rules judge. */
@RunWith(RobolectricTestRunner.class)
public class PasswordCriteriaTest {
    /**
     * The factory gets Robolectric's application context, and the assertions compare the labels it
     * produces with English text.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Collects the labels of the rules whose getSatisfied is false, in list order; an empty result
     * means every rule passed.
     */
    private static List<String> unmet(List<PasswordCriteria> list) {
        List<String> labels = new ArrayList<>();
        for (PasswordCriteria criteria : list) {
            if (!criteria.getSatisfied()) {
                labels.add(criteria.getLabel());
            }
        }
        return labels;
    }

    @Test
    public void strongPasswordMeetsEveryRule() {
        List<PasswordCriteria> list = PasswordCriteriaFactory.create(context, "KR");
        // Ten characters with upper and lower case, digits and two special characters, no doubled
        // character, and not equal to the user name "admin".
        assertTrue(PasswordCriteriaFactory.checkAll(list, "Ab3$efGh9!", "admin"));
        assertTrue(unmet(list).isEmpty());
    }

    @Test
    public void eachBrokenRuleIsReportedAlone() {
        List<PasswordCriteria> list = PasswordCriteriaFactory.create(context, "KR");
        // Each password below breaks exactly one rule of the strong one: here "Ab3$efG" has 7
        // characters, three short of ten.
        assertFalse(PasswordCriteriaFactory.checkAll(list, "Ab3$efG", "admin"));
        assertEquals(List.of("At least 10 characters"), unmet(list));
        // Ten characters but no digit.
        PasswordCriteriaFactory.checkAll(list, "Abc$efGhij", "admin");
        assertEquals(List.of("At least one number"), unmet(list));
        PasswordCriteriaFactory.checkAll(list, "Abc3efGhij", "admin");
        assertEquals(List.of("At least one special character"), unmet(list));
        // The "bb" pair breaks the no-repeat rule while every other rule still holds.
        PasswordCriteriaFactory.checkAll(list, "Abb3$fGhij", "admin");
        assertEquals(List.of("No character repeated twice in a row"), unmet(list));
        // The user name is passed equal to the password, so only the name rule fails.
        PasswordCriteriaFactory.checkAll(list, "Ab3$efGh9!", "Ab3$efGh9!");
        assertEquals(List.of("Different from the user name"), unmet(list));
    }

    @Test
    public void bzRegionNeedsBothLetterCases() {
        // The case rule is only in the list for "bz"; the all-lowercase password fails it there,
        // yet the "SG" list accepts the same password.
        List<PasswordCriteria> list = PasswordCriteriaFactory.create(context, "bz");
        PasswordCriteriaFactory.checkAll(list, "ab3$efgh9!", "admin");
        assertEquals(List.of("Upper and lower case letters"), unmet(list));
        List<PasswordCriteria> other = PasswordCriteriaFactory.create(context, "SG");
        assertTrue(PasswordCriteriaFactory.checkAll(other, "ab3$efgh9!", "admin"));
    }
}
