/*
 * Rates a password by adding credit for length and character variety and subtracting penalties for
 * repeated characters, same-type runs, and three-character letter, digit or symbol sequences.
 * evaluateLevel trims the input, calls score, and maps the raw number onto five levels in steps of
 * 20. score makes one pass that counts character types and repeats. It then searches the
 * lowercased text and its reverse for sequences, and combines all the counts.
 */
package com.teltario.aihome.settings;

import android.util.Log;

public class PwdStrengthCalculator {

    private String TAG = PwdStrengthCalculator.class.getSimpleName();

    /**
     * Type codes are compared between neighbouring characters, so they must differ from each other
     * and from 0, the start value meaning no previous character.
     */
    private int UPPER_TYPE = 1;
    private int LOWER_TYPE = 2;
    private int DIGIT_TYPE = 3;
    private int SYMBOL_TYPE = 4;


    public int evaluateLevel(String pwd){
        int level;
        int nStrength = score(pwd.trim());
        // Scores below 20, including negative ones, give level 1, and 80 or more gives 5; a score
        // of 45 falls into level 3.
        if (nStrength < 20) {
            level = 1;
        }else if (nStrength < 40) {
            level = 2;
        }else if (nStrength < 60) {
            level = 3;
        }else if (nStrength < 80) {
            level = 4;
        }else {
            level = 5;
        }
        Log.d(TAG, "level:"+level);
        return level;
    }

