package net.zensanix.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This SqlBuilder utility is used to help build SQLite queries when the number
 * of parameters is going to be variable or the query is being constructed
 * using string building techniques.  The SqlBuilder solves the problem of
 * there not being a way to use strings while executing parameterized queries
 * through Android's SQLite bindings.  Properly implementing this utility
 * should provide the system with security against SQL injection attacks.
 *
 */
public final class SqlBuilder {

    /** The SQL statement that is being built by this utility */
    public StringBuilder sql;
    /** The String arguments list */
    private List<String> args;

    /**
     * Default constructor.
     */
    public SqlBuilder() {
        sql = new StringBuilder();
        args = new ArrayList<>();
    }

    /**
     * This constructor is used to start the SqlBuilder utility with a string
     * the query becomes a part of.
     *
     * @param sql   The initial SQL string to start building the SQL query with.
     */
    public SqlBuilder(String sql) {
        // this() must run first so that sql and args exist before the initial text is appended. A
        // null argument is appended by StringBuilder as the four characters null.
        this();
        this.sql.append(sql);
    }

    /**
     * Appends a string of SQL with a space at the end. This string must not be
     * a parameterized string.
     *
     * @param string    The string to append
     * @return Returns the instance of the SqlBuilder
     */
    public SqlBuilder append(String string) {
        // The text goes into the statement as written and adds no argument, so it must be fixed
        // SQL and never a value. The trailing space keeps it apart from the next token.
        sql.append(string).append(' ');
        return this;
    }

    /**
     * Appends a single '?' placeholder to the query and adds the given value
     * to the argument list.
     *
     * @param argument The String argument to append to the end of the SQL query
     * @return Returns the instance of the SqlBuilder
     */
    public SqlBuilder appendParam(String argument) {
        // Arguments bind by position, so the order of appends must follow the order of the ? marks
        // in the text.
        this.sql.append("? ");
        args.add(argument);
        return this;
    }

    /**
     * This allows for the appending of a list of parameterized items onto the
     * query.
     *
     * @param list  The list of strings to add to the query
     * @return Returns the instance of the SqlBuilder
     */
    public SqlBuilder appendList(Collection<String> list) {
        Iterator<String> iterator = list.iterator();
        // An empty collection yields "() " with no arguments, which SQLite rejects after IN. For
        // example, ["a","b"] becomes "(?,?) " and adds a then b.
        this.sql.append('(');
        while (iterator.hasNext()) {
            String arg = iterator.next();
            this.sql.append('?');
            this.args.add(arg);
            if (iterator.hasNext())
                this.sql.append(',');
        }
        this.sql.append(") ");
        return this;
    }

    /**
     * Adds arguments to the string arguments with the line '? ' that is not in
     * the query already.
     *
     * @param newArgs   A set of String arguments to add to the argument list.
     */
    public void addArgs(String... newArgs) {
        // Use this for ? marks already present in text added through the constructor or append2,
        // and add them in the order those marks appear.
        args.addAll(Arrays.asList(newArgs));
    }

    /**
     * @return Returns the String arguments currently applied to this query
     */
    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }

    /**
     * Adds the results of another SqlBuilder instance to the end of this
     * SqlBuilder instance.  This method adds no parentheses.
     * To use the parentheses groupings, use the <i>appendGroup</i> command.
     *
     * @param sqlb  The SqlBuilder instance to append to the end of this one.
     * @return Returns the instance of the SqlBuilder
     */
    public SqlBuilder appendSql(SqlBuilder sqlb) {
        // The other builder's arguments follow this one's, so it must be appended exactly where
        // its text belongs. Later changes to it are not carried over.
        this.sql.append(sqlb.sql.toString()).append(' ');
        this.args.addAll(sqlb.args);
        return this;
    }

    /**
     * Appends a SQL string as a group of queries.  Basically the same as the
     * <i>appendSql()</i> method but this time it is wrapped in parentheses.
     * Encloses this string in a set of parentheses and appends to the end of
     * this query.
     *
     * @param sqlb  The SqlBuilder instance to append
     * @return Returns the instance of the SqlBuilder
     */
    public SqlBuilder appendGroup(SqlBuilder sqlb) {
        this.wrap(sqlb.sql.toString());
        this.args.addAll(sqlb.args);
        return this;
    }

    /**
     * Encloses this string in parentheses.
     *
     * @param statement The SQL to wrap
     * @return Returns the instance of the SqlBuilder
     */
    private SqlBuilder wrap(String statement) {
        sql.append('(').append(statement).append(") ");
        return this;
    }
}
