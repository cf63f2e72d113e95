/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members this app calls. */
package com.lidroid.xutils.db.sqlite;

/**
 * A query on one entity class: at most one where condition and one ascending order column.
 * DbUtils turns it into SQL, checking the column names against the class's fields and binding the
 * value as a parameter.
 */
public class Selector {

    private final Class<?> entityType;
    private String whereColumn;
    private String whereOperator;
    private Object whereValue;
    private String orderColumn;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        this.whereColumn = column;
        this.whereOperator = op;
        this.whereValue = value;
        return this;
    }

    public Selector orderBy(String column) {
        this.orderColumn = column;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getWhereColumn() {
        return whereColumn;
    }

    public String getWhereOperator() {
        return whereOperator;
    }

    public Object getWhereValue() {
        return whereValue;
    }

    public String getOrderColumn() {
        return orderColumn;
    }
}
