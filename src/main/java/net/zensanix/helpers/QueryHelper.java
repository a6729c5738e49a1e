/*
 * Helpers that build greenDAO WhereConditions. combineAnd folds two optional conditions into one,
 * and buildJoinCondition turns DAO and property metadata into a raw "column IN (SELECT ...)"
 * condition for filtering on a related table.
 */
package net.zensanix.helpers;

import java.util.ArrayList;
import java.util.List;

public final class QueryHelper {

    /**
     * Joins the first two conditions with <strong>AND</strong>.<br>
     * A <strong>null</strong> condition is skipped; if both are <strong>null</strong>, it returns <strong>null</strong>.
     */
    public static org.greenrobot.greendao.query.WhereCondition combineAnd(org.greenrobot.greendao.query.QueryBuilder<?> wca, org.greenrobot.greendao.query.WhereCondition... wheres) {
        org.greenrobot.greendao.query.WhereCondition firstWhereCondition = null;
        // Only wheres[0] and wheres[1] are read, so passing fewer than two throws
        // ArrayIndexOutOfBoundsException. For example, (null, b) gives b, (a, null) gives a, and
        // (a, b) gives wca.and(a, b).
        for (int i = 0; i < 2; i++) {
            org.greenrobot.greendao.query.WhereCondition wc = wheres[i];
            if (firstWhereCondition == null) {
                firstWhereCondition = wc;
            } else if (wc != null) {
                // and() gives "(first AND wc)" with the bound values of both, in the same order.
                firstWhereCondition = wca.and(firstWhereCondition, wc);
            }

        }
        return firstWhereCondition;
    }

    private static org.greenrobot.greendao.query.WhereCondition buildInSubquery(String column, String targetTable, String targetColumn, String whereClauseColumn, String whereComparator, String whereClauseValue) {
        // The SQL text is built verbatim. For example, column "_id", table "tag", targetColumn
        // "item_id", whereClauseColumn "name", comparator "=" and value "'red'" give "_id IN
        // (SELECT tag.item_id FROM tag WHERE tag.name = 'red')". A string value must therefore
        // carry its own quotes.
        return new org.greenrobot.greendao.query.WhereCondition.StringCondition(column + " IN " +
                "(SELECT " + targetTable + "." + targetColumn + " " +
                "FROM " + targetTable + " " +
                "WHERE " + targetTable + "." + whereClauseColumn + " " + whereComparator + " " + whereClauseValue + ")");
    }

    /**
     * Column and table names come from the properties' columnName and from joinTable.getTablename().
     */
    public static org.greenrobot.greendao.query.WhereCondition buildJoinCondition(org.greenrobot.greendao.Property sourceTableProperty,
                                                     org.greenrobot.greendao.AbstractDao<?, ?> joinTable,
                                                     org.greenrobot.greendao.Property jointTableSourceProperty,
                                                     org.greenrobot.greendao.Property joinTargetProperty,
                                                     String whereComparator,
                                                     String whereValue) {
        // The arguments map into the subquery as: source column IN (SELECT
        // joinTable.jointTableSourceProperty FROM joinTable WHERE joinTable.joinTargetProperty
        // comparator value).
        return buildInSubquery(sourceTableProperty.columnName, joinTable.getTablename(), jointTableSourceProperty.columnName,
                joinTargetProperty.columnName, whereComparator, whereValue);
    }
}
