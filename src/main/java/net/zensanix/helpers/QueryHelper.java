package net.zensanix.helpers;

import java.util.ArrayList;
import java.util.List;

public final class QueryHelper {

    /**
     * Joins the first two conditions with <strong>AND</strong>.<br>
     * A <strong>null</strong> condition is skipped; if both are <strong>null</strong>, it returns <strong>null</strong>.
     */
    public static org.greenrobot.greendao.d.l combineAnd(org.greenrobot.greendao.d.j wca, org.greenrobot.greendao.d.l... wheres) {
        org.greenrobot.greendao.d.l firstWhereCondition = null;
        // Only wheres[0] and wheres[1] are read. Passing fewer than two throws
        // ArrayIndexOutOfBoundsException, and any extra conditions are ignored.
        for (int i = 0; i < 2; i++) {
            org.greenrobot.greendao.d.l wc = wheres[i];
            // While nothing is held yet, wc is taken even if null. So (null, b) yields b.
            if (firstWhereCondition == null) {
                firstWhereCondition = wc;
            } else if (wc != null) {
                org.greenrobot.greendao.d.k collector = wca.c;
                StringBuilder builder = new StringBuilder("(");
                List<Object> values = new ArrayList<>();
                // SQL text and bound values are appended in the same order, so the placeholders
                // line up with values. For example, "x = ?" [1] and "y = ?" [2] give "(x = ? AND y
                // = ?)" with [1, 2].
                collector.a(builder, values, firstWhereCondition);
                builder.append(" AND ");
                collector.a(builder, values, wc);
                builder.append(')');
                org.greenrobot.greendao.d.l sc = new org.greenrobot.greendao.d.l.c(builder.toString(), values.toArray());

                firstWhereCondition = sc;
            }

        }
        return firstWhereCondition;
    }

    /**
     * Raw SQL with no bound values: every argument is inserted verbatim, so a string value must
     * carry its own quotes. For example, ("id", "t", "cid", "flag", "=", "1") gives "id IN (SELECT
     * t.cid FROM t WHERE t.flag = 1)".
     */
    private static org.greenrobot.greendao.d.l buildInSubquery(String column, String targetTable, String targetColumn, String whereClauseColumn, String whereComparator, String whereClauseValue) {
        return new org.greenrobot.greendao.d.l.c(column + " IN " +
                "(SELECT " + targetTable + "." + targetColumn + " " +
                "FROM " + targetTable + " " +
                "WHERE " + targetTable + "." + whereClauseColumn + " " + whereComparator + " " + whereClauseValue + ")");
    }

    /**
     * Column and table names come from the properties' e fields and from joinTable.a().
     */
    public static org.greenrobot.greendao.d.l buildJoinCondition(org.greenrobot.greendao.e sourceTableProperty,
                                                     org.greenrobot.greendao.a_2 joinTable,
                                                     org.greenrobot.greendao.e jointTableSourceProperty,
                                                     org.greenrobot.greendao.e joinTargetProperty,
                                                     String whereComparator,
                                                     String whereValue) {
        return buildInSubquery(sourceTableProperty.e, joinTable.a(), jointTableSourceProperty.e,
                joinTargetProperty.e, whereComparator, whereValue);
    }
}