    public int score(String password) {
        int strength = 0;
        int length = password.length();
        // currentType starts at 0, so the first character never counts as a consecutive repeat of
        // its type.
        int currentType = 0;
        int prevType = currentType;
        int currentCharacter;
        int lowerLetters = 0;
        int consLowerLetters = 0;
        int upperLetters = 0;
        int consUpperLetters = 0;
        int middleSymbols = 0;
        int symbols = 0;
        int consSymbols = 0;
        int numbers = 0;
        int consNumbers = 0;
        int repeatedLetters = 0;
        int repeatedScore = 0;

        for (int i = 0; i < length; i++) {
            Character c = password.charAt(i);
            // Count characters per type and consecutive characters of the same type
            if (Character.isLetter(password.charAt(i))) {
                // Any letter that is not uppercase, including letters without case, is counted as
                // lowercase.
                if (Character.isUpperCase(password.charAt(i))) {
                    prevType = currentType;
                    currentType = UPPER_TYPE;
                    if (prevType == currentType) {
                        consUpperLetters++;
                    }
                    upperLetters++;
                }
                else {
                    prevType = currentType;
                    currentType = LOWER_TYPE;
                    if (prevType == currentType) {
                        consLowerLetters++;
                    }
                    lowerLetters++;
                }
            }
            else if (Character.isDigit(password.charAt(i))) {
                // Digits and symbols that are neither first nor last earn the middle bonus;
                // letters never do.
                if (i > 0 && i < (length - 1)) {
                    middleSymbols++;
                }
                prevType = currentType;
                currentType = DIGIT_TYPE;
                if (prevType == currentType) {
                    consNumbers++;
                }
                numbers++;
            }
            else {
                if (i > 0 && i < (length - 1)) {
                    middleSymbols++;
                }
                prevType = currentType;
                currentType = SYMBOL_TYPE;
                if (prevType == currentType) {
                    consSymbols++;
                }
                symbols++;
            }

            boolean duplicate = false;

            // Penalty for repeated characters, weighted by their distance
            for (int j = 0; j < length; j++) {
                if (i != j){
                    currentCharacter = c;
                    if (currentCharacter == password.charAt(j)) {
                        duplicate = true;
                        // Integer division makes closer duplicates cost more; in "aa", each of the
                        // two matches adds 2/1 = 2.
                        repeatedScore += Math.abs(length / (j - i));
                    }
                }
            }

            if (duplicate) {
                repeatedLetters++;
                // The running penalty is divided by the number of characters not yet marked as
                // repeated, or kept whole once that number reaches 0; for "aa" the first pass
                // gives 2/1 = 2 and the second 2 + 2 = 4, so the penalty is 4.
                int unique_chars = length - repeatedLetters;
                repeatedScore = (unique_chars > 0) ? (int) Math.ceil(repeatedScore / unique_chars) : (int) Math.ceil(repeatedScore);
            }
        }

        int consSequenceLetters = 0;
        int consSequenceNumbers = 0;
        int consSequenceSymbols = 0;
        // Each loop slides a three-character window over its string, starting at the first 23
        // letters, 8 digits or 10 symbols; a window found in the text or its reverse adds one,
        // however often it occurs.
        int seqAlpha = 23;
        int seqNumber = 8;
        int seqSymbol = 10;
        String sequences = "abcdefghijklmnopqrstuvwxyz";
        String number = "01234567890";
        String symbol = "~!@#$%^&*()_+";
        String revSeq = "";

        // Lowercasing makes "ABC" count like "abc", and the reversed copy catches descending runs
        // such as "cba".
        String tp = password.toLowerCase();
        revSeq = new StringBuffer(tp).reverse().toString();

        // Count three-character runs found forwards or backwards
        for (int s = 0; s < seqAlpha; s++) {
            String sFwd = sequences.substring(s, s + 3);
            if (tp.contains(sFwd) || revSeq.contains(sFwd)) {
                consSequenceLetters++;
            }
        }

        for (int s = 0; s < seqNumber; s++) {
            String sFwd = number.substring(s, s + 3);
            if (tp.contains(sFwd) || revSeq.contains(sFwd)) {
                consSequenceNumbers++;
            }
        }

        for (int s = 0; s < seqSymbol; s++) {
            String sFwd = symbol.substring(s, s + 3);
            if (tp.contains(sFwd) || revSeq.contains(sFwd)) {
                consSequenceSymbols++;
            }
        }

        Log.d(TAG, "consUpperLetterCount:"+consUpperLetters);
        Log.d(TAG, "consLowerLetterCount:"+consLowerLetters);
        Log.d(TAG, "consNumberCount:"+consNumbers);
        Log.d(TAG, "consSymbolCount:"+consSymbols);
        Log.d(TAG, "sequentialLetterCount:"+consSequenceLetters);
        Log.d(TAG, "sequentialNumberCount:"+consSequenceNumbers);
        Log.d(TAG, "sequentialSymbolCount:"+consSequenceSymbols);

        // For "abc": 3*4 = 12, minus 3 for letters only, minus 2*2 for two consecutive lowercase
        // letters, minus 3 for the sequence "abc", giving 2, which is level 1.
        strength += length * 4;

        // Case bonuses apply only when that case is present but does not fill the whole text, and
        // they reward the characters of other kinds.
        if (upperLetters > 0 && upperLetters < length) {
            strength += (length - upperLetters) * 2;
        }

        if (lowerLetters > 0 && lowerLetters < length) {
            strength += (length - lowerLetters) * 2;
        }

        if (numbers > 0 && numbers < length) {
            strength += numbers * 4;
        }

        strength += symbols * 6;

        strength += middleSymbols * 2;

        if (lowerLetters + upperLetters == length) {
            strength -= length;
        }

        if (numbers == length) {
            strength -= length;
        }

        if (repeatedLetters > 0) {
            strength -= repeatedScore;
        }

        if (consUpperLetters > 0) {
            strength -= consUpperLetters * 2;
        }

        if (consLowerLetters > 0) {
            strength -= consLowerLetters * 2;
        }

        if (consNumbers > 0) {
            strength -= consNumbers * 2;
        }

        if (consSequenceLetters > 0) {
            strength -= consSequenceLetters * 3;
        }

        if (consSequenceNumbers > 0) {
            strength -= consSequenceNumbers * 3;
        }

        if (consSequenceSymbols > 0) {
            strength -= consSequenceSymbols * 3;
        }
        return strength;
    }


}
