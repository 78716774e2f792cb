/*
 * Collects the parts of a SELECT on one entity's table and renders them as SQL with '?'
 * placeholders, while getArgs gives the matching values. Where terms go to a WhereBuilder that is
 * created with the first term and are always joined with AND. The table name comes from TableInfo,
 * so an entity without a key fails only when the SQL is built. Calls chain and may come in any
 * order, because the SQL is rendered only in toString and toCountSql.
 */
package com.ixnezo.xutils.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT on one entity table: where terms, order, limit and offset.
 */
public class Selector {

    private final Class<?> mEntityType;
    private WhereBuilder mWhere;
    private final List<String> mOrderBy = new ArrayList<>();
    private int mLimit = 0;
    private int mOffset = 0;

    private Selector(Class<?> entityType) {
        mEntityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Starts the where clause (or adds to it). */
    public Selector expr(String columnName, String op, Object value) {
        return and(columnName, op, value);
    }

    /**
     * The first term creates the builder and later terms append with AND; an operator outside
     * WhereBuilder's set throws right away.
     */
    public Selector and(String columnName, String op, Object value) {
        if (mWhere == null) {
            mWhere = WhereBuilder.b(columnName, op, value);
        } else {
            mWhere.and(columnName, op, value);
        }
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        // The name is checked to contain no double quote and then quoted; each call adds one more
        // sort key, in call order.
        mOrderBy.add("\"" + TableInfo.checkName(columnName) + "\"" + (desc ? " DESC" : ""));
        return this;
    }

    public Selector limit(int limit) {
        mLimit = limit;
        return this;
    }

    public Selector offset(int offset) {
        mOffset = offset;
        return this;
    }

    public int getLimit() {
        return mLimit;
    }

    public Class<?> getEntityType() {
        return mEntityType;
    }

    public WhereBuilder getWhere() {
        return mWhere;
    }

    /** Arguments of the where clause, as text for a query. */
    public String[] getArgs() {
        if (mWhere == null) {
            return new String[0];
        }
        List<Object> args = mWhere.getArgs();
        String[] result = new String[args.size()];
        for (int i = 0; i < result.length; i++) {
            // Each argument becomes text through String.valueOf, so a true that was stored as 1 is
            // passed as "1".
            result[i] = String.valueOf(args.get(i));
        }
        return result;
    }

    /** The SQL of a COUNT(*) over the same rows (order, limit and offset left out). */
    public String toCountSql() {
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM \"")
                .append(TableInfo.get(mEntityType).getName()).append('"');
        // Skipped when there are no terms, so the SQL never ends with a bare WHERE.
        if (mWhere != null && mWhere.getExpressionSize() > 0) {
            sql.append(" WHERE ").append(mWhere.toString());
        }
        return sql.toString();
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"")
                .append(TableInfo.get(mEntityType).getName()).append('"');
        if (mWhere != null && mWhere.getExpressionSize() > 0) {
            sql.append(" WHERE ").append(mWhere.toString());
        }
        for (int i = 0; i < mOrderBy.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ", ").append(mOrderBy.get(i));
        }
        // SQLite accepts OFFSET only after LIMIT, so an offset on its own gets LIMIT -1, meaning
        // no limit: limit 0 with offset 20 gives " LIMIT -1 OFFSET 20".
        if (mLimit > 0 || mOffset > 0) {
            sql.append(" LIMIT ").append(mLimit > 0 ? mLimit : -1);
            sql.append(" OFFSET ").append(mOffset);
        }
        return sql.toString();
    }
}
