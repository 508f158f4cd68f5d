// Stand-in for Brigadier's StringReader: a cursor reading words, strings, numbers and bools.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public void skipWhitespace() {
        take("\\s");
    }

    public String readUnquotedString() {
        return take("[0-9A-Za-z_.+-]");
    }

    public double readDouble() throws CommandSyntaxException {
        return number(true);
    }

    public int readInt() throws CommandSyntaxException {
        return (int) number(false);
    }

    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) {
            return "";
        }
        char quote = peek();
        if (quote != '"' && quote != '\'') {
            throw fail("Expected quote to start a string");
        }
        StringBuilder out = new StringBuilder();
        for (skip(); canRead(); ) {
            char c = read();
            if (c == quote) {
                return out.toString();
            }
            if (c == '\\' && canRead() && (c = read()) != quote && c != '\\') {
                throw fail("Invalid escape sequence '" + c + "' in quoted string");
            }
            out.append(c);
        }
        throw fail("Unclosed quoted string");
    }

    public String readString() throws CommandSyntaxException {
        return canRead() && (peek() == '"' || peek() == '\'') ? readQuotedString() : readUnquotedString();
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String value = readString();
        if (value.isEmpty()) {
            throw fail("Expected bool");
        }
        if (value.matches("true|false")) {
            return value.equals("true");
        }
        cursor = start;
        throw fail("Invalid bool, expected true or false but found '" + value + "'");
    }

    private double number(boolean dbl) throws CommandSyntaxException {
        int start = cursor;
        String kind = dbl ? "double" : "integer";
        // Integers stop at '.', so reading 1.5 returns 1 and leaves .5 unread. Brigadier reads the
        // '.' for integers too, then fails with Invalid integer.
        String text = take(dbl ? "[0-9.-]" : "[0-9-]");
        if (text.isEmpty()) {
            throw fail("Expected " + kind);
        }
        try {
            return dbl ? Double.parseDouble(text) : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            cursor = start;
            throw fail("Invalid " + kind + " '" + text + "'");
        }
    }

    private String take(String charRegex) {
        int start = cursor;
        while (canRead() && String.valueOf(peek()).matches(charRegex)) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /**
     * These exceptions carry only a message, without the input and cursor position that
     * Brigadier's reader exceptions include.
     */
    private static CommandSyntaxException fail(String message) {
        return new CommandSyntaxException(message);
    }
}
