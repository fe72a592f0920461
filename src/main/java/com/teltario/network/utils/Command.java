package com.teltario.network.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a shell command and picks a value out of its output.
 */
public class Command {

    /**
     * Runs command with args (split on spaces) and returns the first group of the first output
     * line that matches regex, or null when the command fails or no line matches.
     */
    public static String runAndMatch(String command, String args, String regex) {
        Pattern pattern = Pattern.compile(regex);
        try {
            String[] argv = (command + " " + args.trim()).trim().split("\\s+");
            Process process = new ProcessBuilder(argv).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.matches()) {
                        return matcher.group(1);
                    }
                }
            } finally {
                process.destroy();
            }
        } catch (Exception ex) {
        }
        return null;
    }
}
