package com.jalvalia.android;

/**
 * One search condition: a field, an operator and a value, sent as "field alias value".
 */
public class FilterStatement {

    /** The comparison operators, by the alias the server reads. */
    public enum Operator {
        EQUALS("eq"), NOT_EQUALS("ne"), GREATER_THAN("gt"), GREATER_OR_EQUALS("ge"),
        LESS_THAN("lt"), LESS_OR_EQUALS("le"), LIKE("like");

        private final String alias;

        Operator(String alias) {
            this.alias = alias;
        }

        public String getAlias() {
            return alias;
        }
    }

    private final String field;
    private final Operator operator;
    private final Object value;

    public FilterStatement(String field, Operator operator, Object value) {
        this.field = field;
        this.operator = operator;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public Operator getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }
}
