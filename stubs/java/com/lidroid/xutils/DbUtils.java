/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members this app calls. */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A small object store on SQLite (database file "xUtils.db"). Each entity class has a table named
 * after its simple name, with one column per non-static, non-transient field of type int, long,
 * boolean (stored as 1/0), double or String; other fields are not stored. The field "id" is the
 * INTEGER PRIMARY KEY and keeps the value the object carries. Values always go in as bound
 * parameters; column names and operators are checked against the class's fields and a fixed set.
 */
public class DbUtils {

    private static final String DB_NAME = "xUtils.db";
    /**
     * xUtils' own where builder also accepts operators such as LIKE, IN and BETWEEN; this stub
     * rejects every operator not listed here.
     */
    private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=");

    private final SQLiteOpenHelper helper;

    private DbUtils(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * xUtils keeps one DbUtils per database name and hands it back on later calls; this stub
     * builds a new instance and helper on each call.
     */
    public static DbUtils create(Context context) {
        return new DbUtils(context);
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        // xUtils names a table without a @Table annotation after the full class name, with dots
        // turned into underscores; this stub uses the simple name.
        sql.append(quote(entityType.getSimpleName())).append(" (");
        List<Field> fields = columns(entityType);
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
            if (f.getName().equals("id")) {
                // xUtils treats an int or long id as auto-increment and leaves it out of inserts;
                // this stub stores the id the object holds.
                sql.append(" PRIMARY KEY");
            }
        }
        sql.append(')');
        try {
            database().execSQL(sql.toString());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * The first matching row, or null when there is none or the table does not exist yet.
     */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, 1);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * All matching rows (possibly an empty list), or null when the table does not exist yet.
     */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, 0);
    }

    /**
     * Inserts a new row; a row with the same id already stored is an error.
     */
    public void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insert("INSERT INTO ", entity);
    }

    /**
     * Inserts the row, replacing a stored row with the same id.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insert("INSERT OR REPLACE INTO ", entity);
    }

    /**
     * Writes every field of each entity into the stored row with the same id.
     */
    public void updateAll(List<?> entities) throws DbException {
        for (Object entity : entities) {
            List<Field> fields = columns(entity.getClass());
            StringBuilder sql = new StringBuilder("UPDATE ");
            sql.append(quote(entity.getClass().getSimpleName())).append(" SET ");
            Object[] args = new Object[fields.size() + 1];
            Object id = null;
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(quote(f.getName())).append(" = ?");
                args[i] = fieldValue(f, entity);
                if (f.getName().equals("id")) {
                    id = args[i];
                }
            }
            if (id == null) {
                throw new DbException("no id field in " + entity.getClass().getName());
            }
            sql.append(" WHERE \"id\" = ?");
            args[fields.size()] = id;
            try {
                database().execSQL(sql.toString(), args);
            } catch (SQLException e) {
                throw new DbException(e);
            }
        }
    }

    private void insert(String verb, Object entity) throws DbException {
        List<Field> fields = columns(entity.getClass());
        StringBuilder sql = new StringBuilder(verb);
        sql.append(quote(entity.getClass().getSimpleName())).append(" (");
        StringBuilder marks = new StringBuilder();
        Object[] args = new Object[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                sql.append(", ");
                marks.append(", ");
            }
            sql.append(quote(fields.get(i).getName()));
            marks.append('?');
            args[i] = fieldValue(fields.get(i), entity);
        }
        sql.append(") VALUES (").append(marks).append(')');
        try {
            database().execSQL(sql.toString(), args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, int limit) throws DbException {
        Class<?> type = selector.getEntityType();
        String table = type.getSimpleName();
        List<Field> fields = columns(type);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table));
        List<String> args = new ArrayList<String>();
        if (selector.getWhereColumn() != null) {
            String op = selector.getWhereOperator();
            if (!OPERATORS.contains(op)) {
                throw new DbException("unsupported operator: " + op);
            }
            sql.append(" WHERE ").append(quote(column(fields, selector.getWhereColumn())));
            Object value = selector.getWhereValue();
            sql.append(' ').append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        if (selector.getOrderColumn() != null) {
            sql.append(" ORDER BY ").append(quote(column(fields, selector.getOrderColumn())));
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        try {
            SQLiteDatabase db = database();
            if (!tableExists(db, table)) {
                return null;
            }
            Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
            try {
                List<T> result = new ArrayList<T>();
                while (cursor.moveToNext()) {
                    result.add((T) toEntity(type, fields, cursor));
                }
                return result;
            } finally {
                cursor.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private SQLiteDatabase database() throws DbException {
        try {
            return helper.getWritableDatabase();
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private static boolean tableExists(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] { table });
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static Object toEntity(Class<?> type, List<Field> fields, Cursor cursor) throws DbException {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (Field f : fields) {
                int index = cursor.getColumnIndex(f.getName());
                if (index < 0) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == int.class) {
                    f.setInt(entity, cursor.getInt(index));
                } else if (t == long.class) {
                    f.setLong(entity, cursor.getLong(index));
                } else if (t == boolean.class) {
                    f.setBoolean(entity, cursor.getInt(index) != 0);
                } else if (t == double.class) {
                    f.setDouble(entity, cursor.getDouble(index));
                } else {
                    f.set(entity, cursor.getString(index));
                }
            }
            return entity;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The value to bind for a field: booleans become 1/0. */
    private static Object fieldValue(Field f, Object entity) throws DbException {
        try {
            Object value = f.get(entity);
            if (value instanceof Boolean) {
                return (Boolean) value ? 1L : 0L;
            }
            return value;
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** The stored fields of a class and its superclasses, made accessible. */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int modifiers = f.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class || t == boolean.class) {
            return "INTEGER";
        }
        if (t == double.class) {
            return "REAL";
        }
        if (t == String.class) {
            return "TEXT";
        }
        return null;
    }

    /** The field name matching a column name given by the caller, ignoring case. */
    private static String column(List<Field> fields, String name) throws DbException {
        for (Field f : fields) {
            if (f.getName().equalsIgnoreCase(name)) {
                return f.getName();
            }
        }
        throw new DbException("unknown column: " + name);
    }

    private static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }
}
