// Stand-in for ActiveAndroid (not served by any registry): DELETE FROM a Model's table, with an
// optional WHERE written as SQL.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type);
    }

    public static class From {
        private final Class<? extends Model> type;
        private String where;

        From(Class<? extends Model> type) {
            this.type = type;
        }

        /**
         * Takes no ? arguments here, unlike ActiveAndroid's where(clause, args).
         */
        public From where(String clause) {
            where = clause;
            return this;
        }

        public void execute() {
            ActiveAndroid.getDatabase().delete(Model.tableName(type), where, null);
        }
    }
}
