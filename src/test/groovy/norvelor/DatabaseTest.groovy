/*
 * Connection to the test database on localhost, overridable by the system properties db.url,
 * db.user and db.password or the environment variables DB_URL, DB_USER and DB_PASSWORD.
 */
package norvelor

import groovy.sql.Sql
import norvelor.utils.SchemaUtils

abstract class DatabaseTest {
    static final String URL = System.getProperty("db.url", System.getenv("DB_URL") ?: "jdbc:mysql://localhost:3306/norvelor_test")
    static final String USER = System.getProperty("db.user", System.getenv("DB_USER") ?: "norvelor")
    static final String PASSWORD = System.getProperty("db.password", System.getenv("DB_PASSWORD") ?: "norvelor")
    static final Sql sql = Sql.newInstance(URL, USER, PASSWORD)

    static SchemaUtils schemaUtils() {
        return new SchemaUtils(jdbcUrl: URL, dbArgs: [jdbcUrl: URL, user: USER, password: PASSWORD])
    }

    static List<String> columns(String table) {
        return sql.rows("SELECT column_name FROM information_schema.columns WHERE table_schema = DATABASE() AND table_name = $table ORDER BY ordinal_position")*.column_name
    }
}
