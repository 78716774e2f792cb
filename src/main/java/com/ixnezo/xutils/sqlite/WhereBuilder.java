/*
 * Builds the text of a WHERE condition, without the WHERE keyword, from terms joined by AND, and
 * collects the values for its '?' placeholders in the same order. Each term checks its column
 * through TableInfo.checkName and its operator against a fixed set, turns its value into a stored
 * form, and counts itself; Selector reads that count to decide whether to write a WHERE.
 */
package com.ixnezo.xutils.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Builds a WHERE clause of "column op value" terms. Values go to the statement as parameters;
 * columns are quoted and operators checked against a fixed set.
 */
public class WhereBuilder {

    /**
     * Operators are matched after trimming and upper-casing, so " not in " is accepted as NOT IN.
     */
    private static final Set<String> OPERATORS = new HashSet<>(Arrays.asList(
            "=", "==", "!=", "<>", "<", "<=", ">", ">=", "IN", "NOT IN", "LIKE", "NOT LIKE"));

    private final StringBuilder mClause = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<>();
    private int mTermCount;

    private WhereBuilder() {
    }

    /** An empty clause. */
    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        // The first term gets no AND, so a builder made empty by b() can be started with and.
        return append(mClause.length() == 0 ? null : "AND", columnName, op, value);
    }

    private WhereBuilder append(String conj, String columnName, String op, Object value) {
        // Locale.US keeps "in" upper-casing to "IN" whatever the default locale, Turkish included.
        String operator = op == null ? "" : op.trim().toUpperCase(Locale.US);
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        if (conj != null) {
            mClause.append(' ').append(conj).append(' ');
        }
        mClause.append('"').append(TableInfo.checkName(columnName)).append("\" ");
        // Of the allowed operators, only IN and NOT IN end with IN; each element gets its own '?',
        // so a list of 1, 2, 3 gives IN (?,?,?).
        if (operator.endsWith("IN")) {
            List<Object> values = toList(value);
            mClause.append(operator).append(" (");
            for (int i = 0; i < values.size(); i++) {
                mClause.append(i == 0 ? "?" : ",?");
                mArgs.add(toSqlValue(values.get(i)));
            }
            mClause.append(')');
        } else if (value == null) {
            // A null value cannot be compared through '?': !=, <> and NOT LIKE become IS NOT NULL,
            // and every other operator, "<" included, becomes IS NULL.
            boolean not = operator.equals("!=") || operator.equals("<>") || operator.startsWith("NOT");
            mClause.append(not ? "IS NOT NULL" : "IS NULL");
        } else {
            mClause.append(operator).append(" ?");
            mArgs.add(toSqlValue(value));
        }
        mTermCount++;
        return this;
    }

    private static List<Object> toList(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            // java.lang.reflect.Array reads primitive arrays too, so an int[] is expanded element
            // by element.
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else if (value != null) {
            // A single value becomes a one-element list, and null gives an empty list.
            list.add(value);
        }
        return list;
    }

    /** The stored form of a value: booleans as 1/0, numbers, text and blobs as they are. */
    static Object toSqlValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        } else if (value instanceof Number || value instanceof String || value instanceof byte[]) {
            return value;
        } else if (value instanceof Enum) {
            // An enum is stored by its constant name, so RED becomes "RED".
            return ((Enum<?>) value).name();
        }
        return String.valueOf(value);
    }

    public int getExpressionSize() {
        return mTermCount;
    }

    /** The arguments in the order of their '?'. */
    public List<Object> getArgs() {
        return Collections.unmodifiableList(mArgs);
    }

    @Override
    public String toString() {
        return mClause.toString();
    }
}
