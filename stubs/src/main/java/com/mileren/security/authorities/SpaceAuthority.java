/* Stand-in for the grid platform's security API: only the members the console calls (see README). */
package com.mileren.security.authorities;

import java.io.Serializable;

/** A space operation, for the classes its filter names (null: every class). */
public class SpaceAuthority extends InternalAuthority {
    private static final long serialVersionUID = 1L;

    private final Filter filter;

    public SpaceAuthority(SpacePrivilege privilege, Filter filter) {
        super(privilege);
        this.filter = filter;
    }

    public Filter getFilter() {
        return filter;
    }

    public String getAuthority() {
        return filter == null ? super.getAuthority() : super.getAuthority() + " " + filter;
    }

    public enum SpacePrivilege implements Privilege {
        WRITE("Write"), READ("Read"), TAKE("Take"), ALTER("Alter"), EXECUTE("Execute"), CREATE("Create");

        private final String label;

        SpacePrivilege(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    /** Allows the classes matching a wildcard class-name expression. */
    public static class Filter implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String expression;

        public Filter(String expression) {
            this.expression = expression;
        }

        public String getExpression() {
            return expression;
        }

        public String toString() {
            return "allow " + expression;
        }
    }

    /** Denies the classes matching the expression. */
    public static class NegateFilter extends Filter {
        private static final long serialVersionUID = 1L;

        public NegateFilter(String expression) {
            super(expression);
        }

        public String toString() {
            return "deny " + getExpression();
        }
    }

    public static class WildcardExpressionToFilterConverter {
        public static Filter convertToRegex(String expression, boolean isAllow) {
            return isAllow ? new Filter(expression) : new NegateFilter(expression);
        }
    }
}
