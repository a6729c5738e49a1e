/*
 * Part of the stand-in for the app's order server (see OrderServer), a host no machine here
 * reaches: turns the seed SQL text (stubs/server/seed) into the SQLite files the app downloads,
 * each with the table layout the app's helpers create and the PRAGMA user_version they check.
 * Needs the SQLite JDBC driver (org.xerial:sqlite-jdbc) on the class path at run time.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

final class SeedDatabases {
    /** The versions the app's open helpers expect (UserDatabase, CatalogDatabase, CustomerDatabase, SearchFilterDatabase). */
    static final int USER_VERSION = 7;
    static final int CATALOG_VERSION = 14;
    static final int CUSTDATA_VERSION = 3;
    static final int SEARCHFILTER_VERSION = 1;

    private SeedDatabases() {
    }

    /**
     * Runs the schema file, then the data file (if any), sets user_version and returns the
     * database file's bytes.
     */
    static byte[] build(Path schema, Path data, int userVersion) throws IOException, SQLException {
        Path file = Files.createTempFile("seed", ".sqlite");
        Files.delete(file);
        try {
            try (Connection connection = open(file); Statement statement = connection.createStatement()) {
                run(statement, schema);
                if (data != null) {
                    run(statement, data);
                }
                statement.execute("PRAGMA user_version = " + userVersion);
            }
            return Files.readAllBytes(file);
        } finally {
            Files.deleteIfExists(file);
        }
    }

    /** The values of the first column of a query on a database built by build(). */
    static List<String> queryColumn(byte[] database, String sql) throws IOException, SQLException {
        Path file = Files.createTempFile("seed", ".sqlite");
        try {
            Files.write(file, database);
            List<String> values = new ArrayList<>();
            try (Connection connection = open(file); Statement statement = connection.createStatement();
                 ResultSet rows = statement.executeQuery(sql)) {
                while (rows.next()) {
                    values.add(rows.getString(1));
                }
            }
            return values;
        } finally {
            Files.deleteIfExists(file);
        }
    }

    private static Connection open(Path file) throws SQLException {
        try {
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException e) {
            throw new SQLException("The SQLite JDBC driver (org.xerial:sqlite-jdbc) is not on the class path", e);
        }
        return DriverManager.getConnection("jdbc:sqlite:" + file.toAbsolutePath());
    }

    private static void run(Statement statement, Path sqlFile) throws IOException, SQLException {
        for (String sql : split(new String(Files.readAllBytes(sqlFile), StandardCharsets.UTF_8))) {
            statement.execute(sql);
        }
    }

    /** Splits SQL text into statements at semicolons outside quotes; "--" comment lines are dropped. */
    static List<String> split(String text) {
        StringBuilder clean = new StringBuilder();
        for (String line : text.split("\n")) {
            if (!line.trim().startsWith("--")) {
                clean.append(line).append('\n');
            }
        }
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < clean.length(); i++) {
            char c = clean.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            }
            if (c == ';' && !quoted) {
                addStatement(statements, current);
            } else {
                current.append(c);
            }
        }
        addStatement(statements, current);
        return statements;
    }

    private static void addStatement(List<String> statements, StringBuilder current) {
        String sql = current.toString().trim();
        if (!sql.isEmpty()) {
            statements.add(sql);
        }
        current.setLength(0);
    }
}
