// Stand-in for ActiveAndroid (not served by any registry): SELECT * FROM a Model's table, with an
// optional WHERE (SQL with ? arguments, run as written) and ORDER BY.
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.List;

public class Select {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type);
    }

    public static class From<T extends Model> {
        private final Class<T> type;
        private String where;
        private String[] args = new String[0];
        private String orderBy;

        From(Class<T> type) {
            this.type = type;
        }

        /**
         * A second call replaces the earlier clause and its arguments here, whereas ActiveAndroid
         * joins successive where calls with AND.
         */
        public From<T> where(String clause, Object... arguments) {
            where = clause;
            args = new String[arguments.length];
            for (int i = 0; i < arguments.length; i++) {
                args[i] = arguments[i] == null ? null : String.valueOf(arguments[i]);
            }
            return this;
        }

        public From<T> orderBy(String order) {
            orderBy = order;
            return this;
        }

        public List<T> execute() {
            String sql = "SELECT * FROM " + Model.tableName(type)
                    + (where == null ? "" : " WHERE " + where)
                    + (orderBy == null ? "" : " ORDER BY " + orderBy);
            return Model.query(type, sql, args);
        }

        public T executeSingle() {
            List<T> list = execute();
            return list.isEmpty() ? null : list.get(0);
        }
    }
}
