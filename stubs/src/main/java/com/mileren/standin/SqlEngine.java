/* Stand-in for the grid platform's SQL query engine: a small SQL subset over a space's objects (see README). */
package com.mileren.standin;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SELECT COUNT(*) | col, ... FROM class [WHERE cond] [ORDER BY col [ASC|DESC]], where a col of the list may be *
 * (every property) or UID (the entry's UID);
 * INSERT INTO class (col, ...) VALUES (value, ...); UPDATE class SET col = value, ... [WHERE cond];
 * DELETE FROM class [WHERE cond]. A cond is "col op value" joined by AND, op one of = != <> < <= > >= LIKE;
 * a value is a 'string', a number, NULL, TRUE, FALSE or ? (the next parameter). The column ROWNUM numbers
 * the entries that pass the conditions before it; the class SYSTABLES lists the class names (TABLE_NAME).
 */
class SqlEngine {
    private static final Pattern TOKEN = Pattern.compile(
            "\\s*('(?:[^']|'')*'|\"[^\"]*\"|[A-Za-z_$][\\w$.]*|-?\\d+(?:\\.\\d+)?|<=|>=|<>|!=|[=<>(),*?])");

    private final List<String> tokens = new ArrayList<>();
    private final Object[] params;
    private int pos;
    private int param;

    private SqlEngine(String sql, Object[] params) throws SQLException {
        this.params = params;
        String text = sql.trim().replaceAll(";$", "");
        Matcher m = TOKEN.matcher(text);
        int end = 0;
        while (end < text.length()) {
            if (!m.find(end) || m.start() != end)
                throw new SQLException("Cannot read the SQL at: " + text.substring(end).trim());
            tokens.add(m.group(1));
            end = m.end();
        }
    }

    /** A query gives {String[] columns, Object[][] rows}; an update its Integer count. */
    static Object execute(Map<String, List<Map<String, Object>>> objects, String sql, Object[] params) throws SQLException {
        return new SqlEngine(sql, params).statement(objects);
    }

    private Object statement(Map<String, List<Map<String, Object>>> objects) throws SQLException {
        String verb = next().toUpperCase();
        switch (verb) {
            case "SELECT":
                return select(objects);
            case "INSERT": {
                expect("INTO");
                String type = name();
                List<String> columns = new ArrayList<>();
                expect("(");
                do {
                    columns.add(name());
                } while (accept(","));
                expect(")");
                expect("VALUES");
                expect("(");
                Map<String, Object> entry = new LinkedHashMap<>();
                for (int i = 0; i < columns.size(); i++) {
                    if (i > 0)
                        expect(",");
                    entry.put(columns.get(i), value());
                }
                expect(")");
                end();
                objects.computeIfAbsent(type, k -> new ArrayList<>()).add(new Space.StoredEntry(entry));
                return 1;
            }
            case "UPDATE": {
                List<Map<String, Object>> entries = entries(objects, name());
                expect("SET");
                Map<String, Object> changes = new LinkedHashMap<>();
                do {
                    String column = name();
                    expect("=");
                    changes.put(column, value());
                } while (accept(","));
                Predicate<Map<String, Object>> where = where();
                end();
                int count = 0;
                for (Map<String, Object> entry : entries)
                    if (where.test(entry)) {
                        entry.putAll(changes);
                        count++;
                    }
                return count;
            }
            case "DELETE": {
                expect("FROM");
                List<Map<String, Object>> entries = entries(objects, name());
                Predicate<Map<String, Object>> where = where();
                end();
                int before = entries.size();
                entries.removeIf(where);
                return before - entries.size();
            }
            default:
                throw new SQLException("Unsupported statement " + verb + ": use SELECT, INSERT, UPDATE or DELETE");
        }
    }

    private Object select(Map<String, List<Map<String, Object>>> objects) throws SQLException {
        List<String> columns = new ArrayList<>();
        boolean count = false;
        if (peek().equalsIgnoreCase("COUNT")) {
            next();
            expect("(");
            expect("*");
            expect(")");
            count = true;
        } else {
            do {
                columns.add(accept("*") ? "*" : name());
            } while (accept(","));
        }
        expect("FROM");
        List<Map<String, Object>> entries = entries(objects, name());
        Predicate<Map<String, Object>> where = where();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> entry : entries)
            if (where.test(entry))
                rows.add(entry);
        if (accept("ORDER")) {
            expect("BY");
            String column = name();
            Comparator<Map<String, Object>> order = (a, b) -> compare(a.get(column), b.get(column));
            rows.sort(accept("DESC") ? order.reversed() : order);
            accept("ASC");
        }
        end();
        if (count)
            return new Object[]{new String[]{"COUNT(*)"}, new Object[][]{{rows.size()}}};
        if (columns.contains("*")) {
            Set<String> all = new LinkedHashSet<>();
            for (Map<String, Object> entry : entries)
                all.addAll(entry.keySet());
            columns.addAll(columns.indexOf("*"), all);
            columns.remove("*");
        }
        Object[][] result = new Object[rows.size()][];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Object[columns.size()];
            for (int j = 0; j < columns.size(); j++)
                result[i][j] = columns.get(j).equalsIgnoreCase("UID") && rows.get(i) instanceof Space.StoredEntry
                        ? ((Space.StoredEntry) rows.get(i)).uid : rows.get(i).get(columns.get(j));
        }
        return new Object[]{columns.toArray(new String[0]), result};
    }

    private static List<Map<String, Object>> entries(Map<String, List<Map<String, Object>>> objects, String type)
            throws SQLException {
        List<Map<String, Object>> entries = objects.get(type);
        if (entries == null && type.equalsIgnoreCase("SYSTABLES")) {
            entries = new ArrayList<>();
            for (String name : new java.util.TreeSet<>(objects.keySet()))
                entries.add(new LinkedHashMap<>(Map.of("TABLE_NAME", name)));
        }
        if (entries == null)
            throw new SQLException("No class " + type + " in the space");
        return entries;
    }

    private Predicate<Map<String, Object>> where() throws SQLException {
        Predicate<Map<String, Object>> result = e -> true;
        if (!accept("WHERE"))
            return result;
        do {
            String column = name();
            String op = next().toUpperCase();
            Object value = value();
            Predicate<Map<String, Object>> p;
            switch (op) {
                case "=":
                    p = e -> compare(e.get(column), value) == 0;
                    break;
                case "!=":
                case "<>":
                    p = e -> compare(e.get(column), value) != 0;
                    break;
                case "<":
                    p = e -> e.get(column) != null && compare(e.get(column), value) < 0;
                    break;
                case "<=":
                    p = e -> e.get(column) != null && compare(e.get(column), value) <= 0;
                    break;
                case ">":
                    p = e -> e.get(column) != null && compare(e.get(column), value) > 0;
                    break;
                case ">=":
                    p = e -> e.get(column) != null && compare(e.get(column), value) >= 0;
                    break;
                case "LIKE": {
                    Pattern like = Pattern.compile(Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
                    p = e -> e.get(column) != null && like.matcher(String.valueOf(e.get(column))).matches();
                    break;
                }
                default:
                    throw new SQLException("Unsupported operator " + op);
            }
            if (column.equalsIgnoreCase("rownum")) {
                Predicate<Map<String, Object>> byRow = p;
                int[] row = {0};
                p = e -> byRow.test(Map.<String, Object>of(column, ++row[0]));
            }
            result = result.and(p);
        } while (accept("AND"));
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null)
            return a == b ? 0 : a == null ? -1 : 1;
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Number && b instanceof String) {
            try {
                return Double.compare(((Number) a).doubleValue(), Double.parseDouble((String) b));
            } catch (NumberFormatException notANumber) {
                return String.valueOf(a).compareTo((String) b);
            }
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable)
            return ((Comparable) a).compareTo(b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private Object value() throws SQLException {
        String t = next();
        if (t.equals("?")) {
            if (param >= params.length)
                throw new SQLException("Missing value for parameter " + (param + 1));
            return params[param++];
        }
        if (t.startsWith("'"))
            return t.substring(1, t.length() - 1).replace("''", "'");
        if (t.matches("-?\\d+"))
            return t.length() < 10 ? Integer.valueOf(t) : (Object) Long.valueOf(t);
        if (t.matches("-?\\d+\\.\\d+"))
            return Double.valueOf(t);
        switch (t.toUpperCase()) {
            case "NULL":
                return null;
            case "TRUE":
            case "FALSE":
                return Boolean.valueOf(t);
            default:
                throw new SQLException("Not a value: " + t);
        }
    }

    private String name() throws SQLException {
        String t = next();
        if (t.startsWith("\""))
            return t.substring(1, t.length() - 1);
        if (!Character.isLetter(t.charAt(0)) && t.charAt(0) != '_' && t.charAt(0) != '$')
            throw new SQLException("Expected a name, found " + t);
        return t;
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : "";
    }

    private String next() throws SQLException {
        if (pos >= tokens.size())
            throw new SQLException("Unexpected end of the SQL");
        return tokens.get(pos++);
    }

    private boolean accept(String token) {
        if (peek().equalsIgnoreCase(token)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String token) throws SQLException {
        if (!accept(token))
            throw new SQLException("Expected " + token + (pos < tokens.size() ? ", found " + peek() : " at the end"));
    }

    private void end() throws SQLException {
        if (pos < tokens.size())
            throw new SQLException("Unexpected " + peek());
    }
}
