/* Stand-in for the grid platform's JDBC driver: hands SQL to the space in the "space" property (see README). */
package com.torvelio.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import com.torvelio.core.IJSpace;

/**
 * Connections, statements and result sets are small in-memory proxies: they support what a query tool uses
 * (execute, executeQuery, executeUpdate, parameters by setXxx/setObject, getResultSet, getUpdateCount,
 * next, getXxx by index or label, metadata column names) and throw SQLFeatureNotSupportedException otherwise.
 * The client info "multiSpace" = "true" runs the statements on the whole cluster of the space.
 */
public class GDriver implements Driver {
    public static final String URL_PREFIX = "jdbc:space:";

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        Object space = info == null ? null : info.get("space");
        if (!(space instanceof IJSpace))
            throw new SQLException("No space proxy under the property \"space\"");
        return proxy(Connection.class, new ConnectionHandler((IJSpace) space));
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[]{new DriverPropertyInfo("space", null)};
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() {
        return Logger.getLogger("com.torvelio.jdbc.driver");
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        return (T) Proxy.newProxyInstance(GDriver.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** Answers Object's methods, close and isClosed; the rest goes to handle(), unsupported when it gives NONE. */
    private abstract static class Handler implements InvocationHandler {
        static final Object NONE = new Object();
        boolean closed;

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            Object[] a = args == null ? new Object[0] : args;
            switch (name) {
                case "equals":
                    return proxy == a[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return getClass().getSimpleName();
                // Closing a statement does not close its current result set, although JDBC closes
                // a Statement's ResultSet together with it.
                case "close":
                    closed = true;
                    return null;
                case "isClosed":
                    return closed;
                case "isWrapperFor":
                    return false;
                // isValid on a closed connection throws SQLException here, where JDBC returns
                // false.
                default:
                    if (closed)
                        throw new SQLException("Closed");
            }
            Object result = handle(name, a, method);
            if (result == NONE) {
                // Void setters that no handler knows are silently dropped, so
                // setAutoCommit(false), setQueryTimeout and setFetchSize have no effect, and
                // getAutoCommit keeps answering true.
                if (method.getReturnType() == void.class && name.startsWith("set"))
                    return null;
                throw new SQLFeatureNotSupportedException(name + " is not supported by the space driver");
            }
            return result;
        }

        abstract Object handle(String name, Object[] a, Method method) throws SQLException;
    }

    private static class ConnectionHandler extends Handler {
        private final IJSpace space;
        private final Properties clientInfo = new Properties();

        ConnectionHandler(IJSpace space) {
            this.space = space;
        }

        Object handle(String name, Object[] a, Method method) throws SQLException {
            switch (name) {
                case "createStatement":
                    return proxy(Statement.class, new StatementHandler(space, null, clientInfo));
                case "prepareStatement":
                    return proxy(PreparedStatement.class, new StatementHandler(space, (String) a[0], clientInfo));
                case "setClientInfo":
                    // Only the (String, String) overload is stored; setClientInfo(Properties) is
                    // ignored, unlike JDBC, which applies every property.
                    if (a[0] instanceof String)
                        clientInfo.setProperty((String) a[0], String.valueOf(a[1]));
                    return null;
                case "getAutoCommit":
                case "isValid":
                    return true;
                case "isReadOnly":
                    return false;
                case "getTransactionIsolation":
                    return Connection.TRANSACTION_NONE;
                // commit and rollback do nothing, where JDBC throws SQLException for them in
                // auto-commit mode.
                case "commit":
                case "rollback":
                case "clearWarnings":
                    return null;
                case "getWarnings":
                    return null;
                case "getCatalog":
                case "getSchema":
                    return space.getName();
                default:
                    return NONE;
            }
        }
    }

    private static class StatementHandler extends Handler {
        private final IJSpace space;
        private final String sql;
        private final Properties clientInfo;
        private final List<Object> parameters = new ArrayList<>();
        private ResultSet resultSet;
        private int updateCount = -1;
        private int maxRows;

        StatementHandler(IJSpace space, String sql, Properties clientInfo) {
            this.space = space;
            this.sql = sql;
            this.clientInfo = clientInfo;
        }

        Object handle(String name, Object[] a, Method method) throws SQLException {
            switch (name) {
                case "execute":
                    // On a PreparedStatement, execute(String) and its kin run the given text,
                    // where JDBC throws SQLException; each run also replaces the old result set
                    // without closing it.
                    return run(a.length > 0 ? (String) a[0] : sql);
                case "executeQuery":
                    if (!run(a.length > 0 ? (String) a[0] : sql))
                        throw new SQLException("Not a query");
                    return resultSet;
                case "executeUpdate":
                    if (run(a.length > 0 ? (String) a[0] : sql))
                        throw new SQLException("A query gives no update count");
                    return updateCount;
                case "getResultSet":
                    return resultSet;
                case "getUpdateCount":
                    return updateCount;
                case "getMoreResults":
                    resultSet = null;
                    updateCount = -1;
                    return false;
                case "setMaxRows":
                    // A negative limit is stored and then acts as no limit, because of the maxRows
                    // > 0 check in run(), whereas JDBC rejects it with SQLException.
                    maxRows = (Integer) a[0];
                    return null;
                case "getMaxRows":
                    return maxRows;
                case "clearParameters":
                    parameters.clear();
                    return null;
                case "getWarnings":
                case "clearWarnings":
                    return null;
                default:
                    if (name.startsWith("set") && a.length >= 2 && a[0] instanceof Integer) {
                        int index = (Integer) a[0];
                        while (parameters.size() < index)
                            parameters.add(null);
                        parameters.set(index - 1, name.equals("setNull") ? null : a[1]);
                        return null;
                    }
                    return NONE;
            }
        }

        private boolean run(String statement) throws SQLException {
            if (statement == null)
                throw new SQLException("No SQL given");
            Object result;
            try {
                result = space.executeSql(statement, parameters.toArray(),
                        Boolean.parseBoolean(clientInfo.getProperty("multiSpace")));
            } catch (RemoteException e) {
                throw new SQLException("The space did not answer: " + e.getMessage(), e);
            }
            if (result instanceof Integer) {
                resultSet = null;
                updateCount = (Integer) result;
                return false;
            }
            Object[] query = (Object[]) result;
            Object[][] rows = (Object[][]) query[1];
            if (maxRows > 0 && rows.length > maxRows)
                rows = java.util.Arrays.copyOf(rows, maxRows);
            resultSet = proxy(ResultSet.class, new ResultSetHandler((String[]) query[0], rows));
            updateCount = -1;
            return true;
        }
    }

    private static class ResultSetHandler extends Handler {
        private final String[] columns;
        private final Object[][] rows;
        private int row = -1;
        private boolean wasNull;

        ResultSetHandler(String[] columns, Object[][] rows) {
            this.columns = columns;
            this.rows = rows;
        }

        Object handle(String name, Object[] a, Method method) throws SQLException {
            switch (name) {
                case "next":
                    return ++row < rows.length;
                case "getRow":
                    return row < rows.length ? row + 1 : 0;
                case "wasNull":
                    return wasNull;
                case "findColumn":
                    return column(a[0]);
                case "getMetaData":
                    return proxy(ResultSetMetaData.class, new MetaDataHandler(columns, rows));
                case "getType":
                    return ResultSet.TYPE_FORWARD_ONLY;
                case "getConcurrency":
                    return ResultSet.CONCUR_READ_ONLY;
                case "getWarnings":
                case "clearWarnings":
                    return null;
                default:
                    if (name.startsWith("get") && a.length >= 1 && (a[0] instanceof Integer || a[0] instanceof String))
                        return value(column(a[0]), method.getReturnType());
                    return NONE;
            }
        }

        private int column(Object key) throws SQLException {
            if (key instanceof Integer)
                return (Integer) key;
            for (int i = 0; i < columns.length; i++)
                if (columns[i].equalsIgnoreCase((String) key))
                    return i + 1;
            throw new SQLException("No column " + key);
        }

        private Object value(int column, Class<?> type) throws SQLException {
            if (row < 0 || row >= rows.length)
                throw new SQLException("No current row");
            if (column < 1 || column > columns.length)
                throw new SQLException("No column " + column);
            Object v = rows[row][column - 1];
            wasNull = v == null;
            if (type == Object.class)
                return v;
            if (type == String.class)
                return v == null ? null : String.valueOf(v);
            // A number reads as false here: 1 becomes "1", which Boolean.parseBoolean rejects,
            // whereas JDBC's getBoolean reads 1 as true.
            if (type == boolean.class)
                return v instanceof Boolean ? v : v != null && Boolean.parseBoolean(String.valueOf(v));
            if (type.isPrimitive()) {
                // Text that is not numeric throws NumberFormatException rather than SQLException;
                // "3.9" read by getInt gives 3.
                Number n = v == null ? 0 : v instanceof Number ? (Number) v : Double.valueOf(String.valueOf(v));
                switch (type.getName()) {
                    case "int": return n.intValue();
                    case "long": return n.longValue();
                    case "double": return n.doubleValue();
                    case "float": return n.floatValue();
                    case "short": return n.shortValue();
                    case "byte": return n.byteValue();
                    default: break;
                }
            }
            // Other types come back only as stored, so getBigDecimal on an Integer value throws,
            // though JDBC's conversion table allows it.
            if (v == null || type.isInstance(v))
                return v;
            throw new SQLException("Column " + column + " holds a " + v.getClass().getName() + ", not a " + type.getName());
        }
    }

    private static class MetaDataHandler extends Handler {
        private final String[] columns;
        private final Object[][] rows;

        MetaDataHandler(String[] columns, Object[][] rows) {
            this.columns = columns;
            this.rows = rows;
        }

        Object handle(String name, Object[] a, Method method) {
            if (name.equals("getColumnCount"))
                return columns.length;
            if (a.length != 1 || !(a[0] instanceof Integer))
                return NONE;
            int i = (Integer) a[0] - 1;
            // Types are guessed from the first non-null value in the rows, so an empty or all-null
            // column reports Object and JAVA_OBJECT.
            Object sample = null;
            for (Object[] row : rows)
                if (sample == null)
                    sample = row[i];
            switch (name) {
                case "getColumnName":
                case "getColumnLabel":
                    return columns[i];
                case "getColumnClassName":
                    return (sample == null ? Object.class : sample.getClass()).getName();
                case "getColumnTypeName":
                    return sample == null ? "OBJECT" : sample.getClass().getSimpleName().toUpperCase();
                case "getColumnType":
                    return sample instanceof Integer ? Types.INTEGER : sample instanceof Long ? Types.BIGINT
                            : sample instanceof Number ? Types.DOUBLE : sample instanceof String ? Types.VARCHAR
                            : sample instanceof Boolean ? Types.BOOLEAN : Types.JAVA_OBJECT;
                // A fixed width, whatever the data holds.
                case "getColumnDisplaySize":
                    return 20;
                case "isNullable":
                    return ResultSetMetaData.columnNullable;
                case "getTableName":
                case "getSchemaName":
                case "getCatalogName":
                    return "";
                default:
                    return NONE;
            }
        }
    }
}
